/*
 * Holds registration inputs: phone, password, authCode, invitationCode and an int userType, each
 * stored as given.
 */
package com.garrono.tssps.bean;

public class ReqRegisterBean {

    private String phone;
    private String passWord;
    private String authCode;
    /**
     * Stays null when no code is set; nothing here treats null and empty text differently.
     */
    private String invitationCode;
    /**
     * An int here, while SendCodeBean and RespLoginBean hold userType as a string.
     */
    private int userType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
