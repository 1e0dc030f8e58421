/*
 * Builds JSON object text from string maps by hand. Each map method walks the key set once, quotes
 * each key, decides per key whether the value is quoted or written raw, and counts pairs against
 * the key total to place commas. The map methods differ only in which keys get raw and which get
 * quoted values. psJson cuts a fragment out of a larger message string, getDataJson writes one
 * message bean in a fixed layout, and quote wraps text through org.json.
 */
package com.bradavan.lamp.utils;

import com.bradavan.lamp.bean.MsgBean;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Builds flat JSON text by string concatenation; keys and values are written as-is with no
 * escaping, so a quote or backslash in a value breaks the output, except the text values of
 * setUpWifi and getDataJson, which go through quote.
 */
public class JsonUtils {
    /**
     * Shared builder that each map method replaces with a new one on entry and then returns from;
     * no method reads what an earlier call left in it.
     */
    static StringBuilder sb;

    public static String mapToJson(Map<String, String> map) {
        sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        // Index of the last key: pairs with i below it get a trailing comma. With keys A and B,
        // isize is 1, so A gets a comma and B none. An empty map gives -1, the loop never runs and
        // the result is {}.
        int isize = keySet.size() - 1;//isize为sb拼接的次数
        int i = 0;
        sb.append("{");
        for (String key : keySet) {
            // Field order follows the map's key iteration order. Only Time and SID are written
            // raw, so their values must already be JSON literal text; iterating {Time=5, Name=x}
            // in that order gives {"Time":5,"Name":"x"}.
            if (key.equals("Time")  || key.equals("SID")) {//todo  只要此key对应的value为int数据类型，就把此key写入到这里
                if (i < isize) sb.append("\"" + key + "\":" + map.get(key) + ",");
                else {
                    sb.append("\"" + key + "\":" + map.get(key));
                }
            } else {
                if (i < isize) sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\",");
                else sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\"");
            }
            i++;
        }
        sb.append("}");

        return sb.toString();
    }

    public static String setSchedules(Map<String, String> map) {
        sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        int isize = keySet.size() - 1;//isize为sb拼接的次数
        int i = 0;
        sb.append("{");
        for (String key : keySet) {
            // Inverse of mapToJson: these five keys are quoted and every other value goes in raw,
            // so callers must pass numbers or other JSON literals for the rest.
            if (key.equals("DevSn") || key.equals("Action") || key.equals("ID")||key.equals("AppPlatform")||key.equals("AppVersion")) {//todo  只要此key对应的value为string数据类型，就把此key写入到这里
                if (i < isize) sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\",");
                else {
                    sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\"");
                }
            } else {
                if (i < isize) sb.append("\"" + key + "\":" + map.get(key) + ",");
                else sb.append("\"" + key + "\":" + map.get(key));
            }
            i++;
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Same scheme as setSchedules; the quoted values (SSID and Password among them) are escaped.
     */
    public static String setUpWifi(Map<String, String> map) {
        sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        int isize = keySet.size() - 1;//isize为sb拼接的次数
        int i = 0;
        sb.append("{");
        for (String key : keySet) {
            if (key.equals("DevSn") || key.equals("SSID") || key.equals("Password")||key.equals("AppPlatform")||key.equals("AppVersion")) {//todo  只要此key对应的value为string数据类型，就把此key写入到这里
                if (i < isize) sb.append("\"" + key + "\":" + quote(map.get(key)) + ",");
                else {
                    sb.append("\"" + key + "\":" + quote(map.get(key)));
                }
            } else {
                if (i < isize) sb.append("\"" + key + "\":" + map.get(key) + ",");
                else sb.append("\"" + key + "\":" + map.get(key));
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    public static String setSocketConfig1(Map<String, String> map) {
        sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        int isize = keySet.size() - 1;//isize为sb拼接的次数
        int i = 0;
        sb.append("{");
        for (String key : keySet) {
            // Only Time is raw here; every other value is quoted, even one that looks like a
            // number.
            if (key.equals("Time") ) {//todo  只要此key对应的value为int数据类型，就把此key写入到这里
                if (i < isize) sb.append("\"" + key + "\":" + map.get(key) + ",");
                else {
                    sb.append("\"" + key + "\":" + map.get(key));
                }
            } else {
                if (i < isize) sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\",");
                else sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\"");
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    public static String weakup(Map<String, String> map) {
        sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        int isize = keySet.size() - 1;//isize为sb拼接的次数
        int i = 0;
        sb.append("{");
        for (String key : keySet) {
            // These four keys are written raw, so each must hold JSON literal text; a null map
            // value among them appears as the bare token null.
            if (key.equals("Time") || key.equals("StartTime")||key.equals("Valid")||key.equals("Scene")) {//todo  只要此key对应的value为int数据类型，就把此key写入到这里
                if (i < isize) sb.append("\"" + key + "\":" + map.get(key) + ",");
                else {
                    sb.append("\"" + key + "\":" + map.get(key));
                }
            } else {
                if (i < isize) sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\",");
                else sb.append("\"" + key + "\":" + "\"" + map.get(key) + "\"");
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 截出json字符串
     *
     * @return JsonString
     */

    public static String psJson(String Json) {
        // Returns the text between the first "obj=" and the first "target": for "a obj={..}target"
        // the start is the index of "obj=" plus 4, just past the '='. If "obj=" is absent, indexOf
        // gives -1 and the start becomes 3. If "target" is absent or lies before the start,
        // substring throws StringIndexOutOfBoundsException.
        int startTag = Json.indexOf("obj=");
        startTag += 4;
        int endTag = Json.indexOf("target");
        return Json.substring(startTag, endTag);
    }
    /**
     * Fixed field order; FromUserId, ToUserID, DevId and Time are written unquoted, and Time is
     * last, so it has no trailing comma. The text fields are escaped through quote.
     */
    public static String getDataJson(ArrayList<MsgBean.MessageBean> mList, int position){
        // Throws IndexOutOfBoundsException when position is outside mList.
        MsgBean.MessageBean message=mList.get(position);
        String  FromUserId="\"" +"FromUserId" + "\":" + message.FromUserId+","  ;
        String  FromUserEmail="\"" +"FromUserEmail" + "\":" +quote(message.FromUserEmail)+","  ;
        String  FromUserName="\"" +"FromUserName" + "\":" + quote(message.FromUserName)+","   ;
        String  ToUserEmail="\"" +"ToUserEmail" + "\":" + quote(message.ToUserEmail)+","   ;
        String  DevSn="\"" +"DevSn" + "\":" + quote(message.DevSn)+","   ;
        String  MsgDesc="\"" +"MsgDesc" + "\":" + quote(message.MsgDesc)+","   ;
        String  DevName="\"" +"DevName" + "\":" + quote(message.DevName)+","   ;
        String  DevDesc="\"" +"DevDesc" + "\":" + quote(message.DevDesc)+","   ;
        String  ToUserID="\"" +"ToUserID" + "\":" + message.ToUserID+","  ;
        String  DevId="\"" +"DevId" + "\":" + message.DevId+","  ;
        String  Time="\"" +"Time" + "\":" + message.Time   ;

        return "{" + FromUserId +FromUserEmail +FromUserName +ToUserEmail   +DevSn   +MsgDesc   +DevName   +DevDesc   +ToUserID   +DevId   +Time +"}" ;
    }

    /**
     * The value as a JSON string, quotes, backslashes and control characters escaped; null gives
     * "null", as the plain concatenation did.
     */
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }


}
