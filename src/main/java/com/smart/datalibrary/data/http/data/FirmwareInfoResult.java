/*
 * Maps the cloud's firmware reply onto two objects: the outer one holds the status code and the
 * nested DataBean holds the download details. Gson fills both from JSON, and
 * FirmwareUpgradeManager can also fill them through the setters. Gson leaves data null when the
 * reply has no Data or data key, so callers read getData() only after checking it.
 */
package com.smart.datalibrary.data.http.data;

import com.google.gson.annotations.SerializedName;

/**
 * Firmware info, parsed with Gson from the battery cloud's GetFirmwareInfo reply
 * {"Code":1,"Message":...,"Data":{"FileUrl":"...","OriginFileName":"...","FileSize":204800,
 * "Versions":"..."}} (keys also read in lower camel case), or filled by FirmwareUpgradeManager.
 * Code 1 means success; fileSize is in bytes.
 */
public class FirmwareInfoResult {

    /**
     * Gson writes "Code" when serializing and accepts either spelling when parsing; a missing key
     * leaves code at 0, which does not count as success.
     */
    @SerializedName(value = "Code", alternate = {"code"})
    private int code;
    @SerializedName(value = "Data", alternate = {"data"})
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static so that Gson can create it without an enclosing FirmwareInfoResult instance.
     */
    public static class DataBean {

        @SerializedName(value = "FileUrl", alternate = {"fileUrl"})
        private String fileUrl;
        @SerializedName(value = "OriginFileName", alternate = {"originFileName"})
        private String originFileName;
        /**
         * An int, so a missing key gives 0, and Gson fails to parse a size above Integer.MAX_VALUE
         * bytes (about 2 GB).
         */
        @SerializedName(value = "FileSize", alternate = {"fileSize"})
        private int fileSize;
        @SerializedName(value = "Versions", alternate = {"versions"})
        private String versions;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getOriginFileName() {
            return originFileName;
        }

        public void setOriginFileName(String originFileName) {
            this.originFileName = originFileName;
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }
    }
}
