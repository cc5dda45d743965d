/*
 * Keeps the constructing activity statically; its destroy and interstitial calls do nothing.
 */
package com.lorsarix.extensions;

import android.app.Activity;

public class Ogury {
	private static Activity app;

	public Ogury(Activity application) {
		app = application;
	}

	public void onDestroy() { }

	public static void showInterstitial() { }
}
