/*
 * Hosts a web page given by the "url" and "title" extras and lets that page report back through a
 * JavaScript bridge named SollaRixSuccessBack. tel: and mailto: links are handed to other apps,
 * every other link stays in the WebView, and back navigation walks the page history before the
 * screen closes. Bridge calls are acted on only while the current page shares scheme, host and
 * port with the starting URL. register logs in through LoginActivity.login, and modifyPassword
 * closes the screen according to the "action" extra.
 */
package com.melrero.sollarix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;

import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.Account;

public class WebViewActivity extends BaseActivity {

	private NavigationBar mNav;
	private WebView mWebView;
	private String mStartUrl;
	public static final  int RESET_PASSWORD = 1;
	public static final  int MODIFY_PASSWORD = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		mNav = (NavigationBar) findViewById(R.id.nav_bar);
		mNav.setTitle(getIntent().getStringExtra("title"));
		mWebView = (WebView) findViewById(R.id.web_view);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 if(url.startsWith("tel:")){
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     startActivity(intent);
			     }else if(url.startsWith("mailto:")){
                     Intent i = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
                     startActivity(i);
			     }else{
			    	 view.loadUrl(url);
			     }
				return true;
			}
		});
		
		webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        
        String	url = getIntent().getStringExtra("url");  
        // The starting URL is kept so that isOnStartSite can later compare the current page
        // against it.
        mStartUrl = url;
      //附近项目
        if(getIntent().getStringExtra("title").equals("附近项目")){
        }
        mNav.setBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
      
		mWebView.loadUrl(url);
		mNav.setWebViewMode(mWebView);
		mWebView.addJavascriptInterface(new SollaRixSuccessBack(), "SollaRixSuccessBack");
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through page history and falls to the default handling, which closes
		// the activity, only when there is none.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	private WebSettings webSettings;

	/**
	 * Only scheme and host (case-insensitive) and port are compared; the path is ignored.
	 * Uri.getPort returns -1 when no port is written, so a start URL without a port and a page URL
	 * that spells out port 443 count as different sites. A null current or start URL gives false.
	 */
	private boolean isOnStartSite() {
		String current = mWebView.getUrl();
		if (current == null || mStartUrl == null) {
			return false;
		}
		Uri start = Uri.parse(mStartUrl);
		Uri page = Uri.parse(current);
		return start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme())
				&& start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost())
				&& start.getPort() == page.getPort();
	}
	
	class SollaRixSuccessBack{
		@JavascriptInterface
		public void register(final String phone,final String password){
			// The WebView calls bridge methods off the main thread, so the work is posted to the
			// UI thread before it touches the activity.
			WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isOnStartSite()) {
						return;
					}
					
					// On success the caller receives RESULT_OK. On failure the activity closes
					// without setting a result, so the caller gets RESULT_CANCELED.
					LoginActivity.login(WebViewActivity.this, phone, password, new LoginActivity.OnLoginListener() {
						
						@Override
						public void preLogin() {
						}
						
						@Override
						public void onLoginSuccess() {
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onLoginFailed(String msg) {
							finish();
						}
					});
				}
			});

		}
		@JavascriptInterface
		public void modifyPassword(String newPassword,String TOKEN){
			WebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isOnStartSite()) {
						return;
					}
					// If "action" is RESET_PASSWORD the screen simply closes. If it is
					// MODIFY_PASSWORD the screen returns result code 2, clears the account through
					// Account.quit and closes. A missing extra reads as 0, matches neither case,
					// and nothing happens.
					if(getIntent().getIntExtra("action", 0) == RESET_PASSWORD){
						finish();
					}else if(getIntent().getIntExtra("action", 0) == MODIFY_PASSWORD){
						setResult(MODIFY_PASSWORD);
						Account.quit(getBaseContext());
						finish();
					}
				}
			});
		}
	}
}
