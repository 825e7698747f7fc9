package com.garrono.tssps.bean;

import java.util.List;

public class RespEstimateBean {

    private List<EvaListBean> evaList;
    private int pageNo;
    private int pageSize;
    private int count;
    private float starLevelS;
    private String photoUrl;

    public List<EvaListBean> getEvaList() {
        return evaList;
    }

    public void setEvaList(List<EvaListBean> evaList) {
        this.evaList = evaList;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getStarLevelS() {
        return starLevelS;
    }

    public void setStarLevelS(float starLevelS) {
        this.starLevelS = starLevelS;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public static class EvaListBean {
        private String orderCode;
        private float evalSpeed;
        private float evalServer;
        private float evalClear;

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public float getEvalSpeed() {
            return evalSpeed;
        }

        public void setEvalSpeed(float evalSpeed) {
            this.evalSpeed = evalSpeed;
        }

        public float getEvalServer() {
            return evalServer;
        }

        public void setEvalServer(float evalServer) {
            this.evalServer = evalServer;
        }

        public float getEvalClear() {
            return evalClear;
        }

        public void setEvalClear(float evalClear) {
            this.evalClear = evalClear;
        }
    }
}
