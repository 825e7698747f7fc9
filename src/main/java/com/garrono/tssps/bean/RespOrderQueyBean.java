/*
 * Paged reply holder that adds a list of order rows to the inherited paging fields; each
 * OrderListBean row holds an id, an orderCode, an address, an arriveTime string and a double
 * commission.
 */
package com.garrono.tssps.bean;

import java.util.List;

public class RespOrderQueyBean extends RespPageBean {

    /**
     * Null until set; stored by reference.
     */
    private List<OrderListBean> orderList;

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderListBean> orderList) {
        this.orderList = orderList;
    }

    /**
     * Static nested, so rows can be built without an outer instance.
     */
    public static class OrderListBean {
        private String id;
        private String orderCode;
        private String address;
        /**
         * A string; nothing here parses or checks its format.
         */
        private String arriveTime;
        /**
         * The only numeric field in a row; it reads 0.0 when unset.
         */
        private double commission;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getArriveTime() {
            return arriveTime;
        }

        public void setArriveTime(String arriveTime) {
            this.arriveTime = arriveTime;
        }

        public double getCommission() {
            return commission;
        }

        public void setCommission(double commission) {
            this.commission = commission;
        }
    }
}
