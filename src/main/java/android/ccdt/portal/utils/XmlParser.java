/*
 * SAX handler that fills the MainEntrance and EpgEntrance models from attributes in portal XML.
 * Callers first store a target with setMainEntrance or setEpgEntrance and then call parser, which
 * builds a fresh handler for each document so that the section flags start false. The models live
 * in static fields shared by all callers, and the getters return them afterwards. Opening tags set
 * flags for the nx and epg sections and for the n3_a, metadata and data parts of epg, and these
 * flags decide which model call each element triggers; closing tags clear the flags and finish
 * groups and pages.
 */
package android.ccdt.portal.utils;

import android.ccdt.portal.data.EpgEntrance;
import android.ccdt.portal.data.MainEntrance;
import android.ccdt.portal.data.TagName;
import android.ccdt.utils.DvbLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
	private static final DvbLog sLog = new DvbLog(XmlParser.class);
	
	/**
	 * Static targets, replaced by the setters and read by every handler instance; a parse writes
	 * into whichever model was set last.
	 */
	private static MainEntrance m_mainEntrance = null;
	private static EpgEntrance m_epg = null;
	/**
	 * Each opening tag of a section sets its flag, and the matching closing tag clears it.
	 */
	private boolean m_ifMainEntranceTag = false;
	private boolean m_ifEpgEntranceTag = false;
	private boolean m_ifEpgEntranceMetadataTag = false;
	private boolean m_ifEpgEntranceN3ATag = false;
	private boolean m_ifEpgEntranceDataTag = false;
	
	public XmlParser(){
		super();
	}
	
	/**
	 * Recoverable errors and warnings are only printed, so parsing continues and parser can still
	 * return true.
	 */
	@Override
    public void error(SAXParseException e) {
        e.printStackTrace();
    }

    @Override
    public void warning(SAXParseException e) {
        e.printStackTrace();
    }

    @Override
    public void fatalError(SAXParseException e) {
        e.printStackTrace();
    }
	

	/**
	 * Clears every flag so a handler reused for another document starts outside all sections.
	 */
	@Override
	public void endDocument() throws SAXException {
		m_ifMainEntranceTag = false;
		m_ifEpgEntranceTag = false;	
		m_ifEpgEntranceN3ATag = false;
		m_ifEpgEntranceMetadataTag = false;
		m_ifEpgEntranceDataTag = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
				
		// The section flag is set before the child checks below, so the section's own opening tag
		// is also tested by ifHaveTag.
		// A document's root element clears the model that this document fills, and only that one.
		if(qName.equals(TagName.MainEntranceTag))
		{	
			m_ifMainEntranceTag = true;
			if(m_mainEntrance != null)
				m_mainEntrance.init();
		}
		else if(qName.equals(TagName.EpgEntranceTag))
		{
			// Opening epg resets the EPG model; nns_tag is stored only when the element has
			// attributes, and it is null when absent.
			if(m_epg != null)
				m_epg.init();
			if(attributes != null && attributes.getLength() > 0) {
				String tagString = attributes.getValue(TagName.AttributeEpgNNS);
				m_epg.setNNSTag(tagString);
			}
			m_ifEpgEntranceTag = true;
		}
		// The part flags are raised only inside epg, so n3_a, metadata or data elsewhere are
		// ignored.
		if(m_ifEpgEntranceTag)
		{
			if(qName.equals(TagName.EpgEntranceN3ATag)) {
				m_ifEpgEntranceN3ATag = true;
			}
			else if(qName.equals(TagName.EpgEntranceMetadataTag)) {
				m_ifEpgEntranceMetadataTag = true;
			}
			else if(qName.equals(TagName.EpgEntranceDataTag)) {
				m_ifEpgEntranceDataTag = true;
			}
		}
		// Inside nx, each element that the model recognises and that has attributes adds a child
		// with its url and url_backup values, either of which may be null.
		if(m_ifMainEntranceTag){
			if(m_mainEntrance != null && m_mainEntrance.ifHaveTag(qName)){
				if(attributes != null && attributes.getLength() > 0){
					String url = attributes.getValue(TagName.AttributeURL);
					String backUrl = attributes.getValue(TagName.AttributeBackupURL);
					m_mainEntrance.addChild(qName, url, backUrl);
				}
			}
		}
		if(m_ifEpgEntranceTag){
			if(m_epg != null){
				// A recognised tag inside n3_a goes to addN3AChild; any other element falls
				// through to the metadata checks.
				if(m_ifEpgEntranceN3ATag && m_epg.ifHaveTag(qName))
				{
					if(attributes != null && attributes.getLength() > 0){
						String url = attributes.getValue(TagName.AttributeURL);
						String backUrl = attributes.getValue(TagName.AttributeBackupURL);
						m_epg.addN3AChild(qName, url, backUrl);
					}
				}
				else if(m_ifEpgEntranceMetadataTag)
				{
					if(qName.equals(TagName.EpgGroupTagName))
					{
						// A group without an id is logged and not created; its name may be null.
						if(attributes != null && attributes.getLength() > 0 && attributes.getValue(TagName.AttributeGroupId) != null){
							String id = attributes.getValue(TagName.AttributeGroupId);
							String name = attributes.getValue(TagName.AttributeGroupName);
							m_epg.newGroup(id, name);
						}
						else
							sLog.LOGE("EpgGroupTagName parse failed");
					}
					else if(qName.equals(TagName.EpgPageTagName))
					{
						// The page number may be null; a page with no attributes is logged and
						// skipped.
						if(attributes != null && attributes.getLength() > 0){
							String num = attributes.getValue(TagName.AttributePageNum);
							m_epg.newPage(num);
						}
						else
							sLog.LOGE("EpgGroupTagName parse failed");
					}
					else if(qName.equals(TagName.EpgItemTagName))
					{
						// All ten item attributes are copied into the map, and absent ones are
						// stored as null values.
						if(attributes != null && attributes.getLength() > 0){
							Map<String, String> parmeters = new HashMap<String, String>();
							String value = attributes.getValue(TagName.AttributeItemDefaultImg);
							parmeters.put(TagName.AttributeItemDefaultImg, value);
							value = attributes.getValue(TagName.AttributeItemSelectedImg);
							parmeters.put(TagName.AttributeItemSelectedImg, value);
							value = attributes.getValue(TagName.AttributeItemFocusImg);
							parmeters.put(TagName.AttributeItemFocusImg, value);
							value = attributes.getValue(TagName.AttributeItemWebUrl);
							parmeters.put(TagName.AttributeItemWebUrl, value);
							value = attributes.getValue(TagName.AttributeItemName);
							parmeters.put(TagName.AttributeItemName, value);
							value = attributes.getValue(TagName.AttributeItemOrder);
							parmeters.put(TagName.AttributeItemOrder, value);
							value = attributes.getValue(TagName.AttributeItemAction);
							parmeters.put(TagName.AttributeItemAction, value);
							value = attributes.getValue(TagName.AttributeItemAppAction);
							parmeters.put(TagName.AttributeItemAppAction, value);
							value = attributes.getValue(TagName.AttributeItemData);
							parmeters.put(TagName.AttributeItemData, value);
							value = attributes.getValue(TagName.AttributeItemAppPkg);
							parmeters.put(TagName.AttributeItemAppPkg, value);
							m_epg.newItem(parmeters);
						}
						else
							sLog.LOGE("EpgGroupTagName parse failed");
					}					
				}
			}
		}
	}

	/**
	 * Element text is ignored; every value the models receive comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(qName.equals(TagName.MainEntranceTag)) {
			m_ifMainEntranceTag = false;
		}
		else if(qName.equals(TagName.EpgEntranceTag)) {
			m_ifEpgEntranceTag = false;
		}
		else if(qName.equals(TagName.EpgEntranceN3ATag)) {
			m_ifEpgEntranceN3ATag = false;
		}
		else if(qName.equals(TagName.EpgEntranceMetadataTag)) {
			m_ifEpgEntranceMetadataTag = false;
		}
		else if(qName.equals(TagName.EpgEntranceDataTag)) {
			m_ifEpgEntranceDataTag = false;
		}
		// Closing group or page while metadata is still open finishes the object that newGroup or
		// newPage started in startElement.
		if(m_ifEpgEntranceMetadataTag) {
			if(qName.equals(TagName.EpgGroupTagName)) {
				m_epg.addGroup();
			}
			else if(qName.equals(TagName.EpgPageTagName)) {
				m_epg.addPage();
			}
		}
	}
	
	/**
	 * Returns true when the whole document was read without an exception, and false for null input
	 * or any exception, which is printed. True does not show whether any model was filled.
	 */
	public static boolean parser(String xml){
		boolean result = false;
		try {
			if(xml == null) {			
				result = false;
			}
			else {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			
			// Content and error callbacks go to separate instances; only the content handler's
			// flags affect the models.
			xmlReader.setContentHandler(new XmlParser());
			// DefaultHandler
          	xmlReader.setErrorHandler(new XmlParser());
			// external entities resolve to empty content instead of being fetched
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
			InputSource source = new InputSource(stream);
			xmlReader.parse(source);
			result =  true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	/**
	 * Must be set before parser for nx content to be stored; with null, nx elements are read but
	 * nothing is added.
	 */
	public static void setMainEntrance(MainEntrance m) {
		m_mainEntrance = m;
	}
	
	public static MainEntrance getMainEntrance() {
		return m_mainEntrance;
	}
	
	/**
	 * Set before parser so that epg content has a target model.
	 */
	public static void setEpgEntrance(EpgEntrance e)  {
		m_epg = e;
	}
	
	public static EpgEntrance getEpgEntrance() {
		return m_epg;
	}

}
