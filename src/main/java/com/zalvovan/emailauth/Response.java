package com.zalvovan.emailauth;

import java.util.Map;

/** An action's answer: resultCode 0 for success. */
public class Response {
    public int resultCode;
    public String resultMessage;
    public Map<String, Object> resultData;
}
