/*
 * Shows the current user's profile and routes each action to an outside Listener. onCreateView
 * inflates the layout, titles the navigation bar and wires switch-user, bind-phone,
 * change-password and logout to the listener. It then fills the profile through refresh. Bind
 * phone and change password pass the listener a page address built from the session user's uid and
 * access token. setListener must be called before any of these views is clicked, because the
 * handlers call the listener directly.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.model.userinfo.UserInfo;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.widget.NavigationBarView;
import cn.m4399.operate.ui.widget.UserInfoView;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 用户中心：用户信息，绑定手机，修改密码，注销，切换帐号
 */
public class UserCenterFragment extends Fragment {

    /**
     * Implemented by the host, which decides how to log out, switch user and open the two user
     * pages.
     */
    public interface Listener {
        void onLogout();

        void onBindPhone(String url);

        void onChangePassword(String url);

        void onSwitchUser();
    }

    private Listener listener;
    private UserInfoView userInfoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(FtnnRes.RLayout("m4399_ope_fragment_usercenter"), container, false);
        ((NavigationBarView) root.findViewById(FtnnRes.RId("usercenter_navigation_bar")))
                .setTitle(FtnnRes.RStringStr("m4399_ope_usercenter_title"));
        userInfoView = (UserInfoView) root.findViewById(FtnnRes.RId("usercenter_user_info"));
        userInfoView.setSwitchUserListener(new UserInfoView.SwitchUserListener() {
            @Override
            public void onSwitchUser() {
                // The switch-user action comes from the UserInfoView's own listener, not from a
                // click handler on a view.
                listener.onSwitchUser();
            }
        });
        root.findViewById(FtnnRes.RId("usercenter_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBindPhone(userPage("bind-phone.html"));
            }
        });
        root.findViewById(FtnnRes.RId("usercenter_change_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChangePassword(userPage("change-password.html"));
            }
        });
        root.findViewById(FtnnRes.RId("usercenter_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLogout();
            }
        });
        // Fills the profile once the view exists; calling refresh earlier does nothing.
        refresh();
        return root;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 重新显示当前用户的信息
     */
    public void refresh() {
        // userInfoView is set only in onCreateView, so before that this returns without touching
        // the session.
        if (userInfoView == null) {
            return;
        }
        UserInfo user = SdkSession.getInstance().getUserInfo();
        userInfoView.setNickname(user.getNick());
        userInfoView.setUsername(user.getName());
        userInfoView.updateAccountType(user.getAccountType());
        // Starts the balance query with the success, failed and unknown texts and a null final
        // argument.
        userInfoView.startYoubiInquiry(FtnnRes.RStringStr("m4399_ope_usercenter_youbi_success"),
                FtnnRes.RStringStr("m4399_ope_usercenter_youbi_failed"),
                FtnnRes.RStringStr("m4399_ope_usercenter_youbi_unknown"), null);
    }

    // 用户页面的地址，带上用户的 uid 和 access token
    private String userPage(String page) {
        UserInfo user = SdkSession.getInstance().getUserInfo();
        // Joins the page name onto the fixed base path and adds the uid and access_token query
        // parameters from the current session user.
        return "https://api.example/openapi/" + page + "?uid=" + user.getUid() + "&access_token=" + user.getAccessToken();
    }
}
