/*
 * Paged reply holder: the inherited pageNo, pageSize and count, plus a list of flow records, each
 * with a turnoverType, a creation time and an amount, all strings.
 */
package com.garrono.tssps.bean;

import java.util.List;

public class RespBillBean extends RespPageBean {

    /**
     * Null until set; the list is stored by reference, not copied.
     */
    private List<FlowRecordBean> flowRecord;

    public List<FlowRecordBean> getFlowRecord() {
        return flowRecord;
    }

    public void setFlowRecord(List<FlowRecordBean> flowRecord) {
        this.flowRecord = flowRecord;
    }

    /**
     * Static nested, so it needs no RespBillBean instance and can be built on its own.
     */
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
