// Part of the ONE store billing stand-in (billing is not rebuilt): the product IDs asked for.
package com.zalvovan.onestore.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class SkuData {
    /** Null when the list is not a JSON list. */
    public final List<String> productIds;

    public SkuData(String productIdList) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(productIdList);
            for (int i = 0; i < array.length(); i++) ids.add(array.getString(i));
        } catch (JSONException | NullPointerException e) {
            ids = null;
        }
        productIds = ids;
    }
}
