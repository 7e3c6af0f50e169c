// Part of the ONE store billing stand-in (billing is not rebuilt): a store answer, 0 for success.
package com.zalvovan.onestore;

public class IAPResult {
    private final int response;
    private final int detailCode;
    private final String message;

    IAPResult(int response, int detailCode, String message) {
        this.response = response;
        this.detailCode = detailCode;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
