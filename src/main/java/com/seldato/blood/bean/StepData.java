/*
 * greenDAO entity. Both the date and the count are stored as strings in non-null columns, so
 * neither may be null when saved.
 */
package com.seldato.blood.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;

/**
 * 每日步数，一天一行
 */
@Entity
public class StepData {
    /**
     * Null for a new object; greenDAO writes the row id back on insert.
     */
    @Id(autoincrement = true)
    private Long _id;
    @NotNull
    @Property(nameInDb = "TODAY")
    private String today;   //日期 yyyy-MM-dd
    @NotNull
    @Property(nameInDb = "STEP")
    private String step;    //当天步数

    /**
     * The all-fields constructor, in column order, lets DAO reads build an entity from one row.
     */
    public StepData(Long _id, String today, String step) {
        this._id = _id;
        this.today = today;
        this.step = step;
    }

    public StepData() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getToday() {
        return this.today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getStep() {
        return this.step;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
