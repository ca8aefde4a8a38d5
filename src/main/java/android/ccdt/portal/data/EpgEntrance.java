/*
 * Joins the two halves of EPG data: an Entrance of named URLs with its tag list, and a Metadata
 * tree of groups, pages and items, plus a free-standing NNS tag string. Builder calls and lookups
 * forward to Metadata, which forwards to Data. A parser must call newGroup, then newPage and
 * newItem, then addPage, then addGroup, because each step acts on the pending group or page. init
 * clears the URL children and the group tree but keeps the tag list and the NNS tag.
 */
package android.ccdt.portal.data;

import java.util.List;
import java.util.Map;

public class EpgEntrance{
    /**
     * Set only through setNNSTag; init does not reset it.
     */
    private String m_nnsTag=null;
    private Entrance m_n3aEntrance=null;
    private Metadata m_metaData=null;

    public EpgEntrance(){
        m_n3aEntrance=new Entrance(TagName.EpgEntranceTagsName);
        m_metaData=new Metadata();
    }
    public EpgEntrance(String[] tagname){
        m_n3aEntrance=new Entrance(tagname);
        m_metaData=new Metadata();
    }

    /**
     * Used before refilling the object, so that stale children and groups do not mix with the new
     * ones.
     */
    public void init(){
        if(m_n3aEntrance!=null)
            m_n3aEntrance.clear();
        if(m_metaData!=null)
            m_metaData.clear();
    }
    public void addTagName(String[] tagname){
        m_n3aEntrance.addTagName(tagname);
    }
    public void setNNSTag(String value){
        m_nnsTag=value;
    }
    public String getNNSTag(){
        return m_nnsTag;
    }

    /**
     * A null groupid is dropped here. If no group is pending, the page and item calls that follow
     * then do nothing.
     */
    public void newGroup(String groupid,String groupname){
        if(m_metaData!=null && groupid!=null){
            m_metaData.newGroup(groupid,groupname);
        }
    }
    public void addGroup(){
        if(m_metaData!=null){
            m_metaData.addGroup();
        }
    }
    public void newPage(String page){
        if(m_metaData!=null){
            m_metaData.newPage(page);
        }
    }
    public void addPage(){
        if(m_metaData!=null){
            m_metaData.addPage();
        }
    }
    public void newItem(Map<String,String> parmeters){
        if(m_metaData!=null){
            m_metaData.newItem(parmeters);
        }
    }
    /**
     * Returns the live group list inside Data, not a copy made here.
     */
    public List<Group> getGroups(){
    	if(m_metaData!=null)
    		return m_metaData.getGroups();
        return null;
    }
    public Group getGroupById(String groupid){
    	if(m_metaData!=null)
    		return m_metaData.getGroupById(groupid);
        return null;
    }
    public Group getGroupByName(String groupName){
    	if(m_metaData!=null)
    		return m_metaData.getGroupByName(groupName);
    	return null;
    }
    public Page getPageByIdNum(String groupid,String pagenum){
    	if(m_metaData!=null)
    		return m_metaData.getPageByIdNum(groupid, pagenum);
    	return null;
    }
    public Page getPageByNameNum(String groupName,String pagenum){
    	if(m_metaData!=null)
    		return m_metaData.getPageByNameNum(groupName, pagenum);
    	return null;
    }
    
    public List<Page> getPagesByGroupId(String groupid){
    	if(m_metaData!=null)
    		return m_metaData.getPagesByGroupId(groupid);
    	return null;
    }
    public List<Page> getPagesByGroupName(String groupname){
    	if(m_metaData!=null)
    		return m_metaData.getPagesByGroupName(groupname);
    	return null;
    }
    
    public Item getItemByName(String groupname,String pagenum,String itemname){
    	if(m_metaData!=null)
    		return m_metaData.getItemByName(groupname, pagenum, itemname);
    	return null;
    }
    
    public Item getItemByOrder(String groupname,String pagenum,String order){
    	if(m_metaData!=null)
    		return m_metaData.getItemByOrder(groupname, pagenum, order);
    	return null;
    }
    
    public List<Item> getItemsByGroupId(String groupid,String pageNum){
    	if(m_metaData!=null)
    		return m_metaData.getItemsByGroupId(groupid,pageNum);
    	return null;
    }
    public List<Item> getItemsByGroupName(String groupname,String pageNum){
    	if(m_metaData!=null)
    		return m_metaData.getItemsByGroupName(groupname,pageNum);
    	return null;
    }
    
    /**
     * Same lookup as getChildUrlByName; an unknown name gives an empty string.
     */
    public String getUrlByTagName(String name){
        return m_n3aEntrance.getChildUrlByName(name);
    }
  
    /**
     * Returns the live tree, so changes through it show up in every lookup here.
     */
    public Metadata getMetadata(){
        return m_metaData;
    }
    
    /**
     * A name that already exists is replaced with the new URLs.
     */
    public void addN3AChild(String name,String url,String backupurl){
        m_n3aEntrance.addChild(name,url,backupurl);
    }
    
    public int getChildrenCount(){
        return m_n3aEntrance.getChildrenCount();
    }
    public EntranceUrl getChildByName(String name){
        return m_n3aEntrance.getChildByName(name);
    }
    public String getChildUrlByName(String name){
        if(m_n3aEntrance!=null)
            return m_n3aEntrance.getChildUrlByName(name);
        return "";
    }
    public String getChildBackUrlByName(String name){
        if(m_n3aEntrance!=null)
            return m_n3aEntrance.getChildBackUrlByName(name);
        return "";
    }
    //判断Tag name的孩子中是否存在
    public boolean ifHaveTag(String tagname){
        // Answers from the tag list only, not from the children added with addN3AChild.
        assert(m_n3aEntrance!=null);
        return m_n3aEntrance.ifHaveTag(tagname);
    }

    @Override
    public String toString(){
    	String str="";
    	// The layout is the NNS tag, then the children, then the metadata, each block ending in a
    	// line of equals signs.
    	str="nnstag="+m_nnsTag+"\n";
    	if(m_n3aEntrance!=null){
    		str+=m_n3aEntrance.toString();
    		str+="\n"+"================================================"+"\n";
    	}
    	if(m_metaData!=null){
    		str+=m_metaData.toString();
    		str+="\n"+"================================================="+"\n";
    		
    	}
		return str;
        
    }
}
