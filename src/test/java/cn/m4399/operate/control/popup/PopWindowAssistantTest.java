/*
 * Tests the floating assistant ball that PopWindowAssistant adds through the window manager. It
 * covers when the ball appears, its tap menu, the idle timer that changes its logo, dragging it to
 * an edge, and the forums entry. setUp starts the platform and the SDK, requests the SDK config,
 * waits until the game info turns the pop window on, and builds a plain Activity to host the ball.
 * Windows are found by searching the views held by Robolectric's window manager shadow for a given
 * resource id. The logo's state is read from the resource its drawable was created from.
 */
package cn.m4399.operate.control.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.session.SdkConfigProvider;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.GameBox;
import standin.PlatformServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class PopWindowAssistantTest {
    private PlatformServer platform;
    private Activity activity;
    private PopWindowAssistant assistant;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        platform = PlatformServer.start();
        Sdk.start(OperateCenterConfig.GAME_TYPE_ONLINE, "40027");
        // The ball is shown only when the game info's pop-window flag is on, and this config
        // request is what sets the flag, so setUp waits for it before any test runs.
        new SdkConfigProvider(Sdk.app()).requestConfig(false, null);
        Sdk.await(() -> SdkSession.getInstance().getGameInfo().isShowPopWindow());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assistant = PopWindowAssistant.getInstance();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Returns the first attached window whose tree contains a view with that id, or null when
     * there is none; tests use null to check that a window was removed.
     */
    private static View window(String id) {
        Object wm = Sdk.app().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(FtnnRes.RId(id)) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Logs in first, since the ball is not shown to a logged-out user, and settles so the window
     * is added before it is looked up.
     */
    private ImageView showBall() throws Exception {
        Sdk.login("parade_one");
        assistant.showAssistant(activity);
        Sdk.settle();
        return window("pop_window_logo").findViewById(FtnnRes.RId("pop_window_logo"));
    }

    private static int logoRes(ImageView logo) {
        // Gives the id of the drawable resource the logo currently shows, so tests can tell the
        // normal image from the hide image.
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the coordinates are relative
        // to the view; the event is dispatched synchronously, with no looper needed.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void ballShowsOnlyWhenConfiguredAndLoggedInAndDismissRemovesIt() throws Exception {
        // Not logged in means no ball; logged in with the flag switched off still means no ball.
        assistant.showAssistant(activity);
        assertNull(window("pop_window_logo"));
        Sdk.login("parade_one");
        SdkSession.getInstance().getGameInfo().setShowPopWindow(false);
        assistant.showAssistant(activity);
        assertNull(window("pop_window_logo"));

        SdkSession.getInstance().getGameInfo().setShowPopWindow(true);
        ImageView logo = showBall();
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_one_normal"), logoRes(logo));
        assistant.dismissAssistant();
        assertNull(window("pop_window_logo"));
    }

    @Test
    public void tappingExpandsAndCollapsesTheMenuThenTheBallGoesQuiet() throws Exception {
        ImageView logo = showBall();
        logo.performClick();
        View menu = window("pop_window_list_user");
        assertNotNull(menu.findViewById(FtnnRes.RId("pop_window_list_circle")));
        assertNotNull(menu.findViewById(FtnnRes.RId("pop_window_list_hide")));

        ShadowChoreographer.setPaused(true); // else animation frames run the clock past the timer
        logo.performClick();
        assertNull(window("pop_window_list_user"));
        // The logo keeps its normal image 2990 ms after the menu collapses and switches to the
        // hide image 10 ms later, which pins the quiet timer at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2990));
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_one_normal"), logoRes(logo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_hide"), logoRes(logo));
    }

    @Test
    public void menuOpensUserCenterAndHideQuietsTheBall() throws Exception {
        ImageView logo = showBall();
        logo.performClick();
        // The menu's user entry starts UserCenterActivity from the application context.
        window("pop_window_list_user").findViewById(FtnnRes.RId("pop_window_list_user")).performClick();
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(Sdk.app()).getNextStartedActivity().getComponent().getClassName());

        // Hide removes the menu window and switches the logo to the hide image at once, without
        // waiting for the timer.
        window("pop_window_list_hide").findViewById(FtnnRes.RId("pop_window_list_hide")).performClick();
        assertNull(window("pop_window_list_hide"));
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_hide"), logoRes(logo));
    }

    @Test
    public void dragDocksTheBallToTheNearestEdge() throws Exception {
        ImageView logo = showBall();
        View ball = window("pop_window_logo");
        int width = SdkSession.getInstance().getDeviceInfo().getWidth();
        int half = logo.getWidth() / 2;
        int y = SdkSession.getInstance().getDeviceInfo().getHeight() / 2;
        // Touches down at the logo's centre, moves 60 px to begin a drag, moves just past the
        // middle of the screen, and lifts 20 px from the right edge. The ball is then docked right
        // at x = width - half; for a 480 px screen and a 96 px logo that is 432.
        touch(ball, MotionEvent.ACTION_DOWN, half, half);
        touch(ball, MotionEvent.ACTION_MOVE, half + 60, half);
        touch(ball, MotionEvent.ACTION_MOVE, width / 2 + 20, y);
        touch(ball, MotionEvent.ACTION_UP, width - 20, y);

        assertEquals(width - half, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }

    @Test
    public void forumsOpenInTheGameBoxWhenInstalled() throws Exception {
        // With GameBox installed, openForums starts the FORUMS_DETAILS action. It carries forum id
        // 2001 from the config, client id c40027, and the logged-in user's uid and access token.
        GameBox.install(Sdk.app());
        showBall();
        assistant.openForums();
        Intent intent = shadowOf(Sdk.app()).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter.action.FORUMS_DETAILS", intent.getAction());
        assertEquals(2001, intent.getIntExtra("forums_id", 0));
        assertEquals("c40027", intent.getStringExtra("client_id"));
        assertEquals("100001", intent.getStringExtra("uid"));
        assertEquals("at-100001", intent.getStringExtra("access_token"));
    }

    @Test
    public void withoutTheGameBoxForumsOfferItsDownload() throws Exception {
        showBall();
        assistant.openForums();
        // Without GameBox, openForums shows a dialog, and its right button opens the download
        // page.
        ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("btn_dialog_right")).performClick();
        assertDownloadPage(shadowOf(Sdk.app()).getNextStartedActivity());

        // Once the host activity has finished there is no dialog, and the download page is started
        // directly.
        activity.finish();
        assistant.openForums();
        assertDownloadPage(shadowOf(Sdk.app()).getNextStartedActivity());
    }

    private static void assertDownloadPage(Intent intent) {
        // The download page is CustomWebActivity, with the session's game store URL in the
        // custom.web.url extra.
        assertEquals(CustomWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SdkSession.getInstance().getGameStoreUrl(), intent.getStringExtra("custom.web.url"));
    }
}
