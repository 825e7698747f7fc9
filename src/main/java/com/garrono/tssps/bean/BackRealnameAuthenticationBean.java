package com.garrono.tssps.bean;

/**
 * remainder comes from RespCiShuBean (the "1003" reply); name and identificationNumber from
 * user/authenticationInformation.
 */
public class BackRealnameAuthenticationBean extends RespCiShuBean {

    private String name;
    private String identificationNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }
}
