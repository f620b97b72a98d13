/*
 * Mutable holder with only getters and setters. resId holds an Android resource id for the icon.
 */
package com.seldato.blood.bean;

/**
 * 首页分类项：图标、名称、描述
 */
public class NameValueBean {
    private int resId;
    private String name;
    private String desc;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
