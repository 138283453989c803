/*
 * List of payment channels. config_info holds one ListBean per channel and is null until filled,
 * so callers need to check it before iterating.
 */
package com.valbelor.ylsdk.bean;

import java.util.List;

/**
 * 支付通道配置（服务端下发）
 */
public class PayConfig {

    private List<ListBean> config_info;

    public List<ListBean> getConfig_info() {
        return config_info;
    }

    /**
     * One channel entry. Only pay_channel and type have setters; image and name are read-only.
     */
    public static class ListBean {

        private String pay_channel;
        private String type;
        private String image;
        private String name;
        /**
         * Boxed, as is count, so a missing value reads null, and unboxing it into an int throws
         * NullPointerException.
         */
        private Integer is_default;
        private Integer count;

        public String getPay_channel() {
            return pay_channel;
        }

        public void setPay_channel(String pay_channel) {
            this.pay_channel = pay_channel;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public Integer getIs_default() {
            return is_default;
        }

        public Integer getCount() {
            return count;
        }
    }
}
