package cn.m4399.recharge;

import android.content.Context;

/**
 * Stand-in for the recharge SDK's payment (a billing service, not rebuilt here): it takes the order
 * and answers unpaid. Only a test's own call to answerPaid(true) makes it answer paid.
 */
public class RechargePayment {
    private static boolean answerPaid = false;

    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * @return whether the order was paid
     */
    public static boolean pay(Context context, RechargeOrder order, boolean supportExcess) {
        return answerPaid;
    }
}
