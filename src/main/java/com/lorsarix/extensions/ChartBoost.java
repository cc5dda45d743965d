/*
 * Records the activity, app id and signature in static fields. The lifecycle hooks and static ad
 * calls only check whether an instance has been built.
 */
package com.lorsarix.extensions;

import android.app.Activity;
import android.util.Log;

public class ChartBoost {
	private static Activity app;
	
	private static String appId;
	private static String appSig;
	
	static ChartBoost me;
	public ChartBoost(Activity application, String id, String sig) {
		app = application;
		
		appId = id;
		appSig = sig;
		me = this;
	}
	
	public void onDestroy() {	
		if (me==null) return;	
	}
	public void onPause() {
		if (me==null) return;		
	}
	public void onResume() {
		if (me==null) return;		
	}
	public void onStart() {
		if (me==null) return;					
	}
	public void onStop() {					
		if (me==null) return;
	}
	
	/**
	 * Reports the back press as handled (true) once any instance exists, and false before that.
	 */
	public boolean onBackPressed()	{
		if (me==null) return false;
		return true;
	}
	
	public static void showInterstitial(String arg)		{
		if (me==null) return;
		Log.e("Chartboost", "showInterstitial");		
	}
	
	public static void showMoreApps(String arg ){
		if (me==null) return;		
	}		
}
