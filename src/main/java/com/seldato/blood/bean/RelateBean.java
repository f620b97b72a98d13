/*
 * Groups five String fields that name and identify a member and a person, each with a getter and
 * setter. No constructor is declared, so Java supplies the no-argument one and every field starts
 * null.
 */
package com.seldato.blood.bean;

import java.io.Serializable;

public class RelateBean implements Serializable {

    /**
     * A negative serialVersionUID is legal; deserialization only requires that the writer's and
     * reader's values be equal.
     */
    private static final long serialVersionUID = -731759993289738977L;
    private String membersName;
    private String membersId;
    private String mobilePhone;
    private String memberPersonId;
    private String personId;

    public String getMembersName() {
        return membersName;
    }

    public void setMembersName(String membersName) {
        this.membersName = membersName;
    }

    public String getMembersId() {
        return membersId;
    }

    public void setMembersId(String membersId) {
        this.membersId = membersId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMemberPersonId() {
        return memberPersonId;
    }

    public void setMemberPersonId(String memberPersonId) {
        this.memberPersonId = memberPersonId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

}
