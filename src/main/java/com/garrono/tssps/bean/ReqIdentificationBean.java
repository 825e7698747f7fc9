/*
 * Holds the data of an identification request: user id, phone, a city given both by name and by
 * id, an authenticationResults string and a ticket id.
 */
package com.garrono.tssps.bean;

public class ReqIdentificationBean {

    private String userId;
    private String phone;
    /**
     * cityName and cityId are set independently; nothing here keeps them pointing at the same
     * city.
     */
    private String cityName;
    private String cityId;
    /**
     * A single string; any structure inside it is up to the code that fills and reads it.
     */
    private String authenticationResults;
    private String ticketId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAuthenticationResults() {
        return authenticationResults;
    }

    public void setAuthenticationResults(String authenticationResults) {
        this.authenticationResults = authenticationResults;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }
}
