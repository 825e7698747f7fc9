/*
 * Holds a user id and a tools id as strings; PersonalFragment sets only userId and sends this
 * object's Gson JSON as its params field.
 */
package com.garrono.tssps.bean;

public class GoUserIdBean {

    private String userId;
    private String toolsId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToolsId() {
        return toolsId;
    }

    public void setToolsId(String toolsId) {
        this.toolsId = toolsId;
    }
}
