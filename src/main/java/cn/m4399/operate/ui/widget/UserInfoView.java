/*
 * A user info panel that inflates its own layout into itself and keeps the avatar, nickname,
 * username, account-type icon and balance bar for later setters. The switch-user button passes
 * clicks to whichever listener is set at the moment of the click. The balance goes through the
 * InquiryBar in one of two ways: by starting a lookup with display strings for success, failure
 * and unknown results, or by setting a known balance. Either way, the prefix and unit labels are
 * applied first.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 用户信息界面
 * 
 *
 */
public class UserInfoView extends LinearLayout {

	private ImageView avatarView = null;
	private TextView nicknameView = null;
	private TextView usernameView = null;
	private ImageView accountTypeView = null;

	/**
	 * Shows the balance. Both balance methods set its prefix and unit labels from string resources
	 * before using it.
	 */
	private InquiryBar inquiryBar = null;

	// 切换帐号回调
	public interface SwitchUserListener {
		void onSwitchUser();
	}

	/**
	 * May stay null; the click handler checks it, so clicks before a listener is set are ignored.
	 */
	private SwitchUserListener switchUserListener;

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this makes root this view, so the lookups below search the newly added
		// children.
		View root = inflater.inflate(FtnnRes.RLayout("m4399_ope_view_user_info"),
				this);
		avatarView = (ImageView) root.findViewById(FtnnRes
				.RId("userinfo_avatar"));
		nicknameView = (TextView) root
				.findViewById(FtnnRes.RId("userinfo_nickname"));
		usernameView = (TextView) root
				.findViewById(FtnnRes.RId("userinfo_username"));

		// The button is only needed to attach the handler, so it is kept in a local rather than a
		// field.
		Button switchUser = (Button) root.findViewById(FtnnRes
				.RId("userinfo_switch_user"));

		accountTypeView = (ImageView) root.findViewById(FtnnRes
				.RId("userinfo_account_type"));

		inquiryBar = (InquiryBar) root.findViewById(FtnnRes
				.RId("inquiry_bar"));

		switchUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (switchUserListener != null)
					switchUserListener.onSwitchUser();
			}
		});
	}
	
	/***
	 * 设置用户昵称
	 * 
	 * @param nickname
	 */
	public void setNickname(String nickname) {
		if (nicknameView != null) {
			nicknameView.setText(nickname);
		}
	}

	/**
	 * The three strings are handed to the bar to show for a successful, failed or unknown lookup.
	 * listener is passed through unchanged.
	 */
	public void startYoubiInquiry(String successDisplayStr,
			String failedDisplayStr, String unknownDisplayStr,
			InquiryBar.OnInquiryFinihsedListener listener) {
		if (inquiryBar != null) {
			inquiryBar.setInquiryPrefix(FtnnRes
					.RStringStr("m4399_ope_usercenter_youbi_pre_label"));
			inquiryBar.setInquirySuffix(FtnnRes
					.RStringStr("m4399_ope_usercenter_youbi_unit"));
			inquiryBar.startInquiry(successDisplayStr, failedDisplayStr,
					unknownDisplayStr, listener);
		}
	}

	public void setYoubiBalance(String balance) {
		// Sets the same labels as startYoubiInquiry, so a balance set directly reads the same way
		// as a looked-up one.
		inquiryBar.setInquiryPrefix(FtnnRes
				.RStringStr("m4399_ope_usercenter_youbi_pre_label"));
		inquiryBar.setInquirySuffix(FtnnRes
				.RStringStr("m4399_ope_usercenter_youbi_unit"));
		if (inquiryBar != null) {
			inquiryBar.setYoubiBalance(balance);
		}
	}

	/**
	 * 设置用户4399账号登陆名称
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		if (usernameView != null) {
			String label = FtnnRes
					.RStringStr("m4399_ope_usercenter_username_label");
			// The label is placed directly before the name with no separator added; a null
			// username appears as the text "null".
			usernameView.setText(label + username);
		}
	}

	/***
	 * 获取用户头像View
	 * 
	 * @return
	 */
	public ImageView getAvatarView() {
		return avatarView;
	}

	public void setSwitchUserListener(SwitchUserListener switchUserListener) {
		this.switchUserListener = switchUserListener;
	}

	/**
	 * 更新账号类型图标
	 * 
	 * @param type
	 */
	public void updateAccountType(String type) {
		// type must not be null, since equals is called on it. "4399" hides both the username line
		// and the icon. Any other value shows them: "qq" and "weibo" get their own icons and
		// anything else gets the unknown icon. Matching is exact and case-sensitive.
		if (type.equals("4399")) {
			usernameView.setVisibility(View.GONE);
			accountTypeView.setVisibility(View.GONE);
		} else {
			usernameView.setVisibility(View.VISIBLE);
			accountTypeView.setVisibility(View.VISIBLE);

			if (type.equals("qq")) {
				accountTypeView.setImageResource(FtnnRes
						.RDrawable("m4399_ope_account_type_qq"));
			} else if (type.equals("weibo")) {
				accountTypeView.setImageResource(FtnnRes
						.RDrawable("m4399_ope_account_type_sina_weibo"));
			} else
				accountTypeView.setImageResource(FtnnRes
						.RDrawable("m4399_ope_account_type_unknow"));
		}
	}
}
