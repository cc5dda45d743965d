/*
 * Stores the activity, app ID and collect and engage hosts in static fields; requestEngaged acts
 * only once an instance exists.
 */
package com.lorsarix.extensions;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class DeltaDNA {
	private static String appID;
	private static String collectHost;
	private static String engageHost;
	
	public static Activity app;
	
    private static DeltaDNA me;
	
	public DeltaDNA(Activity application, String ID, String collect, String engage) {
		app = application;
		
		me = this;
				
		appID = ID;
		collectHost = collect;
		engageHost = engage;		
	}
	
	public void onDestroy() { }
	
	public static native void nativeEngageAnswer(String params, String answer);
	
	public static void requestEngaged(final String eventName)
	{		
		if (me!=null)
		{			
			// eventName is not read here; the object gets use_Supersonic and use_Ogury set to true
			// and stays local to this call.
			JSONObject jsonOne = new JSONObject();
						
			try {
				jsonOne.put("use_Supersonic", true);
				jsonOne.put("use_Ogury", true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
