package cn.sollarix.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity that lets each screen choose its own
 * enter and exit transitions.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomEnterAnim();
	}

	@Override
	public void finish() {
		super.finish();
		setCustomExitAnim();
	}

	/** Transition shown when the screen opens; none unless a screen overrides it. */
	protected void setCustomEnterAnim() {
	}

	/** Transition shown when the screen closes; none unless a screen overrides it. */
	protected void setCustomExitAnim() {
	}
}
