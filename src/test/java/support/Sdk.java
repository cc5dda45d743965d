package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.control.login.AccountManager;
import cn.m4399.operate.control.login.LoginResultDispatcher;
import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.operate.control.update.UpdateController;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.session.AccountStore;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.RechargePayment;
import standin.GameEngine;
import standin.PlatformServer;

/**
 * Robolectric keeps the app's static state from test to test: reset() drops the SDK's singletons, so
 * that each test starts as the app does.
 */
public final class Sdk {

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{SdkSession.class, AccountStore.class, PopWindowAssistant.class,
                SingleOperateCenter.class}) {
            set(type, "instance", null);
        }
        set(AccountManager.class, "loggedIn", false);
        OperateCenterConfig.sConfig = null;
        UpdateController.destroy();
        GameEngine.received.clear();
        RechargePayment.answerPaid(false);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the config for that game and type and starts the session, as a game does.
     */
    public static void start(int gameType, String gameKey) {
        new OperateCenterConfig.Builder(app()).setGameType(gameType).setGameKey(gameKey).build();
        SdkSession.getInstance().init(app());
    }

    /**
     * Logs in that user of the platform's data, as a login does.
     */
    public static void login(String username) throws Exception {
        OnlineUser user = new OnlineUser(PlatformServer.user("username", username), "0");
        user.setAccountType(PlatformServer.user("username", username).getString("account_type"));
        LoginResultDispatcher.notifyLoginResult(true, 16, user);
        settle();
    }

    /**
     * Runs the main looper until the condition holds (the SDK's HTTP callbacks come through it).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out");
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first WebView in the view tree, or null.
     */
    public static WebView webView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = webView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
