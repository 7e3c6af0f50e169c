package com.zalvovan.base;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * Where the platform is: the gateway's address and the player's city, from the settings.
 */
public class PlatformDetails {
    public static final PlatformDetails INSTANCE = new PlatformDetails();

    public String getGatewayUrlAuth() {
        return ConfigurationImpl.getMetaData(ActivityManager.getInstance().getApplicationContext(), "com.zalvovan.gatewayUrl");
    }

    public String getCity(Context context) {
        return ConfigurationImpl.getMetaData(context, "com.zalvovan.cityCode");
    }
}
