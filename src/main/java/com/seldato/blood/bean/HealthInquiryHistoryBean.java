/*
 * Holds one question-and-answer record, with a key and separate text, time and author fields for
 * the question and the answer. Every field is a String, so times arrive as text and are neither
 * parsed nor checked here. The class is only a mutable value with a no-argument constructor and
 * paired accessors, made Serializable so instances can be written out and restored.
 */
package com.seldato.blood.bean;

import java.io.Serializable;

/**
 * 健康咨询结构
 */

public class HealthInquiryHistoryBean implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4422366506321830596L;
    private String id;                //主键

    private String tiwenFlag;          //标识
    private String tiwenTitle;        //问标题
    private String tiwenTime;       //问时间
    private String tiwenContent;    //问容
    private String answerContent;   //答内容
    private String answerTime;      //答句话时间
    private String answerUser;      //答句话人

    /**
     * The explicit super() calls Object's constructor, exactly as the implicit call would, so
     * every field starts null.
     */
    public HealthInquiryHistoryBean() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTiwenFlag() {
        return tiwenFlag;
    }

    public void setTiwenFlag(String tiwenFlag) {
        this.tiwenFlag = tiwenFlag;
    }

    public String getTiwenTitle() {
        return tiwenTitle;
    }

    public void setTiwenTitle(String tiwenTitle) {
        this.tiwenTitle = tiwenTitle;
    }

    public String getTiwenTime() {
        return tiwenTime;
    }

    public void setTiwenTime(String tiwenTime) {
        this.tiwenTime = tiwenTime;
    }

    public String getTiwenContent() {
        return tiwenContent;
    }

    public void setTiwenContent(String tiwenContent) {
        this.tiwenContent = tiwenContent;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getAnswerUser() {
        return answerUser;
    }

    public void setAnswerUser(String answerUser) {
        this.answerUser = answerUser;
    }

}
