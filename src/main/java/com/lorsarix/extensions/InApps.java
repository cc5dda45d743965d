/*
 * Routes purchase requests from static callers to the store chosen by marketType: a
 * BillingProcessor on the default path, an M4399Pay for MARKET_4399, an immediate reply for
 * MARKET_360, and nothing for four other markets. Each outcome reaches native code as one string
 * of comma-separated key:value pairs. The constructors store the activity, market and processors
 * in static fields that every method shares, so the latest instance wins. Every static call does
 * nothing until an instance exists. BillingProcessor results arrive only through onActivityResult,
 * which the host activity calls.
 */
package com.lorsarix.extensions;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.rallevel.game.m4399pay.M4399Pay;

public class InApps implements BillingProcessor.IBillingHandler, M4399Pay.M4399BillHandler {
	private static final String LOG_TAG = "id_inapp";

	private static BillingProcessor billingProcessor;
	private boolean readyToPurchase = false;

	private static Activity app;
	private static String licenseKey;

	private static M4399Pay m4399Pay;

	private static InApps me;

	/**
	 * Market codes compared against marketType in setPayInfos and purchase; any other value takes
	 * the BillingProcessor path.
	 */
	public static final int MARKET_HUAWEI  = 0;
	public static final int MARKET_360 	   = 1;
	public static final int MARKET_CMGAME  = 2;
	public static final int MARKET_SAMSUNG = 3;
	public static final int MARKET_BAIDU   = 4;
	public static final int MARKET_AMAZON  = 5;
	public static final int MARKET_4399  = 6;

	private static int marketType;

	/**
	 * Creates only the BillingProcessor and leaves m4399Pay as any earlier instance set it, so
	 * 4399 payments need the five-argument constructor.
	 */
	public InApps(Activity application, int marketType, String licenseKey) {
		app = application;
		InApps.marketType = marketType;
		InApps.licenseKey = licenseKey;

		billingProcessor = new BillingProcessor(app, InApps.licenseKey, this);

		me = this;
	}

	/**
	 * The extra id, secret and key arguments are not stored; only the market type and a
	 * BillingProcessor are set up.
	 */
	public InApps(Activity application, String licenseKey, int marketType,
			String appid, String buoSecret, String payid, String payRsaPrivate, String payRsaPublic) {
		app = application;

		me = this;

		InApps.marketType = marketType;

		billingProcessor = new BillingProcessor(app, licenseKey, this);
	}

	/**
	 * Sets up both back ends and passes this object to M4399Pay as the handler that receives 4399
	 * results.
	 */
	public InApps(Activity application, String licenseKey, int marketType, String gameKey, String gameName) {
		app = application;
		me = this;

		InApps.marketType = marketType;

		billingProcessor = new BillingProcessor(application, licenseKey, this);
		m4399Pay = new M4399Pay(application, this, gameKey, gameName);
	}

	/**
	 * Only MARKET_4399 keeps the catalog. The three arrays are index-aligned and must be set
	 * before any purchase, because M4399Pay.startPay looks up the price and name by position.
	 */
	public void setPayInfos(String[] productids, String[] productNames, String[] productMoneys) {
		switch (marketType) {
		case MARKET_4399:
			if(m4399Pay != null) {
				m4399Pay.setPayInfos(productids, productNames, productMoneys);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Releases whichever billing back ends exist; before any instance is built this does nothing.
	 */
	public void onDestroy() {
		if (me != null) {
			if (billingProcessor != null)
				billingProcessor.release();
			
			if(m4399Pay != null) {
				m4399Pay.onDestroy();
			}
		}
	}

	public void onResume() {
	}
	public void onPause() {
	}
	
	public void moreGame() {
	}
	
	public void exitGame() {
	}
	
	private static native void nativeResultDetails(String info);
	/**
	 * Example: a listed SKU "gold" yields
	 * "result:ok,id:gold,title:...,description:...,pricetext:...,pricevalue:...", while a missing
	 * listing yields just "result:fail".
	 */
	public static void requestDetails(String sku )	{
		if (me != null)	{
			String result = "";

			SkuDetails ski = billingProcessor.getPurchaseListingDetails(sku);
			if (ski != null) {
				result += "result:ok";
				result += ",id:" + ski.productId;
				result += ",title:" + ski.title;
				result += ",description:" + ski.description;
				result += ",pricetext:" + ski.priceText;
				result += ",pricevalue:" + ski.priceValue;
			} else {
				result = "result:fail";
			}

			// Exceptions thrown while handing the result to native code are swallowed, so the
			// caller never sees them.
			try	{
				nativeResultDetails(result);
			} catch (Exception e) {	}
		}
	}

	private static native void nativeResultPurchase(String info);
	/**
	 * Except for MARKET_360, the result arrives later through the billing or 4399 callbacks, not
	 * from this call.
	 */
	public static void purchase(String sku) {
		Log.e(LOG_TAG, sku);
		if (me != null) {
			switch (marketType) {
			// These four markets return without any result reaching native code.
			case MARKET_HUAWEI:
			case MARKET_CMGAME:
			case MARKET_SAMSUNG:
			case MARKET_AMAZON:
				break;

			case MARKET_360:
			{
				// Reports success at once with fixed literal order fields, without contacting any
				// store.
				String result = "";
				result += "result:ok";
				result += ",id:" + sku;
				result += ",productId:" + "0";
				result += ",orderId:" + "11";
				result += ",purchaseToken:" + "22";
				result += ",purchaseTime:" + "33";
				result += ",purchaseInfo.signature:" + "44";

				nativeResultPurchase(result);
				break;
			}

			case MARKET_4399:
			{
				if(m4399Pay != null) {
					m4399Pay.startPay(sku);
				}
				break;
			}

			// MARKET_BAIDU and any unlisted code use the BillingProcessor, which starts the
			// purchase flow from the stored activity.
			default:
				if (billingProcessor != null)
					billingProcessor.purchase(app, sku);
				break;
			}
		}
	}

	/**
	 * Consumes through the BillingProcessor whatever the market, so a consumable item can be
	 * bought again.
	 */
	public static void consume(String sku) {
		if (me == null)	 return;

		if (billingProcessor != null) {
			billingProcessor.consumePurchase(sku);
		}
	}

	@Override
	public void onBillingInitialized() {}

	@Override
	public void onProductPurchased(String productId,
			TransactionDetails purchaseDetails) {
		if (me != null) {
			String result = "";
			// If either argument is null, native code receives an empty string rather than a fail
			// record.
			if (purchaseDetails != null && productId != null) {
				result += "result:ok";
				result += ",id:" + productId;
				result += ",productId:" + purchaseDetails.productId;
				result += ",orderId:" + purchaseDetails.orderId;
				result += ",purchaseToken:" + purchaseDetails.purchaseToken;
				result += ",purchaseTime:" + purchaseDetails.purchaseTime;
				// The signature is appended only when present, so the native parser must accept
				// records without it.
				if (purchaseDetails.purchaseInfo != null && purchaseDetails.purchaseInfo.signature != null)
					result += ",purchaseInfo.signature:"+ purchaseDetails.purchaseInfo.signature;
			}
			nativeResultPurchase(result);
		}
	}

	/**
	 * Example: errorCode 3 with message "x" becomes "result:fail,errorcode:3,errormsg:x".
	 */
	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if (me != null) {
			String result = "";
			result += "result:fail";
			result += ",errorcode:" + errorCode;
			if (error != null)
				result += ",errormsg:" + error.getMessage();

			nativeResultPurchase(result);
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
		if (me == null)	 return;
	}
	
	/**
	 * Returns true only when the BillingProcessor handled the activity result; false lets the
	 * caller handle it elsewhere.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)	{
		if (me == null) return false;

		if (billingProcessor != null)
			return billingProcessor.handleActivityResult(requestCode, resultCode, data);
		else
			return false;
	}

	/**
	 * Uses the same record layout as onProductPurchased, with fixed literal order, token, time and
	 * signature values, since the 4399 callback supplies only the product id.
	 */
	@Override
	public void on4399BillingSuccess(String productId) {
		if (me != null) {
			String result = "";
			if (productId != null) {
				result += "result:ok";
				result += ",id:" + productId;
				result += ",productId:" + productId;
				result += ",orderId:" + "4399rderid";
				result += ",purchaseToken:" + "4399 token";
				result += ",purchaseTime:" + "20150725";
				result += ",purchaseInfo.signature:" + "4399 sign";
			}
			nativeResultPurchase(result);

		}
	}

	/**
	 * M4399Pay's listener always sends -1 here.
	 */
	@Override
	public void on4399BillingFail(int errorCode) {
		Log.e(LOG_TAG, "on 4399 pay fail");
		if (me != null) {

			String result = "";
			result += "result:fail";
			result += ",errorcode:" + errorCode;

			nativeResultPurchase(result);
		}
	}
}
