/*
 * Keeps the activity in a static field. GetterID is a Runnable that looks up the device's
 * advertising ID through that activity and keeps it in adId.
 */
package com.lorsarix.extensions;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class TapJoy {

	private static Activity app;
	private String appId;
	private String secretKey;

	public TapJoy(Activity application, String id, String key) throws IllegalStateException, GooglePlayServicesRepairableException {
		
		app = application;

	}
	
	
	/**
	 * An inner class, so it needs an enclosing TapJoy; run it on a worker thread, because the
	 * lookup blocks.
	 */
	public class GetterID implements Runnable {

		private String adId;
		private String appKey; 
		public GetterID (String appKey) {
			this.appKey = appKey;
		}

		@Override
		public void run() {
			try {
				getIdThread();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
		}		

		public void getIdThread() throws IllegalStateException, GooglePlayServicesRepairableException {
			
			AdvertisingIdClient.Info adInfo = null;
			// IO and Play-services-unavailable failures are swallowed and leave adId unchanged.
			// The other two exceptions propagate to run, which prints them.
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
			} catch (IOException e) {
			} catch (GooglePlayServicesNotAvailableException e) {
			}

			if (adInfo != null) {
				adId = adInfo.getId();
			}

		}

	}
}
