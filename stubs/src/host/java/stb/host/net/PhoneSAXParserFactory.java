/*
 * Stand-in for the phone's SAX parser factory: the phone's parser fills an element's localName,
 * the JDK's does so only when namespace-aware. Named by the system property
 * javax.xml.parsers.SAXParserFactory, it hands out the JDK's parser, namespace-aware.
 */
package stb.host.net;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class PhoneSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory mJdk = SAXParserFactory.newDefaultInstance();

    public PhoneSAXParserFactory() {
        mJdk.setNamespaceAware(true);
    }

    /** Makes SAXParserFactory.newInstance() hand out this factory. */
    public static void install() {
        System.setProperty("javax.xml.parsers.SAXParserFactory", PhoneSAXParserFactory.class.getName());
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mJdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mJdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mJdk.getFeature(name);
    }
}
