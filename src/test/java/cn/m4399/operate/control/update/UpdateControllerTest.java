/*
 * Tests the update check, download and install calls on SingleOperateCenter against the
 * PlatformServer, where the game key picks the case. Key 40027 has a newer build, 40029 has none,
 * and 40028 turns on auto-update, which raises its own dialog. Each test first initialises the way
 * a game does and waits for the online config. The check and download helpers then collect
 * callback codes into answers and wait for them. The downloaded file is kept in apk so that the
 * install intent can be checked against it.
 */
package cn.m4399.operate.control.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.PlatformServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    private PlatformServer platform;
    /**
     * Callback results in arrival order: check adds "code:version" and download adds just the
     * code, so after a check and a download the list holds two entries.
     */
    private final List<Object> answers = new ArrayList<>();
    private File apk;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        platform = PlatformServer.start();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    // As a game does: builds the config, then init loads the online config from the platform.
    private Activity init(String gameKey) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OperateCenterConfig.Builder(activity).setGameKey(gameKey).build();
        SingleOperateCenter.getInstance().init(activity, null);
        // Init counts as done once the client id equals "c" plus the key, for example "c40027".
        Sdk.await(() -> ("c" + gameKey).equals(SdkSession.getInstance().getGameInfo().getClientId()));
        return activity;
    }

    private void check() throws Exception {
        SingleOperateCenter.getInstance().doCheck(Sdk.app(), (code, version) -> answers.add(code + ":" + version));
        Sdk.await(() -> !answers.isEmpty());
    }

    private void download() throws Exception {
        SingleOperateCenter.getInstance().doDownload(Sdk.app(), (code, file) -> {
            answers.add(code);
            apk = file;
        });
        // Waits for a second entry, because download is only expected to succeed after a check
        // whose answer is already in the list.
        Sdk.await(() -> answers.size() == 2);
    }

    private static ShadowApplication app() {
        return shadowOf(Sdk.app());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(FtnnRes.RId(id))).getText().toString();
    }

    private static void assertInstallerStarted() {
        // Consumes the next started activity and checks that it is a VIEW intent for an APK
        // pointing at an existing, non-empty file; the file name is used as the failure message.
        Intent intent = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File file = new File(intent.getData().getPath());
        assertTrue(file.getName(), file.isFile() && file.length() > 0);
    }

    @Test
    public void checkFindsTheNewerBuild() throws Exception {
        init("40027");
        check();
        // A newer build answers code 48 with version 1.1.
        assertEquals("[48:1.1]", answers.toString());
    }

    @Test
    public void checkWithNoNewerBuildAnswersNoUpdate() throws Exception {
        init("40029");
        check();
        // No newer build answers code 49 with a null version.
        assertEquals("[49:null]", answers.toString());
    }

    @Test
    public void checkWithThePlatformDownAnswersCheckErrorAndForgetsTheEarlierBuild() throws Exception {
        init("40027");
        check();
        // With the server stopped, the second check answers 53. A download straight after it
        // answers 54 with a null file, synchronously, so the build found by the earlier check is
        // no longer offered.
        platform.stop();
        answers.clear();
        check();
        SingleOperateCenter.getInstance().doDownload(Sdk.app(), (code, file) -> answers.add(code + ":" + file));
        assertEquals("[53:null, 54:null]", answers.toString());
    }

    @Test
    public void downloadAfterACheckThenInstallStartsTheInstaller() throws Exception {
        init("40027");
        check();
        download();
        // Entry 0 is the check's answer and entry 1 is the download's code, 52.
        assertEquals(52, answers.get(1));
        assertTrue(apk.isFile());
        SingleOperateCenter.getInstance().doInstall(Sdk.app());
        // Peeks so the intent stays queued for assertInstallerStarted, which takes it.
        Intent intent = app().peekNextStartedActivity();
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
        assertInstallerStarted();
    }

    @Test
    public void downloadWithNoCheckFirstAnswersDownloadError() throws Exception {
        init("40027");
        SingleOperateCenter.getInstance().doDownload(Sdk.app(), (code, file) -> answers.add(code + ":" + file));
        // A download with no check before it answers 54 at once, with no file.
        assertEquals("[54:null]", answers.toString());
    }

    @Test
    public void autoUpdateOffersTheUpdateAndUpdateNowStartsTheInstaller() throws Exception {
        init("40028");
        // With auto-update on, init alone brings up a dialog whose message names version 1.1.
        Sdk.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, "tv_dialog_msg").contains("1.1"));
        assertEquals("立即更新", text(dialog, "btn_dialog_right"));
        // The right button closes the dialog, and once the download finishes the installer is
        // started.
        dialog.findViewById(FtnnRes.RId("btn_dialog_right")).performClick();
        assertFalse(dialog.isShowing());
        Sdk.await(() -> app().peekNextStartedActivity() != null);
        assertInstallerStarted();
    }

    @Test
    public void autoUpdateCancelDownloadsNothing() throws Exception {
        init("40028");
        Sdk.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button closes the dialog, and no activity is started.
        dialog.findViewById(FtnnRes.RId("btn_dialog_left")).performClick();
        Sdk.settle();
        assertFalse(dialog.isShowing());
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void checkIsSkippedWhileAutoUpdateIsOn() throws Exception {
        init("40028");
        // While auto-update is on, doCheck's callback never fires, even after the dialog has shown
        // and pending work has settled.
        SingleOperateCenter.getInstance().doCheck(Sdk.app(), (code, version) -> answers.add(code));
        Sdk.await(() -> ShadowDialog.getLatestDialog() != null);
        Sdk.settle();
        assertEquals("[]", answers.toString());
    }
}
