/*
 * Keeps the latest activity and app ID in static fields, so logEvent parses its parameter string
 * only after an instance exists.
 */
package com.lorsarix.extensions;

import android.app.Activity;

public class Flurry {
	private static String appID;

	private static Activity app;

	private static Flurry me;

	public Flurry(Activity application, String ID) {
		app = application;
		appID = ID;
		me = this;
	}

	public void onStart() {
	}

	public void onStop() {
	}
	
	public static void logEvent(final String params) {
		if (me == null)
			return;

		// params must be non-null; an empty string is skipped before parsing.
		if (!params.isEmpty()) {
					
			ParamCollection pc = new ParamCollection();
			pc.fromString(params);	
			
			pc.value("event");
		}
	}
}
