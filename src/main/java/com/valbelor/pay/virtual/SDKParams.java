/*
 * Read-only view over the channel Properties that YLSDK.init loads. getString returns null for a
 * key the file lacks, and YLSDK always passes a non-null, possibly empty, Properties.
 */
package com.valbelor.pay.virtual;

import java.util.Properties;

/**
 * 渠道参数，来自YLSDK读取的配置文件
 */
public class SDKParams {

    private Properties config;

    public SDKParams(Properties config) {
        this.config = config;
    }

    public String getString(String key) {
        return config.getProperty(key);
    }
}
