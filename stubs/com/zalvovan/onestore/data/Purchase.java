// Part of the ONE store billing stand-in (billing is not rebuilt): a paid purchase. The stand-in
// answers unpaid, so it never makes one.
package com.zalvovan.onestore.data;

public interface Purchase {
    String getTransactionId();

    String getStoreType();

    String getProductId();

    String getTransactionIdOnMarket();

    String getCurrencyCodeOnMarket();

    long getAmountMicrosOnMarket();

    String getIpaddr();

    String getPurchaseData();

    String getAdid();

    String getSdkVersion();

    String getPlatformId();

    String getNMDeviceKey();

    String getAppSetId();

    String getReceiptVersion();
}
