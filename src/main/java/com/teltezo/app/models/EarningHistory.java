/*
 * Plain holder for one earning record: its createDate, a log text, a code and points. Each field
 * is read and written through its own getter and setter, without checks.
 */
package com.teltezo.app.models;

public class EarningHistory {

    private long createDate;
    private String log;
    private String code;
    private int points;

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
