package com.bradavan.lamp.udpbroadcast;

import com.bradavan.lamp.utils.Init;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastConnect {
    public static final String MULTICAST_HOST = "224.0.0.88";
    private static final String TAG = "MulticastConnect";
    public static final int DISCHARGE_PORT = 8688;
    private PacketReceiveThread mPacketReceiveThread;
    private PacketSendThread mPacketSendThread;
    private MulticastSocket mDatagramSocket;
    private InetAddress inetAddr;
    private byte[] msg;
    private OnReceiveListener onReceiveListener;


    /**
     * Failures here are swallowed; the socket is bound to 8688, so sends and replies share that
     * local port, and passing true to setLoopbackMode asks the socket to disable loopback of this
     * host's own sends.
     */
    public MulticastConnect(byte[] msg) {
        this.msg = msg;
        try {
            mPacketReceiveThread = new PacketReceiveThread();
            mPacketSendThread = new PacketSendThread();
            mDatagramSocket = new MulticastSocket(DISCHARGE_PORT);
            mDatagramSocket.setLoopbackMode(true);
        } catch (Throwable e) {
        }
    }

    /**
     * Thread.start throws on a second call and that error is only printed, so calling again does
     * not restart the threads; after stopConnect the fields are null and nothing starts.
     */
    public void startConnect() {

        if (mPacketSendThread != null) {
            try {
                mPacketSendThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (mPacketReceiveThread != null) {
            try {
                mPacketReceiveThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the socket makes a blocked receive throw, and the receive loop then sees mStop and
     * ends; a repeated call finds every field null and skips each step.
     */
    public void stopConnect() {
        if (mPacketReceiveThread != null) {
            mPacketReceiveThread.stopReceive();
        }
        if (mPacketSendThread != null) {
            mPacketSendThread.stopSend();
        }
        if (mDatagramSocket != null) {
            try {
                // inetAddr is set by the send thread; if it never ran, leaveGroup gets null and
                // the resulting exception is caught, so the socket is still closed.
                mDatagramSocket.leaveGroup(inetAddr);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mDatagramSocket.close();

        }
        mPacketReceiveThread = null;
        mPacketSendThread = null;
        mDatagramSocket = null;
    }

    class PacketReceiveThread extends Thread {
        private boolean mStop = false;

        public PacketReceiveThread() {
            setName("DeviceConnect-ReceiveThread");
        }

        public void stopReceive() {
            mStop = true;
        }

        @Override
        public void run() {
            while (!mStop) {
                try {
                    // A fresh 4096-byte buffer for each packet: longer datagrams are truncated to
                    // that size, and the listener gets the whole buffer plus the real length, e.g.
                    // a 37-byte reply gives length 37.
                    byte[] buff = new byte[4096];
                    DatagramPacket mPackage = new DatagramPacket(buff, buff.length);
                    mDatagramSocket.receive(mPackage);
                    if (onReceiveListener != null) {
                        int length = mPackage.getLength();
                        onReceiveListener.onReceive(buff, length);
                    }
                    // Stops after the first packet even when no listener is set.
                    stopConnect();
                } catch (Throwable e) {
                }
            }
        }
    }

    class PacketSendThread extends Thread {
        private boolean mStop = false;

        public PacketSendThread() {
            setName("DeviceConnect-SendThread");
        }

        public void stopSend() {
            mStop = true;
        }

        @Override
        public void run() {
            // Joins the group once and resends msg every 2000 ms until stopped; errors are
            // swallowed and the loop retries after the same wait.
            while (!mStop) {
                try {
                    //普通组播地址范围: 224.0.1.0 - 238.255.255.255
                    //本地组播地址范围：224.0.0.0 - 224.0.0.255

                    if (inetAddr == null) {
                        // Runs only on the first successful pass; later passes reuse the joined
                        // address, which stopConnect also reads for leaveGroup.
                        inetAddr = InetAddress.getByName(MULTICAST_HOST);
                        mDatagramSocket.joinGroup(inetAddr);
                    }
                    DatagramPacket sendPack = new DatagramPacket(msg, msg.length, inetAddr, DISCHARGE_PORT);
                    mDatagramSocket.send(sendPack);
                    Init.showLog(TAG, "发送的数据: " + msg);
                    Thread.sleep(2000);
                } catch (Throwable e) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    //设置接受监听
    public void setOnReceiveListener(OnReceiveListener listener) {
        // Read by the receive thread for each packet; with a null listener the packet is dropped
        // but the connection still stops.
        this.onReceiveListener = listener;
    }

    //自定义回掉接口
    public interface OnReceiveListener {
        void onReceive(byte[] data, int length);
    }
}
