package cn.m4399.operate.model.callback;

import java.io.File;

/**
 * SDK 的回调接口
 */
public class Callbacks {

    /**
     * 检查更新结束：48 有新版本（version 为新版本号），49 无更新，53 检查失败
     */
    public interface OnCheckFinishedListener {
        void onCheckResponse(int resultCode, String version);
    }

    /**
     * 下载结束：52 下载成功（apk 为下载的文件），54 下载失败
     */
    public interface OnDownloadListener {
        void onDownloadFinished(int resultCode, File apk);
    }
}
