/*
 * Returns the game code from the manifest's meta-data through ConfigurationImpl.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

public class Configuration {
    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }
}
