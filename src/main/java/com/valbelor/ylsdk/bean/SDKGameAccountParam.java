package com.valbelor.ylsdk.bean;

/**
 * 角色信息，由游戏填写
 */
public class SDKGameAccountParam {

    private Integer role_type;
    private String role_id;
    private String role_name;
    private Integer role_level;
    private String server_id;
    private String server_name;
    private String create_role_time;
    private String money;
    private String experience;

    public Integer getRole_type() {
        return role_type;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public Integer getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getCreate_role_time() {
        return create_role_time;
    }

    public String getMoney() {
        return money;
    }

    public String getExperience() {
        return experience;
    }
}
