/*
 * Holds a user id, an order id, an orderFlag step code and an orderMessageCode, all as strings.
 */
package com.garrono.tssps.bean;

public class ReqReceiveOrderBean {

    private String userId;
    private String orderId;
    /**
     * The codes are strings such as "1", not ints, and any other text is stored too.
     */
    private String orderFlag; // 1 接单 2 取件 3 送达
    /**
     * Kept separate from orderFlag; nothing here ties a message code to a particular step.
     */
    private String orderMessageCode;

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

    public String getOrderFlag() {
        return orderFlag;
    }

    public void setOrderFlag(String orderFlag) {
        this.orderFlag = orderFlag;
    }

    public String getOrderMessageCode() {
        return orderMessageCode;
    }

    public void setOrderMessageCode(String orderMessageCode) {
        this.orderMessageCode = orderMessageCode;
    }
}
