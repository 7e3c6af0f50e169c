/*
 * Review dialog states, each with a fixed int code from 0 (OPENED) to 5 (SKIPPED).
 */
package com.zalvovan.uiview;

public enum GameReviewState {
    OPENED(0), REVIEW(1), LATER(2), NEVER(3), CLOSED(4), SKIPPED(5);

    private final int value;

    GameReviewState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
