package com.garrono.tssps.bean;

import java.util.List;

public class RespBillBean {

    private List<FlowRecordBean> flowRecord;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<FlowRecordBean> getFlowRecord() {
        return flowRecord;
    }

    public void setFlowRecord(List<FlowRecordBean> flowRecord) {
        this.flowRecord = flowRecord;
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

    public static class FlowRecordBean {
        private String turnoverType;
        private String createTime;
        private String withdrawMoney;

        public String getTurnoverType() {
            return turnoverType;
        }

        public void setTurnoverType(String turnoverType) {
            this.turnoverType = turnoverType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getWithdrawMoney() {
            return withdrawMoney;
        }

        public void setWithdrawMoney(String withdrawMoney) {
            this.withdrawMoney = withdrawMoney;
        }
    }
}
