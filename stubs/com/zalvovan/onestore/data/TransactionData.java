// Part of the ONE store billing stand-in (billing is not rebuilt): one transaction to check.
package com.zalvovan.onestore.data;

public class TransactionData {
    public final String transactionId;

    public TransactionData(String transactionId) {
        this.transactionId = transactionId;
    }
}
