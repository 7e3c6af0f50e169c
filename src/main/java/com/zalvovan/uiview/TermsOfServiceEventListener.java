/*
 * Receives the reduced states of a location's terms or buy limit dialog.
 */
package com.zalvovan.uiview;

public interface TermsOfServiceEventListener {
    void onEvent(TermsOfServiceState state);
}
