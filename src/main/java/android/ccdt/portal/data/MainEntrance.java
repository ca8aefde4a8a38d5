/*
 * Wraps one Entrance holding the main entry's named child URLs, built from either the default
 * TagName list or a caller's tag array. SvcIDC keeps one shared instance that the client fills in
 * place; init empties the children but keeps the tag names.
 */
package android.ccdt.portal.data;

public class MainEntrance{

    private Entrance m_nxEntrance;

    public MainEntrance(){
        m_nxEntrance=new Entrance(TagName.MainEntranceTagsName);
    }
    public MainEntrance(String[] tagname){
    	m_nxEntrance=new Entrance(tagname);
    }

    public void init(){
        if(m_nxEntrance!=null){
            m_nxEntrance.clear();
        }
    }
    
    /**
     * A child whose name already exists is replaced rather than added again.
     */
    public void addChild(String name,String url,String backupurl){
        m_nxEntrance.addChild(name,url,backupurl);
    }
    public int getChildrenCount(){
        return m_nxEntrance.getChildrenCount();
    }
    
    public EntranceUrl getChildByName(String name){
        return m_nxEntrance.getChildByName(name);
    }
    public String getChildUrlByName(String name){
        if(m_nxEntrance!=null)
            return m_nxEntrance.getChildUrlByName(name);
        return "";
    }
    public String getChildBackUrlByName(String name){
        if(m_nxEntrance!=null)
        	return m_nxEntrance.getChildBackUrlByName(name);
        return "";
    }
    //判断Tag name的孩子中是否存在
    public boolean ifHaveTag(String tagname){
        assert(m_nxEntrance!=null);
        return m_nxEntrance.ifHaveTag(tagname);
    }
    
    @Override
    public String toString(){
    	String str="";
    	if(m_nxEntrance!=null){
    		str=m_nxEntrance.toString();
    	}
		return str;
        
    }
}
