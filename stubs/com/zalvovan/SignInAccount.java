// Part of the sign-in stand-ins (sign-in services are not rebuilt): reads the account that they
// sign in from accounts.properties beside them.
package com.zalvovan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class SignInAccount {
    private static final Properties account = new Properties();

    static {
        try (InputStream in = SignInAccount.class.getResourceAsStream("/accounts.properties")) {
            account.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account's value of channel.key, or null when it has none. */
    static String get(String channel, String key) {
        return account.getProperty(channel + "." + key);
    }

    static Result notSignedIn() {
        return new Result(-1, "Not signed in");
    }
}
