/*
 * Maps an IoT cloud property push onto beans: fastjson calls the setters, and the @JSONField names
 * bind the JSON keys to the differently named Java fields. Both items reuse
 * DevModelInfo.PropertyBean, so each carries its value text and the cloud time stamp.
 */
package com.inuker.bluetooth.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Property message pushed by the IoT cloud, parsed with fastjson:
 * {"iotId":"...","items":{"WIFI_Band":{"value":"...","time":...},"WiFi_To_APP":{"value":"...","time":...}}}.
 * Either item may be missing, in which case its getter returns null.
 */
public class AliResultData {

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

        /**
         * These field names differ from the JSON keys, so only the annotated getter and setter
         * link them; changing either annotation leaves the field null after parsing.
         */
        private DevModelInfo.PropertyBean wifiBand;
        private DevModelInfo.PropertyBean wifiToApp;

        @JSONField(name = "WIFI_Band")
        public DevModelInfo.PropertyBean getWIFI_Band() {
            return wifiBand;
        }

        @JSONField(name = "WIFI_Band")
        public void setWIFI_Band(DevModelInfo.PropertyBean wifiBand) {
            this.wifiBand = wifiBand;
        }

        @JSONField(name = "WiFi_To_APP")
        public DevModelInfo.PropertyBean getWiFi_To_APP() {
            return wifiToApp;
        }

        @JSONField(name = "WiFi_To_APP")
        public void setWiFi_To_APP(DevModelInfo.PropertyBean wifiToApp) {
            this.wifiToApp = wifiToApp;
        }
    }
}
