/*
 * Models a single-unit reply from the server. A status envelope (Code, Message, OperationTime)
 * wraps one DataBean, which holds the unit's own id and name, its parent, its project, a type code
 * and a nested GatewayBean describing the attached gateway. The capitalised field names mirror the
 * Code, Message and Data keys that the request helpers read from server replies. Renaming a field
 * therefore changes which key it corresponds to. GatewayBean can be emptied in place with
 * clearDataBuffer, so one instance can be refilled for another gateway.
 */
package com.inuker.bluetooth.data;

public class ResultUnitInfo {

    /**
     * Mirrors the reply's Code key. The request helpers shown treat a Code of 1 as success and any
     * other value as an error.
     */
    private int Code;
    /**
     * Declared as Object rather than String, so callers must check its runtime type before using
     * it as text.
     */
    private Object Message;
    /**
     * Kept as the raw string from the reply; nothing here parses it into a time value.
     */
    private String OperationTime;
    private DataBean Data;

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

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean data) {
        Data = data;
    }

    /**
     * Payload of one unit: its own Id and Name, the parent it sits under (ParentId, ParentName),
     * the owning ProjectId, a numeric Type and the attached gateway.
     */
    public static class DataBean {
        private String ParentName;
        private String Name;
        private int ProjectId;
        private int Id;
        private int ParentId;
        private int Type;
        /**
         * Null until set, for example when the reply carries no gateway object, so check it before
         * reading gateway fields.
         */
        private GatewayBean Gateway;
        public String getParentName() {
            return ParentName;
        }

        public void setParentName(String parentName) {
            ParentName = parentName;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public int getProjectId() {
            return ProjectId;
        }

        public void setProjectId(int projectId) {
            ProjectId = projectId;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getParentId() {
            return ParentId;
        }

        public void setParentId(int parentId) {
            ParentId = parentId;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public GatewayBean getGateway() {
            return Gateway;
        }

        public void setGateway(GatewayBean gateway) {
            Gateway = gateway;
        }

        /**
         * Gateway details: an int Status, network IP and Mac, IotId, Name, Version, the numeric
         * ids DYId, LDId, PId and TId, a TName of any type and an int BackoffLock.
         */
        public static class GatewayBean {

            private int Status;
            private String IP;
            private String Mac;
            private String IotId;
            private String Name;
            private int DYId;
            private int LDId;
            private int PId;
            private int TId;
            /**
             * Typed as Object like Message, so its runtime type must be checked before it is
             * treated as a string.
             */
            private Object TName;
            private String Version;
            private int BackoffLock;

            public int getStatus() {
                return Status;
            }

            public void setStatus(int status) {
                Status = status;
            }

            public String getIP() {
                return IP;
            }

            public void setIP(String IP) {
                this.IP = IP;
            }

            public String getMac() {
                return Mac;
            }

            public void setMac(String mac) {
                Mac = mac;
            }

            public String getIotId() {
                return IotId;
            }

            public void setIotId(String iotId) {
                IotId = iotId;
            }

            public String getName() {
                return Name;
            }

            public void setName(String name) {
                Name = name;
            }

            public int getDYId() {
                return DYId;
            }

            public void setDYId(int DYId) {
                this.DYId = DYId;
            }

            public int getLDId() {
                return LDId;
            }

            public void setLDId(int LDId) {
                this.LDId = LDId;
            }

            public int getPId() {
                return PId;
            }

            public void setPId(int PId) {
                this.PId = PId;
            }

            public int getTId() {
                return TId;
            }

            public void setTId(int TId) {
                this.TId = TId;
            }

            public Object getTName() {
                return TName;
            }

            public void setTName(Object TName) {
                this.TName = TName;
            }

            public String getVersion() {
                return Version;
            }

            public void setVersion(String version) {
                Version = version;
            }

            public int getBackoffLock() {
                return BackoffLock;
            }

            public void setBackoffLock(int backoffLock) {
                BackoffLock = backoffLock;
            }

            /**
             * Resets all twelve fields to the values a freshly built GatewayBean holds: 0 for ints
             * and null for references. No value from the previous gateway survives a reuse.
             */
            public void clearDataBuffer() {
                Status = 0;
                IP = null;
                Mac = null;
                IotId = null;
                Name = null;
                DYId = 0;
                LDId = 0;
                PId = 0;
                TId = 0;
                TName = null;
                Version = null;
                BackoffLock = 0;
            }
        }
    }
}
