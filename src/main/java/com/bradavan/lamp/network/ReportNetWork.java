/*
 * Static wrappers for report queries that post through HttpsPost with the caller's Handler:
 * usage48 history under code 203, and getall with report type, point count and timezone under code
 * 201.
 */
package com.bradavan.lamp.network;

import android.os.Handler;

import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;

public class ReportNetWork {
    /*获取历史消耗数据*/
    public static void reporthistory(String DevSn, Handler handler) {
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/report/usage48", Params.getReportHistory(DevSn), 203, handler);
    }

    public static void reportgetall(String DevSn, String ReportType, int Points, String Timezone, Handler handler){
        HttpsPost.getObj().sendPost("https://api.lamphost.example/app/report/getall", Params.getReportAll(DevSn,ReportType,Points,Timezone), 201, handler);
    }
}
