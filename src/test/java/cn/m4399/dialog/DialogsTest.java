/*
 * Robolectric tests for the SDK dialogs. Each test starts from a reset SDK, a fresh Activity and a
 * built OperateCenterConfig. Views are looked up by resource name through FtnnRes. The tests check
 * BaseDialog's custom content and cancel rules, CommonDialog's button visibility, texts, listeners
 * and icon, and ErrorDialog's message format and close button.
 */
package cn.m4399.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ui.widget.CommonDialog;
import cn.m4399.operate.ui.widget.ErrorDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The SDK is reset before the Activity and config are built, so no state carries over from
        // another test.
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OperateCenterConfig.Builder(activity.getApplicationContext()).build();
    }

    /**
     * The generic return type lets callers assign straight to Button, ImageView or TextView
     * without a cast.
     */
    private static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(FtnnRes.RId(id));
    }

    private CommonDialog common(int iconRes, String[] texts, boolean left, boolean right) {
        CommonDialog dialog = new CommonDialog(activity);
        CommonDialog.DialogParams params = new CommonDialog.DialogParams();
        params.title = "title";
        params.message = "message";
        params.iconRes = iconRes;
        params.buttonTexts = texts;
        // The right listener comes before the left, matching the parameter order; a false flag
        // passes null for that side.
        dialog.setupDialogWithListeners(params, right ? () -> clicks.add("right") : null,
                left ? () -> clicks.add("left") : null);
        dialog.show();
        return dialog;
    }

    @Test
    public void baseDialogHoldsTheCustomViewAloneAndCannotBeCancelled() {
        TextView custom = new TextView(activity);
        BaseDialog dialog = new BaseDialog.Builder(activity).setCustomView(custom).setCancelable(false).create();
        dialog.show();
        assertSame(view(dialog, "base_dialog_main_content"), custom.getParent());
        assertEquals(View.GONE, view(dialog, "base_dialog_title_erea").getVisibility());
        assertEquals(View.GONE, view(dialog, "base_dialog_ll_btns_container").getVisibility());
        // With cancelable false, back press must leave the dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A Builder given the application context instead of an Activity must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new BaseDialog.Builder(Sdk.app()));
    }

    @Test
    public void eachBuilderCreatesFromItsOwnParams() {
        TextView first = new TextView(activity);
        BaseDialog.Builder builder = new BaseDialog.Builder(activity).setCustomView(first);
        // Building a second Builder must not change what the first one creates.
        new BaseDialog.Builder(activity).setCustomView(new TextView(activity));
        BaseDialog dialog = builder.create();
        dialog.show();
        assertSame(view(dialog, "base_dialog_main_content"), first.getParent());
    }

    @Test
    public void commonDialogButtonsCallTheirListeners() {
        CommonDialog dialog = common(0, new String[]{"no", "yes"}, true, true);
        view(dialog, "btn_dialog_right").performClick();
        view(dialog, "btn_dialog_left").performClick();
        // Clicks are recorded in click order, right first.
        assertEquals("[right, left]", clicks.toString());
    }

    @Test
    public void noButtonTextsOrNoListenersClickNothing() {
        // An empty text array hides both buttons even though listeners are given.
        CommonDialog none = common(0, new String[0], true, true);
        assertEquals(View.GONE, view(none, "btn_dialog_left").getVisibility());
        assertEquals(View.GONE, view(none, "btn_dialog_right").getVisibility());
        // Two texts with null listeners: clicking either button must record nothing.
        CommonDialog silent = common(0, new String[]{"no", "yes"}, false, false);
        view(silent, "btn_dialog_right").performClick();
        view(silent, "btn_dialog_left").performClick();
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void oneButtonTextShowsTheButtonWithAListener() {
        for (String side : new String[]{"left", "right"}) {
            // With one text, only the side that has a listener is expected to show "ok"; the other
            // button is GONE, and clicking it records that side.
            CommonDialog dialog = common(0, new String[]{"ok"}, side.equals("left"), side.equals("right"));
            Button shown = view(dialog, "btn_dialog_" + side);
            assertEquals("ok", shown.getText().toString());
            assertEquals(View.GONE, view(dialog, "btn_dialog_" + (side.equals("left") ? "right" : "left")).getVisibility());
            shown.performClick();
        }
        assertEquals("[left, right]", clicks.toString());
    }

    @Test
    public void iconShowsOnlyWhenGiven() {
        int qq = FtnnRes.RDrawable("m4399_ope_account_type_qq");
        ImageView icon = view(common(qq, new String[]{"no", "yes"}, true, true), "iv_dialog_title_logo");
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The shown drawable must come from the same resource id that was passed in.
        assertEquals(qq, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // An iconRes of 0 hides the logo.
        icon = view(common(0, new String[]{"no", "yes"}, true, true), "iv_dialog_title_logo");
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void errorDialogShowsCodeAndMessageAndCloses() {
        ErrorDialog dialog = new ErrorDialog(activity, 104, "refresh_token 无效");
        dialog.show();
        TextView message = view(dialog, "tv_dialog_msg");
        // Code and message appear on two labeled lines in the message view.
        assertEquals("错误码：104\n错误信息：refresh_token 无效", message.getText().toString());
        // The left button is expected to close the dialog.
        view(dialog, "btn_dialog_left").performClick();
        assertFalse(dialog.isShowing());
    }
}
