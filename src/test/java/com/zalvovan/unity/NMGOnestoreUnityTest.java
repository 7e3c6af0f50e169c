/*
 * Checks NMGOnestoreUnity, whose entry points answer synchronously: each call's message is already
 * there when last() is read, with no settle() needed. Store creation is accepted for only one
 * store name, and the SKU list turns known product IDs into product records. Listing remaining
 * transactions succeeds with an empty list, while purchase, consume and anti-fraud report failure.
 */
package com.zalvovan.unity;

import static com.zalvovan.TestSupport.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMGOnestoreUnityTest {
    private static int code() throws Exception {
        return last().getJSONObject("result").getInt("code");
    }

    @Test
    public void createIAPOnlyForOneStore() throws Exception {
        // The matching store name gives true with result code 0. Any other name gives false with
        // code 1.
        assertTrue(NMGOnestoreUnity.nmg_iap_createIAP("ONESTORE", 1));
        assertEquals(0, code());
        assertFalse(NMGOnestoreUnity.nmg_iap_createIAP("GOOGLE", 1));
        assertEquals(1, code());
    }

    @Test
    public void skuListGivesTheKnownProducts() throws Exception {
        // Unknown IDs are dropped and the request order is kept: three IDs go in and two products
        // come out. Each product has exactly 11 fields, with the product number written with dots
        // and the store product number kept as given.
        assertEquals(0, NMGOnestoreUnity.nmg_iap_skuList("[\"kof_gem_100\",\"nothing\",\"kof_pass_month\"]", 2));
        JSONArray skus = last().getJSONArray("skuList");
        assertEquals(2, skus.length());
        JSONObject gem = skus.getJSONObject(0);
        assertEquals("kof.gem.100", gem.getString("PRODUCT_NO"));
        assertEquals("kof_gem_100", gem.getString("STORE_PRODUCT_NO"));
        assertEquals("1100", gem.getString("AMOUNT"));
        assertEquals("ONESTORE", gem.getString("SOURCE"));
        assertEquals(11, gem.length());
        assertEquals("Monthly Pass", skus.getJSONObject(1).getString("PRODUCT_NAME"));

        // A plain string instead of a JSON array fails and sends a null skuList.
        NMGOnestoreUnity.nmg_iap_skuList("kof_gem_100", 2);
        assertNotEquals(0, code());
        assertTrue(last().isNull("skuList"));
    }

    @Test
    public void nothingIsPaidOrRemains() throws Exception {
        assertEquals(0, NMGOnestoreUnity.nmg_iap_getRemainTransactions(3));
        assertEquals(0, code());
        assertEquals(0, last().getJSONArray("purchases").length());

        // purchase returns 0, yet its message reports failure and has no purchase field.
        assertEquals(0, NMGOnestoreUnity.nmg_iap_purchase("{\"productId\":\"kof_gem_100\"}", 4));
        assertNotEquals(0, code());
        assertFalse(last().has("purchase"));

        NMGOnestoreUnity.nmg_iap_consumeItems(true, "[\"T1\"]", 5);
        assertNotEquals(0, code());
        NMGOnestoreUnity.nmg_iap_antiFraud("T1", 6);
        assertNotEquals(0, code());
    }

    @Test
    public void loginAndUpdateFlowsSucceed() throws Exception {
        // Both flows answer with code 0 on the handler number they were given.
        NMGOnestoreUnity.nmg_iap_launchLoginFlowAsync(7);
        assertEquals(0, code());
        NMGOnestoreUnity.nmg_iap_launchUpdateOrInstallFlow(8);
        assertEquals(8, last().getInt("handlerNum"));
        assertEquals(0, code());
    }
}
