/*
 * Builds a dialog in three sections (title, message and buttons) from a parameter holder. Builder
 * collects settings into DialogParams, and create() fills in a default layout and style. The
 * constructor keeps those params and inflates a separate default-sections layout into root. When
 * the dialog is created, onCreate sets the content view, finds the title and content frames, and
 * apply() fills each section. It either moves the default text views out of root into those frames
 * or hides sections that have no value. All resource ids are resolved by name through FtnnRes at
 * runtime.
 */
package cn.m4399.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class BaseDialog extends Dialog {

	/**
	 * Holds views from the default-sections layout, which is never shown itself; setTitle and
	 * setMessage take their default TextViews from here and move them into the frames.
	 */
	protected LinearLayout root;
	protected FrameLayout titleArea;
	protected FrameLayout contentArea;

	/**
	 * The same object the Builder filled; the constructor stores the reference, so later changes
	 * through that Builder are seen when onCreate reads it.
	 */
	protected DialogParams params;

	protected BaseDialog(Context context, DialogParams params) {
		// The style goes to Dialog here, so create() must have replaced an unset styleRes (0 or
		// less) before this constructor runs.
		super(context, params.styleRes);
		this.params = params;

		root = (LinearLayout) LayoutInflater.from(context).inflate(
			FtnnRes.RLayout("m4399_com_base_dialog_default_sections"), null,
			false);
		setCancelable(params.cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init sections respectively.
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(
			getContext()).inflate(params.layoutRes, null, false);
		// With a size pair, first is used as width and second as height; without one, the layout
		// resource is passed straight to setContentView.
		if (params.size != null) {
			setContentView(contentView, new ViewGroup.LayoutParams(
				params.size.first, params.size.second));
		} else {
			setContentView(params.layoutRes);
		}

		// These lookups must follow setContentView to find anything, and apply() must follow them,
		// because the setup methods add views to both frames.
		titleArea = (FrameLayout) findViewById(resourceId("base_dialog_title_erea"));
		contentArea = (FrameLayout) findViewById(resourceId("base_dialog_main_content"));

		// Set content and click listeners from the parameters.
		apply();
	}

	@Override
	public void setTitle(CharSequence title) {
		// The view is removed from root before being added, because a view that still has a parent
		// cannot be added to another ViewGroup; once moved it is no longer under root, so a later
		// call finds null and changes nothing.
		TextView titleView = root.findViewById(resourceId("base_dialog_default_title"));
		if (title != null && titleView != null && titleArea != null) {
			titleView.setText(title);
			root.removeView(titleView);
			titleArea.addView(titleView);
		}
	}

	public void setMessage(CharSequence message) {
		TextView contentView = root.findViewById(resourceId("base_dialog_default_content"));
		if (message != null && contentView != null && contentArea != null) {
			contentView.setText(message);
			root.removeView(contentView);
			contentArea.addView(contentView);
		}
	}

	// Load and apply all sections to the dialog.
	protected void apply() {
		if (params != null) {
			// Title area
			setupTitle();

			// Content area
			setupMessage();

			// Buttons area
			setupButtons();
		}
	}

	/**
	 * A custom messageView wins over messageText; with neither, setMessage(null) does nothing and
	 * the content frame stays empty.
	 */
	private void setupMessage() {
		if (params.messageView != null) {
			contentArea.addView(params.messageView);
		} else {
			setMessage(params.messageText);
		}
	}

	/**
	 * Order of precedence: titleView, then titleText, then no title, which hides the title frame
	 * and the separator below it.
	 */
	private void setupTitle() {
		if (params.titleView != null) {
			titleArea.addView(params.titleView);
		} else {
			// Set title
			if (params.titleText != null) {
				setTitle(params.titleText);
			} else {
				// No title: hide the title area
				titleArea.setVisibility(View.GONE);
				// Hide the separator below the title.
				ImageView splitter = (ImageView) findViewById(resourceId("base_dialog_separator"));
				if (splitter != null) {
					splitter.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The right button is the positive one and reports 1 to its listener; the left is negative and
	 * reports 0; a button with text but no listener gets no click handler here.
	 */
	private void setupButtons() {
		// Buttons
		boolean positiveValid = params.positiveText != null;
		boolean negativeValid = params.negativeText != null;
		Button positive = (Button) findViewById(resourceId("base_dialog_right_btn"));
		if (positive != null) {
			if (positiveValid) {
				positive.setText(params.positiveText);
				if (params.positiveListener != null) {
					positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							params.positiveListener.onClick(BaseDialog.this, 1);
						}
					});
				}
			} else {
				positive.setVisibility(View.GONE);
			}
		}
		Button negative = (Button) findViewById(resourceId("base_dialog_left_btn"));
		if (negative != null) {
			if (negativeValid) {
				negative.setText(params.negativeText);
				if (params.negativeListener != null) {
					negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							params.negativeListener.onClick(BaseDialog.this, 0);
						}
					});
				}
			} else {
				negative.setVisibility(View.GONE);
			}
		}

		// The whole button row is hidden only when both texts are null.
		if (!negativeValid && !positiveValid) {
			LinearLayout buttonContainer = (LinearLayout) findViewById(resourceId("base_dialog_ll_btns_container"));
			if (buttonContainer != null) {
				buttonContainer.setVisibility(View.GONE);
			}
		}
	}

	private int resourceId(String id) {
		return FtnnRes.RId(id);
	}

	private static class DialogParams {
		// ========== Context ==========
		public Context context;

		// ========== Base params for customized dialog ==========
		public int layoutRes;
		public int styleRes;

		// ========== Special params for customized dialog ==========
		public Pair<Integer, Integer> size;

		// ========== Common params for default dialog ==========
		public boolean cancelable;

		// Section 1: Title
		public CharSequence titleText;
		public View titleView;

		// Section 2: Content
		public CharSequence messageText;
		public View messageView;

		// Section 3: Buttons
		public CharSequence positiveText;
		public DialogInterface.OnClickListener positiveListener;
		public CharSequence negativeText;
		public DialogInterface.OnClickListener negativeListener;

		public DialogParams(Context context) {
			this.context = context;
		}

		@Override
		public String toString() {
			return "BuildParams [mCancelable=" + cancelable + ", mTitleText=" + titleText + ", mMessage=" + messageText
				+ ", mPositiveButtonText=" + positiveText + ", mNegativeButtonText=" + negativeText + "]";
		}
	}

	public static class Builder {

		/**
		 * This Builder's own params.
		 */
		public DialogParams params;

		/**
		 * Any non-Activity context, such as the application context, fails with
		 * IllegalArgumentException.
		 */
		public Builder(Context context) {
			// Only Activity context is acceptable!!!
			if (!(context instanceof Activity))
				throw new IllegalArgumentException("Only Activit context can be used to create BaseDialog");
			params = new DialogParams(context);
		}

		public Builder setStyleRes(int styleRes) {
			params.styleRes = styleRes;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		public Builder setCustomView(View messageView) {
			params.messageView = messageView;
			return this;
		}

		/**
		 * Values of 0 or less mean unset; for example, without setStyleRes, styleRes stays 0 and
		 * becomes the m4399BaseDialogStyle resource.
		 */
		public BaseDialog create() {
			// Apply default params
			if (params.layoutRes <= 0) {
				params.layoutRes = FtnnRes.RLayout("m4399_com_base_dialog");
			}
			if (params.styleRes <= 0) {
				params.styleRes = FtnnRes.RStyle("m4399BaseDialogStyle");
			}
			return new BaseDialog(params.context, params);
		}
	}
}
