/*
 * Runs a recharge for a standalone game only after online config has been handed to init. recharge
 * builds an order from money and goods, then pays through RechargePayment using the current excess
 * flag. It then reports the outcome to the listener. The excess flag starts from
 * OperateCenterConfig at construction, and setSupportExcess can override it before a later
 * recharge.
 */
package cn.m4399.operate.control.settings;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.session.MessageCodes;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargePayment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

/**
 * 单机充值助手：在线配置加载后才能充值
 */
public class UpdateSettings {
    private SingleOperateCenter.SingleRechargeListener listener;
    private boolean supportExcess;
    private JSONObject config;

    /**
     * @param activity 游戏的 Activity，充值界面由 context 决定
     */
    public UpdateSettings(Activity activity, SingleOperateCenter.SingleRechargeListener listener) {
        this.listener = listener;
        this.supportExcess = OperateCenterConfig.getConfig().isSupportExcess();
    }

    public void init(JSONObject config) {
        this.config = config;
        FtnnLog.v("UpdateSettings", "Recharge helper inited: " + config);
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public void recharge(Context context, String money, String goods) {
        // Until init has stored a non-null config, every recharge fails at once with the message
        // for code 66, and no order or payment is made; init(null) leaves it in that state.
        if (config == null) {
            // 未初始化
            listener.onRechargeFinished(false, MessageCodes.codeMessages.get(66));
            return;
        }

        RechargeOrder order = new RechargeOrder(money, goods);
        boolean paid = RechargePayment.pay(context, order, supportExcess);
        FtnnLog.d("UpdateSettings", "recharge finished: [" + paid + ", " + order + "]");
        // The listener hears about delivery before the finished callback, and both get the same
        // paid flag; the finished text is the pay success or pay failed string resource.
        listener.notifyDeliverGoods(paid, order);
        listener.onRechargeFinished(paid, FtnnRes.RStringStr(paid ? "m4399_ope_pay_success" : "m4399_ope_pay_failed"));
    }
}
