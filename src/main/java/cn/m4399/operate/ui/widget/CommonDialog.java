/*
 * Builds a dialog from a DialogParams. The params fill a fixed layout with a title, a message, an
 * optional logo and up to two buttons. setupDialog or setupDialogWithListeners must run before the
 * dialog is shown. Each one stores the params (and listeners), inflates the layout, then binds the
 * title and buttons in that order. Click handlers look up the listener fields only when a button
 * is pressed. Which button a single-button dialog uses is decided once, at setup.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/***
 * 自定义的Alert弹出框，里面有图片，按钮等
 */
public class CommonDialog extends Dialog {

    /**
     * Set by either setup method before any view is built. buttonTexts must be non-null, because
     * bindButtons reads its length.
     */
    protected DialogParams params;

    protected TextView titleView;
    protected TextView messageView;

    protected Button leftButton;
    protected Button rightButton;

    protected ImageView titleLogoView;

    /**
     * These fields are read on each click, so setters called after setup still change what an
     * already wired button does. In the one-button case they also decide, at setup time, whether
     * the left or the right button is used.
     */
    protected LeftClickListener leftListener;
    protected RightClickListener rightListener;

    protected View contentView;
    protected Context mContext;

    public CommonDialog(Context context) {
        // The style is looked up by name at run time. The no-title feature must be requested here,
        // before any content view is set, as Android requires.
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    /**
     * The layout-id form does nothing. init installs its inflated view through the View overload,
     * which is not overridden, so only that path fills the dialog.
     */
    @Override
    public void setContentView(int layoutResID) {
        //重写setContentView不让外部调用
    }

    private void init() {
        // Inflated with no parent. Each setup call builds a fresh view tree and replaces the
        // previous content.
        contentView = LayoutInflater.from(mContext).inflate(
                FtnnRes.RLayout("m4399_ope_dialog_common"), null);
        setContentView(contentView);
    }

    /**
     * The parameters used for rendering the dialog.
     */
    public static class DialogParams {
        /**
         * the title of this dialog.
         */
        public String title;

        /**
         * the message you are going to show, this is the body of this dialog.
         */
        public String message;

        /**
         * icon resource , by default the logo will be hiden if this field equals 0.
         */
        public int iconRes;

        /**
         * button texts, ordered left -> right.
         */
        public String[] buttonTexts;

        /**
         * whether the further operations are cancelable
         */
        public boolean cancelable = true;
    }

    /**
     * Used for configuring the dialog rendering.
     */
    public void setupDialog(DialogParams params) {
        // Listeners are left as they are, so any set earlier through the setters are used when the
        // buttons are bound.
        this.params = params;
        init();
        bindTitle();
        bindButtons();
    }

    public void setupDialogWithListeners(DialogParams params, RightClickListener rightListener, LeftClickListener leftListener) {
        this.params = params;
        this.rightListener = rightListener;
        this.leftListener = leftListener;

        // init must come before binding, because bindTitle and bindButtons find their views inside
        // contentView.
        init();
        bindTitle();
        bindButtons();
    }

    private LinearLayout titleContainer;

    private void bindTitle() {
        titleContainer = (LinearLayout) contentView.findViewById(FtnnRes.RId("dialog_title_container"));
        messageView = (TextView) contentView.findViewById(FtnnRes.RId("tv_dialog_msg"));
        titleView = (TextView) titleContainer.findViewById(FtnnRes.RId(
                "tv_dialog_title"));
        titleLogoView = (ImageView) titleContainer.findViewById(FtnnRes.RId(
                "iv_dialog_title_logo"));

        messageView.setText(params.message);
        titleView.setText(params.title);
        // A zero iconRes hides the logo entirely. Any other value is shown as an image resource.
        if (params.iconRes == 0) {
            titleLogoView.setVisibility(View.GONE);
        } else {
            titleLogoView.setVisibility(View.VISIBLE);
            titleLogoView.setImageResource(params.iconRes);
        }
    }

    /**
     * Bind the texts and click listeners of the buttons.
     */
    protected void bindButtons() {
        int numberOfButtons = params.buttonTexts.length;
        leftButton = (Button) contentView.findViewById(FtnnRes.RId("btn_dialog_left"));
        rightButton = (Button) contentView.findViewById(FtnnRes.RId("btn_dialog_right"));
        // Three or more texts fall to the default case. That case leaves both buttons as the
        // layout defines them, with no text and no handlers.
        switch (numberOfButtons) {
            case 0:
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            // With one text, a left listener wins and the right button is hidden. With only a
            // right listener, the left button is hidden instead. With neither, both buttons keep
            // their layout state and no text is set.
            case 1:
                // 只有一个按钮时，优先使用左边按钮
                if (leftListener != null) {
                    rightButton.setVisibility(View.GONE);
                    leftButton.setText(params.buttonTexts[0]);
                    bindLeftClick();
                } else if (rightListener != null) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(params.buttonTexts[0]);
                    bindRightClick();
                }
                break;

            case 2:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText(params.buttonTexts[0]);
                rightButton.setText(params.buttonTexts[1]);
                // Both handlers are attached even when a listener is null, because the null check
                // happens at click time.
                bindRightClick();
                bindLeftClick();
                break;

            default:
                break;
        }
    }

    /**
     * 设置左按钮的回调接口
     */
    public interface LeftClickListener {
        public void onLeftClick();
    }

    /**
     * 设置右按钮的回调接口
     */
    public interface RightClickListener {
        public void onRightClick();
    }

    /**
     * 设置对话框的左按钮的回调事件
     *
     * @param listener 按钮点击的回调事件
     */
    public void setLeftListener(LeftClickListener listener) {
        this.leftListener = listener;
    }

    /**
     * 设置对话框的右按钮的回调事件
     *
     * @param listener 按钮点击的回调事件
     */
    public void setRightListener(RightClickListener listener) {
        this.rightListener = listener;
    }

    /**
     * The handler reads the field rather than a captured value, so a later setRightListener call
     * changes what runs.
     */
    private void bindRightClick() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
            }
        });
    }

    private void bindLeftClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onLeftClick();
                }
            }
        });
    }
}
