/*
 * Base holder for paging numbers; RespBillBean, RespEstimateBean, RespHomeBean and
 * RespOrderQueyBean extend it and add their own rows.
 */
package com.garrono.tssps.bean;

/** The paging figures that every list reply carries beside its rows. */
public class RespPageBean {

    private int pageNo;
    private int pageSize;
    /**
     * An int that reads 0 until set; nothing here checks it against pageNo or pageSize.
     */
    private int count;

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
}
