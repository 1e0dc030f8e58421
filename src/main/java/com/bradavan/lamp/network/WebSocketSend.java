/*
 * Sends Create and Delete messages over the shared WebsocketConn for the serial number stored
 * under the "serinalno" key in Sp, and returns Cons.SID as a long.
 */
package com.bradavan.lamp.network;

import com.bradavan.lamp.common.Cons;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Sp;
import com.elvilio.WebsocketConn;

public class WebSocketSend {

    public static void createAction() {
        String devSn = Sp.getSpInstance().getString("serinalno");
        WebsocketConn.getInstance().sendMessage(Params.WebSocketString("Create", devSn));

    }

    public static void deleteAction() {
        String devSn = Sp.getSpInstance().getString("serinalno");
        WebsocketConn.getInstance().sendMessage(Params.WebSocketString("Delete", devSn));
    }

    public static long getSID() {
        return Cons.SID;
    }


}
