/*
 * Holds one SYNC_DATA_DOWN push: fastjson fills iotId and items through the setters. The payload
 * arrives as a DevModelInfo.PropertyBean whose value string still needs a second parse.
 */
package com.inuker.bluetooth.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Cloud message carrying SYNC_DATA_DOWN, parsed with fastjson:
 * {"iotId":"...","items":{"SYNC_DATA_DOWN":{"value":"{...}","time":...}}}. The value is itself a
 * JSON string, parsed again into SyncViewList.
 */
public class SyncViewBean {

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

        private DevModelInfo.PropertyBean syncDataDown;

        @JSONField(name = "SYNC_DATA_DOWN")
        public DevModelInfo.PropertyBean getSYNC_DATA_DOWN() {
            return syncDataDown;
        }

        @JSONField(name = "SYNC_DATA_DOWN")
        public void setSYNC_DATA_DOWN(DevModelInfo.PropertyBean syncDataDown) {
            this.syncDataDown = syncDataDown;
        }
    }
}
