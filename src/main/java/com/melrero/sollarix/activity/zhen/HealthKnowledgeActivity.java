/*
 * Shows a health news page in a WebView that keeps every link inside itself, and makes the view
 * visible half a second after loading begins. The page address is the "sollarix.health.url" system
 * property, or a built-in base if that is unset, followed by a fixed path and query.
 */
package com.melrero.sollarix.activity.zhen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sollarix.ui.BaseActivity;

import com.melrero.sollarix.R;

@SuppressLint("SetJavaScriptEnabled")
public class HealthKnowledgeActivity extends BaseActivity {
	private WebView mWebView;
	public Handler handler = new Handler();
	/**
	 * The fixed path is appended to whichever base is chosen, so the property value must end at
	 * the port, with no trailing slash.
	 */
	private String url = System.getProperty("sollarix.health.url", "http://203.0.113.1:3158")
			+ "/WLCloudServer/health?url=/index.php/News/index/pid/18";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_knowledge);
		mWebView = (WebView) findViewById(R.id.ble_location);

		
	    mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    mWebView.requestFocus();
	    final WebSettings mWebSettings = mWebView.getSettings();
		 
	    mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSaveFormData(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebSettings.setSupportZoom(true);
	    
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		mWebView.loadUrl(url);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
			}
		}, 500);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. On the starting page it closes the screen even if history
		// exists, on any other page it steps back, and with no history it closes. The check is an
		// exact string match against url, so a page whose reported URL differs in any character is
		// treated as a history page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && url.equals(mWebView.getUrl())) {
				finish();
			} else if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
