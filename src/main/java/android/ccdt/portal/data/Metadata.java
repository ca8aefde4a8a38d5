/*
 * Forwards every builder call and lookup on the group, page and item tree to one Data object,
 * returning null or doing nothing if that object is absent. EpgEntrance reaches its groups, pages
 * and items only through this layer.
 */
package android.ccdt.portal.data;

import java.util.List;
import java.util.Map;

public class Metadata{
    private Data m_data;
    public Metadata(){
        m_data=new Data();
        m_data.clear();
    }
    /**
     * Drops all finished groups and any group still being built.
     */
    public void clear(){
        if(m_data!=null){
            m_data.clear();
        }
    }
    /**
     * Ignored by Data while another group is pending; addGroup must run first.
     */
    public void newGroup(String groupid,String groupname){
        if(m_data!=null)
            m_data.newGroup(groupid,groupname);
    }
    public void addGroup(){
        if(m_data!=null){
            m_data.addGroup();
        }
    }
    /**
     * Appends a finished group directly, bypassing the pending slot, so a group being built stays
     * pending.
     */
    public void addGroup(Group g){
        if(m_data!=null){
            m_data.addGroup(g);
        }
    }
    /**
     * Acts on the pending group only; with none pending it has no effect.
     */
    public void newPage(String page){
        if(m_data!=null){
            m_data.newPage(page);
        }
    }
    public void addPage(){
        if(m_data!=null){
            m_data.addPage();
        }
    }
    public void newItem(Map<String,String> parmeters){
        if(m_data!=null){
            m_data.newItem(parmeters);
        }
    }
    public List<Group> getGroups(){
        if(m_data!=null)
            return m_data.getGroups();
        return null;
    }
    public Group getGroupById(String groupid){
        if(m_data!=null)
            return m_data.getGroupById(groupid);
        return null;
    }
    public Group getGroupByName(String groupName){
    	if(m_data!=null)
    		return m_data.getGroupByName(groupName);
    	return null;
    }
    public Page getPageByIdNum(String groupid,String pagenum){
    	if(m_data!=null)
    		return m_data.getPageByIdNum(groupid, pagenum);
    	return null;
    }
    public Page getPageByNameNum(String groupName,String pagenum){
    	if(m_data!=null)
    		return m_data.getPageByNameNum(groupName, pagenum);
    	return null;
    }
    
    public List<Page> getPagesByGroupId(String groupid){
    	if(m_data!=null)
    		return m_data.getPagesByGroupId(groupid);
    	return null;
    }
    public List<Page> getPagesByGroupName(String groupname){
    	if(m_data!=null)
    		return m_data.getPagesByGroupName(groupname);
    	return null;
    }
    
    /**
     * Resolves the group by name, then the page by number, then the item by name; a miss at any
     * level gives null.
     */
    public Item getItemByName(String groupname,String pagenum,String itemname){
    	if(m_data!=null)
    		return m_data.getItemByName(groupname, pagenum, itemname);
		return null;
    }
    
    public Item getItemByOrder(String groupname,String pagenum,String order){
    	if(m_data!=null)
    		return m_data.getItemByOrder(groupname, pagenum, order);
    	return null;
    }
    
    /**
     * page is the page number, matched with equals against each page's number in the group.
     */
    public List<Item> getItemsByGroupId(String groupid,String page){
    	if(m_data!=null)
    		return m_data.getItemsByGroupId(groupid,page);
    	return null;
    }
    public List<Item> getItemsByGroupName(String groupname,String page){
    	if(m_data!=null)
    		return m_data.getItemsByGroupName(groupname,page);
    	return null;
    }
    @Override
    public String toString() {
    	String str="";
    	if(m_data!=null){
    		str=m_data.toString();
    	}
    	return str;
    }
}
