/*
 * Holds the absolute endpoint addresses as constants, each built by appending a relative path to
 * BASE_URL. They are grouped by account, device control, charging, lamp and reporting calls. The
 * Params builders produce the request bodies for these addresses, and several Javadocs on both
 * sides link each constant to its matching builder. Changing BASE_URL moves every endpoint at
 * once, because all constants derive from it.
 */
package com.bradavan.lamp.retrofit;

/**
 * Several names share one path: GET_MSG and GETMESSAGES, SET_LAMP_COLOR and SET_SCENE,
 * SET_CHARGING and ICAN_CHARGING, GETGRANTEDUSERS and GET_GRANTED_USERS, DELETEDEVICE and
 * DELETE_DEVICE, DELETEDEVICEAUTH and DELETE_CHILD, and AUTHORIZATION and GRANTDEVICEAUTH. Each
 * pair is two separate literals, so editing one leaves its twin unchanged. All fields are static
 * final Strings built from constant expressions, so the compiler inlines them into calling
 * classes, and those classes must be recompiled after any path changes.
 */
public class Urls {

    //baseUrl
    public static final String BASE_URL="https://api.service.example/";

    /*******************用户**********************/
    //注册
    public static final String  REGISTER=BASE_URL+"app/user/register";
    //是否存在用户
    public static final String  USERISEXIST=BASE_URL+"app/user/userexist";
    //登录
    public static final String  LOGIN_URL=BASE_URL+"app/user/login";

    //用户信息
    public static final String  GETUSERINFO=BASE_URL+"app/user/getuserinfo";

    //修改用户信息
    public static final String  UPDATEUSERINFO=BASE_URL+"app/user/updateuserinfo";

    //修改密码
    public static final String  UPDATEPASSWORD=BASE_URL+"app/user/updatepassword";

    //忘记密码 -- 创建验证码
    public static final String  FORGETPASSWORD=BASE_URL+"app/user/forgetpassword";
    //重新设置密码
    public static final String  RESETPASSWORD=BASE_URL+"app/user/resetpassword";
    //退出后端不用管
    public static final String  LOGOUT=BASE_URL+"app/user/logout";

    //反馈
    public static final String  FEEDBACK=BASE_URL+"app/user/feedback";

    //获取消息
    public static final String  GET_MSG=BASE_URL+"app/user/getmessages";
    //获取消息
    public static final String  GETMESSAGES=BASE_URL+"app/user/getmessages";


    /******************控制************************/
    //获取设备信息
    public static final String  GETDEVICEINFO=BASE_URL+"app/device/getdeviceinfo";
    //获取用户的设备列表
    public static final String  GETUSERDEVICES=BASE_URL+"app/device/getuserdevices";
    //删除设备
    public static final String  DELETEDEVICE=BASE_URL+"app/device/deletedevice";
    //删除授权给其他人的权限
    public static final String  DELETEDEVICEAUTH=BASE_URL+"app/device/deletedeviceauth";

    /*************充电桩*************************/
    //立即充电
    public static final String  DISCHARGING_TEST=BASE_URL+"app/device/dischargenow";
    //设备是否在线
    public static final String  ISONLINE=BASE_URL+"app/device/isonline";
    //获取设备的当前状态
    public static final String  GET_DEVICE_STATUS=BASE_URL+"app/device/getdevicestatus";

    //插座开关
    public static final String  SET_SOCKET=BASE_URL+"app/device/socket";
    //插座设置数据1
    public static final String  SET_SOCKET_CONFIG1 =BASE_URL+"app/device/socketconfig1";
    //插座设置数据2
    public static final String  SET_SOCKET_CONFIG2=BASE_URL+"app/device/socketconfig2";

    //设置档位
    public static final String  SET_LAMP_COLOR =BASE_URL+"app/device/lightdimming";
    //获取当前档位
    public static final String  GET_SCENE_LIST=BASE_URL+"app/device/lightscenelist";

    /*************灯*****************************/
    //得到灯光的属性
    public static final String  GETDEVICECONFIG=BASE_URL+"app/device/getdeviceconfig";
    //wifi设置
    public static final String  SET_UP_WIFI=BASE_URL+"app/device/setupwifi";
    //开光关
    public static final String  OPEN_OR_CLOSE=BASE_URL+"app/device/light";

    //设置颜色
    public static final String SET_SCENE =BASE_URL+"app/device/lightdimming";

    //定时
    public static final String LIGHT_SCHEDULES =BASE_URL+"app/device/lightconfig";

    //定时关闭wifi
    public static final String LIGHT_WIFI =BASE_URL+"app/device/shutoffwifi";
    //wifi开关
    public static final String WIFI_SWITCH =BASE_URL+"app/device/onoffwifi";
    //定时充电
    public static final String SET_CHARGING =BASE_URL+"app/device/reservation";

    //充电预约：设置充电预约专用  只有预约充电用到这个接口
    public static final String ICAN_CHARGING =BASE_URL+"app/device/reservation";

    //注册  APP准备添加设备
    public static final String ADDPREPARE =BASE_URL+"app/device/addprepare";
    //返回授权给其他人的用户
    public static final String GETGRANTEDUSERS =BASE_URL+"app/device/getgrantedusers";

    /*******************其他设备**********************/
    //返回授权给其他人的用户
    public static final String GET_GRANTED_USERS =BASE_URL+"app/device/getgrantedusers";

    //添加设备
    public static final String ADDDEVICE =BASE_URL+"app/device/adddevice";

    //删除接受者
    public static final String DELETE_DEVICE =BASE_URL+"app/device/deletedevice";
    //删除发送者
    public static final String DELETE_CHILD =BASE_URL+"app/device/deletedeviceauth";



    /**
     * 更新设备信息 {@link Params#setDeviceInfo(java.lang.String, java.lang.String)}
     */
    public static final String UPDATEDEVICEINFO =BASE_URL+"app/device/updatedeviceinfo";
    /**
     * 授权给其他人用户的接口{@link Params#authorization(java.lang.String, java.lang.String)}
     */
    public static final String AUTHORIZATION=BASE_URL+"app/device/grantdeviceauth";
    /**
     * 授权给其他人用户的接口
     */
    public static final String GRANTDEVICEAUTH=BASE_URL+"app/device/grantdeviceauth";


    /**
     * 更新台灯设置信息 {@link Params#setDeviceConfig(java.lang.String, java.lang.String, java.lang.String, java.lang.String, double, double)}
     */
    public static final String UPDATEDEVICECONFIG=BASE_URL+"app/device/updatedeviceconfig";

    /**
     * 用电量  {@link Params#getReportAll(java.lang.String, java.lang.String, int, java.lang.String)}
     */
    public static final String REPORT_GET_ALL=BASE_URL+"app/report/getall";

    /**
     * 用户用电量
     */
    public static final String USER_POWER_USAGE=BASE_URL+"app/report/userpowerusage";

    /**
     * 放电记录  {@link Params#getReportHistory(java.lang.String)}
     */
    public static final String DISCHARGE_HISTORY=BASE_URL+"app/report/usage48";

    /**
     * 电费计划
     */
    public static final String GET_ELECTRIC_PLAN=BASE_URL+"app/device/getelectricplan";

    /**
     * 转移设备  {@link Params#changeDeviceOwner(java.lang.String, java.lang.String)}
     */
    public static final String SWITCHDEVICEOWNER=BASE_URL+"app/device/switchdeviceowner";

    /**
     * 恢复出厂设置  {@link Params#restoreDevice(java.lang.String)}
     */
    public static final String RESTORE_DEVICE=BASE_URL+"app/device/restore";


    /**
     * 闹铃 {@link Params#weakup(java.lang.String, long, long, java.lang.String, int, int)}
     */
    public static final String  WEAKUP=BASE_URL+"app/device/wakeup";

    /**
     * BASE_URL already ends with '/', so this path starts without one, like every other constant
     * in this class.
     */
    public static final String getWifiTime=BASE_URL+"device/control/shutoffwifi/1.0";


}
