/*
 * Keeps a list of tag names and a map of named child entries, where each entry holds a primary URL
 * and a backup URL. The tag list comes from the constructor array and addTagName, and ifHaveTag
 * checks only that list, never the children. addChild stores one entry per name, and lookups by
 * name fall back to an empty string when the name is missing.
 */
package android.ccdt.portal.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Entrance{
    private List<String> m_tag;
    /**
     * A HashMap, so toString lists the children in no fixed order.
     */
    private Map<String, EntranceUrl> m_mapChildren;//main可以有多个子入口
    public Entrance(String[] tagname){
    	m_mapChildren=new HashMap<String, EntranceUrl>();
        m_tag=new ArrayList<String>();
        assert(m_mapChildren!=null);
        assert(m_tag!=null);
        m_mapChildren.clear();
        m_tag.clear();
        for(int i=0;i<tagname.length;i++){
            m_tag.add(tagname[i]);
        }
    }
    /**
     * Adding a name that already exists replaces its earlier URLs.
     */
    public void addChild(String name,String value1,String value2){
        EntranceUrl entranceurl=new EntranceUrl();
        entranceurl.setName(name);
        entranceurl.setUrl(value1);
        entranceurl.setBackUrl(value2);
        m_mapChildren.put(name, entranceurl);
    }
    /**
     * Empties the children but keeps the tag names; clearTagName clears those separately.
     */
    public void clear(){
        if(m_mapChildren!=null)
            m_mapChildren.clear();
    }

    public int getChildrenCount(){
        return m_mapChildren.size();
    }

    public EntranceUrl getChildByName(String name){
        return m_mapChildren.get(name);
    }
    /**
     * A missing child gives an empty string, while a child stored with a null URL gives null.
     */
    public String getChildUrlByName(String name){
        EntranceUrl meUrl=getChildByName(name);
        if(meUrl!=null){
            return meUrl.getUrl();
        }
        return "";
    }
    public String getChildBackUrlByName(String name){
        EntranceUrl meUrl=getChildByName(name);
        if(meUrl!=null){
            return meUrl.getBackUrl();
        }
        return "";
    }

    //判断Tag name的孩子中是否存在
    public boolean ifHaveTag(String tagname){
        assert(m_tag!=null);
        return m_tag.contains(tagname);
    }
    public void clearTagName(){
        m_tag.clear();
    }
    /**
     * Appends to the list without dropping duplicates, which does not change the result of
     * contains.
     */
    public void addTagName(String[] tagname){
        for(int i=0;i<tagname.length;i++){
            m_tag.add(tagname[i]);
        }
    }
    @Override
    public String toString(){
    	String str="";
    	 if(m_mapChildren!=null){
             Set<String> key=m_mapChildren.keySet();
             Iterator<String> it=key.iterator();
             while(it.hasNext()){
                 String s=it.next();
                 str=str+m_mapChildren.get(s).toString();
                 str=str+"\n";
             }
         }
		return str;
         
    }
}
