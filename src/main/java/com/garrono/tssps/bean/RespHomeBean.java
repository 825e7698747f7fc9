/*
 * Paged reply holder that adds a list of order rows and a mssContext string to the inherited
 * paging fields. Each IsOrderListBean row describes one order: the sending side's address, name
 * and phone; the receiving side's address, name and phone; activeDistance and instance strings;
 * the tools name, creation time and order type; amounts for postage, tip, direct sending and
 * commission; flags for direct or immediate sending and bad weather; a send time and remarks. Most
 * values are strings; only commission, a double, and isTip, an int, are numeric.
 */
package com.garrono.tssps.bean;

import java.util.List;

public class RespHomeBean extends RespPageBean {

    /**
     * Null until set; the list reference is stored as given.
     */
    private List<IsOrderListBean> isOrderList;
    /**
     * A single string kept beside the list; it is null until set.
     */
    private String mssContext;

    public List<IsOrderListBean> getIsOrderList() {
        return isOrderList;
    }

    public void setIsOrderList(List<IsOrderListBean> isOrderList) {
        this.isOrderList = isOrderList;
    }

    public String getMssContext() {
        return mssContext;
    }

    public void setMssContext(String mssContext) {
        this.mssContext = mssContext;
    }

    /**
     * Static nested, so rows can be built without an outer RespHomeBean.
     */
    public static class IsOrderListBean {
        private String id;
        private String sendAddress;
        private String sendUserName;
        private String sendUserPhone;
        private String address;
        private String userName;
        private String userPhone;
        /**
         * activeDistance and instance are both strings; nothing here parses them as numbers.
         */
        private String activeDistance;
        private String instance;
        private String disToolsName;
        /**
         * Kept as a string, so ordering rows by time needs a parse first.
         */
        private String createTime;
        private String orderType;
        /**
         * postAmount, tip and directSendAmount are strings, while commission below is a double, so
         * combining them needs a parse first, e.g. "3.5" to 3.5.
         */
        private String postAmount;
        /**
         * isDirectSend and isNowSend are string flags; their values are text such as "1", not
         * booleans.
         */
        private String isDirectSend;
        private String isNowSend;
        /**
         * A string with no format check; isNowSend is a separate field, and nothing here links the
         * two.
         */
        private String sendTime;
        /**
         * tip is a string, while isTip below is an int; the two are set independently, and nothing
         * here keeps them consistent.
         */
        private String tip;
        private String directSendAmount;
        /**
         * A double, so it reads 0.0 when unset.
         */
        private double commission;
        /**
         * A string flag, not a boolean.
         */
        private String badWeather;
        private String remarks;
        /**
         * Reads 0 when unset.
         */
        private int isTip;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSendAddress() {
            return sendAddress;
        }

        public void setSendAddress(String sendAddress) {
            this.sendAddress = sendAddress;
        }

        public String getSendUserName() {
            return sendUserName;
        }

        public void setSendUserName(String sendUserName) {
            this.sendUserName = sendUserName;
        }

        public String getSendUserPhone() {
            return sendUserPhone;
        }

        public void setSendUserPhone(String sendUserPhone) {
            this.sendUserPhone = sendUserPhone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getActiveDistance() {
            return activeDistance;
        }

        public void setActiveDistance(String activeDistance) {
            this.activeDistance = activeDistance;
        }

        public String getInstance() {
            return instance;
        }

        public void setInstance(String instance) {
            this.instance = instance;
        }

        public String getDisToolsName() {
            return disToolsName;
        }

        public void setDisToolsName(String disToolsName) {
            this.disToolsName = disToolsName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getPostAmount() {
            return postAmount;
        }

        public void setPostAmount(String postAmount) {
            this.postAmount = postAmount;
        }

        public String getIsDirectSend() {
            return isDirectSend;
        }

        public void setIsDirectSend(String isDirectSend) {
            this.isDirectSend = isDirectSend;
        }

        public String getIsNowSend() {
            return isNowSend;
        }

        public void setIsNowSend(String isNowSend) {
            this.isNowSend = isNowSend;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getDirectSendAmount() {
            return directSendAmount;
        }

        public void setDirectSendAmount(String directSendAmount) {
            this.directSendAmount = directSendAmount;
        }

        public double getCommission() {
            return commission;
        }

        public void setCommission(double commission) {
            this.commission = commission;
        }

        public String getBadWeather() {
            return badWeather;
        }

        public void setBadWeather(String badWeather) {
            this.badWeather = badWeather;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public int getIsTip() {
            return isTip;
        }

        public void setIsTip(int isTip) {
            this.isTip = isTip;
        }
    }
}
