package com.melrero.sollarix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;

import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.http.HttpClient;
import com.melrero.sollarix.http.JsonResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: sends the text to the back-end (Mobilerest/feedback) and closes on success.
 */
public class FeedBackActivity extends BaseActivity {
	private EditText mContentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContentEt = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String content = mContentEt.getText().toString().trim();
		if (content.equals("")) {
			ToastUtil.toast(this, getString(R.string.feedback_hint));
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", Account.getInstance(this).TOKEN);
		map.put("content", content);
		HttpClient.postUnCrypt(HttpClient.getSerUrl("Mobilerest", "feedback"), map,
				new JsonResponseHandler(this) {
					@Override
					public void onSuccess(Object obj) {
						ToastUtil.toast(FeedBackActivity.this, "感谢您的反馈");
						finish();
					}

					@Override
					public void onFailure(String msg) {
						ToastUtil.toast(FeedBackActivity.this, msg);
					}
				});
	}
}
