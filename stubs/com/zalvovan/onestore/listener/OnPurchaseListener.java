// Part of the ONE store billing stand-in (billing is not rebuilt).
package com.zalvovan.onestore.listener;

import com.zalvovan.onestore.IAPResult;
import com.zalvovan.onestore.data.Purchase;

public interface OnPurchaseListener {
    void onPurchase(IAPResult result, Purchase purchase);
}
