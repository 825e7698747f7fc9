/*
 * Holds a user id and one position, with latitude and longitude kept as unparsed strings; it
 * carries no timestamp.
 */
package com.garrono.tssps.bean;

public class ReqUploadingBean {

    private String userId;
    private String latitude;
    private String longitude;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
