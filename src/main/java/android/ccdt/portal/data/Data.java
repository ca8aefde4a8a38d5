/*
 * Holds an ordered list of groups plus one group slot under construction. A parser calls newGroup,
 * then newPage, newItem and addPage for that group, then addGroup to append it and empty the slot.
 * Lookups search the list in order by id or name, and hand page and item lookups to Group and
 * Page.
 */
package android.ccdt.portal.data;

import android.ccdt.utils.DvbLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Data{
    public static final DvbLog sLog=new DvbLog(Data.class);
    /**
     * getGroups returns this list itself, so callers share it with the lookups.
     */
    List<Group> m_groups;
    /**
     * The group being built; it is null between addGroup and the next newGroup.
     */
    private Group m_group;
    public Data(){
    	m_groups=new ArrayList<Group>();
    	m_groups.clear();
    	m_group=null;
    }
    public List<Group> getGroups(){
    	return m_groups;
    }
    
    /**
     * Linear search where the first match wins, so with duplicate ids the earlier group is
     * returned; returns null when no group matches.
     */
    public Group getGroupById(String id){
        Group p=null;
        Iterator<Group> it=m_groups.iterator();
        while(it.hasNext()){
            p=it.next();
            if(p.getId().equals(id))
                return p;
        }
        return null;
    }
    public Group getGroupByName(String name){
        Group p=null;
        Iterator<Group> it=m_groups.iterator();
        while(it.hasNext()){
            p=it.next();
            if(p.getName().equals(name))
                return p;
        }
        return null;
    }
    
    public Page getPageByIdNum(String groupid,String pagenum){
    	Group g=getGroupById(groupid);
    	if(g!=null){
        	return g.getPage(pagenum);
    	}
        return null;
    }
    public Page getPageByNameNum(String groupname,String pagenum){
    	Group g=getGroupByName(groupname);
    	if(g!=null){
        	return g.getPage(pagenum);
    	}
    	return null;
    }
    
    public List<Page> getPagesByGroupId(String groupid){
    	Group g=getGroupById(groupid);
    	if(g!=null){
    		return g.getPages();
		}
		return null;
    }
    public List<Page> getPagesByGroupName(String groupname){
    	Group g=getGroupByName(groupname);
    	if(g!=null){
    		return g.getPages();
		}
		return null;
    }
    
    /**
     * Finds the group by name, not by id, before searching the page.
     */
    public Item getItemByName(String groupname,String pagenum,String itemname){
    	Page page=getPageByNameNum(groupname, pagenum);
    	if(page!=null){
    		return page.getItemByName(itemname);
    	}
    	return null;
    }
    
    public Item getItemByOrder(String groupname,String pagenum,String order){
    	Page page=getPageByNameNum(groupname, pagenum);
    	if(page!=null){
    		return page.getItemByOrder(order);
    	}
    	return null;
    }
    
    public List<Item> getItemsByGroupId(String groupid,String pagenum){
    	Group group=getGroupById(groupid);
    	if(group!=null){
    		return group.getItems(pagenum);
    	}
    	return null;
    }
    public List<Item> getItemsByGroupName(String groupname,String pagenum){
    	Group group=getGroupByName(groupname);
    	if(group!=null){
    		return group.getItems(pagenum);
    	}
		return null;
    }
    
    /**
     * Ignored while a group is pending: a second newGroup before addGroup keeps the first group
     * and drops the new id and name.
     */
    public void newGroup(String id,String name){
        if(m_group==null)
            m_group=new Group(id, name);
    }
    /**
     * Must follow newGroup; it appends the pending group and empties the slot so that the next
     * newGroup can start another.
     */
    public void addGroup(){
    	m_groups.add(m_group);
    	m_group=null;
    	
    }
    /**
     * Appends a finished group directly and leaves any pending group untouched.
     */
    public void addGroup(Group g){
    	assert(m_groups!=null);
    	m_groups.add(g);
    	
    }
    
    /**
     * This call, addPage and newItem do nothing when no group is pending.
     */
    public void newPage(String page){
        if(m_group!=null){
            m_group.newPage(page);
        }
    }
    public void addPage(){
        if(m_group!=null){
            m_group.addPage();
        }
    }
    public void newItem(Map<String,String> parmeters){
        if(m_group!=null){
            m_group.newItem(parmeters);
        }
    }
    
    /**
     * Drops every group as well as any pending group.
     */
    public void clear(){
        m_groups.clear();
        m_group=null;
    }
    
    @Override
    public String toString(){
    	// Each group's text is followed by a separator line of plus signs.
    	String str="";
    	if(m_groups!=null){
			for(int i=0;i<m_groups.size();i++){
				str+=m_groups.get(i).toString();
				str+="\n"+"+++++++++++++++++++++"+"\n";
			}
		}
    	return str;
        
    }
}
