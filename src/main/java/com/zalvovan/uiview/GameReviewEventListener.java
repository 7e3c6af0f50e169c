/*
 * GameReview.show calls this with each dialog state it reports.
 */
package com.zalvovan.uiview;

public interface GameReviewEventListener {
    void onEvent(GameReviewState state);
}
