/*
 * Shows the shop page from webUrl in a JavaScript-enabled WebView. It intercepts page requests
 * whose URL contains the injection token and answers them with the named file from the app's
 * assets, served as JavaScript. The WebView is kept in a static field that onCreateView sets and
 * onDestroy clears. A delayed runnable makes it visible half a second after loading starts.
 */
package com.melrero.sollarix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.NavigationBar;

import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.SettingActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.constants.ParamConstants;

import java.io.IOException;
import java.io.InputStream;

public class ShopFragment extends BaseFragment {

    private NavigationBar mNav;
    /**
     * Static, so it outlives the fragment; it is null before the first onCreateView and after
     * onDestroy.
     */
    public static WebView mWebView;
    /**
     * The start page can be overridden with the system property "sollarix.shop.url"; otherwise the
     * literal default is used.
     */
    public static String webUrl = System.getProperty("sollarix.shop.url", "https://shop.example/");
    private static final String INJECTION_TOKEN = "**injection**";

    public Handler handler = new Handler();

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, null);
        mNav = (NavigationBar) view.findViewById(R.id.nav_bar);
        mNav.setLeftImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Account.hasLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // When logged in, the result goes to the host activity under 153; otherwise
                    // login is started from the fragment, so LOGIN_REQUEST_CODE returns to this
                    // fragment's onActivityResult.
                    getActivity().startActivityForResult(intent, 153);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, ParamConstants.LOGIN_REQUEST_CODE);
                }
            }
        });

        mWebView = (WebView) view.findViewById(R.id.market);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.requestFocus();
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setSupportZoom(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                // The base WebViewClient returns null, meaning the WebView fetches the URL itself;
                // this default is returned unchanged for every request that is not served from
                // assets.
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                InputStream input;
                // Serve the asset named after the injection token as a script
                if (url != null && url.contains(INJECTION_TOKEN)) {
                    int position = url.indexOf(INJECTION_TOKEN);
                    // Everything after the token is the asset path; for example, a URL ending in
                    // "**injection**js/app.js" yields "js/app.js".
                    String file_path = url.substring(position + INJECTION_TOKEN.length(), url.length());
                    // Paths with a ".." segment are not opened and fall through to the default
                    // response.
                    if (!isAssetPath(file_path)) {
                        return response;
                    }
                    try {
                        input = view.getContext().getAssets().open(file_path);
                        response = new WebResourceResponse("application/javascript", "UTF8", input);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        });

        mWebView.loadUrl(webUrl);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check is needed because onDestroy may clear the static field before this
                // runnable fires 500 ms later.
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView = null;
    }

    /**
     * Accepts a path unless any segment, after backslashes become slashes, is exactly "..". For
     * example, "js/../x" and "a\..\b" both give false, while "js/app.js" and the empty string give
     * true.
     */
    private static boolean isAssetPath(String path) {
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
