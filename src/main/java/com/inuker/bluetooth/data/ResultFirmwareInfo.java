package com.inuker.bluetooth.data;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the firmware-info request (OTAServer/GetFirmwareInfo), parsed with Gson:
 * {"Code":1,"Message":...,"Data":{"Code":"...","FileUrl":"...","OtaSpareUrl":"...","Crc":"...",
 * "FileSize":204800,"MsgId":"...","Versions":"..."}}. The Data keys are also read in lower camel
 * case (fileUrl, ...). Code 1 means success.
 */
public class ResultFirmwareInfo {

    private int Code;
    private Object Message;
    private DataBean Data;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }

    public DataBean getData() {
        return Data;
    }

    /**
     * The firmware the device should fetch; DemoApplication passes these on to it as the
     * Dev_Mcu_Ota_Request property.
     */
    public static class DataBean {

        @SerializedName(value = "Code", alternate = {"code"})
        private String code;
        @SerializedName(value = "FileUrl", alternate = {"fileUrl"})
        private String fileUrl;
        @SerializedName(value = "OtaSpareUrl", alternate = {"otaSpareUrl"})
        private String otaSpareUrl;
        @SerializedName(value = "Crc", alternate = {"crc", "FileCrc"})
        private String crc;
        @SerializedName(value = "FileSize", alternate = {"fileSize"})
        private int fileSize;
        @SerializedName(value = "MsgId", alternate = {"msgId"})
        private String msgId;
        @SerializedName(value = "Versions", alternate = {"versions"})
        private String versions;

        public String getCode() {
            return code;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getOtaSpareUrl() {
            return otaSpareUrl;
        }

        public String getCrc() {
            return crc;
        }

        public int getFileSize() {
            return fileSize;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getVersions() {
            return versions;
        }
    }
}
