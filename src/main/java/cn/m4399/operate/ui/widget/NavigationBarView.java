/*
 * A title bar that inflates its own layout into itself when created from XML and lets callers
 * change the title text.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 标题栏
 * 
 *
 */
public class NavigationBarView extends LinearLayout {

	LinearLayout rightViewGroup = null;
	TextView titleView = null;
	
	public NavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the parent attaches the layout. The returned root is therefore this
		// view, and the lookups below search the new children.
		View root = inflater.inflate(
				FtnnRes.RLayout("m4399_ope_view_navigation_bar"), this);
		rightViewGroup = (LinearLayout) root.findViewById(FtnnRes
				.RId("navigation_right_view_group"));
		titleView = (TextView) root.findViewById(FtnnRes.RId("navigation_title"));
		
	}
	/***
	 * 设置导航条标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// If the layout has no view with that id, the lookup gives null and setTitle does nothing.
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
