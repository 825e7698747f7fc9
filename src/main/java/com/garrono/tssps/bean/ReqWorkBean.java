/*
 * Holds a user id and a workType code kept as a string such as "1" or "2", not an int.
 */
package com.garrono.tssps.bean;

public class ReqWorkBean {

    private String userId;
    private String workType; // 1 开工 2 收工

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
