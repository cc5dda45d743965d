/*
 * Reads the catalogue arrays once when install builds it, then serves every billing call from them
 * or from fixed response codes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play billing (not rebuilt here): a bound IInAppBillingService registered in
 * Robolectric for the intent the anjlab BillingProcessor binds. Billing is supported; product details
 * come from the app's own catalogue (arrays product_ids, product_names, product_moneys, in yuan);
 * every buy is answered unpaid (the user cancelled); it owns nothing, so there is nothing to consume.
 */
public class PlayBilling extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private final List<String> ids;
    private final String[] names;
    private final String[] moneys;

    private PlayBilling(Application app) {
        Resources res = app.getResources();
        String pkg = app.getPackageName();
        ids = Arrays.asList(res.getStringArray(res.getIdentifier("product_ids", "array", pkg)));
        names = res.getStringArray(res.getIdentifier("product_names", "array", pkg));
        moneys = res.getStringArray(res.getIdentifier("product_moneys", "array", pkg));
    }

    public static void install(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "PlayBilling"), new PlayBilling(app));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Ignores apiVersion and type, unlike Play, which reports unsupported versions as
        // unavailable.
        return OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            int i = ids.indexOf(sku);
            if (i < 0) {
                continue;
            }
            try {
                long micros = Math.round(Double.parseDouble(moneys[i]) * 1000000);
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", names[i])
                        .put("description", names[i]).put("price", "¥" + moneys[i])
                        .put("price_currency_code", "CNY").put("price_amount_micros", micros).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Always answers code 1 with no BUY_INTENT, unlike Play, which returns code 0 and a
        // purchase intent whose outcome arrives later.
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Always code 8, whatever the token, unlike Play, which consumes an owned purchase and
        // returns 0.
        return ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return OK;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
