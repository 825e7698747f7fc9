/*
 * Holds the filter of a paged query: user id, a time window from beginTime to endTime, page number
 * and size, and an int type code.
 */
package com.garrono.tssps.bean;

public class ReqOrderQueryBean {

    private String userId;
    /**
     * Both bounds are plain strings with no format or order check, so a beginTime later than
     * endTime is stored as is.
     */
    private String beginTime;
    private String endTime;
    private String pageNo;
    private String pageSize;
    /**
     * The only int field; an unset type reads 0.
     */
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
