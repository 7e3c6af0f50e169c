// Stand-in for the ONE store billing plug-in (billing is not rebuilt). It answers unpaid: nothing
// is ever bought, so it issues no transactions. Its products are those of products.json.
package com.zalvovan.onestore;

import android.util.Log;

import com.zalvovan.onestore.data.ConsumeData;
import com.zalvovan.onestore.data.IAPSku;
import com.zalvovan.onestore.data.PurchaseData;
import com.zalvovan.onestore.data.SkuData;
import com.zalvovan.onestore.data.TransactionData;
import com.zalvovan.onestore.listener.OnConsumeItemsListener;
import com.zalvovan.onestore.listener.OnFraudListener;
import com.zalvovan.onestore.listener.OnGetRemainTransactionsListener;
import com.zalvovan.onestore.listener.OnLaunchLoginListsener;
import com.zalvovan.onestore.listener.OnLaunchUpdateOrInstallListener;
import com.zalvovan.onestore.listener.OnPurchaseListener;
import com.zalvovan.onestore.listener.OnSkuListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class IAP {
    private static final String TAG = "IAP";
    public static final String STORE_TYPE = "ONESTORE";
    private static final IAPResult SUCCESS = new IAPResult(0, 0, "Success");

    public static boolean createIAP(String storeType) {
        Log.i(TAG, "createIAP " + storeType);
        return STORE_TYPE.equals(storeType);
    }

    public static int skuList(SkuData skuData, OnSkuListener listener) {
        Log.i(TAG, "skuList " + skuData.productIds);
        if (skuData.productIds == null) {
            listener.onSkuList(new IAPResult(4, 0, "Product list is not a JSON list"), null);
            return 0;
        }
        List<IAPSku> skus = new ArrayList<>();
        JSONArray products = products();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (skuData.productIds.contains(product.optString("productId"))) skus.add(new IAPSku(product));
        }
        listener.onSkuList(SUCCESS, skus);
        return 0;
    }

    public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        Log.i(TAG, "getRemainTransactions");
        listener.onGetRemainTransactions(SUCCESS, new ArrayList<>());
        return 0;
    }

    public static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
        Log.i(TAG, "purchase " + purchaseData.serverResponse);
        listener.onPurchase(new IAPResult(3, 0, "Nothing was paid"), null);
        return 0;
    }

    public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
        Log.i(TAG, "consumeItems " + consumeData.isBatch + " " + consumeData.transactionIds);
        listener.onConsumeItems(unknownTransactions());
        return 0;
    }

    public static int antiFraud(TransactionData transactionData, OnFraudListener listener) {
        Log.i(TAG, "antiFraud " + transactionData.transactionId);
        listener.onFraud(unknownTransactions());
        return 0;
    }

    public static int launchLoginFlowAsync(OnLaunchLoginListsener listener) {
        Log.i(TAG, "launchLoginFlowAsync");
        listener.onLaunchLogin(SUCCESS);
        return 0;
    }

    public static int launchUpdateOrInstallFlow(OnLaunchUpdateOrInstallListener listener) {
        Log.i(TAG, "launchUpdateOrInstallFlow");
        listener.onLaunchUpdateOrInstall(SUCCESS);
        return 0;
    }

    public static void launchUpdateOrInstallFlow() {
        Log.i(TAG, "launchUpdateOrInstallFlow");
    }

    /** No transaction was ever issued, so every transaction ID is unknown. */
    private static IAPResult unknownTransactions() {
        return new IAPResult(8, 0, "Unknown transaction");
    }

    private static JSONArray products() {
        try (InputStream in = IAP.class.getResourceAsStream("products.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
