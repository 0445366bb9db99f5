package com.inuker.bluetooth.data;

/**
 * MCU upgrade report, parsed with fastjson from the Dev_Mcu_Ota_Report value
 * {"upgrade_state":1,"progress":40,"desc":"..."}. upgrade_state: 0 preparing, 1 upgrading, 2 done,
 * 3 failed, 4 download failed; progress in percent.
 */
public class OTAReportInfo {

    private int upgrade_state;
    private String desc;
    private int progress;

    public int getUpgrade_state() {
        return upgrade_state;
    }

    public void setUpgrade_state(int upgrade_state) {
        this.upgrade_state = upgrade_state;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
