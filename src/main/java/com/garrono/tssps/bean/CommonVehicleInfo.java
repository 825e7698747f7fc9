package com.garrono.tssps.bean;

public class CommonVehicleInfo {

    private String id;
    private String toolsName;
    private String toolsPic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToolsName() {
        return toolsName;
    }

    public void setToolsName(String toolsName) {
        this.toolsName = toolsName;
    }

    public String getToolsPic() {
        return toolsPic;
    }

    public void setToolsPic(String toolsPic) {
        this.toolsPic = toolsPic;
    }
}
