/*
 * Shows a caller-supplied view as its own panel window by adding it straight to the WindowManager,
 * tied to another window's token. show builds the LayoutParams (size, flags from computeFlags,
 * animation, gravity and offset) and adds the view. Both update methods read back the params
 * attached to the live view, recompute them, and call updateViewLayout only when something
 * differs. The showing flag gates every path: content can't be swapped and show is ignored while
 * it is set, and updates do nothing without it. As an ExpandListener, drag and expand callbacks
 * turn into moves and focus toggles.
 */
package cn.m4399.operate.control.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.m4399.operate.ui.widget.ExpandListener;
import cn.m4399.operate.ui.widget.SDKPopContentView;
import cn.m4399.recharge.utils.common.FtnnLog;

public class PopWindow implements ExpandListener {
    /**
     * Taken from the content view; stays null when the constructor gets a null view, and
     * attachContent then throws on show.
     */
    private Context context;
    private WindowManager windowManager;

    private View contentView;
    private View popupView;

    private int width;
    private int height;
    /**
     * Sizes last applied to the window; update leaves them alone when it is passed -1.
     */
    private int curWidth;
    private int curHeight;
    /**
     * Only a negative value takes effect, and it then replaces the requested size in show and in
     * update.
     */
    private int overrideWidth;
    private int overrideHeight;

    private boolean touchable = true;
    private boolean focusable;
    private boolean outsideTouchable = false;
    private boolean clipping = true;
    private boolean animateIn;
    private boolean showing; // 当前窗口是否已经被显示 added in view
    private boolean layoutInScreen;
    private boolean notTouchModal;
    private boolean layoutInsetDecor = false;
    /**
     * A panel type sits on top of the window whose token is handed to show.
     */
    private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    private boolean ignoreCheekPress = false;
    /**
     * -1 means no explicit style, so getAnimationStyle picks one.
     */
    private int animationStyle = -1;

    public PopWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public PopWindow(View contentView, int width, int height, boolean focusable) {
        if (null != contentView) {
            context = contentView.getContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        setContentView(contentView);
        this.width = width;
        this.height = height;
        setFocusable(focusable);
    }

    public void setContentView(View contentView) {
        // The view can't be replaced while it is attached; dismiss first.
        if (isShowing()) {
            return;
        }

        this.contentView = contentView;

        if (context == null && this.contentView != null) {
            context = this.contentView.getContext();
        }

        if (windowManager == null && this.contentView != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * PopWindow 创建并显示的入口
     * @param token  窗口所属的token
     * @param gravity 控制元素展示的位置，0 表示左上角
     * @param x x 轴偏移
     * @param y y 轴偏移
     */
    public void show(IBinder token, final int gravity, int x, int y) {
        // A second show while visible is ignored rather than adding the same view twice.
        if (isShowing() || contentView == null) {
            return;
        }

        showing = true;
        // With animateIn false and no explicit style, the window opens with no animation (style
        // 0).
        animateIn = false;

        // 创建布局
        final WindowManager.LayoutParams p = createLayoutParams(token);
        p.windowAnimations = getAnimationStyle();
        attachContent(p);

        // NO_GRAVITY falls back to top-left, so x and y are offsets from the top-left corner; for
        // example, show(token, NO_GRAVITY, 0, 960) puts the window's top-left edge 960 px below
        // the top.
        p.gravity = gravity != Gravity.NO_GRAVITY ? gravity : Gravity.TOP | Gravity.LEFT;

        p.x = x;
        p.y = y;
        if (overrideHeight < 0) {
            curHeight = p.height = overrideHeight;
        }

        if (overrideWidth < 0) {
            curWidth = p.width = overrideWidth;
        }

        addToWindow(p);
    }

    /**
     * popupView is the content view itself, with no wrapper around it.
     */
    private void attachContent(WindowManager.LayoutParams p) {

        if (contentView == null || context == null || windowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by "
                    + "calling setContentView() before attempting to show the popup.");
        }

        popupView = contentView;
    }

    private void addToWindow(WindowManager.LayoutParams p) {
        windowManager.addView(popupView, p);
    }

    private WindowManager.LayoutParams createLayoutParams(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        p.gravity = Gravity.TOP | Gravity.LEFT;

        // WRAP_CONTENT and other layout constants pass through unchanged as window sizes.
        p.width = curWidth = width;
        p.height = curHeight = height;

        p.format = PixelFormat.TRANSLUCENT;

        p.flags = computeFlags(p.flags);
        p.type = windowType;
        p.token = token;
        // The hex hash code tells one popup window apart from another in the system's window list.
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));

        return p;

    }

    /**
     * Clears the six flags it owns, then sets each one from the fields, so calling it again on
     * live flags can turn them off as well as on. The four layout and touch-modal flags are not in
     * the clear mask, so once set they stay set. Example: focusable=false, touchable=true,
     * outsideTouchable=false gives FLAG_NOT_FOCUSABLE and none of the other owned flags.
     */
    private int computeFlags(int curFlags) {
        curFlags &= ~(
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if (ignoreCheekPress) {
            curFlags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        // Without FLAG_NOT_FOCUSABLE the window can take key focus away from the window under it.
        if (!focusable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (!touchable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        if (outsideTouchable) {
            curFlags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if (!clipping) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (layoutInScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        if (layoutInsetDecor) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        if (notTouchModal) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        return curFlags;
    }

    /**
     * An explicit style wins; otherwise fade_in when animateIn, else 0.
     */
    private int getAnimationStyle() {
        return animationStyle == -1 ? (animateIn ? android.R.anim.fade_in : 0)
                : animationStyle;
    }

    public void dismiss() {
        if (isShowing() && popupView != null) {
            // Cleared before removal, so the popup counts as hidden even if removeViewImmediate
            // throws.
            showing = false;

            try {
                windowManager.removeViewImmediate(popupView);
            } finally {
                if (popupView != contentView && popupView instanceof ViewGroup) {
                    ((ViewGroup) popupView).removeView(contentView);
                }
                // The content view must be an SDKPopContentView here; its silent timer is
                // cancelled on every dismiss.
                popupView = null;
                ((SDKPopContentView)contentView).cancelSilentTimer();
            }
        }
    }

    /**
     * 更新PopWindow的布局
     */
    public void update() {
        // Recomputes only animation and flags, for use after focusable or touchable settings
        // change.
        if (!isShowing() || contentView == null) {
            return;
        }

        final WindowManager.LayoutParams p =
                (WindowManager.LayoutParams) popupView.getLayoutParams();

        boolean update = false;

        final int newAnim = getAnimationStyle();
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        final int newFlags = computeFlags(p.flags);
        // Skipping updateViewLayout when nothing changed avoids a needless relayout.
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            windowManager.updateViewLayout(popupView, p);
        }

    }

    public void update(int x, int y, int width, int height) {
        update(x, y, width, height, false);
    }

    /**
     * 更新pop窗口的位置和大小
     * @param x int：x轴偏移
     * @param y int：y轴偏移
     * @param width int：PopupWindow的宽度，传-1表示不修改宽度
     * @param height int：PopupWindow的高度，传-1表示不修改高度
     * @param force boolean：即使窗口状态没有被改变也强制更新PopupWindow
     */
    public void update(int x, int y, int width, int height, boolean force) {

        // The current size is recorded before the showing check, though show later sets it again
        // from width and height.
        if (width != -1) {
            curWidth = width;
        }

        if (height != -1) {
            curHeight = height;
        }

        if (!isShowing() || contentView == null) {
            return;
        }


        final WindowManager.LayoutParams p =
                (WindowManager.LayoutParams) popupView.getLayoutParams();

        // force makes the layout update run even when no value differs.
        boolean update = force;

        // The new size is applied only when width is not -1. Example: update(10, 500, 200, -1)
        // sets p.width to 200 and keeps the height. Because -1 also equals MATCH_PARENT, this
        // method can't switch the window to MATCH_PARENT.
        int finalWidth = overrideWidth < 0 ? overrideWidth : curWidth;
        if (width != -1
                && p.width != finalWidth) {
            curWidth = finalWidth;
            p.width = finalWidth;
            update = true;
        }

        int finalHeight = overrideHeight < 0 ? overrideHeight : curHeight;
        if (height != -1
                && p.height != finalHeight) {
            curHeight = finalHeight;
            p.height = finalHeight;
            update = true;
        }

        // Position is always compared; only the size can be skipped with -1.
        if (p.x != x) {
            p.x = x;
            update = true;
        }

        if (p.y != y) {
            p.y = y;
            update = true;
        }

        final int newAnim = getAnimationStyle();
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        final int newFlags = computeFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            windowManager.updateViewLayout(popupView, p);
        }

    }


    @Override
    public void onMove(int x, int y, int width, int height) {
        update(x, y, width, height);
    }

    @Override
    public void onExtendView() {
        // When expanded, the window takes focus and watches outside touches; update then pushes
        // the new flags.
        setOutsideTouchable(true);
        setFocusable(true);
        update();
        FtnnLog.d("FTPopWindow","onExtendView");
    }

    @Override
    public void onCollapseView() {
        // Collapsing gives up focus and outside-touch watching, so touches and keys reach the
        // activity again.
        setOutsideTouchable(false);
        setFocusable(false);
        update();
        FtnnLog.d("FTPopWindow","onCollapseView");
    }

}
