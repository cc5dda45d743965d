/*
 * Creates every SDK extension in onCreate from string and array resources, then forwards Activity
 * life-cycle events to those that take them. InApps is built with the 4399 market, license, game
 * key and name, then given its product ids, names and prices. The TapJoy instance is not stored,
 * so no later event reaches it. Activity results go to InApps first.
 */
package com.rallevel.game.parade.m4399;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorsarix.extensions.AdMob;
import com.lorsarix.extensions.ChartBoost;
import com.lorsarix.extensions.DeltaDNA;
import com.lorsarix.extensions.Flurry;
import com.lorsarix.extensions.InApps;
import com.lorsarix.extensions.Ogury;
import com.lorsarix.extensions.Supersonic;
import com.lorsarix.extensions.TapJoy;

/**
 * The game's activity: creates the extensions the engine calls and hands them its life cycle.
 */
public class MainActivity extends Activity {
	private InApps inApps;
	private AdMob adMob;
	private ChartBoost chartBoost;
	private DeltaDNA deltaDNA;
	private Flurry flurry;
	private Ogury ogury;
	private Supersonic supersonic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();

		inApps = new InApps(this, getString(R.string.license_key), InApps.MARKET_4399,
				getString(R.string.game_key), getString(R.string.game_name));
		// The three arrays are passed side by side, one entry per product.
		inApps.setPayInfos(res.getStringArray(R.array.product_ids), res.getStringArray(R.array.product_names),
				res.getStringArray(R.array.product_moneys));

		adMob = new AdMob(this, getString(R.string.admob_id));
		chartBoost = new ChartBoost(this, getString(R.string.chartboost_id), getString(R.string.chartboost_signature));
		deltaDNA = new DeltaDNA(this, getString(R.string.deltadna_id), getString(R.string.deltadna_collect_url),
				getString(R.string.deltadna_engage_url));
		flurry = new Flurry(this, getString(R.string.flurry_id));
		ogury = new Ogury(this);
		supersonic = new Supersonic(this, getString(R.string.supersonic_app_key));
		// A repairable Play services error from TapJoy is logged, and startup continues without
		// it.
		try {
			new TapJoy(this, getString(R.string.tapjoy_id), getString(R.string.tapjoy_key));
		} catch (GooglePlayServicesRepairableException e) {
			Log.e("MainActivity", "TapJoy", e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		chartBoost.onStart();
		flurry.onStart();
		supersonic.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		inApps.onResume();
		adMob.onResume();
		chartBoost.onResume();
	}

	@Override
	protected void onPause() {
		// Extensions pause before super.onPause, mirroring onResume, where super runs first.
		inApps.onPause();
		adMob.onPause();
		chartBoost.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		chartBoost.onStop();
		flurry.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		inApps.onDestroy();
		adMob.onDestroy();
		chartBoost.onDestroy();
		deltaDNA.onDestroy();
		ogury.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When InApps reports the result as its own (true), super is skipped.
		if (!inApps.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
