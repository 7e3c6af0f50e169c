// Part of the ONE store billing stand-in (billing is not rebuilt): the game server's purchase
// response.
package com.zalvovan.onestore.data;

public class PurchaseData {
    public final String serverResponse;

    public PurchaseData(String serverResponse) {
        this.serverResponse = serverResponse;
    }
}
