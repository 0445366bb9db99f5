/*
 * Builds the version write: the caller sets iotId and an ItemsBean holding the version. Gson reads
 * the private fields directly, so no getters are needed.
 */
package com.inuker.bluetooth.data;

import com.google.gson.annotations.SerializedName;

/**
 * App version sent to the IoT cloud, serialised with Gson as
 * {"iotId":"...","items":{"Version_App_To_WiFi":"..."}}.
 */
public class RequestPropertiesVarBean {

    private String iotId;
    private ItemsBean items;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {

        /**
         * Gson writes the key from this annotation, not from the field name.
         */
        @SerializedName("Version_App_To_WiFi")
        private String versionAppToWiFi;

        public void setVersion_App_To_WiFi(String version) {
            this.versionAppToWiFi = version;
        }
    }
}
