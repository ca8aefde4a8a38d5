package cn.sollarix.iermulib.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sollarix.iermulib.R;
import cn.sollarix.ui.BaseFragment;

/**
 * First setup screen: how to put the camera into setup mode, with its light blinking while bGif
 * is set.
 */
public class PrepareFragment extends BaseFragment {

	/**
	 * The blinking runs while this is true; the host clears it when setup is cancelled.
	 */
	public boolean bGif = true;
	private View light;

	public static Fragment actionInstance() {
		return new PrepareFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setdev_prepare, container, false);
		light = view.findViewById(R.id.prepare_light);
		blink();
		return view;
	}

	private void blink() {
		light.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bGif && isAdded()) {
					light.setVisibility(light.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
					blink();
				}
			}
		}, 500);
	}
}
