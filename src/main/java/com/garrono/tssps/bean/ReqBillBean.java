/*
 * Holds a user id, a money type code, and a page number and page size for a paged query. The int
 * fields read 0 until set, so an unset moneyType matches neither listed code.
 */
package com.garrono.tssps.bean;

public class ReqBillBean {

    private String userId;
    /**
     * Stored as given, with no range check.
     */
    private int moneyType; // 2 余额 1 飕飕币
    private int pageSize;
    private int pageNo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
