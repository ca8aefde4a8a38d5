// Stand-in for the camera vendor SDK's com.cms.iermu.cms.WifiType (not served by any registry):
// the Wi-Fi security kinds of the camera setup.
package com.cms.iermu.cms;

public class WifiType {
    public static final int OPEN = 0;
    public static final int WEP = 1;
    public static final int WPA = 2;
    public static final int EAP = 3;
}
