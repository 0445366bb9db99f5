package com.inuker.bluetooth.data;

/**
 * A queued alarm: name is the alarm kind ("lowsoc", "highsoc", "lowvoltage", "highvoltage",
 * "LowTemperature", "HighTemperature") and alermtype how it is signalled ("1" light, "2" sound).
 */
public class AlermdataInfo {

    private String name;
    private String alermtype;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlermtype() {
        return alermtype;
    }

    public void setAlermtype(String alermtype) {
        this.alermtype = alermtype;
    }
}
