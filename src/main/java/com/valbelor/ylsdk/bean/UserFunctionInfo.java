/*
 * Floating-window function entry. All four fields are plain strings with setters and no checks,
 * and they stay null until set; functionType has a setter but no getter here.
 */
package com.valbelor.ylsdk.bean;

/**
 * 悬浮窗功能项
 */
public class UserFunctionInfo {

    private String functionName;
    private String functionImg;
    private String functionType;
    private String url;

    public String getFunctionName() {
        return functionName;
    }

    public String getFunctionImg() {
        return functionImg;
    }

    public String getUrl() {
        return url;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionImg(String functionImg) {
        this.functionImg = functionImg;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
