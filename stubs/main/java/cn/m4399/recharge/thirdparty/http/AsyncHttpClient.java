package cn.m4399.recharge.thirdparty.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Stand-in for the recharge SDK's copy of an HTTP client (not served by any registry): hands on to
 * loopj's android-async-http. When the system property "m4399.http.base" is set (for example
 * http://127.0.0.1:8080), every request goes to that base address in place of the scheme and host of
 * its URL; unset, the URL stands.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
    public static final String BASE_PROPERTY = "m4399.http.base";

    @Override
    public RequestHandle post(String url, com.loopj.android.http.RequestParams params, ResponseHandlerInterface handler) {
        return super.post(redirect(url), params, handler);
    }

    @Override
    public RequestHandle get(String url, ResponseHandlerInterface handler) {
        return super.get(redirect(url), handler);
    }

    private static String redirect(String url) {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
