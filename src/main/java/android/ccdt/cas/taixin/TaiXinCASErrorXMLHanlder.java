/*
 * Loads a table from integer error codes to text out of an XML asset once, into a single shared
 * instance, and answers lookups from it. The private constructor opens the asset, creates the map
 * and runs a SAX parse. The inner handler fills the map from the type and str attributes of each
 * string element. getStatusByCode then reads that map.
 */
package android.ccdt.cas.taixin;

import android.ccdt.utils.DvbLog;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TaiXinCASErrorXMLHanlder { 
	private static DvbLog sLog = new DvbLog(TaiXinCASErrorXMLHanlder.class);
	/**
	 * Set only by the first getInstance call that passes a non-null context.
	 */
	private static TaiXinCASErrorXMLHanlder mCasStatusHandler = null;
	public Context Context = null;
	/**
	 * Stays null when the asset is not opened, so getStatusByCode then returns null for every
	 * code.
	 */
	private Map<Integer,String> alltaixingErrorDesc = null;
	
	private TaiXinCASErrorXMLHanlder(Context ctx){
		if(ctx != null) 
			Context=ctx;
		else {
			return;
		}
		InputStream m_is = null;	
		try {
			String language = Locale.getDefault().getLanguage();

			// Only languages containing zh or en open the asset. For any other language m_is stays
			// null and the constructor logs and returns with no map.
			if (language.contains("zh")) {
				m_is=Context.getAssets().open("taixin_error_string.xml");
			}else if (language.contains("en")) {
				m_is=Context.getAssets().open("taixin_error_string.xml");
			}
			if(m_is == null){
				sLog.LOGE("not find taixin_error_string.xml");
				return;
			}
			
			// The map is created before parsing, so a SAXException partway through keeps the
			// entries read up to that point.
			alltaixingErrorDesc = new HashMap<Integer,String>();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			
			CasStatusStringHandler mCasStatusStringHandler = new CasStatusStringHandler();
			sp.parse(m_is, mCasStatusStringHandler);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (m_is != null) {
				try {
					m_is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static TaiXinCASErrorXMLHanlder getInstance(Context ctx){
		// A null context or an existing instance only logs. The call still returns the current
		// instance, which is null if none was built yet.
		if (ctx==null || mCasStatusHandler != null) {
			sLog.LOGE("get CasStatusHandler instance faild!! inContext = " + ctx + " mCasStatusHandler = " + mCasStatusHandler);
		} else {
			mCasStatusHandler=new TaiXinCASErrorXMLHanlder(ctx);
		}
		return mCasStatusHandler;
	}

	public String getStatusByCode(int code){
		sLog.LOGD("errorCode = " + code);
		return alltaixingErrorDesc != null ? alltaixingErrorDesc.get(Integer.valueOf(code)) : null;
	}
	
	private class CasStatusStringHandler extends DefaultHandler
	{
		private final String ITEM_NAME = "string";
		private final String TYPE = "type";
		private final String STR = "str";
		
		@Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			
			if (localName.equals(ITEM_NAME)) {
				String type = attributes.getValue(TYPE);
				String str = attributes.getValue(STR);
				// The key stays -1 when type is missing or not a number. For example, type="abc"
				// stores str under -1, and a later such element replaces it.
				int i_type = -1;
				try {
					i_type = Integer.parseInt(type);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}				
				
				if(alltaixingErrorDesc != null){
					alltaixingErrorDesc.put(i_type, str);
				}
			}
			super.startElement(uri, localName, qName, attributes);
		}
	}
}
