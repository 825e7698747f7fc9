/*
 * Holds a user id, an evaType code and paging numbers for a paged query; the three ints read 0 and
 * userId reads null until their setters run.
 */
package com.garrono.tssps.bean;

public class ReqEstimateBean {

    private String userId;
    /**
     * Any int is accepted; nothing here maps a value to a meaning.
     */
    private int evaType;
    private int pageNo;
    private int pageSize;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getEvaType() {
        return evaType;
    }

    public void setEvaType(int evaType) {
        this.evaType = evaType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
