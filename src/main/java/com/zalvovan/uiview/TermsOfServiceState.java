/*
 * Reduced terms dialog states, with codes 0 to 2 in declared order.
 */
package com.zalvovan.uiview;

public enum TermsOfServiceState {
    OPENED(0), CLOSED(1), FAILED(2);

    private final int value;

    TermsOfServiceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
