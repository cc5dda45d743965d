/*
 * Manages a floating ball for an activity and the menu that expands from it, through one lazily
 * created shared instance. showAssistant checks session and gate settings, inflates the ball view
 * and shows it as a PopWindow on the activity's decor-window token; the view is also registered as
 * that window's move listener. showExpandWindow places a framework PopupWindow menu next to the
 * ball according to the dock side, and keeps at most one menu open through the expandPopupWindow
 * field. Menu items open the user center, open the forums (or an install dialog or download page),
 * or hide the ball. The activity stored by showAssistant is later used by the menu and the install
 * dialog, so showAssistant must run before them.
 */
package cn.m4399.operate.control.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateGate;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonDialog;
import cn.m4399.operate.ui.widget.SDKPopContentView;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Main Popup Window used by SDK
 */
public class PopWindowAssistant {

    /**
     * Inflated once and reused by every menu window; its click handlers are wired only on first
     * creation.
     */
    private View expandView;
    /**
     * The last activity passed to showAssistant; menus are shown on its decor view and the install
     * dialog is built on it.
     */
    private Activity activity;
    private PopWindow popWindow;
    private PopupWindow expandPopupWindow;
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PopWindowAssistant instance = null;

    public static synchronized PopWindowAssistant getInstance() {
        if (instance == null) {
            instance = new PopWindowAssistant();
        }
        return instance;
    }

    /**
     * 打开新版圈子
     */
    public void openForums() {
        // Uses the forums ID from the session's game info.
        launchForumsOrDownload("com.m4399.gamecenter.action.FORUMS_DETAILS", SdkSession.getInstance().getGameInfo().getForumsId());
    }

    /**
     * Asks the package manager which activities can handle the action. With no match it offers a
     * download path; otherwise it starts that activity with the forums ID, client ID, uid and
     * access token as extras.
     */
    public void launchForumsOrDownload(String pluginAction, int forumsID) {
        Context appContext = OperateCenterConfig.getConfig().getAppContext();
        Intent intent = new Intent(pluginAction);
        List<ResolveInfo> apps = appContext.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        // With a live activity the user gets a dialog to choose from; without one, the download
        // page opens directly.
        if (0 == apps.size()) {  // 没有安装游戏盒的时候
            if(activity != null && !activity.isFinishing()) {
                showInstallDialog(appContext);
            } else {
                openDownloadPage(appContext);
            }
            // The toast shows on both branches where no handler exists.
            Toast.makeText(appContext, "您还没有安装最新版游戏盒",
                    Toast.LENGTH_LONG).show();
        } else {
            SdkSession sdkSession = SdkSession.getInstance();
            FtnnLog.d("PopWindowAssitant", "Forcums ID " + sdkSession.getGameInfo().getForumsId());
            FtnnLog.d("PopWindowAssitant", "uid " + sdkSession.getUserInfo().getUid());
            // NEW_TASK is needed because the activity is started from the application context, not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("forums_id", forumsID);
            intent.putExtra("client_id", sdkSession.getGameInfo().getClientId());
            intent.putExtra("uid", sdkSession.getUserInfo().getUid());
            intent.putExtra("access_token", sdkSession.getUserInfo().getAccessToken());
            appContext.startActivity(intent);
        }
    }

    private void showInstallDialog(final Context context) {
        // Built on the stored activity; the right button opens the download page and dismisses,
        // the left button only dismisses.
        final CommonDialog dialog = new CommonDialog(activity);
        CommonDialog.DialogParams params = new CommonDialog.DialogParams();
        params.title = FtnnRes.RStringStr("m4399_ope_warnning");
        params.message = FtnnRes.RStringStr("m4399_ope_pop_circle_warnning_msg");
        params.buttonTexts = new String[]{FtnnRes.RStringStr("m4399_ope_cancel"), FtnnRes.RStringStr("m4399_ope_to_download")};
        dialog.setupDialogWithListeners(params, new CommonDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                openDownloadPage(context);
                dialog.dismiss();
            }
        }, new CommonDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the in-app web activity with the session's store URL under the extra "custom.web.url".
     */
    private void openDownloadPage(Context context){
        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom.web.url", SdkSession.getInstance().getGameStoreUrl());
        context.startActivity(intent);
    }

    /**
     * Static, so it can be called without the shared instance.
     */
    public static void openUserCenter(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 创建召唤球
     */
    public void showAssistant(Activity activity) {
        // The activity is stored before the checks, so even a call that returns early replaces it.
        this.activity = activity;
        FtnnLog.i("PopWindowAssitant", "createPopWindow ready ");
        if (!SdkSession.getInstance().getGameInfo().isShowPopWindow()) {
            FtnnLog.d("PopWindowAssitant", "createPopWindow fail , beacuse of you have not setShowPopWindow to true");
            return;
        }

        // Skips when the ball is already visible, the forums ID is -1, or the gate reports the
        // feature disabled.
        if (popWindow != null && popWindow.isShowing()
                || SdkSession.getInstance().getGameInfo().getForumsId() == -1
                || !OperateGate.getInstance().checkEnabled()) {

            FtnnLog.d("PopWindowAssitant", "createPopWindow params error " +
                    "login " + OperateGate.getInstance().checkEnabled()
                    + " , forcumsID " + SdkSession.getInstance().getGameInfo().getForumsId());
            return;
        }

        //activity 不能为空
        if (activity != null
                && !activity.isFinishing()) {
            // Inflated with the application context and no parent, so the root gets no parent
            // layout params.
            SDKPopContentView contentView = (SDKPopContentView) LayoutInflater.from(
                    OperateCenterConfig.getConfig().getAppContext()).inflate(
                    FtnnRes.RLayout("m4399_ope_assist_left"), null);
            popWindow = new PopWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The ball view reports drags, expand and collapse to the window that hosts it.
            contentView.setMoveListener(popWindow);
            int height = SdkSession.getInstance().getDeviceInfo().getHeight();
            IBinder token = activity.getWindow().getDecorView().getWindowToken();
            // 以左上角定位，x 为 0，y 为屏幕高度的一半
            popWindow.show(token, Gravity.NO_GRAVITY, 0, height>>1);
            FtnnLog.i("PopWindowAssitant", "show assitant popwindow " + height / 2);
            FtnnLog.i("PopWindowAssitant", "show assitant popwindow contentView " + contentView.getParent());
        } else {
            FtnnLog.d("PopWindowAssitant", "show pop window fail beacuse of activity is " + activity);
        }

    }

    public void dismissAssistant() {
        // 释放当前召唤球
        FtnnLog.i("PopWindowAssitant", "dispose window object " + popWindow);
        // The menu is dismissed only when the ball itself was showing.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
            dismissExpandWindow();
        }
    }

    /**
     * Closes any open menu, measures the menu view, reads the ball's screen position, then picks a
     * side from the dock. Returns null for a dock value not handled below.
     */
    public PopupWindow showExpandWindow(View anchor, SDKPopContentView.DockSide dock) {
        // 展开后的召唤球,只能有一个存活
        dismissExpandWindow();

        FtnnLog.d("PopWindowAssitant", "createExpandWindow");

        initExpandView();

        int windowWidth = SdkSession.getInstance().getDeviceInfo().getWidth();
        int windowHeight = SdkSession.getInstance().getDeviceInfo().getHeight();
        // Raw pixel sizes have zero mode bits, so they act as MeasureSpec.UNSPECIFIED and the menu
        // measures to the size it wants.
        expandView.measure(windowWidth, windowHeight);

        // 定位展开球需要的位置坐标
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        int x = xy[0];
        int y = xy[1];

        // 确定当前召唤球在view的左侧还是右侧
        // 确定展开view需要出现的位置
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int expandViewHeight = expandView.getMeasuredHeight();
        int expandViewWidth = expandView.getMeasuredWidth();
        // Screen width minus ball width is the range of x values the ball can take; half of that
        // is the midpoint used to choose a side. Example: 1080 px wide with a 120 px ball gives
        // 960 and 480.
        int anchorToRight = windowWidth - anchor.getWidth();
        int anchorToLeft = anchorToRight / 2;
        PopupWindow popupWindow = null;
        switch (dock) {
            case TOP:
            case BOTTOM:
                // 横向移动,根据当前view的左侧还是右侧以及距离的远近决定展开view的位置
                popupWindow = chooseExpandWindow(x, y, anchorToLeft, anchorWidth, expandViewWidth);
                break;
            case LEFT:
                // 竖向移动，每次都定位在球的右侧
                int leftX = x + anchorWidth;
                // Centers the menu on the ball vertically: y=800, ball height 120, menu height 300
                // gives 800 + 60 - 150 = 710.
                int leftY = y + anchorHeight / 2 - expandViewHeight / 2;
                FtnnLog.v("PopWindowAssitant", "PopupWindow : mExpandViewHeight : "
                        + expandViewHeight + "  anchorWidth  : " + anchorWidth);
                FtnnLog.v("PopWindowAssitant", "PopupWindow : x : " + leftX + "  y  : " + leftY);
                popupWindow = showExpandAt(leftX, leftY);
                break;
            case RIGHT:
                // 竖向移动，每次都定位在球的左侧
                int rightX = x - expandViewWidth;
                int rightY = y + anchorHeight / 2 - expandViewHeight / 2;
                popupWindow = showExpandAtRight(rightX, rightY);
                break;
            default:
                break;
        }
        return popupWindow;
    }

    private void initExpandView(){
        if(expandView == null) {
            // 展开后的召唤球
            expandView = LayoutInflater.from(OperateCenterConfig.getConfig().getAppContext()).inflate(
                    FtnnRes.RLayout("m4399_ope_assist_expand"), null);
            // 用户中心
            expandView.findViewById(FtnnRes.RId("pop_window_list_user")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // expandView's context is the application context, so openUserCenter relies on
                    // its NEW_TASK flag.
                    openUserCenter(expandView.getContext());
                }
            });
            // 隐藏圈子入口
            if (!SdkSession.getInstance().getGameInfo().isCircleEnabled()) {
                expandView.findViewById(FtnnRes.RId("pop_window_list_circle")).setVisibility(View.GONE);
                expandView.findViewById(FtnnRes.RId("pop_window_line")).setVisibility(View.GONE);
            }
            // 圈子
            expandView.findViewById(FtnnRes.RId("pop_window_list_circle")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopWindowAssistant.getInstance().openForums();
                }
            });
            // 隐藏
            expandView.findViewById(FtnnRes.RId("pop_window_list_hide")).setOnClickListener(new View.OnClickListener() {
                // Puts the ball into its silent state, closes the menu, then collapses the ball
                // window so it stops taking focus.
                @Override
                public void onClick(View v) {
                    // 隐藏 召唤球
                    FtnnLog.d("PopWindowAssitant", "onClick at pop window hide btn");
                    ((SDKPopContentView) popWindow.getContentView()).switchToState(SDKPopContentView.DragState.SLIENT);
                    // 释放展开的 召唤球
                    dismissExpandWindow();
                    // 恢复为收起状态
                    popWindow.onCollapseView();
                }
            });
        }
    }

    /**
     * For top and bottom docks the menu keeps the ball's y and opens to the right of the ball when
     * x is at or left of the midpoint, otherwise to its left. Example: with midpoint 480, x=300
     * opens at x+anchorWidth.
     */
    private PopupWindow chooseExpandWindow(int x, int y, int windowSpan, int anchorWidth, int expandViewWidth){
        PopupWindow popupWindow = null;
        if(x <= windowSpan) {
            popupWindow = showExpandAt(x + anchorWidth, y);
        } else if(x > windowSpan){
            popupWindow = showExpandAtRight(x - expandViewWidth, y);
        }
        return popupWindow;
    }

    private PopupWindow showExpandAt(int x , int y){
        // The background drawable differs by side, left-side variant here and right-side variant
        // in showExpandAtRight.
        expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_bg"));
        // A new non-focusable PopupWindow is made each time; with NO_GRAVITY on the decor view, x
        // and y count from the top-left.
        expandPopupWindow = new PopupWindow(expandView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        expandPopupWindow.showAtLocation(
                activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        return expandPopupWindow;
    }

    private PopupWindow showExpandAtRight(int x, int y){
        expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_bg_right"));
        expandPopupWindow = new PopupWindow(expandView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        expandPopupWindow.showAtLocation(
                activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        return expandPopupWindow;
    }

    public void dismissExpandWindow() {
        // The field is cleared only when the menu was showing; otherwise the old reference is kept
        // until it is replaced.
        if (null != expandPopupWindow && expandPopupWindow.isShowing()) {
            expandPopupWindow.dismiss();
            expandPopupWindow = null;
        }
    }

}
