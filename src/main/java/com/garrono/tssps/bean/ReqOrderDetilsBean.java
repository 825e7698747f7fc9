/*
 * Holds a user id, an order id, paging and a position for a detail query; every field, paging
 * included, is a string.
 */
package com.garrono.tssps.bean;

public class ReqOrderDetilsBean {

    private String userId;
    private String orderId;
    /**
     * Page number and size are strings here, unlike the int paging in ReqHomeBean, so callers pass
     * text such as "1" and "10".
     */
    private String pageNo;
    private String pageSize;
    private String latitude;
    private String longitude;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
