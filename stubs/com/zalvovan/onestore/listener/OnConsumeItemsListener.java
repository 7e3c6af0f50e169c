// Part of the ONE store billing stand-in (billing is not rebuilt).
package com.zalvovan.onestore.listener;

import com.zalvovan.onestore.IAPResult;

public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult result);
}
