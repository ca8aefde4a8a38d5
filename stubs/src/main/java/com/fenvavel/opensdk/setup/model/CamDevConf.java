// Stand-in for the camera vendor SDK's com.fenvavel.opensdk.setup.model.CamDevConf (not served by
// any registry): the Wi-Fi a new camera is to join.
package com.fenvavel.opensdk.setup.model;

public class CamDevConf {

    private final String ssid;
    private int wifiType;
    private String wifiAccount;
    private String wifiPwd;

    public CamDevConf(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public String getWifiAccount() {
        return wifiAccount;
    }

    public void setWifiAccount(String wifiAccount) {
        this.wifiAccount = wifiAccount;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }
}
