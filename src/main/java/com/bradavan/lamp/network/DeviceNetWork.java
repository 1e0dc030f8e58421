/*
 * Static wrappers that send device requests through the shared HttpsPost object. Each method picks
 * an endpoint URL, builds the body with a Params factory, and passes a fixed integer code together
 * with the caller's Handler. The methods keep no state of their own. Several assemble JSON text by
 * hand, embedding the current time in seconds and Cons.SID, and the schedule methods fold a list
 * of weekday strings into one comma-separated field. Every code is different, even where two
 * methods post to the same URL, such as lightdimming (114 and 116) or reservation (119 and 206).
 */
package com.bradavan.lamp.network;

import android.os.Handler;

import com.bradavan.lamp.common.Cons;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;

import java.util.ArrayList;

public class DeviceNetWork {

    public static void deviceIsonline(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/isonline", Params.deviceIsOnline(DevSn), 101, handler);
    }

    public static void getDeviceInfo(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/getdeviceinfo", Params.getDeviceInfo(DevSn), 108, handler);
    }

    public static void getDeviceStatus(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/getdevicestatus", Params.getDeviceStatus(DevSn), 110, handler);
    }



    /**
     * cmd is handed unchanged to Params.openOrClose along with the serial number; the light
     * endpoint uses code 113.
     */
    public static void openOrClose(String cmd, String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/light", Params.openOrClose(cmd,DevSn), 113, handler);
    }

    public static void getDeviceConfig(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/getdeviceconfig", Params.getDeviceConfig(DevSn), 109, handler);
    }



    /**
     * Builds the dimming JSON by concatenation in a fixed key order, with Anim, Duration and Times
     * fixed at "linear", 300 and 1. Every piece ends in a comma except the SID piece, so no
     * trailing comma appears before the closing brace. For RGBA 255, Mode "m" and alpha 80 the
     * body is
     * {"RGBA":255,"Mode":"m","Alpha":80,"Anim":"linear","Duration":300,"Times":1,"Time":<seconds>,"SID":<SID>}.
     */
    public static void setLampColor(String DevSn, Handler handler, int RGBA,String Mode,int alpha) {
        String mRGBA = "\"RGBA\":"+RGBA+",";
        String mMode = "\"Mode\":"+"\""+Mode+"\""+",";
        String mAlpha = "\"Alpha\":"+alpha+",";
        String mAnim = "\"Anim\":"+"\"linear\",";
        String mDuration = "\"Duration\":"+300+",";
        String mTimes = "\"Times\":"+1+",";
        // Integer division of milliseconds by 1000 gives whole seconds, so 1700000000999 ms
        // becomes 1700000000.
        String mTime = "\"Time\":"+System.currentTimeMillis()/1000+",";
        String mSID = "\"SID\":"+Cons.SID;
        String jsonValue = "{"+mRGBA+mMode+mAlpha+mAnim+mDuration+mTimes+mTime+mSID+"}";
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/lightdimming", Params.setLampColor(DevSn, jsonValue), 114, handler);
    }

    public static void deleteDevice(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/deletedevice", Params.deleteDevice(DevSn), 106, handler);
    }

    public static void updateDeviceInfo(String DevSn, Handler handler,String DevName) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/updatedeviceinfo", Params.setDeviceInfo(DevSn,DevName), 104, handler);
    }

    /**
     * Builds its body with the same Params.getDeviceInfo used by getDeviceInfo, but posts to
     * getelectricplan under code 115.
     */
    public static void getElectricPlan(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/getelectricplan", Params.getDeviceInfo(DevSn), 115, handler);
    }


    /**
     * The two coordinates go to Params.setDeviceConfig as doubles, together with the name, account
     * and password strings.
     */
    public static void updateDeviceConfig(String DevSn, String EPName, String ECAccount, String ECPassword,double Longitude, double Latitude, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/updatedeviceconfig", Params.setDeviceConfig(DevSn, EPName, ECAccount, ECPassword, Longitude, Latitude), 105, handler);
    }


    public static void getSceneList(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/lightscenelist", Params.getScene(DevSn), 117, handler);
    }


    /**
     * data is spliced in without quotes, so it must already be a JSON value such as an object,
     * array or number. The body becomes {"Scene":<data>,"Time":<seconds>,"SID":<SID>}, posted to
     * the same lightdimming URL as setLampColor but under code 116.
     */
    public static void setScene(String DevSn, Handler handler,String data) {
        String mScene = "\"Scene\":"+data+",";
        String mTime = "\"Time\":"+System.currentTimeMillis()/1000+",";
        String mSID = "\"SID\":"+Cons.SID;
        String jsonValue = "{"+mScene+mTime+mSID+"}";
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/lightdimming", Params.setScene(DevSn,jsonValue), 116, handler);
    }


    /**
     * Builds {"StartTime":..,"EndTime":..,"Valid":..,"Week":"..."} and passes it, with Action and
     * ID kept separate, to Params.lightSchedules for the lightconfig endpoint.
     */
    public static void lightSchedules(String DevSn, String Action, int StartTime, int EndTime, int Valid, int ID, ArrayList<String> week, Handler handler) {
        StringBuilder value = new StringBuilder();
        value.append("{");
        value.append("\"StartTime\":" + StartTime + ",");
        value.append("\"EndTime\":" + EndTime + ",");
        value.append("\"Valid\":" + Valid + ",");
        value.append("\"Week\":" + "\"");
        // Joins the weekday strings with commas inside one quoted JSON string. The closing quote
        // is written only together with the last element, so week must hold at least one entry.
        // For ["1","3","5"] the field becomes "Week":"1,3,5".
        for (int i = 0; i < week.size(); i++) {
            if (i == week.size() - 1) {
                value.append(week.get(i) + "\"");
            } else {
                value.append(week.get(i) + ",");
            }
        }

        value.append("}");
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/lightconfig", Params.lightSchedules(DevSn, Action, ID, value.toString()), 118, handler);
    }

    /**
     * 保留充电
     */

    public static void setCharging(int Power, String DevSn, String Action, int StartTime, int EndTime, int Valid, int ID, ArrayList<String> week, Handler handler) {
        // Same shape and weekday join as lightSchedules, with Power added as the first key. The
        // body is posted to the reservation endpoint under code 119; icanSchedules uses that
        // endpoint too, with its own Params builder and code 206.
        StringBuilder value = new StringBuilder();
        value.append("{");
        value.append("\"Power\":" + Power + ",");
        value.append("\"StartTime\":" + StartTime + ",");
        value.append("\"EndTime\":" + EndTime + ",");
        value.append("\"Valid\":" + Valid + ",");

        value.append("\"Week\":" + "\"");
        for (int i = 0; i < week.size(); i++) {
            if (i == week.size() - 1) {
                value.append(week.get(i) + "\"");
            } else {
                value.append(week.get(i) + ",");
            }
        }


        value.append("}");

        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/reservation", Params.setCharging(DevSn, Action, ID, value.toString()), 119, handler);
    }

    //wifi开关
    public static void lightWifi(String DevSn, String Action, int StartTime, int EndTime, int Valid, int ID, ArrayList<String> week, Handler handler) {
        // Same JSON shape and weekday join as lightSchedules, sent through Params.lightWifi to the
        // shutoffwifi endpoint under code 120.
        StringBuilder value = new StringBuilder();
        value.append("{");
        value.append("\"StartTime\":" + StartTime + ",");
        value.append("\"EndTime\":" + EndTime + ",");
        value.append("\"Valid\":" + Valid + ",");
        value.append("\"Week\":" + "\"");
        for (int i = 0; i < week.size(); i++) {
            if (i == week.size() - 1) {
                value.append(week.get(i) + "\"");
            } else {
                value.append(week.get(i) + ",");
            }
        }
        value.append("}");
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/shutoffwifi", Params.lightWifi(DevSn, Action, ID, value.toString()), 120, handler);
    }


    public static void wifiSwitch(String DevSn, String Turn, Handler handler) {
        // Turn is inserted without quotes, so it must be a JSON literal such as 0 or 1. For Turn
        // "1" the body is {"Turn":1,"Time":<seconds>,"SID":<SID>}.
        String mTurn = "\"Turn\":"+Turn+",";
        String mTime = "\"Time\":"+System.currentTimeMillis()/1000+",";
        String mSID = "\"SID\":"+Cons.SID;
        String jsonValue = "{"+mTurn+mTime+mSID+"}";

        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/onoffwifi", Params.wifiSwitch(DevSn, jsonValue), 121, handler);
    }

    public static void getWifiTime(Handler handler) {

    }


    public static void setUpWifi(String DevSn, String SSID, String Password, String AuthMode, Handler handler) {
        // The SSID, password and auth mode reach Params.setUpWifi as separate arguments; no JSON
        // is assembled here.
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/setupwifi", Params.setUpWifi(DevSn, SSID, Password, AuthMode), 122, handler);
    }

         /*放电*/
    public static void dischargenow(String devsn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/dischargenow", Params.disChargingText(devsn), 215, handler);
    }


    /**
     * Takes ID and Power before the times, in a different parameter order from setCharging, but
     * builds the same Power-first body with the same weekday join.
     */
    public static void icanSchedules(String DevSn, String Action, int ID, int Power, int StartTime, int EndTime, int Valid, ArrayList<String> week, Handler handler) {
        StringBuilder value = new StringBuilder();
        value.append("{");
        value.append("\"Power\":" + Power + ",");
        value.append("\"StartTime\":" + StartTime + ",");
        value.append("\"EndTime\":" + EndTime + ",");
        value.append("\"Valid\":" + Valid + ",");

        value.append("\"Week\":" + "\"");
        for (int i = 0; i < week.size(); i++) {
            if (i == week.size() - 1) {
                value.append(week.get(i) + "\"");
            } else {
                value.append(week.get(i) + ",");
            }
        }

        value.append("}");

        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/reservation", Params.icanSchedules(DevSn, Action, ID, value.toString()), 206, handler);
    }


    /**
     * time and Mode go straight to Params.setSocketConfig1; setSocket below follows the same
     * pattern with a turn string and code 214.
     */
    public static void setSocketConfig1(String DevSn, int time, String Mode, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/socketconfig1", Params.setSocketConfig1(DevSn, time, Mode), 207, handler);
    }

    public static void setSocket(String DevSn, int time, String turn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/socket", Params.setSocket(DevSn, time, turn), 214, handler);
    }


    /**
     * Same StartTime, EndTime, Valid and Week body as lightSchedules, sent through
     * Params.setSocketConfig2 to socketconfig2 under code 208.
     */
    public static void setSocketConfig2(String DevSn, String Action, int StartTime, int EndTime, int Valid, int ID, ArrayList<String> week, Handler handler) {
        StringBuilder value = new StringBuilder();
        value.append("{");
        value.append("\"StartTime\":" + StartTime + ",");
        value.append("\"EndTime\":" + EndTime + ",");
        value.append("\"Valid\":" + Valid + ",");

        value.append("\"Week\":" + "\"");
        for (int i = 0; i < week.size(); i++) {
            if (i == week.size() - 1) {
                value.append(week.get(i) + "\"");
            } else {
                value.append(week.get(i) + ",");
            }
        }

        value.append("}");

        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/socketconfig2", Params.setSocketConfig2(DevSn, Action, ID, value.toString()), 208, handler);
    }

    //查询授权用户
    public static void getGrantedUsers(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/getgrantedusers", Params.getGrantedUsers(DevSn), 209, handler);
    }

    /**
     * ToUser names the user whose access is removed; it is passed with the serial number to
     * Params.deleteChild.
     */
    public static void deleteChild(String DevSn, Handler handler,String ToUser) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/deletedeviceauth", Params.deleteChild(DevSn, ToUser), 210, handler);
    }



    /**
     * The e-mail address is passed to Params.changeDeviceOwner with the serial number and posted
     * to switchdeviceowner under code 107.
     */
    public static void changeDeviceOwner(String DevSn, Handler handler,String useremail) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/switchdeviceowner", Params.changeDeviceOwner(DevSn, useremail), 107, handler);
    }

    /**
     * Sends no serial number; the body comes entirely from Params.getMsg and is posted to the user
     * messages endpoint.
     */
    public static void getMsg(Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/user/getmessages", Params.getMsg(), 211, handler);
    }

    /*接受授权和拒绝授权*/
    public static void authorization(String data, String Action, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/grantdeviceauth", Params.authorization(data, Action), 212, handler);
    }

    public static void restoreDevice(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/restore", Params.restoreDevice(DevSn), 123, handler);
    }


    /**
     * Unlike the schedule methods, joins week without surrounding quotes and passes the plain
     * string to Params.weakup, which takes time, startTime, valid and scene as separate values.
     * ["1","7"] becomes "1,7", and an empty list gives an empty string.
     */
    public static void weakup(String devsn, long time, long startTime,  ArrayList<String> week, int valid, int scene ,Handler handler) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < week.size(); i++) {
            if (i == week.size() - 1) {
                stringBuilder.append(week.get(i));
            } else {
                stringBuilder.append(week.get(i) + ",");
            }
        }

        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/device/wakeup", Params.weakup(devsn, time, startTime, stringBuilder.toString(), valid,scene), 213, handler);
    }


}
