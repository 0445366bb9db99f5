package com.inuker.bluetooth.data;

import com.google.gson.annotations.SerializedName;

/**
 * Property write sent to the IoT cloud, serialised with Gson as
 * {"iotId":"...","items":{"WIFI_AP_BSSID":"<hex frame>"}}. The command frame for the battery
 * travels in WIFI_AP_BSSID.
 */
public class RequestPropertiesBean {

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
         * Public because Kotlin callers assign it by this name (itemsBean.wIFI_AP_BSSID = ...);
         * Java callers use the setter.
         */
        @SerializedName("WIFI_AP_BSSID")
        public String wIFI_AP_BSSID;

        public String getWIFI_AP_BSSID() {
            return wIFI_AP_BSSID;
        }

        public void setWIFI_AP_BSSID(String value) {
            this.wIFI_AP_BSSID = value;
        }
    }
}
