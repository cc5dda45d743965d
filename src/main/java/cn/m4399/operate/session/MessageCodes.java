/*
 * Static lookup from numeric result codes to localized text, filled once from string resources
 * when the class loads. Codes are grouped by area: login results 16 to 20, logout 32, 33, 35 and
 * 2, update checks 48 to 54, payment 66 and 68, and -2 for no network. Login code elsewhere passes
 * these same numbers, for example 16 on login success and 17 when the callback page fails, so a
 * text can be found by code.
 */
package cn.m4399.operate.session;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

public class MessageCodes {

    /**
     * Public and mutable; SparseArray.get returns null for any code not put here.
     */
    public static SparseArray<String> codeMessages = new SparseArray<String>();

    static {
        // Resource lookups run in the static initializer, so resources must be reachable the first
        // time this class is touched.
        codeMessages.put(-2, FtnnRes.RStringStr("m4399_ope_no_network"));

        //登录部分结果
        codeMessages.put(16, FtnnRes.RStringStr("m4399_ope_login_success"));//登录成功
        codeMessages.put(20, FtnnRes.RStringStr("m4399_ope_login_failed_error_known"));//登陆失败
        codeMessages.put(17, FtnnRes.RStringStr("m4399_ope_sdk_login_failed_unable_access_oauth2"));//登陆失败
        codeMessages.put(19, FtnnRes.RStringStr("m4399_ope_login_failed_game_info_error"));//登陆失败
        codeMessages.put(18, FtnnRes.RStringStr("m4399_ope_login_failed_user_cancelled"));//您已经取消登陆

        //登出部分结果
        codeMessages.put(32, FtnnRes.RStringStr("m4399_ope_logout_success")); //登出成功
        codeMessages.put(33, FtnnRes.RStringStr("m4399_ope_logout_failed_repeated"));//登出失败
        codeMessages.put(2, FtnnRes.RStringStr("m4399_ope_logout_failed_not_logging"));//登出失败
        codeMessages.put(35, FtnnRes.RStringStr("m4399_ope_logout_failed_error_unknown"));//登出失败

        //检查更新结果
        codeMessages.put(48, FtnnRes.RStringStr("m4399_ope_sdk_update_success"));//更新成功
        codeMessages.put(49, FtnnRes.RStringStr("m4399_ope_update_result_no_update"));//无更新
        codeMessages.put(50, FtnnRes.RStringStr("m4399_ope_update_result_user_canclled"));//用户取消
        codeMessages.put(51, FtnnRes.RStringStr("m4399_ope_update_result_update_now"));//立即更新
        codeMessages.put(52, FtnnRes.RStringStr("m4399_ope_update_result_download_success"));//下载成功
        codeMessages.put(53, FtnnRes.RStringStr("m4399_ope_update_result_check_error"));//检查失败
        codeMessages.put(54, FtnnRes.RStringStr("m4399_ope_update_result_download_error"));//下载失败

        //充值返回结果
        codeMessages.put(66, FtnnRes.RStringStr("m4399_ope_pay_failed_init_error"));
        codeMessages.put(68, FtnnRes.RStringStr("m4399_ope_pay_failed_fetch_token"));
    }

}
