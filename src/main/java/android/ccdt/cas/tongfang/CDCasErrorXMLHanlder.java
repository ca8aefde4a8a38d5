/*
 * Loads CA error-code descriptions from the asset tongfang_error_string.xml into a map. This
 * happens once, the first time getInstance is called with a context, and later code lookups are
 * answered from that map. The nested SAX handler fills the map while the file is parsed. If the
 * file is never opened, the map stays null and every lookup returns null.
 */
package android.ccdt.cas.tongfang;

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

public class CDCasErrorXMLHanlder {

    private static DvbLog sLog = new DvbLog(CDCasErrorXMLHanlder.class);

    /**
     * Single shared instance; once set, it is never replaced.
     */
    private static CDCasErrorXMLHanlder mCasStatusHandler = null;

    private Map<Integer, String> allTongfangErrorDesc = null;

    public Context Context = null;

    /**
     * The asset is opened only when the default language contains "zh" or "en", and both open the
     * same file. For any other language no file is read. A parse error leaves the map with
     * whatever entries were read before it, and construction still completes.
     */
    private CDCasErrorXMLHanlder(Context inContext) {
        if (inContext != null) {
            Context = inContext;
            InputStream errorStringIs = null;
            try {
                String language = Locale.getDefault().getLanguage();
                if (language.contains("zh")) {
                    errorStringIs = Context.getAssets().open("tongfang_error_string.xml");
                } else if (language.contains("en")) {
                    errorStringIs = Context.getAssets().open("tongfang_error_string.xml");
                }

                if (errorStringIs == null) {
                    sLog.LOGE("not find tongfang_error_string.xml");
                } else {
                    // Created before parsing because the handler writes into this map directly.
                    allTongfangErrorDesc = new HashMap<Integer, String>();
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

    /**
     * The first call with a non-null context builds the instance. Later calls log an error but
     * still return the existing instance, and a null context before then returns null.
     */
    public static CDCasErrorXMLHanlder getInstance(Context inContext) {
        if (inContext != null && mCasStatusHandler == null) {
            mCasStatusHandler = new CDCasErrorXMLHanlder(inContext);
        } else {
            sLog.LOGE("get CasStatusHandler instance faild!! inContext = " + inContext + " mCasStatusHandler = "
                    + mCasStatusHandler);
        }
        return mCasStatusHandler;
    }

    public String getStatusByCode(int errorCode) {
        sLog.LOGD("errorCode = " + errorCode);
        // Null when the map was never created or the code has no entry.
        return allTongfangErrorDesc != null ? allTongfangErrorDesc.get(errorCode) : null;
    }

    private class CasStatusStringHandler extends DefaultHandler {

        private final String ITEM_NAME = "string";

        private final String TYPE = "type";

        private final String STR = "str";

        private CasStatusStringHandler() {
        }

        /**
         * For an element whose local name is "string", stores its "str" attribute under the
         * integer in its "type" attribute. A missing or non-numeric type is stored under -1, and a
         * repeated code overwrites the earlier text.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (localName.equals(ITEM_NAME)) {
                String type = attributes.getValue(TYPE);
                String str = attributes.getValue(STR);
                int errorCode = -1;
                try {
                    errorCode = Integer.parseInt(type);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (allTongfangErrorDesc != null) {
                    allTongfangErrorDesc.put(errorCode, str);
                    sLog.LOGD(errorCode + "  <====>  " + str);
                }
            }
            super.startElement(uri, localName, qName, attributes);
        }

    }

}
