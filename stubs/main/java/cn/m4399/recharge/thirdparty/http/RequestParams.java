package cn.m4399.recharge.thirdparty.http;

/**
 * Stand-in for the recharge SDK's copy of an HTTP client's request parameters (not served by any
 * registry): hands on to loopj's android-async-http.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
