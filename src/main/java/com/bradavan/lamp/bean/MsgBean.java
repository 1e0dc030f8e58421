/*
 * Holds a message list response: an error code plus MessageBean entries, each describing one
 * message between users about a device. Both classes implement Serializable, so whole objects can
 * be written with Java serialization.
 */
package com.bradavan.lamp.bean;

import java.io.Serializable;
import java.util.List;

public class MsgBean implements Serializable {
    /**
     * Error : 0
     * Message : [MessageBean, ...]
     */

    public int Error;
    public List<MessageBean> Message;


    public static class MessageBean implements Serializable{
        /**
         * DevId : 1545
         * DevSn : tyy
         * DevName : 2222
         * DevDesc : ghhh:hhjj
         * FromUserId : 77
         * FromUserEmail :
         * ToUserID : 53
         * Time : 1457401076441
         * MsgType : GetDeviceOwner
         * MsgDesc : 申请获取您的设备
         * yesOrNo :
         */

        public int DevId;
        public String DevSn;
        public String DevName;
        public String DevDesc;
        public int FromUserId;
        public String FromUserEmail;
        public String FromUserName;
        public int ToUserID;
        public String ToUserEmail;
        /**
         * A long, because times such as the sample 1457401076441 exceed the int maximum of
         * 2147483647.
         */
        public long Time;
        public String MsgType;
        public String MsgDesc;
        public String yesOrNo;
        /**
         * Local flags absent from the sample keys; their initializers run through the implicit
         * constructor, so both start false.
         */
        public boolean isSave=false;

        public boolean isRead = false;


    }
}
