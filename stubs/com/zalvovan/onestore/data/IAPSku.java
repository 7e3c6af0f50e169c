// Part of the ONE store billing stand-in (billing is not rebuilt): one product of products.json.
package com.zalvovan.onestore.data;

import org.json.JSONObject;

public class IAPSku {
    private final JSONObject product;

    public IAPSku(JSONObject product) {
        this.product = product;
    }

    public String getItemId() {
        return product.optString("itemId");
    }

    public String getProductId() {
        return product.optString("productId");
    }

    public String getAmount() {
        return product.optString("amount");
    }

    public String getCurrencyCd() {
        return product.optString("currencyCd");
    }

    public String getCurrencySymbol() {
        return product.optString("currencySymbol");
    }

    public String getDispAmount() {
        return product.optString("dispAmount");
    }

    public String getDispName() {
        return product.optString("dispName");
    }

    public String getDispNote() {
        return product.optString("dispNote");
    }

    public String getImgUrl() {
        return product.optString("imgUrl");
    }

    public String getDsntRate() {
        return product.optString("dsntRate");
    }

    public String getSource() {
        return product.optString("source");
    }
}
