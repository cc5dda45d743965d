/*
 * Caches the device's advertising ID as userId and forwards rewarded-video credits to native code.
 * onStart fetches the ID on a background thread, and finished hands it to the UI thread to store.
 * onRVAdCredited posts credits to the handler, which calls nativeSonicReward on the thread that
 * built the instance.
 */
package com.lorsarix.extensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

@SuppressLint("HandlerLeak") 
public class Supersonic  {
	private static Activity app;	

	private static boolean videoAvailable = false;
	static String appKey;
	static String userId;

	static Supersonic me;

	public Supersonic(Activity application, String id) {
		app = application;
		me = this;
		appKey = id;
		// Passing null does nothing, since finished acts only on a non-null Info.
		finished(null);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SONIC_ONREWARD:
				{					
					if (me!= null)
					{						
						nativeSonicReward(msg.arg1);
					}
										
					break;
				}
				default:
					break;
				}
			}
		};
	}

	final public int MSG_SONIC_ONREWARD = 1;
	Handler handler;

	public void onStart() {
		if (me != null)
		{
			// Skips the lookup once an ID is stored; each start before that launches a new thread.
			if (userId != null) return;
			
			Thread thr = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The advertising ID lookup blocks, so it runs on this thread. Failures
						// are only printed and leave userId null, so the next onStart retries.
						finished(AdvertisingIdClient.getAdvertisingIdInfo(app.getApplicationContext()));
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					}
				}
			});
			
			thr.start();			
		}
	}
	
	private void finished(AdvertisingIdClient.Info adInfo) {
		if (me != null && adInfo != null) 
		{			
			// userId is written on the UI thread after the background lookup returns.
			app.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	userId = adInfo.getId();
	            }
	        });
		}
	}
	
	public static native void nativeSonicReward(int rewardType);
	public static native void nativeSonicRewardOfferwall(int rewardType);
	
	public static void showInterstitial()
	{
		if (me == null) return;			
	}
	
	public static void playAd()	{
		if (me == null) return;

	}
	
	/**
	 * Returns the cached flag, which starts false and which the two RV failure callbacks set back
	 * to false.
	 */
	public static boolean isVideoAvailabled() {
		if (me == null) return false;		
		
		return videoAvailable;		
	}
	
	public static void showOfferwall()	{
		if (me == null) return;

	}
	
	public void onRVInitFail(String desString)	{
		if (me != null)	{
			
			videoAvailable = false;
		}
	}
	
	public void onRVNoMoreOffers() {
		if (me != null)	{			

			videoAvailable = false;	
		}
	}

	public void onRVAdCredited(int credits) {		
		if (me != null) {
			// Credits travel in arg1, and handleMessage passes them to nativeSonicReward as the
			// reward type.
			Message msg = handler.obtainMessage(MSG_SONIC_ONREWARD, credits, 0, null);
			handler.sendMessage(msg);
		}
	}
	
}
