// Stand-in for the camera vendor's open SDK entry com.fenvavel.opensdk.ErmuOpenSDK (not served by
// any registry): one instance holding the cloud endpoint and the user's token for the setup module.
package com.fenvavel.opensdk;

import android.app.Application;

import com.fenvavel.opensdk.setup.SetupDevModule;

public class ErmuOpenSDK {

    private static ErmuOpenSDK instance;

    private Application application;
    private String endpoint;
    private String accessToken;
    private String uid;
    private String baiduToken;
    private String baiduUid;
    private SetupDevModule setupDevModule;

    /** The one SDK instance (made on the first call). */
    public static synchronized ErmuOpenSDK newInstance() {
        if (instance == null) {
            instance = new ErmuOpenSDK();
        }
        return instance;
    }

    public ErmuOpenSDK init(Application application) {
        this.application = application;
        return this;
    }

    public ErmuOpenSDK configEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ErmuOpenSDK configBaiduToken(String token, String uid) {
        this.baiduToken = token;
        this.baiduUid = uid;
        return this;
    }

    public ErmuOpenSDK configToken(String token, String uid) {
        this.accessToken = token;
        this.uid = uid;
        return this;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Application getApplication() {
        return application;
    }

    public synchronized SetupDevModule getSetupDevModule() {
        if (setupDevModule == null) {
            setupDevModule = new SetupDevModule(this);
        }
        return setupDevModule;
    }
}
