/*
 * Holds the inputs of a paged, location-aware list query: the user id, orderState and sortType
 * codes, page number and size, coordinates and a tools id. Every value is stored as given; nothing
 * here parses or checks it, and unset fields keep Java's null and 0.
 */
package com.garrono.tssps.bean;

public class ReqHomeBean {

    private String userId;
    private String orderState;
    private String sortType;
    /**
     * Paging is int here, while ReqOrderDetilsBean and ReqOrderQueryBean keep pageNo and pageSize
     * as strings.
     */
    private int pageNo;
    private int pageSize;
    /**
     * Coordinates stay strings, so the caller decides their precision and format.
     */
    private String longitude;
    private String latitude;
    private String toolsId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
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

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getToolsId() {
        return toolsId;
    }

    public void setToolsId(String toolsId) {
        this.toolsId = toolsId;
    }
}
