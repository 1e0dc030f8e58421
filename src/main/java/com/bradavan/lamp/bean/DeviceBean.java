/*
 * Serializable wrapper around a list of device entries. Each entry has a serial number, name,
 * model and owner flag, read and written through getters and setters.
 */
package com.bradavan.lamp.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceBean implements Serializable {
    /**
     * This field is null until setDevList is called. Java serialization of the list needs each
     * element to be Serializable, which is why the nested class implements it too.
     */
    private List<DevListBean> DevList;

    public List<DevListBean> getDevList() {
        return DevList;
    }

    public void setDevList(List<DevListBean> DevList) {
        this.DevList = DevList;
    }

    public static class DevListBean implements Serializable {
        private String DevSn;
        private String Name;
        private String Model;
        /**
         * Stored as an int instead of a boolean.
         */
        private int IsOwner;

        public String getDevSn() {
            return DevSn;
        }

        public void setDevSn(String DevSn) {
            this.DevSn = DevSn;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getModel() {
            return Model;
        }

        public void setModel(String Model) {
            this.Model = Model;
        }

        public int getIsOwner() {
            return IsOwner;
        }

        public void setIsOwner(int IsOwner) {
            this.IsOwner = IsOwner;
        }
    }
}
