package cn.m4399.recharge.thirdparty.http;

/**
 * Stand-in for the recharge SDK's copy of an HTTP client's JSON response handler (not served by any
 * registry): hands on to loopj's android-async-http.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
