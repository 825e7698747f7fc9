package com.garrono.tssps.bean;

public class ReqEstimateBean {

    private String userId;
    private int evaType;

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
}
