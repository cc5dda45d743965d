/*
 * Checks, downloads and installs a newer game build. start runs only when GameInfo enables auto
 * update. It posts the device JSON, and on a reply coded "100" it compares the returned version
 * with the installed one; if it is newer it stores the build and offers a dialog. Choosing update
 * downloads the APK into the app's files directory, and a successful download installs it. The
 * singleton's newBuild field links check to download and askToUpdate, and apkFile links download
 * to install, so the calls must run in that order.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.session.MessageCodes;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.widget.CommonDialog;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 游戏更新：检查、下载、安装
 */
public class UpdateController {
    private static UpdateController instance;

    private Context context;
    // 最近一次检查到的新版本
    private JSONObject newBuild;
    private File apkFile;

    private UpdateController(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored until destroy clears the
     * instance.
     */
    public static UpdateController getInstance(Context context) {
        synchronized (UpdateController.class) {
            if (instance == null) {
                instance = new UpdateController(context);
            }
        }
        return instance;
    }

    /**
     * Dropping the instance lets the next getInstance take a fresh context; the old object's
     * pending requests still hold the previous one.
     */
    public static void destroy() {
        synchronized (UpdateController.class) {
            instance = null;
        }
    }

    /**
     * 配置打开自动更新时，检查更新并询问用户是否立即更新
     */
    public void start() {
        // autoUpdate is false until set, so by default start makes no request.
        if (!SdkSession.getInstance().getGameInfo().isAutoUpdate()) {
            return;
        }
        check(new Callbacks.OnCheckFinishedListener() {
            @Override
            public void onCheckResponse(int resultCode, String version) {
                // Only code 48, a newer build, prompts the user; codes 49 and 53 end silently.
                if (resultCode == 48) {
                    askToUpdate(version);
                }
            }
        });
    }

    private void askToUpdate(String version) {
        final CommonDialog dialog = new CommonDialog(context);
        CommonDialog.DialogParams params = new CommonDialog.DialogParams();
        params.title = FtnnRes.RStringStr("m4399_ope_warnning");
        // newBuild is set before code 48 is reported, so it is non-null here and supplies the size
        // shown next to the version.
        params.message = String.format(FtnnRes.RStringStr("m4399_ope_update_found"), version, newBuild.optString("size"));
        params.buttonTexts = new String[]{FtnnRes.RStringStr("m4399_ope_cancel"), MessageCodes.codeMessages.get(51)};
        dialog.setupDialogWithListeners(params, new CommonDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                dialog.dismiss();
                download(new Callbacks.OnDownloadListener() {
                    @Override
                    public void onDownloadFinished(int resultCode, File apk) {
                        // Install runs only on code 52, after download has stored apkFile.
                        if (resultCode == 52) {
                            install();
                        }
                    }
                });
            }
        }, new CommonDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                FtnnLog.i("UpdateController", "50: " + MessageCodes.codeMessages.get(50));
            }
        });
        dialog.show();
    }

    public void check(final Callbacks.OnCheckFinishedListener listener) {
        final String currentVersion = SdkSession.getInstance().getGameInfo().getVersion();
        // Clearing the previous build before the request means that, after a failed or up-to-date
        // check, download reports 54 and askToUpdate has nothing stale.
        newBuild = null;
        RequestParams params = new RequestParams();
        params.put("device", SdkSession.getInstance().getDeviceJson());
        new AsyncHttpClient().post("https://sdk-api.example/openapi/game-upgrade.html", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject build = response.optJSONObject("result");
                // A code other than "100", or a missing result object, counts as a failed check
                // (53), just like a network failure.
                if (!"100".equals(response.optString("code")) || build == null) {
                    listener.onCheckResponse(53, null);
                } else if (compareVersions(build.optString("version"), currentVersion) > 0) {
                    // The build is kept only when strictly newer; for example, installed "1.9" and
                    // remote "1.10" compare as 1, while "1.2" and "1.2.0" compare as 0 and give
                    // 49.
                    newBuild = build;
                    FtnnLog.i("UpdateController", "New build: " + build);
                    listener.onCheckResponse(48, build.optString("version"));
                } else {
                    listener.onCheckResponse(49, null);
                }
            }

            // Both failure overloads report 53, whether or not the failure body parsed as JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onCheckResponse(53, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onCheckResponse(53, null);
            }
        });
    }

    public void download(final Callbacks.OnDownloadListener listener) {
        if (newBuild == null) {
            listener.onDownloadFinished(54, null);
            return;
        }
        // The file name comes from the build's version, so downloading the same version again
        // targets the same file in the app's private files directory.
        final File target = new File(context.getFilesDir(), "update-" + newBuild.optString("version") + ".apk");
        new AsyncHttpClient().get(newBuild.optString("download_url"), new FileAsyncHttpResponseHandler(target) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // apkFile is set only on success, so install logs an error and returns if no
                // download has succeeded.
                apkFile = file;
                listener.onDownloadFinished(52, file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                listener.onDownloadFinished(54, null);
            }
        });
    }

    /**
     * 调用系统安装器安装下载的新版本
     */
    public void install() {
        if (apkFile == null) {
            FtnnLog.e("UpdateController", "Nothing downloaded to install");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed so startActivity works when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 按段比较版本号，如 1.10 > 1.9
    private static int compareVersions(String a, String b) {
        // A null installed version is treated as having no segments, so any remote version with a
        // non-zero segment is newer.
        String[] left = a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // Missing segments count as 0, so "2" equals "2.0"; the first differing segment
            // decides the result.
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        // Blank or non-numeric segments such as "beta" parse as 0 rather than failing.
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
