/*
 * A floating logo over the game that the player can tap to open or close an expand window and can
 * drag around; when idle it hides partly off-screen. onInterceptTouchEvent watches each gesture
 * and claims it once movement passes touchSlop. onTouchEvent then drags the logo and snaps it to
 * the nearest edge on release. Moves and open/close notices go out through the ExpandListener, and
 * PopWindowAssistant shows and dismisses the expand window. switchToState drives the visuals for
 * each DragState, and a Handler timer sends a collapsed logo into SLIENT after 3 seconds.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

/***
 * 游戏中的悬浮 logo 视图
 *
 */
public class SDKPopContentView extends LinearLayout {

    /**
     * Minimum press-to-release distance in pixels, on either axis, for isSlide to count a gesture
     * as a slide. touchSlop is much smaller and only starts the wait for a drag.
     */
    private final int slideThreshold = 50;
    private Handler mHandler;
    /*停靠时距屏幕边缘的距离*/
    private int edgeInset = 0;
    /*拖拽状态*/
    private DragState dragState = DragState.COLLAPSE;
    /*触摸的最小距离*/
    private int touchSlop = 10;

    /**
     * Receives move, expand and collapse notices. It must be set before the first state change,
     * because showCollapseState, showExpandState and update call it without a null check.
     */
    private ExpandListener moveListener;//监听
    private ImageView logoView;
    /**
     * Row index into logoDrawables, so the configured style must be 0 to 3.
     */
    private int logoStyle;

    /**
     * Fades to 60% opacity over 3 seconds. It plays when the logo collapses from any state other
     * than SLIENT.
     */
    private Animation fadeAnimation;

    private boolean viewsFetched = false;// 保证 logo 视图只初始化一次

    // logo 停靠的哪个 side
    private DockSide dockSide = DockSide.LEFT;

    // logo 样式对应的图片名
    private static String[][] logoDrawables = new String[][]{
            {"m4399_ope_pop_logo_one_normal", "m4399_ope_pop_logo_one_hide"},
            {"m4399_ope_pop_logo_two_normal", "m4399_ope_pop_logo_two_hide"},
            {"m4399_ope_pop_logo_three_normal", "m4399_ope_pop_logo_three_hide"},
            {"m4399_ope_pop_logo_four_normal", "m4399_ope_pop_logo_four_hide"}
    };

    /**
     * Records the edge the logo last snapped to. The silent, collapse and expand steps use it to
     * pick a direction.
     */
    public enum DockSide {
        TOP, LEFT, RIGHT, BOTTOM
    }

    public SDKPopContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created on the constructing thread, so the silent and expand timers run on that thread's
        // looper.
        mHandler = new Handler();

        logoStyle = OperateCenterConfig.getConfig().getPopLogoStyle();

        fadeAnimation = new AlphaAnimation(1.0f, 0.6f);
        fadeAnimation.setDuration(3000);
        fadeAnimation.setRepeatCount(0);
    }

    public void setMoveListener(ExpandListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        FtnnLog.d("SDKPopContentView", "~！~！！！！~~！onMeasure widthMeasureSpec : "
                + widthMeasureSpec + "  heightMeasureSpec  : " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // logoView stays null until the first measure, so no state change may happen before the
        // view is measured. The flag stops later passes from resetting the click listener and
        // image.
        if (!viewsFetched) {
            FtnnLog.d("SDKPopContentView", "~！~！！！！~~！onMeasure if (!haveGetViewObject){");
            initLogoView();
            viewsFetched = true;
        }
    }

    /**
     * 初始化 logo 视图。
     */
    private void initLogoView() {
        logoView = (ImageView) findViewById(FtnnRes.RId("pop_window_logo"));
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FtnnLog.d("SDKPopContentView", "getViewObject onClick");
                onLogoClicked();
            }
        });

        // Column 0 of the row holds the normal image for the configured style.
        logoView.setImageResource(FtnnRes.RDrawable(logoDrawables[logoStyle][0]));
    }

    /**
     * 判断是否截获触摸事件：进入等待拖拽状态时截获，交给 onTouchEvent 处理。
     *
     * @param event
     * @return 是否截获事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        int action = event.getAction();
        float currPointerX = event.getX();
        float currPointerY = event.getY();
        FtnnLog.d("SDKPopContentView", "onInterceptTouchEvent x ：" + currPointerX
                + "  y : " + currPointerY);
        //点击外部
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            FtnnLog.d("SDKPopContentView", "MotionEvent.ACTION_OUTSIDE");
            FtnnLog.d("SDKPopContentView", "onInterceptTouchEvent touch out size ");
            // A touch outside the window is handled like a logo click; for example, it collapses
            // an expanded logo. The event is never intercepted.
            onLogoClicked();
            return intercept;
        }
        switch (action) {
            // On press, the local position is stored for the slop and slide checks. A press on the
            // hidden logo brings it back to COLLAPSE, which restarts the 3-second silent timer.
            case MotionEvent.ACTION_DOWN:
                FtnnLog.d("SDKPopContentView", "MotionEvent.ACTION_DOWN   mTouchState : " + dragState);
                touchDownX = currPointerX;
                touchDownY = currPointerY;

                //安静状态下按下时切换为 收缩 状态
                if (dragState == DragState.SLIENT) {
                    switchToState(DragState.COLLAPSE);
                }
                break;
            // If a release comes before any drag began, the state returns to COLLAPSE. In SLIENT,
            // a release at least slideThreshold from the press acts like a click.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                FtnnLog.d("SDKPopContentView", "MotionEvent.ACTION_UP");
                if (dragState == DragState.WAIT_BE_DRAG) {
                    switchToState(DragState.COLLAPSE);
                } else if (dragState == DragState.SLIENT
                        && isSlide(touchDownX, touchDownY, currPointerX, currPointerY)) {
                    //安静隐藏状态下
                    onLogoClicked();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                FtnnLog.d("SDKPopContentView", "MotionEvent.ACTION_MOVE");
                // Example with touchSlop 10: a press at (100,100) followed by a move to (105,112)
                // gives deltas 5 and 12. Y is past the slop, so the state becomes WAIT_BE_DRAG,
                // unless the logo is expanded, in which case moves are ignored.
                int deltX = (int) Math.abs((currPointerX - touchDownX));
                int deltY = (int) Math.abs((currPointerY - touchDownY));
                boolean xDifference = deltX > touchSlop;
                boolean yDifference = deltY > touchSlop;
                if (xDifference || yDifference) {
                    if (dragState != DragState.EXPAND) {
                        switchToState(DragState.WAIT_BE_DRAG);
                    }
                }

                break;
        }

        FtnnLog.d("SDKPopContentView", "after  switch MotionEvent.ACTION_UP");
        // Intercepting while in WAIT_BE_DRAG takes the rest of the gesture from the child logo and
        // hands it to onTouchEvent, which does the drag.
        if (dragState == DragState.WAIT_BE_DRAG) {
            return true;
        }
        return intercept;
    }

    /***
     * 判断是否为滑动
     *
     * @param downX
     * @param downY
     * @param upX
     * @param upY
     * @return
     */
    private boolean isSlide(float downX, float downY,
                            float upX, float upY) {

        FtnnLog.d("SDKPopContentView", "isSlide y :" + Math.abs(downY - upY) + "  x : " + Math.abs(downX - upX));
        // Either axis alone is enough. A press at (0,0) released at (10,50) is a slide, because 50
        // reaches the threshold.
        return Math.abs(downX - upX) >= slideThreshold
                || Math.abs(downY - upY) >= slideThreshold;

    }

    private float downRawY;
    private float downRawX;
    private float touchDownX;
    private float touchDownY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FtnnLog.d("SDKPopContentView", "onTouchEvent(MotionEvent event)");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                FtnnLog.d("SDKPopContentView", "onDown " + downRawX + " , " + downRawY);
                // Raw screen coordinates are used here, unlike the local ones in the intercept
                // path, because update clamps against the device height.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // A press while expanded collapses the logo and consumes the press.
                if (dragState == DragState.EXPAND) {
                    FtnnLog.d("SDKPopContentView", "onTouch down with expand state");
                    onLogoClicked();
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after interception turns WAIT_BE_DRAG into DRAGING. Each later
                // move puts the logo's centre under the finger, with -1 passed for width and
                // height.
                if (dragState == DragState.WAIT_BE_DRAG || dragState == DragState.DRAGING) {
                    int eventX = (int) event.getRawX();
                    int eventY = (int) event.getRawY();
                    dragState = DragState.DRAGING;
                    downRawX = eventX;
                    downRawY = eventY;
                    update(eventX, eventY, -1, -1);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a real drag snaps. The state goes to COLLAPSE first, which restarts the
                // silent timer, and the logo then docks on the nearest edge.
                if (dragState == DragState.DRAGING) {
                    switchToState(DragState.COLLAPSE);
                    snapToEdge(event);
                }
                break;
        }
        return false;
    }

    /**
     * 切换 logo 的状态。
     */
    public void switchToState(DragState state) {
        FtnnLog.d("SDKPopContentView", "switchToState(STATUS state) ");
        // Each case stores the new state before its view work, so the helpers see the target
        // state. DRAGING and WAIT_BE_DRAG only cancel the silent timer, so the logo cannot hide
        // mid-drag.
        switch (state) {
            case EXPAND:
                dragState = DragState.EXPAND;
                showExpandState();
                break;

            case DRAGING:
                dragState = DragState.DRAGING;
                mHandler.removeCallbacks(silentRunnable);
                break;

            case COLLAPSE:
                // The previous state is kept so showCollapseState can tell whether to slide the
                // logo back out from the edge.
                DragState lastState = dragState;
                FtnnLog.d("SDKPopContentView",
                        "switchToState COLLAPSE, and last state is " + lastState);
                dragState = DragState.COLLAPSE;
                showCollapseState(lastState);
                break;

            case WAIT_BE_DRAG:
                dragState = DragState.WAIT_BE_DRAG;
                mHandler.removeCallbacks(silentRunnable);
                break;

            case SLIENT:
                dragState = DragState.SLIENT;
                showSilentState();
                break;

            default:
                break;
        }
    }

    /**
     * 隐藏了 logo 到角落。
     */
    private void showSilentState() {
        FtnnLog.d("SDKPopContentView", "showSlientView ");
        // A single hide image, looked up by name, is used whatever logoStyle is.
        logoView.setImageResource(FtnnRes.RDrawable("m4399_ope_pop_logo_hide"));

        // The logo slides 60% of its width toward the docked edge, for example 60 px for a 100 px
        // logo. setFillAfter keeps it there after the 300 ms animation.
        float animatedDistance = logoView.getWidth() * 0.6f;
        Animation a;
        if (dockSide == DockSide.BOTTOM) {
            a = new TranslateAnimation(0, 0, 0, animatedDistance);
        } else if (dockSide == DockSide.RIGHT) {
            a = new TranslateAnimation(0, animatedDistance, 0, 0);
        } else if (dockSide == DockSide.TOP) {
            a = new TranslateAnimation(0, 0, 0, -animatedDistance);
        } else {
            // dockSide == DockSide.LEFT
            a = new TranslateAnimation(0, -animatedDistance, 0, 0);
        }
        a.setDuration(300);
        a.setFillAfter(true);
        logoView.startAnimation(a);

        FtnnLog.d("SDKPopContentView", "after  showSlientView ");
    }

    /**
     * logo 收缩。
     */
    private void showCollapseState(DragState lastState) {
        FtnnLog.d("SDKPopContentView", "showCollapseView ");
        // Converts 5 dp to pixels; at density 2.0 this gives 10, since 5*2+0.5 truncates to 10.
        int imagePadding = dip2px(5);
        logoView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        PopWindowAssistant.getInstance().dismissExpandWindow();

        // Any pending silent timer is cleared so that the one posted at the end of this method is
        // the only one, giving a full 3 seconds from this collapse.
        mHandler.removeCallbacks(silentRunnable);
        moveListener.onCollapseView();
        // Restores the normal image for the configured style, replacing the hide image set in the
        // silent state.
        logoView.setImageResource(FtnnRes.RDrawable(logoDrawables[logoStyle][0]));

        // 上一个状态为 SLIENT，显示 logo 从边缘弹出的动画。
        if (lastState == DragState.SLIENT) {
            Animation a;
            if (dockSide == DockSide.BOTTOM) {
                // The logo starts half its width past the docked edge and slides back to rest,
                // reversing the silent slide.
                a = new TranslateAnimation(0, 0, logoView.getWidth() / 2, 0);
            } else if (dockSide == DockSide.RIGHT) {
                a = new TranslateAnimation(logoView.getWidth() / 2, 0, 0, 0);
            } else if (dockSide == DockSide.TOP) {
                a = new TranslateAnimation(0, 0, -logoView.getWidth() / 2, 0);
            } else {
                // dockSide == DockSide.LEFT
                a = new TranslateAnimation(-logoView.getWidth() / 2, 0, 0, 0);
            }
            a.setDuration(300);
            a.setFillAfter(true);
            logoView.startAnimation(a);

            FtnnLog.d("SDKPopContentView",
                    "showCollapseView from status slient");
            // 否则，如果当前不是展开状态，则显示渐变消失的动画。
        } else if (dragState != DragState.EXPAND) {
            // switchToState has already set dragState to COLLAPSE before calling here, so every
            // collapse not coming from SLIENT reaches this fade. reset lets the shared animation
            // replay from the start.
            fadeAnimation.reset();
            logoView.startAnimation(fadeAnimation);
        }

        //悬浮按钮逻辑 3S之中没有操作就隐藏起来
        mHandler.postDelayed(silentRunnable, 3000);
    }

    /**
     * 显示 logo 展开动画。
     */
    private void showExpandState() {
        mHandler.removeCallbacks(silentRunnable);
        // The expand window is anchored to logoView and told which side the logo is docked on.
        PopWindowAssistant.getInstance().showExpandWindow(logoView, dockSide);
        moveListener.onExtendView();

        // logo 收缩时，可能有渐变消失的动画，现在改为展开，应该取消消失动画。
        if (logoView.getAnimation() == fadeAnimation) {
            fadeAnimation.cancel();
        }
    }


    /**
     * 调整悬浮按钮的位置。
     *
     * @param x      Horizontal center
     * @param y      Vertical center
     * @param width  Width, optional
     * @param height Height, optional
     */
    private void update(int x, int y, int width, int height) {
        // 计算新位置的左上 x,y坐标
        // 悬浮按钮的位置x，y为左上角为坐标0,0,该处根据悬浮按钮的中心点移动位置
        // 如果不减去只浮按钮的长和高，则拖动悬浮按钮时，悬浮按钮的左上角会在手指的右下角
        int deviceHeight = SdkSession.getInstance().getDeviceInfo().getHeight();
        int offsetY = logoView.getHeight() / 2;
        int offsetX = logoView.getWidth() / 2;

        // Example with a 100 px logo on a 1920 px tall screen: y 1900 is clamped to 1870 and
        // becomes top 1820, and x 30 becomes max(0, -20) = 0. Only y is clamped against the far
        // edge.
        if (y > deviceHeight - offsetY) {
            y = deviceHeight - offsetY;
        } else if (y < offsetY) {
            y = offsetY;
        }

        x = Math.max(0, x - offsetX);
        y = y - offsetY;
        moveListener.onMove(x, y, width, height);
    }

    /**
     * 检测要停靠 logo 的最近边缘
     *
     * @param event Event for origin drag event
     */
    private void snapToEdge(MotionEvent event) {
        int y = (int) event.getRawY();
        int x = (int) event.getRawX();
        // The snapped values are centre positions for update. Left gives top-left x 0. Right uses
        // the screen width, so the left edge lands half a logo width before the right edge. Bottom
        // is clamped by update so the logo sits flush with it. Top ends at y 0 after clamping. The
        // other coordinate keeps the release point.
        switch (computeTouchEdge(x, y)) {
            case 1://左边
                dockSide = DockSide.LEFT;
                x = edgeInset;
                break;
            case 2://右边
                dockSide = DockSide.RIGHT;
                x = SdkSession.getInstance().getDeviceInfo().getWidth() - edgeInset;
                break;
            case 3://下边
                dockSide = DockSide.BOTTOM;
                y = SdkSession.getInstance().getDeviceInfo().getHeight();
                break;
            case 0://上边
            default:
                dockSide = DockSide.TOP;
                y = 0;
                break;
        }
        moveLogo(x, y);
    }

    private void moveLogo(int x, int y) {
        update(x, y, -1, -1);
    }

    /**
     * 判断触摸位置的边缘。
     *
     * @param x
     * @param y
     * @return 四个边缘的值分别是：上0  左1   右2  下3
     */
    private int computeTouchEdge(int x, int y) {
        // Result 0 is also the fallback. A point in no band, such as one on the right or bottom
        // border, which Rect.contains excludes, counts as top.
        int result = 0;

        final int width = SdkSession.getInstance().getDeviceInfo().getWidth();
        final int height = SdkSession.getInstance().getDeviceInfo().getHeight();
        final int halfWidth = width >> 1;
        final int edgeHeight = height / 6;

        // On a 1080x1920 screen the top band is y 0-320, the left and right bands split x at 540
        // for y 320-1600, and the bottom band is y 1600-1920. A release at (900,1000) falls in
        // band 2, the right side.
        for (int i = 0; i < 4; i++) {
            Rect rect = new Rect();
            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;
            if (i == 0) {// top
                left = 0;
                top = 0;
                right = width;
                bottom = edgeHeight;
            } else {
                if (i == 1 || i == 2) {// left right
                    left = (i - 1) * halfWidth;
                    right = i * halfWidth;
                    top = edgeHeight;
                    bottom = height - edgeHeight;
                } else {// bottom
                    left = 0;
                    top = height - edgeHeight;
                    right = width;
                    bottom = height;
                }
            }
            rect.set(left, top, right, bottom);
            FtnnLog.d("SDKPopContentView", "computeTouchPos " + rect.toString());
            if (rect.contains(x, y)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Posted for 3000 ms by showCollapseState. It is cleared by expand, drag, wait-for-drag and
     * cancelSilentTimer.
     */
    private Runnable silentRunnable = new Runnable() {
        @Override
        public void run() {
            //3秒后自动进入安静状态
            switchToState(DragState.SLIENT);
        }
    };

    /**
     * Posted 380 ms after leaving SLIENT, so the expand begins after the 300 ms slide-out has
     * finished.
     */
    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            //安静模式 让logo弹出来
            switchToState(DragState.EXPAND);
        }
    };

    /**
     * 游戏界面点击logo后，弹出横向列表界面
     */
    public void onLogoClicked() {
        FtnnLog.d("SDKPopContentView", "logo被点击后，弹出横向列表界面");
        // Clicks toggle between EXPAND and COLLAPSE. From SLIENT the logo first slides back and
        // then expands a moment later. While waiting for a drag or dragging, a click does nothing.
        if (dragState == DragState.EXPAND) {
            FtnnLog.d("SDKPopContentView", "收缩");
            switchToState(DragState.COLLAPSE);
        } else if (dragState == DragState.COLLAPSE) {
            FtnnLog.d("SDKPopContentView", "扩张");
            switchToState(DragState.EXPAND);
        } else if (dragState == DragState.SLIENT) {
            FtnnLog.d("SDKPopContentView", "安静模式 让logo从角落跳出来");
            switchToState(DragState.COLLAPSE);
            //logo飞出来之后延迟展开
            mHandler.postDelayed(expandRunnable, 380);
        }
    }

    /**
     * 拦截返回键，展开状态时收缩
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        // Only a back key while expanded is consumed. The press collapses the logo, so the
        // matching release finds COLLAPSE and goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (DragState.EXPAND == dragState) {
                //如果处于扩张状态 点击返回键收缩
                switchToState(DragState.COLLAPSE);
                ret = true;
            } else {
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /***
     * 清除3s后隐藏的定时
     */
    public void cancelSilentTimer() {
        // Keeps the logo from going silent until the next collapse posts the timer again.
        mHandler.removeCallbacks(silentRunnable);
    }

    private int dip2px(float dip) {

        final float scale = OperateCenterConfig
                .getConfig().getAppContext().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; 5 dp at
        // density 1.5 gives 8.
        return (int) (dip * scale + 0.5f);
    }

    /*拖拽状态*/
    public enum DragState {
        /**
         * Normal cycle: COLLAPSE, then WAIT_BE_DRAG once the finger passes touchSlop, DRAGING on
         * the first intercepted move, and COLLAPSE again on release. EXPAND and SLIENT are entered
         * from clicks and from the timer.
         */
        WAIT_BE_DRAG, //等待拖拽
        EXPAND, //扩张
        COLLAPSE, //收缩
        DRAGING,//正在拖拽中
        SLIENT//安静
    }

}
