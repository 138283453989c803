/*
 * Account data that RegisterView receives both to prefill and as the registration result. Most
 * fields are read-only; only real_name and third_age can be changed locally.
 */
package com.valbelor.ylsdk.bean;

import java.util.List;

/**
 * 用户信息（服务端下发）
 */
public class UserInfo {

    private String uid;
    private String token;
    private String account;
    private String password;
    private String identity;
    private String real_name;
    /**
     * A string, so any comparison of ages needs parsing by the caller.
     */
    private String third_age;
    /**
     * An int flag that reads 0 when absent, while bind_phone holds the number itself as text.
     */
    private int binded_phone;
    private String bind_phone;
    private String create_time;
    /**
     * Null when absent; each entry has an update time, a role and a type.
     */
    private List<ReportRequiteBean> report_requite;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getIdentity() {
        return identity;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getThird_age() {
        return third_age;
    }

    public void setThird_age(String third_age) {
        this.third_age = third_age;
    }

    public int getBinded_phone() {
        return binded_phone;
    }

    public String getBind_phone() {
        return bind_phone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<ReportRequiteBean> getReport_requite() {
        return report_requite;
    }

    public static class ReportRequiteBean {

        private String update_at;
        private String repot_role;
        private String type;

        public String getUpdate_at() {
            return update_at;
        }

        public String getRepot_role() {
            return repot_role;
        }

        public String getType() {
            return type;
        }
    }
}
