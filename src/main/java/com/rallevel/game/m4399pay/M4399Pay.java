/*
 * Wraps the 4399 single-player operate center for one activity. The constructor configures and
 * initializes the center, setPayInfos loads an index-aligned catalog, and startPay maps a product
 * id to its price and name before calling recharge. The center answers through ChargeListener,
 * which reports success or failure to the M4399BillHandler using the product id from the last
 * startPay.
 */
package com.rallevel.game.m4399pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

public class M4399Pay {
	private String TAG = "M4399Pay";

	private Activity app;
	/**
	 * Set by startPay and read when the delivery callback fires, so only one payment is tracked at
	 * a time.
	 */
	private String productId;

	private SingleOperateCenter mOpeCenter;
	private OperateCenterConfig mOpeConfig;

	private M4399BillHandler billingHandler;

	public M4399Pay(Activity context, M4399BillHandler handler,String gameKey, String gameName) {
		app = context;

		billingHandler = handler;

		this.gameKey = gameKey;
		this.gameName = gameName;
		
		init();
	}

	/**
	 * The center reference is cleared, so this object must not start payments or be destroyed
	 * again afterwards.
	 */
	public void onDestroy(){
		mOpeCenter.destroy();
		mOpeCenter = null;
	}
	
	private void init() {
		mOpeCenter = SingleOperateCenter.getInstance();
		// Builds the center configuration with debug off, landscape orientation and the game's key
		// and name before init registers ChargeListener.
		new OperateCenterConfig.Builder(app)
				.setDebugEnabled(false)
				.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				.setSupportExcess(true) // 设置支持话费转盈
				.setGameKey(gameKey) // 设置游戏的gameKey
				.setGameName(gameName) // 设置游戏的游戏名称。
				.build();
		mOpeCenter.init(app, new ChargeListener());
	}

	public void setPayInfos(String[] ids, String[] productNames, String[] productMoneys) {
		productids = ids;
		this.productNames = productNames;
		this.productMoneys = productMoneys;
	}

	public String[] productids;
	public String[] productNames;
	public String[] productMoneys;

	private String gameKey;

	private String gameName;

	public static interface M4399BillHandler {
		public abstract void on4399BillingSuccess(String productId);

		public abstract void on4399BillingFail(int errorNumber);
	}

	private class ChargeListener implements SingleOperateCenter.SingleRechargeListener {

		@Override
		public void onRechargeFinished(boolean shouldChargeTheSCore, String msg) {
			Log.e(TAG, "onRechargeFinished");
			Log.e(TAG, "Pay: [" + shouldChargeTheSCore + ", " + msg + "]");
		}

		@Override
		public boolean notifyDeliverGoods(boolean isPaiedOrFailed, RechargeOrder orderHadPaied) {
			boolean isPaied = false;
			if (isPaiedOrFailed) {
				billingHandler.on4399BillingSuccess(productId);
				Log.e(TAG, "单机充值发放物品, [" + orderHadPaied + "]");
				Log.e(TAG,
						"您花费 " + orderHadPaied.getJe() + "元， " + "购买了 " + orderHadPaied.getGoods());
				isPaied = true;
			} else {
				Log.d(TAG, "单机充值查询到的订单状态不正常，建议不要发放物品");
				billingHandler.on4399BillingFail(-1);
			}

			return isPaied;
		}
	}

	// Index of the current product id, or 0 when it is not listed
	public int getPidx() {
		// Example: with ids {"a","b"}, productId "b" gives 1 and "c" gives 0, so an unlisted id is
		// charged as the first product. setPayInfos must run first.
		int pidx = 0;
		for (int id = 0; id < productids.length; id++) {
			if (productids[id].equals(productId)) {
				pidx = id;
				break;
			}
		}
		return pidx;
	}

	public void startPay(String sId) {
		productId = sId;
		// Both lookups use the same index, so the money and name arrays must be at least as long
		// as productids.
		String productMoneyString = productMoneys[getPidx()];
		String productName = productNames[getPidx()];

		mOpeCenter.recharge(app, productMoneyString, productName);
	}
}
