/*
 * Models a list reply from the server: the same Code, Message and OperationTime envelope around a
 * list of unit entries, each with a name, id, parent and type. Entries compare by ascending Id.
 * getDataByComparable sorts the stored list in place before returning it, so after one call every
 * later getData also sees the sorted order.
 */
package com.inuker.bluetooth.data;

import java.util.Collections;
import java.util.List;

public class ResultUnitList {

    private int Code;
    private Object Message;
    private String OperationTime;
    private List<DataBean> Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public Object getMessage() {
        return Message;
    }

    public void setMessage(Object message) {
        Message = message;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }

    public List<DataBean> getData() {
        return this.Data;
    }
    /**
     * Sorts the field's own list, not a copy. A null Data makes Collections.sort throw, and so
     * does a list that rejects element replacement, such as an unmodifiable one.
     */
    public List<DataBean> getDataByComparable() {
        Collections.sort(this.Data); //调用排序
        return this.Data;
    }

    public void setData(List<DataBean> data) {
        this.Data = data;
    }

    public static class DataBean implements Comparable<DataBean> {

        private String Name;
        private int ParentId;
        private String ParentName;
        private int Id;
        private int Type;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public int getParentId() {
            return ParentId;
        }

        public void setParentId(int parentId) {
            ParentId = parentId;
        }

        public String getParentName() {
            return ParentName;
        }

        public void setParentName(String parentName) {
            ParentName = parentName;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        @Override
        public int compareTo(DataBean o) {
            return this.getId() - o.getId();//升序
        }
    }
}
