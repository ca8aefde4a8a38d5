/*
 * Holds the display and launch fields of one portal entry as strings. All ten fields start as
 * empty strings, so each getter returns an empty string rather than null until its setter runs.
 * Each field is set on its own, and no setter checks or changes its value.
 */
package android.ccdt.portal.data;

public class Item{
    private String m_defaultImg ="";
    private String m_selectedImg="";
    private String m_focusImg   ="";
    private String m_name       ="";
    /**
     * Kept as a string, so any numeric meaning is left to whoever compares it.
     */
    private String m_order      ="";
    private String m_action     ="";
    private String m_data ="";
    private String m_appAction ="";
    private String m_appPkgName="";
    private String m_webUrl="";
    public Item(){
    }
    /**
     * Any value is stored as given, null included, and replaces the empty default.
     */
    public void setDefaultImage(String value){
        m_defaultImg = value;
    }
    public void setSelectedImage(String value){
        m_selectedImg = value;
    }
    public void setFocusImage(String value){
        m_focusImg = value;
    }
    public void setWebUrl(String value){
        m_webUrl = value;
    }
    public void setName(String value){
        m_name = value;
    }
    public void setOrder(String value){
        m_order = value;
    }
    public void setAction(String value){
        m_action = value;
    }
    public void setAppAction(String value){
        m_appAction = value;
    }
    public void setData(String value){
        m_data = value;
    }
    public void setAppPkgName(String value){
        m_appPkgName = value;
    }

    public String getDefaultImage(){
        return m_defaultImg;
    }
    public String getSelectedImage(){
        return m_selectedImg;
    }
    public String getFocusImage(){
        return m_focusImg;
    }
    public String getName(){
        return m_name;
    }
    public String getOrder(){
        return m_order;
    }
    public String getAction(){
        return m_action;
    }
    public String getWebUrl(){
        return m_webUrl;
    }
    public String getAppAction(){
        return m_appAction;
    }
    public String getData(){
        return m_data;
    }
    public String getAppPkgName(){
        return m_appPkgName;
    }
    
    @Override
    public String toString() {
    	// Prints the ten fields in pairs over five lines, in the format name=value with commas
    	// between the pairs.
    	return "defaultimg="+m_defaultImg+","+"selectedimg="+m_selectedImg+","+"\n"+
    			"focusimg="+m_focusImg+","+"name="+m_name+","+"\n"+
    			"order="+m_order+","+"action="+m_action+","+"\n"+
    			"weburl="+m_webUrl+","+"appaction="+m_appAction+","+"\n"+
    			"data="+m_data+","+"appPkgName="+m_appPkgName;
    }
}
