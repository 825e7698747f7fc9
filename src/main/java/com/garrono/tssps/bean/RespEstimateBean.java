/*
 * Paged reply holder that adds a list of per-order ratings, an overall starLevelS and a photo URL
 * to the inherited paging fields. Each EvaListBean row ties one orderCode to three float scores:
 * evalSpeed, evalServer and evalClear.
 */
package com.garrono.tssps.bean;

import java.util.List;

public class RespEstimateBean extends RespPageBean {

    private List<EvaListBean> evaList;
    /**
     * A float that reads 0.0 when unset, so a missing value and a real zero look the same.
     */
    private float starLevelS;
    private String photoUrl;

    public List<EvaListBean> getEvaList() {
        return evaList;
    }

    public void setEvaList(List<EvaListBean> evaList) {
        this.evaList = evaList;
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

    /**
     * Static nested, so rows can be created without an outer instance.
     */
    public static class EvaListBean {
        private String orderCode;
        /**
         * Scores are floats, so fractional values such as 4.5 fit.
         */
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
