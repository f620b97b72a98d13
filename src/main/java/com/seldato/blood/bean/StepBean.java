/*
 * Carries one step-count summary in which only the step count is an int. The points, calorie,
 * distance and rank figures stay as text, so any arithmetic on them needs parsing by the caller.
 * Unlike the other beans here it is neither Serializable nor mapped to a table.
 */
package com.seldato.blood.bean;

/**
 * 步数、卡路里、步行里程和积分
 */

public class StepBean {

    private String id;                //用户id
    private String stepjifen;        //步数对应的积分
    private String sumjifen;        //总积分
    private String stepxiaohao;    //步数对应的卡路里消耗
    private String steplicheng;    //步行里程
    private String paiming;            //排名
    /**
     * Defaults to 0 when never set, whereas the String fields default to null.
     */
    private int stepnum;            //步数
    /**
     * Kept as text; no format is enforced here.
     */
    private String createtime;

    public StepBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStepjifen() {
        return stepjifen;
    }

    public void setStepjifen(String stepjifen) {
        this.stepjifen = stepjifen;
    }

    public String getSumjifen() {
        return sumjifen;
    }

    public void setSumjifen(String sumjifen) {
        this.sumjifen = sumjifen;
    }

    public String getStepxiaohao() {
        return stepxiaohao;
    }

    public void setStepxiaohao(String stepxiaohao) {
        this.stepxiaohao = stepxiaohao;
    }

    public String getSteplicheng() {
        return steplicheng;
    }

    public void setSteplicheng(String steplicheng) {
        this.steplicheng = steplicheng;
    }

    public String getPaiming() {
        return paiming;
    }

    public void setPaiming(String paiming) {
        this.paiming = paiming;
    }

    public int getStepnum() {
        return stepnum;
    }

    public void setStepnum(int stepnum) {
        this.stepnum = stepnum;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

}
