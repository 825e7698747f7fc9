/*
 * Holds two rule texts, activityRule and weatherRule, as strings; both are null until set, and
 * nothing here formats them.
 */
package com.garrono.tssps.bean;

public class RespAwardBean {

    private String activityRule;
    private String weatherRule;

    public String getActivityRule() {
        return activityRule;
    }

    public void setActivityRule(String activityRule) {
        this.activityRule = activityRule;
    }

    public String getWeatherRule() {
        return weatherRule;
    }

    public void setWeatherRule(String weatherRule) {
        this.weatherRule = weatherRule;
    }
}
