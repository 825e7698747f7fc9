/*
 * Plain mutable holder for a name, a phone number and a creation date, each kept as an unparsed
 * string; the setters store any value, null included, without checks.
 */
package com.garrono.tssps.bean;

public class InvitingList {

    private String name;
    private String phone;
    private String createDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
