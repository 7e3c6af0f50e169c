/*
 * An immutable outcome built through four public constructors, each delegating to the private one.
 * Those without a domain use DOMAIN, and those without a detail code or HTTP status leave them 0.
 * isSuccess looks only at code, so a Result with code 0 and a non-zero detailCode still counts as
 * success.
 */
package com.zalvovan;

/**
 * Outcome of a platform call: code 0 is success, anything else a failure, with an optional
 * detail code (such as a server's error code) and the HTTP status of a network call.
 */
public class Result {
    /**
     * Domain of every Result built without an explicit one.
     */
    public static final String DOMAIN = "com.zalvovan";

    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;
    private final int httpStatusCode;

    public Result(int code, String message) {
        this(DOMAIN, code, 0, message, 0);
    }

    public Result(int code, int detailCode, String message) {
        this(DOMAIN, code, detailCode, message, 0);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, 0, message, 0);
    }

    public Result(int code, int detailCode, String message, int httpStatusCode) {
        this(DOMAIN, code, detailCode, message, httpStatusCode);
    }

    private Result(String domain, int code, int detailCode, String message, int httpStatusCode) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String toString() {
        // The HTTP status is left out of this text and is read with getHttpStatusCode.
        return "Result(domain: " + domain + ", code: " + code + ", detailCode: " + detailCode
                + ", message: " + message + ")";
    }
}
