/*
 * Holds a state update pushed by the device, a smaller subset of the full status: power, usage,
 * the 5G network value, work mode, a reduced Zigbee object and the socket list. Gson fills all
 * fields by reflection, which is how Power and Usage get values even though they have no setters.
 * Zigbee may arrive as an empty object, in which case its numbers stay 0 and Mac stays null.
 */
package com.bradavan.lamp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IcanPushState {
    ///设备推送给APP专用的Bean类

    /**
     * Power: 1,
     * Usage: 1.0,
     * WIFI5G: "Fxxx2",
     * Socket: [
     * {
     * "1": "0",
     * "Mode": "Min",
     * "2": "1"
     * }
     * ],
     * WorkMode: "Auto",
     * Zigbee: {}
     */

    private float Power;
    /**
     * Float, so the sample 1.0 and whole numbers both decode. Power and Usage have only getters,
     * so code outside JSON decoding cannot change them.
     */
    private float Usage;
    private String WIFI5G;
    private String WorkMode;
    /**
     * Power : 1
     * Status : 1
     * Price : 1
     * Sum : 3
     * Mac : 0001
     */

    private ZigbeeBean Zigbee;
    /**
     * 1 : 0
     * Mode : Min
     * 2 : 1
     */

    private List<SocketBean> Socket;

    public float getPower() {
        return Power;
    }

    public float getUsage() {
        return Usage;
    }

    public String getWIFI5G() {
        return WIFI5G;
    }

    public void setWIFI5G(String WIFI5G) {
        this.WIFI5G = WIFI5G;
    }

    public String getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(String WorkMode) {
        this.WorkMode = WorkMode;
    }

    public ZigbeeBean getZigbee() {
        return Zigbee;
    }

    public void setZigbee(ZigbeeBean Zigbee) {
        this.Zigbee = Zigbee;
    }

    public List<SocketBean> getSocket() {
        return Socket;
    }

    public void setSocket(List<SocketBean> Socket) {
        this.Socket = Socket;
    }

    /**
     * Reads the key Mac with a capital M, unlike the lower-case mac in
     * IcanDeviceStatus.ZigbeeBean; under default naming, a lower-case key would leave Mac null.
     */
    public static class ZigbeeBean {
        private float Power;
        private float Price;
        private float Sum;
        private int Status;
        private String Mac;

        public float getPower() {
            return Power;
        }

        public void setPower(float Power) {
            this.Power = Power;
        }

        public float getPrice() {
            return Price;
        }

        public void setPrice(float Price) {
            this.Price = Price;
        }

        public float getSum() {
            return Sum;
        }

        public void setSum(float Sum) {
            this.Sum = Sum;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public String getMac() {
            return Mac;
        }

        public void setMac(String Mac) {
            this.Mac = Mac;
        }
    }

    /**
     * Unlike the full status, the sample puts keys 1 and 2 in the same element, so one SocketBean
     * can hold both value1 and value2.
     */
    public static class SocketBean {
        /**
         * 1 : 0
         * Mode : Min
         * 2 : 1
         */

        @SerializedName("1")
        private String value1;
        private String Mode;
        @SerializedName("2")
        private String value2;

        public String getValue1() {
            return value1;
        }

        public void setValue1(String value1) {
            this.value1 = value1;
        }

        public String getMode() {
            return Mode;
        }

        public void setMode(String Mode) {
            this.Mode = Mode;
        }

        public String getValue2() {
            return value2;
        }

        public void setValue2(String value2) {
            this.value2 = value2;
        }
    }
}
