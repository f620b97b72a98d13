/*
 * greenDAO entity for one saved account: the phone number is in userName and the password in
 * userPwd. Both are nullable TEXT columns of USER_SIMPLE_BEAN.
 */
package com.seldato.blood.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * 本机保存的账号，供切换账号
 */
@Entity
public class UserSimpleBean {
    /**
     * Null until inserted; UserSimpleBeanDao.updateKeyAfterInsert then sets it to the new row id.
     */
    @Id(autoincrement = true)
    private Long _id;
    @Property(nameInDb = "USER_NAME")
    private String userName;    //手机号
    @Property(nameInDb = "USER_PWD")
    private String userPwd;

    /**
     * UserSimpleBeanDao.readEntity uses this constructor to build an object from a cursor row, in
     * column order.
     */
    public UserSimpleBean(Long _id, String userName, String userPwd) {
        this._id = _id;
        this.userName = userName;
        this.userPwd = userPwd;
    }

    public UserSimpleBean() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return this.userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }
}
