/*
 * Mutable role description that the game fills before handing it to SDKApi.gameAccount, and that
 * SelectPayView also exposes. Every field can be null: nothing here sets defaults or validates
 * values.
 */
package com.valbelor.ylsdk.bean;

/**
 * 角色信息，由游戏填写
 */
public class SDKGameAccountParam {

    /**
     * Boxed, like role_level, so "not set" stays null instead of 0; unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer role_type;
    private String role_id;
    private String role_name;
    private Integer role_level;
    private String server_id;
    private String server_name;
    /**
     * Kept as text; this class neither parses nor checks its format.
     */
    private String create_role_time;
    /**
     * Money and experience are strings too, so e.g. "100" and "100.0" stay two different values
     * here.
     */
    private String money;
    private String experience;

    public Integer getRole_type() {
        return role_type;
    }

    public void setRole_type(Integer role_type) {
        this.role_type = role_type;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public Integer getRole_level() {
        return role_level;
    }

    public void setRole_level(Integer role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getCreate_role_time() {
        return create_role_time;
    }

    public void setCreate_role_time(String create_role_time) {
        this.create_role_time = create_role_time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }
}
