// Part of the ONE store billing stand-in (billing is not rebuilt).
package com.zalvovan.onestore.listener;

import com.zalvovan.onestore.IAPResult;
import com.zalvovan.onestore.data.IAPSku;

import java.util.List;

public interface OnSkuListener {
    void onSkuList(IAPResult result, List<IAPSku> skuList);
}
