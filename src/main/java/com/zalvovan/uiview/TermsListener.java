/*
 * Outcomes of TermsOfService's dialog: opened, closed with agreements or cancel, or failed.
 */
package com.zalvovan.uiview;

import java.util.Map;

public interface TermsListener {
    void onOpened();

    void onClosed(int resultCode, String resultMessage, Map<String, Boolean> agreementMap);

    void onFailed(int resultCode, String resultMessage, Object resultData);
}
