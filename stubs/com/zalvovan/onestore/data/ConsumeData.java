// Part of the ONE store billing stand-in (billing is not rebuilt): the transactions to consume.
package com.zalvovan.onestore.data;

public class ConsumeData {
    public final boolean isBatch;
    public final String transactionIds;

    public ConsumeData(boolean isBatch, String transactionIdList) {
        this.isBatch = isBatch;
        this.transactionIds = transactionIdList;
    }
}
