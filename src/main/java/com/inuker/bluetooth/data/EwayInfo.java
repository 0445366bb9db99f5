package com.inuker.bluetooth.data;

/**
 * A gateway to create through HttpHelperBySchool.addNewEwayInfo: its project, building (LD),
 * floor (LC) and unit (DY) ids, name, MAC, IP and cloud iotId, each sent as a form parameter.
 */
public class EwayInfo {

    private int ProjectId;
    private int LDId;
    private int LCId;
    private int DYId;
    private String Name;
    private String Mac;
    private String IP;
    private String IotId;

    public int getProjectId() {
        return ProjectId;
    }

    public void setProjectId(int projectId) {
        ProjectId = projectId;
    }

    public int getLDId() {
        return LDId;
    }

    public void setLDId(int LDId) {
        this.LDId = LDId;
    }

    public int getLCId() {
        return LCId;
    }

    public void setLCId(int LCId) {
        this.LCId = LCId;
    }

    public int getDYId() {
        return DYId;
    }

    public void setDYId(int DYId) {
        this.DYId = DYId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getIotId() {
        return IotId;
    }

    public void setIotId(String iotId) {
        IotId = iotId;
    }
}
