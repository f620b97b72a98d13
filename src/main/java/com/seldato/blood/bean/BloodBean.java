package com.seldato.blood.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class BloodBean {
    @Property(nameInDb = "BLUETOOTH_NAME")
    private String bluetoothName = "";  //设备蓝牙名称
    @Id(autoincrement = true)
    private Long _id;
    @Property(nameInDb = "MEDICALRECORD_ID")
    private String medicalrecordId;            //就诊记录id
    @NotNull
    @Property(nameInDb = "HIGHPRESSURE")
    private int highpressure;         //收缩压（高压）
    @NotNull
    @Property(nameInDb = "LOWVOLTAGE")
    private int lowvoltage;         //舒张压（低压）
    @NotNull
    @Property(nameInDb = "PULSE")
    private int pulse;                  //脉搏
    @Property(nameInDb = "CREATE_TIME")
    private String createTime;        //测量时间
    @Property(nameInDb = "DEVICE_SIM")
    private String deviceSim;         //设备号
    @Property(nameInDb = "A_OR_B")
    private String aOrB;          //A or B，区分血压所属人
    @Property(nameInDb = "RESULT_FLAG")
    private String resultFlag;  //分型结果标识，zc:正常血压；zcg:正常高值；qdg:1级高血压；zdg:2级高血压；zdgg:3级高血压
    //ssqgxyyj:1级收缩期高血压；	ssqgxyej:2级收缩期高血压	；ssqgxysj:3级收缩期高血压
    @Property(nameInDb = "MEDICAL_FLAG")
    private String medicalFlag;  //用药标识
    @Generated(hash = 10940488)
    public BloodBean(Long _id, String medicalrecordId, int highpressure,
            int lowvoltage, int pulse, String createTime, String deviceSim,
            String aOrB, String bluetoothName, String resultFlag,
            String medicalFlag) {
        this._id = _id;
        this.medicalrecordId = medicalrecordId;
        this.highpressure = highpressure;
        this.lowvoltage = lowvoltage;
        this.pulse = pulse;
        this.createTime = createTime;
        this.deviceSim = deviceSim;
        this.aOrB = aOrB;
        this.bluetoothName = bluetoothName;
        this.resultFlag = resultFlag;
        this.medicalFlag = medicalFlag;
    }

    @Generated(hash = 1183668172)
    public BloodBean() {
    }

    public String parseResult() {
        String strFlag = "";
        if (resultFlag == null) {
            return strFlag;
        }
        switch (resultFlag) {
            case "zc":
                strFlag = "正常血压";
                break;
            case "zcg":
                strFlag = "正常高值";
                break;
            case "qdg":
                strFlag = "1级高血压";
                break;
            case "zdg":
                strFlag = "2级高血压";
                break;
            case "zdgg":
                strFlag = "3级高血压";
                break;
            case "ssqgxyyj":
                strFlag = "一级收缩期高血压";
                break;
            case "ssqgxyej":
                strFlag = "二级收缩期高血压";
                break;
            case "ssqgxysj":
                strFlag = "三级收缩期高血压";
                break;
        }
        return strFlag;
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getMedicalrecordId() {
        return this.medicalrecordId;
    }

    public void setMedicalrecordId(String medicalrecordId) {
        this.medicalrecordId = medicalrecordId;
    }

    public int getHighpressure() {
        return this.highpressure;
    }

    public void setHighpressure(int highpressure) {
        this.highpressure = highpressure;
    }

    public int getLowvoltage() {
        return this.lowvoltage;
    }

    public void setLowvoltage(int lowvoltage) {
        this.lowvoltage = lowvoltage;
    }

    public int getPulse() {
        return this.pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceSim() {
        return this.deviceSim;
    }

    public void setDeviceSim(String deviceSim) {
        this.deviceSim = deviceSim;
    }

    public String getAOrB() {
        return this.aOrB;
    }

    public void setAOrB(String aOrB) {
        this.aOrB = aOrB;
    }

    public String getBluetoothName() {
        return this.bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getResultFlag() {
        return this.resultFlag;
    }

    public void setResultFlag(String resultFlag) {
        this.resultFlag = resultFlag;
    }

    public String getMedicalFlag() {
        return this.medicalFlag;
    }

    public void setMedicalFlag(String medicalFlag) {
        this.medicalFlag = medicalFlag;
    }

}
