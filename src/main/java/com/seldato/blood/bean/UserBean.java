/*
 * The logged-in user's profile, rebuilt from its stored JSON. Only personName and address have
 * setters, so those are the only two fields that code can change on an existing object.
 */
package com.seldato.blood.bean;

/**
 * 登录用户(appVO)，以JSON存于偏好设置
 */
public class UserBean {
    private String personId;
    private String loginNo;     //手机号
    private String personName;
    private String idCard;
    private String sex;         //M:男
    private String birthDate;
    private String address;

    public String getPersonId() {
        return personId;
    }

    public String getLoginNo() {
        return loginNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
