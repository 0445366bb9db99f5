package com.inuker.bluetooth.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * MCU upgrade properties of a device, parsed with fastjson, either as a pushed message
 * {"iotId":"...","items":{"Dev_Mcu_Ota_Report":{"value":"{...}","time":...},"Dev_Mcu_Ota_State":{...}}}
 * or, for ItemsBean alone, from the "data" object of a property read. The report value is itself
 * a JSON string (see OTAReportInfo).
 */
public class DevModelInfo {

    private String iotId;
    private ItemsBean items;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public ItemsBean getItems() {
        return items;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {

        private PropertyBean otaReport;
        private PropertyBean otaState;

        @JSONField(name = "Dev_Mcu_Ota_Report")
        public PropertyBean getDev_Mcu_Ota_Report() {
            return otaReport;
        }

        @JSONField(name = "Dev_Mcu_Ota_Report")
        public void setDev_Mcu_Ota_Report(PropertyBean otaReport) {
            this.otaReport = otaReport;
        }

        @JSONField(name = "Dev_Mcu_Ota_State")
        public PropertyBean getDev_Mcu_Ota_State() {
            return otaState;
        }

        @JSONField(name = "Dev_Mcu_Ota_State")
        public void setDev_Mcu_Ota_State(PropertyBean otaState) {
            this.otaState = otaState;
        }
    }

    /**
     * One property: its value (as text) and the time the cloud stamped it with, in milliseconds.
     */
    public static class PropertyBean {

        private String value;
        private long time;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
