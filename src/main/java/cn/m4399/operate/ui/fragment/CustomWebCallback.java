/*
 * Base class with empty handlers for page start, page finish and close; subclasses override only
 * the events they need and receive the fragment with each one.
 */
package cn.m4399.operate.ui.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * CustomWebFragment 的页面事件，默认什么都不做
 */
public class CustomWebCallback {

    public void onPageStarted(CustomWebFragment fragment, WebView webView, String url, Bitmap favicon) {
    }

    public void onPageFinished(CustomWebFragment fragment, WebView webView, String url) {
    }

    public void onClosed(CustomWebFragment fragment) {
    }
}
