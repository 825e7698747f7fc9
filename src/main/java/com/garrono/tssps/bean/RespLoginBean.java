/*
 * Holds the fields of a login reply: user id, phone, userType, invitationCode and accessToken, all
 * as strings.
 */
package com.garrono.tssps.bean;

public class RespLoginBean {

    private String userId;
    private String userPhone;
    /**
     * A string here, while ReqRegisterBean carries userType as an int.
     */
    private String userType;
    private String invitationCode;
    /**
     * PersonalFragment sends a userId and an accessToken read from the TUSOUSOU preferences with
     * its request; this bean holds fields of the same names.
     */
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
