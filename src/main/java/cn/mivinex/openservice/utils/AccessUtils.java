/*
 * Gathers shared constants: one permission string and two intent action strings, one for each
 * service.
 */
package cn.mivinex.openservice.utils;

public final class AccessUtils {

    /** Open service 的权限 */
    public static final String PERMISSION_OPEN_SERVICE = "cn.mivinex.permission.OPEN_SERVICE";

    /** 静默安装服务的action */
    public static final String ACTION_SILENCE_PACKAGE_INSTALLER = "cn.mivinex.intent.action.SILENCE_PACKAGE_INSTALLER";
    
    /** SystemProperties 服务的action */
    public static final String ACTION_SET_SYSTEM_PROPERTIES = "cn.mivinex.intent.action.SET_SYSTEM_PROPERTIES";
}
