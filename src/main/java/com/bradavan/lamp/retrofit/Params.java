/*
 * Builds the JSON request bodies the app sends to the endpoints listed in Urls, with one static
 * builder per call. Most builders start from addCommonParams, which returns a TreeMap already
 * holding AppPlatform and AppVersion. They add their own string fields and serialize the map
 * through getJsonString with the shared Gson instance, so keys come out in sorted order. Builders
 * that need another shape pass the same kind of map to a JsonUtils helper, or fill an AddDevice,
 * SetDeviceInfoBean or ReportUsage bean and serialize that instead. buildSsidPwd and
 * WebSocketString produce bodies without the platform and version fields.
 */
package com.bradavan.lamp.retrofit;

import android.text.TextUtils;

import com.bradavan.lamp.bean.AddDevice;
import com.bradavan.lamp.bean.ReportUsage;
import com.bradavan.lamp.bean.SetDeviceInfoBean;
import com.bradavan.lamp.common.Cons;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.JsonUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Params {

    /**
     * Shared by every Gson-based builder and reused across calls. With Gson's default settings, a
     * map entry or bean field holding null is left out of the output rather than written as null,
     * so a null argument simply drops that key.
     */
    static Gson gson = new Gson();


    /**
     * 注册{@link Urls#REGISTER}
     * @param UserPwd
     * @param UserEmail
     * @return
     */
    public static String buildregister( String UserPwd, String UserEmail) {

        // Because the map is sorted, the output order does not follow put order. For example,
        // buildregister("p", "u") yields
        // {"AppPlatform":"android","AppVersion":"2.0.0","UserEmail":"u","UserPwd":"p"}.
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserPwd", UserPwd);
        paramsMap.put("UserEmail", UserEmail);
        return getJsonString(paramsMap);
    }

    /**
     * 验证该用户是否存在{@link Urls#USERISEXIST}
     * @param UserEmail
     * @return
     */
    public static String buildUserExist( String UserEmail) {

        // A null UserEmail is dropped by Gson, which leaves a body holding only the two common
        // fields.
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserEmail", UserEmail);
        return getJsonString(paramsMap);
    }
    /**
     * 登录{@link Urls#LOGIN_URL}
     * @param UserPwd
     * @param UserEmail
     * @return
     */
    public static String buildLogin(String UserPwd, String UserEmail) {

        // The puts run in the opposite order to buildregister, but the sorted map makes the two
        // bodies byte-for-byte identical for the same arguments.
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserEmail", UserEmail);
        paramsMap.put("UserPwd", UserPwd);
        return getJsonString(paramsMap);
    }

    /**
     * 得到用户信息{@link Urls#GETUSERINFO}
     * @return
     */
    public static String buildUserInfo() {
        // The body is just the common fields: {"AppPlatform":"android","AppVersion":"2.0.0"}.
        Map<String, String> paramsMap = addCommonParams();
        return getJsonString(paramsMap);
    }

    /**
     * 修改用户信息{@link Urls#UPDATEUSERINFO}
     * @param UserName
     * @return
     */
    public static String buildUpdateUserInfo(String UserName) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserName",UserName);
        return getJsonString(paramsMap);
    }

    /**
     * 修改密码{@link Urls#UPDATEPASSWORD}
     * @return
     */
    public static String buildUpdatePwd(String UserPwd, String UserOldPwd) {
        // In the output, UserOldPwd comes before UserPwd because 'O' sorts before 'P'.
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserPwd", UserPwd);
        paramsMap.put("UserOldPwd", UserOldPwd);
        return getJsonString(paramsMap);
    }

    /**
     * 创建获取验证码{@link Urls#FORGETPASSWORD}
     * @param UserEmail
     * @return
     */
    public static String buildForgetPwd(String UserEmail) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserEmail", UserEmail);
        return getJsonString(paramsMap);
    }
    /**
     * 重置密码{@link Urls#RESETPASSWORD}
     * @return
     */
    public static String buildRestPwd( String UserEmail,String AuthCode,String UserPwd) {
        // The sorted key order is AppPlatform, AppVersion, AuthCode, UserEmail, UserPwd, since
        // "App" sorts before "Aut".
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("UserEmail",UserEmail);
        paramsMap.put("AuthCode",AuthCode);
        paramsMap.put("UserPwd",UserPwd);
        return getJsonString(paramsMap);
    }

    /**
     * 意见反馈{@link Urls#FEEDBACK}
     * @param FeedbackDesc
     * @return
     */
    public static String buildFeedback( String FeedbackDesc) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("FeedbackDesc",FeedbackDesc);
       return getJsonString(paramsMap);
    }

    /**
     * 获取消息{@link Urls#GET_MSG}
     * @return
     */
    public static String getMsg() {
        // This produces the same body as buildUserInfo; the endpoint is what tells the two calls
        // apart.
        Map<String, String> paramsMap = addCommonParams();
      return getJsonString(paramsMap);
    }
    /**
     * {"SSID": "i8", "PASSWD": "12345678", "AM": 2}
     * @param ssid
     * @param pwd
     * @return
     */
    public static String buildSsidPwd(String ssid,String pwd) {
        // Built with org.json rather than Gson and without the common fields, so the result
        // carries only the three keys in the Javadoc. JSONObject.put removes a key whose value is
        // null, so a null ssid or pwd leaves that key out.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("SSID",ssid);
            jsonObject.put("PASSWD",pwd);
            // AM goes out as a JSON number, not a string, unlike the map-based builders where
            // every value is a string.
            jsonObject.put("AM",2);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur here.
            // If it ever did throw, the keys added before the failure would still be returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 得到设备信息{@link Urls#GETDEVICEINFO}
     * @param DevSn
     * @return
     */
    public static String getDeviceInfo(String DevSn) {

        // This body, holding the common fields plus DevSn, is shared by deleteDevice,
        // deviceIsOnline, getDeviceStatus, getDeviceConfig, getScene, buildAddPrePare,
        // getReportHistory and restoreDevice; the caller's choice of endpoint decides the meaning.
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        return getJsonString(stringStringMap);
    }

    /**
     * 删除设备{@link Urls#DELETEDEVICE}
     * @param DevSn
     * @return
     */
    public static String deleteDevice(String DevSn) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        return getJsonString(stringStringMap);
    }

    /**
     * 设备是否在线
     * @param DevSn
     * @return
     */
    public static String deviceIsOnline(String DevSn) {
            Map<String, String> stringStringMap = addCommonParams();
            stringStringMap.put("DevSn", DevSn);
            return getJsonString(stringStringMap);
        }

    /**
     * 获取设备的当前状态{@link Urls#GET_DEVICE_STATUS}
     * @param DevSn
     * @return
     */
    public static String getDeviceStatus(String DevSn) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        return getJsonString(stringStringMap);
    }

    /**
     * 插座设置数据1{@link Urls#SET_SOCKET_CONFIG1}
     * @param DevSn
     * @param Time
     * @param Mode
     * @return
     */
    public static String  setSocketConfig1(String DevSn ,int Time, String Mode) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        // The int becomes its decimal string, so 90 turns into "90".
        stringStringMap.put("Time", Time+"");
        stringStringMap.put("Mode", Mode);
        // This map is formatted by JsonUtils.setSocketConfig1 instead of Gson, and the result is
        // passed to Init.showLog before being returned.
        String s = JsonUtils.setSocketConfig1(stringStringMap);
        Init.showLog(Params.class.getName()+"setSocketConfig1",s);
        return s;
    }

    /**
     * 设置插座的开关{@link Urls#SET_SOCKET_CONFIG2}
     * @param DevSn
     * @param Time
     * @param Turn
     * @return
     */
    public static String  setSocket(String DevSn,int Time, String Turn) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Time", Time+"");
        // Uses the same JsonUtils.setSocketConfig1 formatter as setSocketConfig1, with Turn in
        // place of Mode.
        stringStringMap.put("Turn", Turn);
        String s = JsonUtils.setSocketConfig1(stringStringMap);
        Init.showLog(Params.class.getName()+"setSocket",s);
        return s;
    }

    /**
     * 获取台灯设置信息{@link Urls#GETDEVICECONFIG}
     * @param DevSn
     * @return
     */
    public static String getDeviceConfig(String DevSn) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        return getJsonString(stringStringMap);
    }

    /**
     * 获取当前档位{@link Urls#GET_SCENE_LIST}
     * @param DevSn
     * @return
     */
    public static String getScene(String DevSn) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        return getJsonString(stringStringMap);
    }

    /**
     * 设备设置wifi信息{@link Urls#SET_UP_WIFI}
     * @param DevSn
     * @param SSID
     * @param Password
     * @param AuthMode
     * @return
     */
    public static String setUpWifi(String DevSn, String SSID, String Password, String AuthMode) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("SSID", SSID);
        // Sends the current Unix time in whole seconds, because integer division drops the
        // milliseconds: 12,345,678 ms becomes 12345, then "12345".
        stringStringMap.put("Time", System.currentTimeMillis()/1000+"");
        stringStringMap.put("Password", Password);
        stringStringMap.put("AuthMode", AuthMode);
        // Formatted by JsonUtils.setUpWifi rather than Gson, and not logged.
        return JsonUtils.setUpWifi(stringStringMap);
    }

    /**
     *开灯关灯{@link Urls#OPEN_OR_CLOSE}
     * @param Turn
     * @param DevSn
     * @return
     */
    public static String openOrClose(String Turn, String DevSn) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("Turn", Turn);
        stringStringMap.put("DevSn", DevSn);
        // Like setUpWifi, this sends the time in whole seconds as a string.
        stringStringMap.put("Time", System.currentTimeMillis()/1000+"");
        // Cons.SID is turned into its string form by concatenation whatever its declared type is,
        // so it is sent as a string value.
        stringStringMap.put("SID", Cons.SID+"");
        // Formatted by JsonUtils.mapToJson. The log tag that follows is the bare class name,
        // without a method suffix.
        String s = JsonUtils.mapToJson(stringStringMap);
        Init.showLog(Params.class.getName(),s);
        return s;
    }
    /**
     * 设置台灯颜色{@link Urls#SET_LAMP_COLOR}
     * @param DevSn
     * @param Data
     * @return
     */
    public static String setLampColor(String DevSn, String Data) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        // Data is stored as one string value, so any JSON text inside it is sent as an escaped
        // string, not as a nested object. wifiSwitch and setScene follow the same rule.
        stringStringMap.put("Data", Data);
        String s = getJsonString(stringStringMap);
        Init.showLog(Params.class.getName() + "setLampColor",s);
        return s;
    }
    /**
     * 设备wifi开关{@link Urls#WIFI_SWITCH}
     * @param DevSn
     * @param Data
     * @return
     */
    public static String wifiSwitch(String DevSn, String Data) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Data", Data);
        String s = getJsonString(stringStringMap);
        Init.showLog(Params.class.getName() + "wifiSwitch",s);
        return s;
    }

    /**
     * 设置灯档位{@link Urls#SET_SCENE}
     * @param DevSn
     * @param Data
     * @return
     */
    public static String setScene(String DevSn, String Data) {
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Data", Data);
        String s = getJsonString(stringStringMap);
        Init.showLog(Params.class.getName() + "setScene",s);
        return s;
    }



    /**
     * 单灯专用{@link Urls#LIGHT_SCHEDULES}
     * @param DevSn
     * @param Action
     * @param ID
     * @param data
     * @return
     */
    public static String lightSchedules(String DevSn, String Action, int ID, String data) {
        Map<String, String> stringStringMap = addCommonParams();
        // The payload is keyed by the decimal ID itself, next to an ID field holding the same
        // digits. For example, ID 3 with data d gives the entries "3"→d and "ID"→"3". Digit and
        // '-' keys sort before uppercase letters, so this entry comes first in the map.
        stringStringMap.put(ID+"", data);
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Action", Action);
        stringStringMap.put("ID", ID+"");
        // Formatted by JsonUtils.setSchedules instead of Gson.
        String s = JsonUtils.setSchedules(stringStringMap);
        Init.showLog(Params.class.getName() + "lightSchedules",s);
        return s;
    }

    /**
     *
     *接口说明:单灯专用{@link Urls#LIGHT_WIFI}
     * @return
     */
    public static String lightWifi(String DevSn, String Action, int ID, String data) {
        // Builds exactly the same map as lightSchedules and passes it to the same formatter; only
        // the log tag differs.
        Map<String, String> stringStringMap = addCommonParams();
        stringStringMap.put(ID+"", data);
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Action", Action);
        stringStringMap.put("ID", ID+"");
        String s = JsonUtils.setSchedules(stringStringMap);
        Init.showLog(Params.class.getName() + "lightWifi",s);
        return s;
    }

    /**
     * 插座 定时关灯{@link Urls#SET_SOCKET_CONFIG2}
     * @param DevSn
     * @param Action
     * @param ID
     * @param data
     * @return
     */
    public static String setSocketConfig2(String DevSn,String Action, int ID, String data) {
        Map<String, String> stringStringMap = addCommonParams();
        // Same map shape and formatter as lightSchedules.
        stringStringMap.put(ID+"", data);
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Action", Action);
        stringStringMap.put("ID", ID+"");
        String s = JsonUtils.setSchedules(stringStringMap);
        Init.showLog(Params.class.getName() + "lightWifi",s);
        return s;
    }


    /**
     * 充电桩定时充电 {@link Urls#SET_CHARGING}
     * @param DevSn
     * @param Action
     * @param ID
     * @param data
     * @return
     */
    public static String setCharging(String DevSn, String Action, int ID, String data) {
        Map<String, String> stringStringMap = addCommonParams();
        // Same map shape and formatter as lightSchedules.
        stringStringMap.put(ID+"", data);
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Action", Action);
        stringStringMap.put("ID", ID+"");
        String s = JsonUtils.setSchedules(stringStringMap);
        Init.showLog(Params.class.getName() + "setCharging",s);
        return s;
    }

    /**
     *充电预约：设置充电预约专用 {@link Urls#ICAN_CHARGING}
     * @param DevSn
     * @param Action
     * @param ID
     * @param data
     * @return
     */
    public static String icanSchedules(String DevSn, String Action, int ID, String data) {
        Map<String, String> stringStringMap = addCommonParams();
        // Same map shape and formatter as lightSchedules; the log tag is "IcanSchedules".
        stringStringMap.put(ID+"", data);
        stringStringMap.put("DevSn", DevSn);
        stringStringMap.put("Action", Action);
        stringStringMap.put("ID", ID+"");
        String s = JsonUtils.setSchedules(stringStringMap);
        Init.showLog(Params.class.getName() + "IcanSchedules",s);
        return s;
    }
    /**
     * 出发给灯服务器的灯通信步骤
     * @param DevSn
     * @return
     */
    public static String buildAddPrePare(String DevSn) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        return getJsonString(paramsMap);
    }

    /**
     * 返回授权给其他人的用户{@link Urls#GETGRANTEDUSERS}
     * @param DevSn
     * @return
     */
    public static String getGrantedUsers(String DevSn) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        // Serialized with Gson and then passed to Init.showLog, tagged with the class name.
        String jsonString = getJsonString(paramsMap);
        Init.showLog(Params.class.getName(), jsonString);
        return jsonString;
    }

    /**
     * 删除接受授权的用户{@link Urls#DELETE_CHILD}
     * @param DevSn
     * @param ToUser
     * @return
     */
    public static String deleteChild(String DevSn,String ToUser) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        // ToUser sorts after DevSn and the common fields, so the body reads AppPlatform,
        // AppVersion, DevSn, ToUser.
        paramsMap.put("ToUser", ToUser);
        String jsonString = getJsonString(paramsMap);
        Init.showLog(Params.class.getName(), jsonString);
        return jsonString;
    }

    /**
     * 立即充电测试{@link Urls#DISCHARGING_TEST}
     * @param DevSn
     * @return
     */
    public static String disChargingText(String DevSn) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        String jsonString = getJsonString(paramsMap);
        Init.showLog(Params.class.getName(), jsonString);
        return jsonString;
    }

    /**
     * 添加设备 {@link Urls#ADDDEVICE}
     * @param DevSn
     * @param lon 经度
     * @param lat 纬度
     * @param timezone 时区
     * @return
     */
    public static String buildAddDevice(String DevSn,double lon,double lat,int timezone) {
        // Filled as a bean instead of a map, so lon, lat and timezone are set from numeric
        // arguments rather than strings. The platform and version strings are written by hand
        // here, so they must be changed alongside addCommonParams.
        AddDevice addDevice = new AddDevice();
        addDevice.setAppPlatform("android");
        addDevice.setAppVersion("2.0.0");
        addDevice.setDevSn(DevSn);
        addDevice.setLatitude(lat);
        addDevice.setLongitude(lon);
        addDevice.setTimezone(timezone);
       return gson.toJson(addDevice);
    }

    /**
     * 更新设备信息 {@link Urls#UPDATEDEVICEINFO}
     * @param DevSn
     * @param DevName
     * @return
     */
    public static  String setDeviceInfo(String DevSn,String DevName) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        // Gson drops a null DevName, which leaves only DevSn and the common fields.
        paramsMap.put("DevName", DevName);
        return getJsonString(paramsMap);
    }

    /**
     * 授权给其他人用户的接口 {@link Urls#AUTHORIZATION }
     * @return
     */
    public static String  authorization(String Data,String Action){
        Map<String, String> paramsMap = addCommonParams();
        // There is no DevSn field here; whatever identifies the device has to be carried inside
        // the Data string.
        paramsMap.put("Action", Action);
        paramsMap.put("Data", Data);
        String jsonString = getJsonString(paramsMap);
        Init.showLog(Params.class.getName(), jsonString);
        return jsonString;
    }


    /**
     * 更新台灯设置信息 {@link Urls#UPDATEDEVICECONFIG }
     * @param DevSn
     * @param EPName
     * @param ECAccount
     * @param ECPassword
     * @param Longitude
     * @param Latitude
     * @return
     */
    public static String setDeviceConfig(String DevSn,String EPName,String ECAccount,String ECPassword, double Longitude, double Latitude){
        SetDeviceInfoBean deviceInfoBean = new SetDeviceInfoBean();
        deviceInfoBean.setAppPlatform("android");
        deviceInfoBean.setAppVersion("2.0.0");
        deviceInfoBean.setDevSn(DevSn);
        // An empty or null EPName, ECAccount or ECPassword skips its setter, so the bean keeps
        // whatever value it starts with.
        if (!TextUtils.isEmpty(EPName)) {
            deviceInfoBean.setEPName(EPName);
        }

        if (!TextUtils.isEmpty(ECAccount)) {
            deviceInfoBean.setECAccount(ECAccount);
        }

        if (!TextUtils.isEmpty(ECPassword)) {
            deviceInfoBean.setECPassword(ECPassword);
        }

        // A coordinate of exactly 0 is handled the same as one not given, and the setter is
        // skipped.
        if (Longitude != 0) {
            deviceInfoBean.setLongitude(Longitude);
        }

        if (Latitude !=0 ) {
            deviceInfoBean.setLatitude(Latitude);
        }

        // Serialized with Gson, so the bean's own fields decide the output keys.
        return gson.toJson(deviceInfoBean);
    }

    /**
     * 用电量 {@link Urls#REPORT_GET_ALL }
     * @param DevSn
     * @param ReportType
     * @param Points
     * @param Timezone
     * @return
     */
    public static String getReportAll(String DevSn,String ReportType,int Points,String Timezone) {
        ReportUsage reportUsage = new ReportUsage();
        // DevSn is set only when it is non-empty. The other fields are set unconditionally, with
        // Points passed as an int and Timezone as a string.
        if (!TextUtils.isEmpty(DevSn)) {
            reportUsage.setDevSn(DevSn);
        }

        reportUsage.setReportType(ReportType);
        reportUsage.setPoints(Points);
        reportUsage.setTimezone(Timezone);
        reportUsage.setAppPlatform("android");
        reportUsage.setAppVersion("2.0.0");
        return gson.toJson(reportUsage);
    }

    /**
     * 放电记录 {@link Urls#DISCHARGE_HISTORY }
     * @param DevSn
     * @return
     */
    public static String getReportHistory(String DevSn) {
        Map<String, String> historyMap = addCommonParams();
        historyMap.put("DevSn",DevSn);
        return getJsonString(historyMap);
    }

    /**
     * 转移设备 {@link Urls#SWITCHDEVICEOWNER}
     * @param DevSn
     * @param ToUser
     * @return
     */
    public static String changeDeviceOwner(String DevSn,String ToUser) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        // The fields match deleteChild, DevSn plus ToUser; only the endpoint differs.
        paramsMap.put("ToUser", ToUser);
        return getJsonString(paramsMap);
    }

    /**
     * 恢复出厂 {@link Urls#RESTORE_DEVICE}
     * @param DevSn
     * @return
     */
    public static String restoreDevice(String DevSn) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        return getJsonString(paramsMap);
    }

    /**
     * 闹铃 {@link Urls#WEAKUP}
     * @param DevSn
     * @param Time
     * @param StartTime
     * @param Week
     * @param Valid
     * @param Scene
     * @return
     */
    public static String weakup(String DevSn, long Time, long StartTime, String Week,int Valid,int Scene) {
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("DevSn", DevSn);
        // Time and StartTime (longs) and Valid and Scene (ints) all become decimal strings, so
        // Valid 1 turns into "1". Week is passed through unchanged.
        paramsMap.put("Time",Time+"");
        paramsMap.put("StartTime", StartTime+"");
        paramsMap.put("Week", Week);
        paramsMap.put("Valid", Valid+"");
        paramsMap.put("Scene", Scene+"");
        // Formatted by JsonUtils.weakup instead of Gson, then logged.
        String weakup = JsonUtils.weakup(paramsMap);
        Init.showLog(Params.class.getName() + "Weakup", weakup);
        return weakup;
    }

    public static String getWifiTime(){

        return "";
    }

    /**
     * 主动获取当前Action的值
     */

    public static String WebSocketString(String action,String devsn){

        // Uses a plain HashMap with no common fields, so the body holds only Action and DevSn.
        // Their order in the JSON follows HashMap iteration, which is not guaranteed.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Action", action);
        paramsMap.put("DevSn", devsn);
        return getJsonString(paramsMap);
    }


    public static Map<String,String> addCommonParams(){

        // Each call returns a fresh, mutable map, so callers may add to it freely without
        // affecting one another. Keys sort in String natural order, with digits before uppercase
        // and uppercase before lowercase, and that order fixes the key order of the serialized
        // JSON.
        Map<String,String> paramsMap = new TreeMap<>();
        paramsMap.clear();
        paramsMap.put("AppPlatform","android");//应用平台
        paramsMap.put("AppVersion","2.0.0");//应用版本
       return paramsMap;
    }

    public static String getJsonString(Map<String,String> map){


        // Writes the entries in the map's iteration order and leaves out null values. An empty map
        // gives "{}", and a null map gives the text "null".
        return gson.toJson(map);
    }

}
