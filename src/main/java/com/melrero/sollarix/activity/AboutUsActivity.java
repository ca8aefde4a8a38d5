package com.melrero.sollarix.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sollarix.ui.BaseActivity;

import com.melrero.sollarix.BuildConfig;
import com.melrero.sollarix.R;

/** 关于我们: the app's name and version. */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.about_version)).setText("V" + BuildConfig.VERSION_NAME);
	}
}
