/*
 * Gson target for the server's firmware record: a status code, a message, a time string and a
 * DataBean holding the firmware path, byte size and remark. Two helpers turn the path and size
 * into display strings for the version and the file size.
 */
package com.inuker.bluetooth.http;

import java.io.Serializable;

public class NewAppInfoCache implements Serializable {

    private int Code;
    private Object Message;
    private String OperationTime;
    private DataBean Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public Object getMessage() {
        return Message;
    }

    public void setMessage(Object Message) {
        this.Message = Message;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String OperationTime) {
        this.OperationTime = OperationTime;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    /**
     * 获取版本
     */
    public String getVersionInfo() {
        // The version is the third underscore-separated piece of FilePath, taken only when the
        // path contains both "_" and "."; e.g. "fw_x_1.0.2.bin" yields "1.0.2.bin", while a path
        // with fewer than three pieces yields "0.0.0". Data and FilePath must be non-null.
        if (Data.FilePath.indexOf("_") >= 0 &&
                Data.FilePath.indexOf(".") >= 0) {
            String[] str1 = Data.FilePath.split("_");
            if (str1.length > 2) {
                return str1[2];
            }
        }
        return "0.0.0";
    }

    /**
     * 获取固件大小信息
     */
    public String getFileSizeInfo() {
        // FileSize is in bytes; e.g. 1572864 / 1048576 gives 1.5, formatted as "1.50MB".
        float mb = (float) Data.FileSize / (1024 * 1024);
        return String.format("%.2f", mb) + "MB";//保留两位小数
    }

    /**
     * Field names match the server's JSON keys exactly, because Gson maps the JSON onto these
     * fields by name.
     */
    public static class DataBean {

        private String FilePath;
        private int FileSize;
        private String Remark;

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String FilePath) {
            this.FilePath = FilePath;
        }

        public int getFileSize() {
            return FileSize;
        }

        public void setFileSize(int FileSize) {
            this.FileSize = FileSize;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }
    }
}
