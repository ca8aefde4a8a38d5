/*
 * Names the XML elements and attributes that XmlParser and Communicate look for in portal
 * documents, as string constants with no behaviour of their own.
 */
package android.ccdt.portal.data;

public class TagName {
	
	public static final String MainEntranceTag = "nx";
	public static final String[] MainEntranceTagsName = {"n2_a", "n3_a", "n3_a_4", "n301_a", "n7_a", "n8_a", "n12_a", "n20_a", "n21_a", "n200_a", "n201_a", "n100_a", "n24_a", "n260_a"};
	/**
	 * Also listed in MainEntranceTagsName; Communicate takes the url of the child with this name
	 * as the EPG address.
	 */
	public static final String EpgUrlTagName = "n3_a_4";
	public static final String[] EpgEntranceTagsName = {"n3_a_a", "n3_a_b", "n3_a_c", "n3_a_d", "n3_a_e", "n3_a_f", "n3_a_g", "n3_a_h", "n3_a_i"};
	
	/**
	 * The values are shared: AttributeURL equals AttributeItemWebUrl and AttributeGroupName equals
	 * AttributeItemName, because the same attribute name is read on different elements.
	 */
	public static final String AttributeURL = "url";
	public static final String AttributeBackupURL = "url_backup";
	public static final String AttributeGroupName = "name";
	public static final String AttributeGroupId = "id";
	/**
	 * Same text as EpgPageTagName, since page is both an element name and the attribute on it that
	 * carries the page number.
	 */
	public static final String AttributePageNum = "page";
	public static final String AttributeItemDefaultImg = "default_img";
	public static final String AttributeItemSelectedImg = "selected_img";
	public static final String AttributeItemFocusImg = "focus_img";
	public static final String AttributeItemWebUrl = "url";
	public static final String AttributeItemName = "name";
	public static final String AttributeItemOrder = "order";
	public static final String AttributeItemAction = "action";
	public static final String AttributeItemAppAction = "app_action";
	public static final String AttributeItemData = "data";
	public static final String AttributeItemAppPkg = "app_pkg";
	
	/**
	 * Read from the epg root element and passed to setNNSTag.
	 */
	public static final String AttributeEpgNNS = "nns_tag";
	
	/*相关结构体标签*/
	public static final String EpgEntranceTag = "epg";
	/**
	 * n3_a, metadata and data set section flags only while inside epg; group, page and item are
	 * acted on only while metadata is open.
	 */
	public static final String EpgEntranceN3ATag = "n3_a";
	public static final String EpgEntranceMetadataTag = "metadata";
	public static final String EpgEntranceDataTag = "data";
	public static final String EpgGroupTagName = "group";
	public static final String EpgPageTagName = "page";
	public static final String EpgItemTagName = "item";
	
}
