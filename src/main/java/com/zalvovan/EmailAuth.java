package com.zalvovan;

import com.zalvovan.emailauth.EmailAuthToken;
import com.zalvovan.emailauth.Executor;
import com.zalvovan.emailauth.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in by email: actions run in Executor, which keeps the signed-in account.
 */
public class EmailAuth {
    public static int execute(Request request) {
        return Executor.execute(request);
    }

    public static EmailAuthToken getToken() {
        return Executor.getToken();
    }

    /** The asked keys that the signed-in account has, with their values. */
    public static Map<String, Object> getValues(Set<String> keys) {
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            if (Executor.getValues().containsKey(key)) values.put(key, Executor.getValues().get(key));
        }
        return values;
    }
}
