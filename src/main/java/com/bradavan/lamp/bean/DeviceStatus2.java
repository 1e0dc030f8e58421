/*
 * Maps a JSON list of socket entries, each with keys "1", "2" and Mode.
 */
package com.bradavan.lamp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceStatus2 {



    public List<SocketBean> Socket;

    public static class SocketBean {
        /**
         * SerializedName binds the JSON keys "1" and "2", which cannot be Java identifiers, to
         * these fields.
         */
        @SerializedName("1")
        public String value1;
        @SerializedName("2")
        public String value2;
        public String Mode;

    }

}
