/*
 * Loads a code-to-text table once from the shuma_error_string.xml asset and answers lookups from
 * it. The private constructor opens the asset when the default locale language contains zh or en.
 * It parses the asset with a SAX parser whose inner handler fills allShumaErrorDesc, then closes
 * the stream. getInstance keeps a single instance, created on the first call that passes a
 * non-null Context.
 */
package android.ccdt.cas.shuma;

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

/**
 * 错误码信息映射类
 */
public class ShumaErrorXMLHandler {

	private static DvbLog sLog = new DvbLog(ShumaErrorXMLHandler.class);
	private static ShumaErrorXMLHandler mCasStatusHandler = null;
	/**
	 * Stays null when no asset was opened, and getStatusByCode then returns null for every code. A
	 * parse error keeps the entries added before it.
	 */
	private Map<Integer, String> allShumaErrorDesc = null;
	public Context Context = null;

	private ShumaErrorXMLHandler(Context inContext) {
		if (inContext != null) {
			Context = inContext;
			InputStream errorStringIs = null;
			try {
				String language = Locale.getDefault().getLanguage();
				// For any other language no stream is opened, and the table is left null.
				if (language.contains("zh")) {
					errorStringIs = Context.getAssets().open("shuma_error_string.xml");
				}else if (language.contains("en")) {
					errorStringIs = Context.getAssets().open("shuma_error_string.xml");
				}
				
				if(errorStringIs == null){
					sLog.LOGE("not find shuma_error_string.xml");
				}
				else {
					allShumaErrorDesc = new HashMap<>();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					CasStatusStringHandler stringHandler = new CasStatusStringHandler();
					sp.parse(errorStringIs, stringHandler);
				} 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				if (errorStringIs != null) {
					try {
						errorStringIs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static ShumaErrorXMLHandler getInstance(Context inContext) {
		// Once created, the same instance is returned whatever Context is passed. A null Context
		// before creation returns null.
		if ((inContext != null) && (mCasStatusHandler == null)) {
			mCasStatusHandler = new ShumaErrorXMLHandler(inContext);
		}else{
			sLog.LOGE("get CasStatusHandler instance faild!! inContext = " + inContext + " mCasStatusHandler = " + mCasStatusHandler);
		}
		return mCasStatusHandler;
	}

	public String getStatusByCode(int errorCode) {
		return allShumaErrorDesc != null ? allShumaErrorDesc.get(errorCode)
				: null;
	}

	private class CasStatusStringHandler extends DefaultHandler {
		
		private final String ITEM_NAME = "string";
		private final String TYPE = "type";
		private final String STR = "str";

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each string element maps its type attribute, parsed as an int, to its str attribute.
			// An unparsable type is stored under -1, and a repeated type keeps the last str.
			if (localName.equals(ITEM_NAME)) {
				String type = attributes.getValue(TYPE);
				String str = attributes.getValue(STR);
				int errorCode = -1;
				try {
					errorCode = Integer.parseInt(type);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if (allShumaErrorDesc != null) {
					allShumaErrorDesc.put(errorCode, str);
				}
			}
			super.startElement(uri, localName, qName, attributes);
		}

	}

}
