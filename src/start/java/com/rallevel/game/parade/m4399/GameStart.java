package com.rallevel.game.parade.m4399;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.m4399.operate.session.SdkSession;
import standin.GameBox;
import standin.GameEngine;
import standin.PlatformServer;
import standin.PlayBilling;

/**
 * The start command, not a test: under Robolectric it starts the platform, Play billing and game box
 * stand-ins, launches MainActivity, makes the engine's calls named in the system property "engine"
 * (for example "purchase:<id> details:<id> consume:<id> AdMob.displayInterstitial Flurry.logEvent:event:start"),
 * prints what the engine received, then pauses, stops and destroys the activity.
 * A call is [Class.]method[:argument] on com.lorsarix.extensions; without a class it is InApps', and
 * "details" stands for requestDetails.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        PlatformServer platform = PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PlayBilling.install(app);
        GameBox.install(app);

        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        settle();
        System.out.println("SDK started: " + SdkSession.getInstance().getGameInfo());

        for (String call : System.getProperty("engine", "").trim().split("\\s+")) {
            if (!call.isEmpty()) {
                System.out.println("engine -> " + call);
                engineCall(call);
                settle();
            }
        }

        System.out.println("The engine received:");
        for (String answer : GameEngine.received) {
            System.out.println("  " + answer);
        }
        game.pause().stop().destroy();
        platform.stop();
    }

    private static void engineCall(String call) throws Exception {
        String[] parts = call.split(":", 2);
        String target = parts[0].contains(".") ? parts[0] : "InApps." + parts[0];
        String className = "com.lorsarix.extensions." + target.substring(0, target.indexOf('.'));
        String methodName = target.substring(target.indexOf('.') + 1).replace("details", "requestDetails");
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(methodName)) {
                Class<?>[] params = method.getParameterTypes();
                Object argument = params.length == 0 ? null
                        : params[0] == int.class ? Integer.parseInt(parts[1]) : (parts.length > 1 ? parts[1] : "");
                method.invoke(null, params.length == 0 ? new Object[0] : new Object[]{argument});
                return;
            }
        }
        System.out.println("No such engine call: " + call);
    }

    // Lets the SDK's requests and the main looper's messages finish.
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
