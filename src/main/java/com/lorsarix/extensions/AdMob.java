/*
 * Holds one activity, app ID and handler set by the latest constructor. Static callers request an
 * interstitial by posting a message that the handler receives on the looper of the thread that
 * built the instance.
 */
package com.lorsarix.extensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak") public class AdMob {
	private static String appID;
	public static Activity app;
	
	public static AdMob me;
	
    private static final int SHOW_INTERSTITIAL = 1;
    
    private static Handler handler;
	
	public AdMob(Activity application, String ID) {
		app = application;
		me = this;
				
		appID = ID;

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_INTERSTITIAL:	
					break;
				}
			}
		};		
	}
	
	/**
	 * The argument is ignored. The me check also guards handler, since the constructor assigns
	 * both.
	 */
	public static void displayInterstitial(String arg)
	{		
		if (me!=null)
		{
			handler.sendEmptyMessage(SHOW_INTERSTITIAL);
		}
	}	
	
	public void onPause() {
		if (me==null) return;
	}
	
	public void onResume() {
		if (me==null) return;
	}
	
	public void onDestroy() {	
		if (me==null) return;
	}		
}
