package com.zalvovan.emailauth;

import java.util.Map;

/** One email-auth action (Executor's constants), its parameters and who gets the answer. */
public class Request {
    public int action;
    public Map<String, Object> params;
    public Callback callback;
}
