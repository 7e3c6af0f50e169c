/*
 * Receives the Response of one email-auth action, delivered by Executor on the main thread.
 */
package com.zalvovan.emailauth;

public interface Callback {
    void onReceived(Response response);
}
