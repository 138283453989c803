/*
 * Init settings read through getters only. The four switches are primitive ints, so a missing
 * value reads 0. The h5_page and app_module maps are null when absent, and app_module maps each
 * key to one AppModuleBean.
 */
package com.valbelor.ylsdk.bean;

import java.util.Map;

/**
 * SDK初始化信息（服务端下发）
 */
public class SDKInitInfo {

    private int enable_charge;
    private int assistive_touch;
    private int real_name_auth;
    private int prevention_of_addiction;
    private Map<String, String> h5_page;
    private String official_account_name;
    private Map<String, AppModuleBean> app_module;

    public int getEnable_charge() {
        return enable_charge;
    }

    public int getAssistive_touch() {
        return assistive_touch;
    }

    public int getReal_name_auth() {
        return real_name_auth;
    }

    public int getPrevention_of_addiction() {
        return prevention_of_addiction;
    }

    public Map<String, String> getH5_page() {
        return h5_page;
    }

    public String getOfficial_account_name() {
        return official_account_name;
    }

    public Map<String, AppModuleBean> getApp_module() {
        return app_module;
    }

    /**
     * One app module entry: open flag, name, image, type and URL.
     */
    public static class AppModuleBean {

        /**
         * Primitive, so a missing flag reads 0.
         */
        private int is_open;
        private String name;
        private String img_url;
        private String type;
        private String url;

        public int getIs_open() {
            return is_open;
        }

        public String getName() {
            return name;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
