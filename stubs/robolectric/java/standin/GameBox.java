package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the 4399 game box app (not rebuilt here): registered in Robolectric's package manager
 * for the actions the SDK sends, it answers the request an activity started last with RESULT_OK and
 * the refresh_token, uid and account_type of a user of the platform stand-in's data, or with
 * RESULT_CANCELED.
 */
public class GameBox {
    public static final String PACKAGE = "com.m4399.gamecenter";

    public static void install(Context context) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        for (String action : new String[]{"OAUTH", "SWITCH_USER", "FORUMS_DETAILS"}) {
            ComponentName component = new ComponentName(PACKAGE, PACKAGE + "." + action);
            packageManager.addActivityIfNotPresent(component);
            packageManager.addIntentFilterForActivity(component, new IntentFilter("com.m4399.gamecenter.action." + action));
        }
    }

    /**
     * Answers as the player signed in as that user of the platform's data, or cancelled when the
     * username is null.
     */
    public static void answer(Activity activity, String username) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        JSONObject user = PlatformServer.user("username", username);
        if (user == null) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent()
                .putExtra("refresh_token", user.optString("refresh_token"))
                .putExtra("uid", user.optLong("uid"))
                .putExtra("account_type", user.optString("account_type"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }
}
