/*
 * Holds one page of portal items under a page number. Items enter either through newItem, which
 * builds an Item from a map of attribute values keyed by TagName constants, or through addItem
 * with a ready object; both append to one list in insertion order. Lookups by name or order scan
 * that list and return the first match, or null.
 */
package android.ccdt.portal.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Page {
	private String m_pageNum = "";
	private List<Item> m_items = null;
	/**
	 * Scratch item used only inside newItem; it is reset to null after each append, so the next
	 * call builds a new Item instead of changing one already in the list.
	 */
	private Item m_item = null;
	
	public Page(){
		m_items = new ArrayList<Item>();
		m_items.clear();
		m_item = null;
	}
	
	public void setPageNum(String num){
		m_pageNum = num;
	}
	
	public String getPageNum(){
		return m_pageNum;
	}
	
	/**
	 * A null map adds nothing. A key that is absent or mapped to null becomes an empty string, so
	 * an item with no name attribute has the name "" and getItemByName("") returns the first such
	 * item.
	 */
	public void newItem(Map<String, String> parmeters){
		if(parmeters != null){
			if(m_item == null){
				m_item = new Item();
			}
			String value = parmeters.get(TagName.AttributeItemDefaultImg);
			value = value == null ? "" : value;
			m_item.setDefaultImage(value);
			value = parmeters.get(TagName.AttributeItemSelectedImg);
			value = value == null ? "" : value;
			m_item.setSelectedImage(value);
			value = parmeters.get(TagName.AttributeItemFocusImg);
			value = value == null ? "" : value;
			m_item.setFocusImage(value);
			value = parmeters.get(TagName.AttributeItemWebUrl);
			value = value == null ? "" : value;
			m_item.setWebUrl(value);
			value = parmeters.get(TagName.AttributeItemName);
			value = value == null ? "" : value;
			m_item.setName(value);
			value = parmeters.get(TagName.AttributeItemOrder);
			value = value == null ? "" : value;
			m_item.setOrder(value);
			value = parmeters.get(TagName.AttributeItemAction);
			value = value == null ? "" : value;
			m_item.setAction(value);
			value = parmeters.get(TagName.AttributeItemAppAction);
			value = value == null ? "" : value;
			m_item.setAppAction(value);
			value = parmeters.get(TagName.AttributeItemData);
			value = value == null ? "" : value;
			m_item.setData(value);
			value = parmeters.get(TagName.AttributeItemAppPkg);
			value = value == null ? "" : value;
			m_item.setAppPkgName(value);
			m_items.add(m_item);
			m_item = null;
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this page.
	 */
	public List<Item> getItems(){
		return m_items;
	}
	
	public Item getItemByName(String name){
		Item item = null;
		Iterator<Item> iterator = m_items.iterator();
		while(iterator.hasNext()){
			item = iterator.next();
			if(item.getName().equals(name)){
				return item;
			}
		}
		return null;
	}
	
	public Item getItemByOrder(String order){
		Item item = null;
		Iterator<Item> iterator = m_items.iterator();
		while(iterator.hasNext()){
			item = iterator.next();
			if(item.getOrder().equals(order)){
				return item;
			}
		}
		return null;
	}
	
	public void addItem(Item item){
		m_items.add(item);
	}
	
	public void clear(){
		m_items.clear();
	}
	
	/**
	 * The page number line comes first even with no items, and each item is followed by a
	 * separator line.
	 */
	public String toString(){
		String str = "page=" + m_pageNum + "\n";
		if(m_items != null){
			for(int i = 0; i < m_items.size(); i++){
				Item item = m_items.get(i);
				str = str + item.toString();
				str = str + "\n=======================\n";
			}
		}
		return str;
	}
	
}
