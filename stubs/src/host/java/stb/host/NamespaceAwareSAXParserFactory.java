// Stand-in for the phone's namespace-aware SAX parser, on the host.
package stb.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stands in for the phone's SAX parser on the host: Android's parser reports namespaces (so
 * handlers get localName) where the JDK's default factory does not. Named by the system property
 * javax.xml.parsers.SAXParserFactory for the tests and the start; it hands the JDK's parser out
 * namespace-aware.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory mJdk = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        mJdk.setNamespaceAware(isNamespaceAware());
        mJdk.setValidating(isValidating());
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
