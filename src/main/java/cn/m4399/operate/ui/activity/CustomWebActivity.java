/*
 * Shows a web page full-screen in a CustomWebFragment, taking the URL from the intent extra
 * custom.web.url. onCreate builds a LinearLayout root with a fixed id and adds the fragment into
 * it with a transaction. The fragment's close callback finishes the activity, and the back key
 * goes to the fragment's page navigation.
 */
package cn.m4399.operate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ui.fragment.CustomWebCallback;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

public class CustomWebActivity extends FragmentActivity {
	/**
	 * This id is set on the root in code so transaction.add can target it. It must not clash with
	 * another view id in the same hierarchy.
	 */
	private int layoutId = 1134100481;
	private String webUrl;

	// UI webFragment
	CustomWebFragment webFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(OperateCenterConfig.getConfig().getOrientation());

		// Root layout
		LinearLayout root = new LinearLayout(this);
		root.setId(layoutId);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(layoutParams);
		setContentView(root);

		// Create webFragment
		webFragment = new CustomWebFragment();
		webFragment.setTitle(FtnnRes.RStringStr("m4399_ope_game_store"));
		// Load WebView
		webUrl = getIntent().getStringExtra("custom.web.url");
		webFragment.setUrl(webUrl);
		webFragment.setCallback(new CustomWebCallback() {
			@Override
			public void onClosed(CustomWebFragment v) {
				super.onClosed(v);
				CustomWebActivity.this.finish();
			}
		});
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(layoutId, webFragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the fragment's goBack, and super.onKeyDown is never called for any
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
			webFragment.goBack();
		}
		return false;
	}
}
