/*
 * Mutable record of one payout request, filled field by field by PaymentHistoryActivity from
 * database values. status, amountRequested and createDate default to 0 when their text fails to
 * parse, and missing text fields arrive as the string "null". The setters store what they are
 * given without validation.
 */
package com.teltezo.app.models;

/**
 * A payout request under userPayments/<userId>.
 */
public class PaymentHistory {

    private int status;
    private String remarks;
    private String modeOfPayment;
    private String name;
    private String mobileNumber;
    private String paypalEmailAddress;
    private double amountRequested;
    private long createDate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getModeOfPayment() {
        return modeOfPayment;
    }

    public void setModeOfPayment(String modeOfPayment) {
        this.modeOfPayment = modeOfPayment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPaypalEmailAddress() {
        return paypalEmailAddress;
    }

    public void setPaypalEmailAddress(String paypalEmailAddress) {
        this.paypalEmailAddress = paypalEmailAddress;
    }

    public double getAmountRequested() {
        return amountRequested;
    }

    public void setAmountRequested(double amountRequested) {
        this.amountRequested = amountRequested;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
