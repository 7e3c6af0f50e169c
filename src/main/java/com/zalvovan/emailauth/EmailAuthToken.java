package com.zalvovan.emailauth;

/** The signed-in account's token; empty before any sign-in. */
public class EmailAuthToken {
    public String accessToken = "";
    public long expiresIn;
    public String userKey = "";
}
