/*
 * Wraps the IAP store plugin for native callers: creating the plugin, listing SKUs, fetching
 * unfinished purchases, purchasing, consuming, fraud checks, login and the update-or-install flow.
 * Most methods build a request object from a string argument, call the matching IAP method and
 * return its value at once. Their listener converts the IAPResult into a Result and sends an
 * NMGMessage tagged with handlerNum through NMGUnityPlayer.sendMessage. Store objects are
 * flattened into maps of plain values under fixed keys, and list or purchase payloads are attached
 * only when the result is a success.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.onestore.IAP;
import com.zalvovan.onestore.IAPResult;
import com.zalvovan.onestore.data.ConsumeData;
import com.zalvovan.onestore.data.IAPSku;
import com.zalvovan.onestore.data.Purchase;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NMGOnestoreUnity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGOnestoreUnity.class.getCanonicalName();

    // ------------------------------------------------------------------------
    //    네이티브 코드 호출 메소드
    // ------------------------------------------------------------------------

    /**
     * (public native) IAP 플러그인을 생성한다.
     * @deprecated
     */
    @Deprecated
    public static boolean nmg_iap_createIAP(String storeType, final int handlerNum) {
        Log.i(TAG, "nmg_iap_createIAP (storeType: " + storeType + ")");
        // Here the reply is sent before the method returns, not from a listener. It carries code 0
        // with "Success" when createIAP returns true, and code 1 with "Initialize Fail."
        // otherwise.
        boolean result = IAP.createIAP(storeType);
        if (true == result) {
            Result rs = new Result(0, "Success");
            NMGMessage message = new NMGMessage(handlerNum, rs);
            NMGUnityPlayer.sendMessage(message);
        } else {
            Result rs = new Result(1, "Initialize Fail.");
            NMGMessage message = new NMGMessage(handlerNum, rs);
            NMGUnityPlayer.sendMessage(message);
        }
        return result;
    }

    /**
     * (public native) 인앱 아이템 정보(가격 포함)를 가져온다.
     */
    public static int nmg_iap_skuList(String productIdList, final int handlerNum) {
        Log.i(TAG, "nmg_iap_skuList (storeType: " + productIdList + ")");
        // productIdList is handed to SkuData as one string; no splitting is done here.
        SkuData skuData = new SkuData(productIdList);
        return IAP.skuList(skuData , new OnSkuListener() {
            @Override
            public void onSkuList(IAPResult result, List<IAPSku> skuList) {
                // Result keeps the response, detail code and message from IAPResult, so the
                // handler sees the store's own codes.
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                List<Map<String, Object>> skuMaps = null;
                // skuMaps stays null on failure or on a null list, so the message then carries
                // skuList as null. A successful empty list gives an empty list instead.
                if(true == rs.isSuccess() && null != skuList) {
                    skuMaps = new ArrayList<>();
                    for (IAPSku sku : skuList) {
                        if(null != sku) {
                            // The try sits inside the loop, so a getter that throws drops only
                            // that SKU and the others are still listed.
                            try {
                                Map<String, Object> skuMap = new HashMap<>();
                                // These keys are the names the receiver reads. Note that
                                // PRODUCT_NO holds the item id, while STORE_PRODUCT_NO holds the
                                // product id.
                                skuMap.put("PRODUCT_NO", sku.getItemId());
                                skuMap.put("STORE_PRODUCT_NO", sku.getProductId());
                                skuMap.put("AMOUNT", sku.getAmount());
                                skuMap.put("CURRENCY_CD", sku.getCurrencyCd());
                                skuMap.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
                                skuMap.put("DISP_AMOUNT", sku.getDispAmount());
                                skuMap.put("PRODUCT_NAME", sku.getDispName());
                                skuMap.put("PRODUCT_NOTE", sku.getDispNote());
                                skuMap.put("IMG_URL", sku.getImgUrl());
                                skuMap.put("DISCOUNT_RATE", sku.getDsntRate());
                                skuMap.put("SOURCE", sku.getSource());
                                skuMaps.add(skuMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                NMGMessage message = new NMGMessage(handlerNum, rs);
                message.put("skuList", skuMaps);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * (public native) 미처리 구매 목록을 가져온다.
     */
    public static int nmg_iap_getRemainTransactions(final int handlerNum) {
        Log.i(TAG, "nmg_iap_getRemainTransactions");
        return IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> remainTransactions) {
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                List<Map<String, Object>> purchases = null;
                // Same rule as the SKU list: purchases stays null unless the result is a success
                // and the list is non-null. Null entries and entries whose getters throw are
                // skipped.
                if(true == result.isSuccess() && null != remainTransactions) {
                    purchases = new ArrayList<>();
                    for (int i = 0; i < remainTransactions.size(); i++) {
                        Purchase purchase = remainTransactions.get(i);
                        if(null != purchase) {
                            try {
                                Map<String, Object> purchaseMap = new HashMap<>();
                                // This key set is the same as the one built in nmg_iap_purchase,
                                // so a pending transaction and a fresh purchase reach the receiver
                                // in one shape. The marketTID key holds the transaction id on the
                                // market.
                                purchaseMap.put("transactionId", purchase.getTransactionId());
                                purchaseMap.put("storeType", purchase.getStoreType());
                                purchaseMap.put("productId", purchase.getProductId());
                                purchaseMap.put("marketTID", purchase.getTransactionIdOnMarket());
                                purchaseMap.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
                                purchaseMap.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
                                purchaseMap.put("ipaddr", purchase.getIpaddr());
                                purchaseMap.put("purchaseData", purchase.getPurchaseData());
                                purchaseMap.put("adid", purchase.getAdid());
                                purchaseMap.put("sdkVer", purchase.getSdkVersion());
                                purchaseMap.put("platformId", purchase.getPlatformId());
                                purchaseMap.put("nmDeviceKey", purchase.getNMDeviceKey());
                                purchaseMap.put("appSetId", purchase.getAppSetId());
                                purchaseMap.put("receiptVersion", purchase.getReceiptVersion());
                                purchases.add(purchaseMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                NMGMessage message = new NMGMessage(handlerNum, rs);
                message.put("purchases", purchases);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * (public native) 인앱 아이템을 구입한다.
     */
    public static int nmg_iap_purchase(String serverResponse, final int handlerNum) {
        Log.i(TAG, "nmg_iap_purchase (serverResponse: " + serverResponse + ")");
        // serverResponse goes to PurchaseData as raw text; nothing is parsed here.
        PurchaseData purchaseData = new PurchaseData(serverResponse);
        return IAP.purchase(purchaseData, new OnPurchaseListener() {
            @Override
            public void onPurchase(IAPResult result, Purchase purchase) {
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                NMGMessage message = new NMGMessage(handlerNum, rs);
                // The purchase map is attached only on success with a non-null purchase; otherwise
                // the message carries just the Result.
                if(true == result.isSuccess() && null != purchase) {
                    Map<String, Object> purchaseMap = new HashMap<>();
                    purchaseMap.put("transactionId", purchase.getTransactionId());
                    purchaseMap.put("storeType", purchase.getStoreType());
                    purchaseMap.put("productId", purchase.getProductId());
                    purchaseMap.put("marketTID", purchase.getTransactionIdOnMarket());
                    purchaseMap.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
                    purchaseMap.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
                    purchaseMap.put("ipaddr", purchase.getIpaddr());
                    purchaseMap.put("purchaseData", purchase.getPurchaseData());
                    purchaseMap.put("adid", purchase.getAdid());
                    purchaseMap.put("sdkVer", purchase.getSdkVersion());
                    purchaseMap.put("platformId", purchase.getPlatformId());
                    purchaseMap.put("nmDeviceKey", purchase.getNMDeviceKey());
                    purchaseMap.put("appSetId", purchase.getAppSetId());
                    purchaseMap.put("receiptVersion", purchase.getReceiptVersion());
                    message.put("purchase", purchaseMap);
                }
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * (public native) 소모성 인앱 아이템 처리(소모 및 지급 완료)를 서버에 요청한다.
     */
    public static int nmg_iap_consumeItems(boolean isBatch, String transactionIdList, final int handlerNum) {
        Log.i(TAG, "nmg_iap_consumeItems (isPurchase: " + isBatch + ", serverResponse: " + transactionIdList + ")");
        // isBatch and transactionIdList travel together in ConsumeData. The listener forwards only
        // the overall Result, with no per-item detail.
        return IAP.consumeItems(new ConsumeData(isBatch, transactionIdList), new OnConsumeItemsListener(){
            @Override
            public void onConsumeItems(IAPResult result) {
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                NMGMessage message = new NMGMessage(handlerNum, rs);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * (public native) 인앱 아이템 구매 요청에 따른 결제 정보를 서버에 보내 유효성을 확인한다.
     */
    public static int nmg_iap_antiFraud(String transactionId, final int handlerNum) {
        Log.i(TAG, "nmg_iap_antiFraud (storeType: " + transactionId + ")");
        // The fraud check reports back only through the Result codes; no purchase data is
        // attached.
        TransactionData transactionData = new TransactionData(transactionId);
        return IAP.antiFraud(transactionData, new OnFraudListener(){
            @Override
            public void onFraud(IAPResult result) {
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                NMGMessage message = new NMGMessage(handlerNum, rs);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * (public native) 원스토어 로그인을 실행한다.
     */
    public static int nmg_iap_launchLoginFlowAsync(final int handlerNum) {
        Log.i(TAG, "nmg_iap_launchLoginFlowAsync");
        // The IAP call's int is returned at once, and completion arrives later through the
        // listener as a Result for handlerNum.
        return IAP.launchLoginFlowAsync(new OnLaunchLoginListsener(){
            @Override
            public void onLaunchLogin(IAPResult result) {
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                NMGMessage message = new NMGMessage(handlerNum, rs);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * (public native) 원스토어 패키지 매니저를 실행한다.
     */
    public static void nmg_iap_launchUpdateOrInstallFlow() {
        // This overload passes no listener and takes no handler, so its outcome is never reported.
        // The overload below takes handlerNum when a reply is needed.
        Log.i(TAG, "nmg_iap_launchUpdateOrInstallFlow");
        IAP.launchUpdateOrInstallFlow();
    }

    /**
     * (public native) 원스토어 패키지 매니저를 실행한다.
     */
    public static int nmg_iap_launchUpdateOrInstallFlow(final int handlerNum) {
        Log.i(TAG, "nmg_iap_launchUpdateOrInstallFlow");
        return IAP.launchUpdateOrInstallFlow(new OnLaunchUpdateOrInstallListener(){
            @Override
            public void onLaunchUpdateOrInstall(IAPResult result) {
                Result rs = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
                NMGMessage message = new NMGMessage(handlerNum, rs);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }
}
