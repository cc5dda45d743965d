/*
 * Builds its layout in code: a navigation bar whose right group holds a single button, above a
 * WebView with JavaScript enabled. Title, back text, URL and JavaScript interfaces set through the
 * setters are stored in fields. onCreateView replays these stored values into the new views, and
 * later calls also update the live views. Page start and finish from the WebViewClient, and the
 * close from goBack, are forwarded to a replaceable CustomWebCallback. The back button walks back
 * through the WebView's history and calls onClosed once there is nothing left to go back to.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.ui.widget.NavigationBarView;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 带标题栏的网页：标题栏右侧为返回/关闭按钮，下方为 WebView。
 * 视图创建前设置的标题、地址等在视图创建时生效。
 */
public class CustomWebFragment extends Fragment {
    private String title;
    private String backText;
    private String url;
    /**
     * Keyed by interface name, so adding the same name again replaces the object; entries survive
     * so a recreated view registers them again.
     */
    private Map<String, Object> jsInterfaces = new HashMap<String, Object>();
    /**
     * Starts as the no-op base class, so events before setCallback are simply dropped.
     */
    private CustomWebCallback callback = new CustomWebCallback();

    private NavigationBarView navigationBar;
    private Button backButton;
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(getResources().getColor(FtnnRes.RColor("m4399_ope_dialog_bg")));

        navigationBar = new NavigationBarView(getActivity(), null);
        backButton = new Button(getActivity());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((ViewGroup) navigationBar.findViewById(FtnnRes.RId("navigation_right_view_group"))).addView(backButton);
        root.addView(navigationBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Installed before loadUrl runs at the end of onCreateView, so the first page's start and
        // finish also reach the callback.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(CustomWebFragment.this, view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(CustomWebFragment.this, view, url);
            }
        });
        // Registers interfaces added before the view existed; ones added later are registered
        // directly by addJavascriptInterface.
        for (Map.Entry<String, Object> entry : jsInterfaces.entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        root.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Runs after the bar, button and WebView exist, so the stored values reach the views; a
        // null back text becomes the close string.
        setTitle(title);
        setBackText(backText != null ? backText : FtnnRes.RStringStr("m4399_ope_close"));
        loadUrl(url);
        return root;
    }

    public void setTitle(String title) {
        this.title = title;
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    public void setBackText(String backText) {
        this.backText = backText;
        if (backButton != null) {
            backButton.setText(backText);
        }
    }

    /**
     * 设置视图创建后加载的地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void loadUrl(String url) {
        this.url = url;
        // Without a view, or with a null address, the address is only stored and is loaded when
        // the view is created.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // Stored even when the view exists, so a later onCreateView registers it again.
        jsInterfaces.put(name, object);
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public void setCallback(CustomWebCallback callback) {
        this.callback = callback;
    }

    /**
     * 网页能后退时后退，否则关闭
     */
    public void goBack() {
        // With no view yet, or no history left, the close callback fires instead.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            callback.onClosed(this);
        }
    }
}
