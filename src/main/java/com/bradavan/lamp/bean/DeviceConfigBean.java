/*
 * Groups one nested holder per configuration area: light dimming variants, wake-up, socket
 * controls, Wi-Fi, theft protection and reservation. All fields are public with no accessors, and
 * several nested holders have no fields at all.
 */
package com.bradavan.lamp.bean;

public class DeviceConfigBean {

    public LightDimmingBean LightDimming;//Mode 色彩模式, Duration 动画时长, Times 渐变次数, Alpha 透明度
    public LightDimmingWhiteBean LightDimmingWhite;//白光
    public LightDimmingRGBBean LightDimmingRGB;//RGB
    public LightDimmingSceneBean LightDimmingScene;
    public LightConfigBean LightConfig;
    public LightWakeupBean LightWakeup;

    public SocketBean Socket;//Socket 插座, Turn 开关控制
    public SocketConfigBean SocketConfig;//Socket 插座
    public SocketConfig1Bean SocketConfig1;//Socket1 插座
    public SocketConfig2Bean SocketConfig2;//Socket2 插座
    public ShutOffWifiBean ShutOffWifi;//shutOffWifi 关闭Wifi
    public OnOffWifiBean OnOffWifi;//OnOffWifi 开关wifi
    public TheftproofBean Theftproof;//theftproof 防盗
    public WifiConfigBean WifiConfig;//wificonfig wifi配置
    public ReservationBean Reservation;//预约

    public static class LightDimmingBean {//Mode 色彩模式, Duration 动画时长, Times 渐变次数, Alpha 透明度
        public String Mode;
        public String Anim;
        public int RGBA;
        public int Duration;
        public int Alpha;
        public int Times;
        public int Time;
        public int SID;
        /**
         * Starts at -1 rather than 0, so an unassigned scene can be told apart from scene 0.
         */
        public int Scene = -1;
    }

    public static class LightDimmingWhiteBean {//白光
        public int RGBA;
        public String Anim;
        public String Mode;
        public int Duration;
        public int Alpha;
        public int Times;
        public int Time;
    }

    public static class LightDimmingRGBBean {//RGB
        public int RGBA;
        public String Mode;
        public String Anim;
        public int Duration;
        public int Alpha;
        public int Times;
        public int Time;
    }

    public static class LightDimmingSceneBean {
        /**
         * Starts at -1 as in LightDimmingBean, so an unset value differs from scene 0.
         */
        public int Scene = -1;
        public int Time;
        public int SID;
    }

    /**
     * Has no fields, so an instance carries no configuration data.
     */
    public static class LightConfigBean {

    }

    public static class LightWakeupBean {
        public String AppPlatform;
        public String AppVersion;
        public String DevSn;
        /**
         * A long, unlike the int Time fields in the other holders.
         */
        public long StartTime;
        /**
         * Defaults to -1 instead of 0 unless it is assigned.
         */
        public int Valid = -1;
        public int Time;
        /**
         * The week is kept as a string, not a number or a set.
         */
        public String Week;
        public int Scene;
    }

    public static class SocketBean {//Socket 插座, Turn 开关控制
        public String Turn;
        public String DevSn;
        public String AppPlatform;
        public String AppVersion;
        public int Time;
    }

    public static class SocketConfigBean {//Socket 插座

    }

    public static class SocketConfig1Bean {//Socket 插座
        public String Mode;
        public String DevSn;
        public String AppPlatform;
        public String AppVersion;
        public int Time;
    }

    public static class SocketConfig2Bean {//Socket 插座

    }

    public static class ShutOffWifiBean {//关闭Wifi

    }

    public static class OnOffWifiBean {//开关wifi

    }

    public static class TheftproofBean {//防盗

    }

    public static class WifiConfigBean {//wificonfig wifi配置
        public String SSID;
        public String Password;
        public String AuthMode;
        /**
         * This Time is a String, while the other holders use int.
         */
        public String Time;
    }

    public static class ReservationBean {//预约

    }
}
