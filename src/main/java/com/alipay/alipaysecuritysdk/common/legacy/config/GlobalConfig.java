package com.alipay.alipaysecuritysdk.common.legacy.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The SDK's global switches, from global_config.properties beside this class. */
public class GlobalConfig {
    private static Properties switches;

    /** The switch's value, or null when the settings do not name it. */
    public static synchronized String getGlobalSwitch(String key) {
        if (switches == null) {
            switches = new Properties();
            try (InputStream in = GlobalConfig.class.getResourceAsStream("global_config.properties")) {
                if (in != null) {
                    switches.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return switches.getProperty(key);
    }
}
