package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the recharge SDK's balance bar (not served by any registry): shows prefix, balance and
 * suffix. No balance service stands behind it, so an inquiry shows the unknown text.
 */
public class InquiryBar extends TextView {
    private String prefix = "";
    private String suffix = "";

    public interface OnInquiryFinihsedListener {
    }

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInquiryPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setInquirySuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setYoubiBalance(String balance) {
        setText(prefix + balance + suffix);
    }

    public void startInquiry(String successText, String failedText, String unknownText,
                             OnInquiryFinihsedListener listener) {
        setText(prefix + unknownText);
    }
}
