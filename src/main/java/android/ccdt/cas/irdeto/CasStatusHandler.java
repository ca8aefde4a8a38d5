/*
 * Builds a process-wide table that maps Irdeto status pairs (wStatus, eSource) to display strings
 * read from two XML assets. The constructor first parses irdeto_error_code.xml, where each item
 * element adds a CasStatusData holding the pair and a name key. It then parses a language-specific
 * strings file, whose string elements fill statusStr on every entry with a matching name key. The
 * table lives in the static allStatus list shared by every instance, and getInstance keeps one
 * static instance. getStatusByCode searches the table linearly and tries one rebuild when the
 * table was never created.
 */
package android.ccdt.cas.irdeto;

import android.ccdt.utils.DvbLog;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CasStatusHandler {

	private static DvbLog sLog = new DvbLog(CasStatusHandler.class);
	private static CasStatusHandler mCasStatusHandler = null;
	/**
	 * Static so that both SAX handlers and every instance read the same table. It stays null until
	 * a load gets past both asset lookups, and an empty list counts as not loaded.
	 */
	public static ArrayList<CasStatusData> allStatus = null;
	public Context Context = null;
	
	private CasStatusHandler(Context inContext)
	{
	   // Loading is skipped when the context is null or a non-empty table already exists, so a
	   // second instance does not re-parse. In that case the new object's Context field also stays
	   // null.
	   if((inContext != null) && ((allStatus == null) || (allStatus.size() <= 0)))
	   {
	      Context = inContext;
	      InputStream codeMiddleStrIs = null;
	      InputStream middleStrStringIs = null;
	      try {
	          codeMiddleStrIs = Context.getAssets().open("irdeto_error_code.xml");
            if(codeMiddleStrIs == null)
            {
               sLog.LOGE("not find irdeto_error_code.xml");
               return;
            }
            // Only language codes containing zh or en pick a strings file. For any other locale
            // middleStrStringIs stays null, the error is logged, and the constructor returns
            // before allStatus is created.
            String language = Locale.getDefault().getLanguage();
            if(language.contains("zh")){
               middleStrStringIs = Context.getAssets().open("irdeto_error_string.xml");
            }
            else if(language.contains("en")){
               middleStrStringIs = Context.getAssets().open("irdeto_error_string_en.xml");
            }

            if(middleStrStringIs == null)
            {
               sLog.LOGE("not find irdeto_error_string.xml");
               return;
            }            

            // The list is created only once both streams are open. The code pass must run before
            // the string pass, because the string pass only annotates entries that already exist.
            allStatus = new ArrayList<CasStatusHandler.CasStatusData>();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            CasStatusCodeHandler codeHandler = new CasStatusCodeHandler();
            CasStatusStringHandler stringHandler = new CasStatusStringHandler();
            sp.parse(codeMiddleStrIs, codeHandler);
            sp.parse(middleStrStringIs, stringHandler);
        }catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(codeMiddleStrIs);
            closeQuietly(middleStrStringIs);
        }

	   }
	}

	/**
	 * Closes a stream if present and logs close failures instead of throwing, so the finally block
	 * always attempts to close both streams.
	 */
	private static void closeQuietly(InputStream is)
	{
	   if(is == null)
	   {
	      return;
	   }
	   try {
	      is.close();
	   } catch (IOException e) {
	      e.printStackTrace();
	   }
	}

	/**
	 * Returns null when the pair is unknown, when the matching entry has no string, or when a
	 * rebuild leaves the table missing or empty.
	 */
	public String getStatusByCode(int wStatus,int eSource)
	{
	   String s = null;
	   if((allStatus == null) && (Context != null))
      {
	      sLog.LOGE("allStatus is null reget!!");
	      // The rebuilt instance replaces the static singleton; the check below reads the shared
	      // table that the rebuild may have filled.
	      mCasStatusHandler = new CasStatusHandler(Context);
	      if(allStatus == null || allStatus.size() <= 0)
	      {
	         sLog.LOGE("allStatus is unvalide !! allStatus = "+allStatus);
	         return s;
	      }
      }
	   
      boolean found = false;
      Iterator<CasStatusData> iterator  = allStatus.iterator();
      while(iterator.hasNext())
      {
         CasStatusData onStatus = iterator.next();
         // The first entry matching both values wins; e.g. wStatus 4 with eSource 4 returns that
         // entry's statusStr, even when that string is null.
         if(onStatus.wStatus == wStatus && onStatus.eSource == eSource)
         {
            if(onStatus.statusStr == null)
            {
               sLog.LOGE("The code str not exsit ["+onStatus.wStatus+","+onStatus.eSource+"]");
            }
            s = onStatus.statusStr;
            found = true;
            break;
         }
      }
      
      if(!found)
      {
         sLog.LOGE("The code is unknown!!! getStatusByCode::[wStatus = "+wStatus+" eSource = "+eSource+"]");
      }
      return s;
	}
	
	/**
	 * Creates the singleton only on a call with a non-null context while none exists. Every other
	 * call takes the logging branch and returns the current instance, which is null if no context
	 * was ever supplied.
	 */
	public static CasStatusHandler getInstance(Context inContext)
	{
	   if(inContext != null && (mCasStatusHandler == null))
	   {
	      mCasStatusHandler = new CasStatusHandler(inContext);
	   }
	   else
	   {
	      sLog.LOGE("get CasStatusHandler instance faild!! inContext = "+inContext+" mCasStatusHandler = "+mCasStatusHandler);
	   }
	   return mCasStatusHandler;
	}

   /**
    * SAX handler for the code file. Each item element needs numeric wStatus and eSource
    * attributes; otherwise Integer.parseInt throws a NumberFormatException, which the constructor
    * does not catch.
    */
   private class CasStatusCodeHandler extends DefaultHandler
   {
      private final  String   ITEM_NAME = "item";
      private final  String   WSTATUS ="wStatus";
      private final  String   ESOURCE ="eSource";
      private final  String   NAME ="name";

      public void startDocument() throws SAXException {
         super.startDocument();
      }
      
      @Override
      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
         if(localName.equals(ITEM_NAME)){
            CasStatusData tempStatusData = new CasStatusData();
            tempStatusData.wStatus = Integer.parseInt(attributes.getValue(WSTATUS));
            tempStatusData.eSource = Integer.parseInt(attributes.getValue(ESOURCE));
            tempStatusData.middleStr = attributes.getValue(NAME);
            allStatus.add(tempStatusData);
         }
         super.startElement(uri, localName, qName, attributes);
      }
   }
   
   /**
    * SAX handler for the strings file. Each string element copies its str attribute onto every
    * entry whose name key equals its name, so one string can serve several status pairs, and a
    * later element with the same name overwrites an earlier one.
    */
   private class CasStatusStringHandler extends DefaultHandler
   {
      private final  String   ITEM_NAME = "string";
      private final  String   NAME ="name";
      private final  String   STR ="str";

      @Override
      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
         if(localName.equals(ITEM_NAME)){
            String middleStr = attributes.getValue(NAME);
            
            for (CasStatusData tempStatusData: allStatus) {
              if(tempStatusData.middleStr.equals(middleStr))
               {
                  String str = attributes.getValue(STR);
                  tempStatusData.statusStr = str;
               }
            }
            
         }
         super.startElement(uri, localName, qName, attributes);
      }
   }
	
	/**
	 * One table row: the numeric pair from the code file, the name key that links the two files,
	 * and the display text, which stays null if no string element matched.
	 */
	public static final class CasStatusData
	{
	   public int wStatus;
	   public int eSource;
	   public String middleStr;
	   public String statusStr;
	}
}
