/*
 * Stand-in for MediaTek's Elian smart-config library (com.mediatek.elian, native, not served).
 * The real one hides the Wi-Fi name and password in the lengths of broadcast packets for a device
 * that listens in; this one sends them, once a second until stopped, as a JSON datagram
 * {"SSID","PASSWD"} to the iCAN stand-in on this machine (127.0.0.1:7681).
 */
package com.mediatek.elian;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class ElianNative {
    static final int PORT = 7681;
    private volatile Thread sender;

    public static boolean LoadLib() {
        return true;
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        StopSmartConnection();
        Thread t = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] data = new JSONObject().put("SSID", ssid).put("PASSWD", password)
                        .toString().getBytes(StandardCharsets.UTF_8);
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), PORT);
                while (sender == Thread.currentThread()) {
                    socket.send(packet);
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "ElianNative");
        sender = t;
        t.start();
        return 0;
    }

    public int StopSmartConnection() {
        sender = null;
        return 0;
    }
}
