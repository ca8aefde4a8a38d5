/*
 * Holds one named entry's primary and backup URL; it is visible only inside this package and is
 * filled through setters by Entrance.addChild.
 */
package android.ccdt.portal.data;

class EntranceUrl{
    private String m_name;
    private String m_url;
    private String m_urlBackup;
    public EntranceUrl(){
    }
    
    public void setName(String name){
        m_name=name;
    }
    public void setUrl(String url){
        m_url=url;
    }
    public void setBackUrl(String url){
        m_urlBackup=url;
    }
    
    public String getName(){
        return m_name;
    }
    public String getUrl(){
        return m_url;
    }
    public String getBackUrl(){
        return m_urlBackup;
    }
    
    @Override
    public String toString(){
    	// Prints the entry as name, url and backupurl separated by commas.
    	return "name="+m_name+","+"url="+m_url+","+"backupurl="+m_urlBackup;
        
    }
}
