/*
 * Defines a fixed set of product types, each holding a key, an ID and a display name. The
 * constructor sets these once and getters read them. Names are not unique: "DaLy_WiFi" and
 * "DaLy_4G" each appear twice. Looking up a constant by name can therefore match more than one
 * entry.
 */
package com.inuker.bluetooth.util;

public enum ProductInfo {

    TYPE_B30_COMBO("YOUR_PRODUCT_KEY_1", "YOUR_PRODUCT_ID_1", "HLKB30Combo"),
    TYPE_XIAOOU_COMBO("YOUR_PRODUCT_KEY_2", "YOUR_PRODUCT_ID_2", "B36_XIAOOU"),
    TYPE_M50_WIFI("YOUR_PRODUCT_KEY_3", "YOUR_PRODUCT_ID_3", "HLKM50透传"),
    TYPE_BLE_CONFIG("YOUR_PRODUCT_KEY_4", "YOUR_PRODUCT_ID_4", "HLK_CK"),
    TYPE_DALY_WIFI("YOUR_PRODUCT_KEY_5", "YOUR_PRODUCT_ID_5", "DaLy_WiFi"),
    TYPE_DALY_4G("YOUR_PRODUCT_KEY_6", "YOUR_PRODUCT_ID_6", "DaLy_4G"),
    TYPE_PURE_WIFI("YOUR_PRODUCT_KEY_7", "YOUR_PRODUCT_ID_7", "DaLy_WiFi"),
    TYPE_PUER_4G("YOUR_PRODUCT_KEY_8", "YOUR_PRODUCT_ID_8", "DaLy_4G"),
    TYPE_DALY_WIFI_TEST("YOUR_PRODUCT_KEY_9", "YOUR_PRODUCT_ID_9", "DaLy_WiFi_test");

    private String strProductKey;
    private String strProductID;
    private String strProductName;

    /**
     * Enum constructors run only for the constants declared above. No instances can be created at
     * runtime.
     */
    private ProductInfo(String strProductKey, String strProductID, String strProductName){
        this.strProductKey = strProductKey;
        this.strProductID = strProductID;
        this.strProductName = strProductName;
    }

    public String getStrProductKey() {
        return strProductKey;
    }

    public String getStrProductName() {
        return strProductName;
    }

    public String getStrProductID() {
        return strProductID;
    }

}
