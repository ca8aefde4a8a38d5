/*
 * Holds a group's id and name, its ordered pages, and one pending page being built. newPage starts
 * or renumbers the pending page, newItem adds items to it, and addPage appends it to the list and
 * empties the slot. getPage returns the first page whose number equals the argument.
 */
package android.ccdt.portal.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Group{
    private String m_id;
    private String m_name;
    
    private Page m_page;
    private List<Page> m_pages;
    
    public Group(){
    	m_id="";
    	m_name="";
    	m_page=null;
    	m_pages=new ArrayList<Page>();
    	m_pages.clear();
    }
    public Group(String id,String name){
    	m_id=id;
    	m_name=name;
    	m_page=null;
    	m_pages=new ArrayList<Page>();
    	m_pages.clear();
    }
    public void setId(String id){
        m_id=id;
    }
    public void setName(String name){
        m_name=name;
    }
    public String getId() {
    	return m_id;
    }

    public String getName() {
		return m_name;
	}

	/**
	 * Reuses the pending page if one exists, so a second newPage before addPage only changes its
	 * number and keeps its items.
	 */
	public void newPage(String page){
        if(m_page==null){
            m_page=new Page();
        }
        m_page.setPageNum(page);
    }

    /**
     * Does nothing when no page is pending.
     */
    public void newItem(Map<String,String> parmeters){
        if(m_page!=null){
            m_page.newItem(parmeters);
        }
    }
    /**
     * With duplicate page numbers, the earlier page wins.
     */
    public Page getPage(String pageNum){
        Page page=null;
        Iterator<Page> it=m_pages.iterator();
        while(it.hasNext()){
            page=it.next();
            if(page.getPageNum().equals(pageNum))
                return page;
        }
        return null;
    }
    
    public List<Page> getPages(){
    	return m_pages;
    }
    
	public List<Item> getItems(String page) {
		Page p=getPage(page);
		if(p!=null){
			return p.getItems();
		}
		return null;
	}
    
    public void addPage(){
    	m_pages.add(m_page);
    	m_page=null;
    }
    /**
     * Appends a finished page directly and leaves the pending page in place.
     */
    public void addPage(Page page){
    	m_pages.add(page);
    }
    /**
     * Drops every page and any pending page, but keeps the id and name.
     */
    public void clear(){
        m_pages.clear();
        m_page=null;

    }
    @Override
    public String toString(){
    	String str="id="+m_id+","+"name="+m_name+"\n";
    	if(m_pages!=null){
    		for(int i=0;i<m_pages.size();i++){
    			str+=m_pages.get(i).toString();
    			str+=("\n"+"********************"+"\n");
    		}
    	}
    	return str;
        
    }
}
