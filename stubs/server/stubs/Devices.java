/*
 * Stand-ins for the devices' own network ends:
 * - the lamp's access point, TCP 10.10.10.254:8988: takes the Wi-Fi data JSON {"SSID","PASSWD","AM"},
 *   answers {"ret":0}, and the lamp that waits for setup comes online at the service;
 * - the iCAN's discharge-test peer on multicast 224.0.0.88:8688: decrypts BATTERY_TEST with the key
 *   text of the iCAN's RsaPublicKey, answers the sender with a datagram encrypted with the key text of
 *   its EcdsaPublicKey, and the service records the test. The iCAN is another host: its socket is
 *   opened in the device network namespace of stubs/netns/bin/java (system property stubs.devicens)
 *   by a thread that enters it through the netns library (stubs/netns/netns.c), so it hears the app's
 *   multicast on veth1 and answers by unicast, as over a real network;
 * - the iCAN's smart-config receiver, UDP 127.0.0.1:7681: one datagram = UTF-8 JSON
 *   {"SSID":"...","PASSWD":"..."} as the app-side ElianNative stand-in sends it; the iCAN that waits
 *   for setup then comes online.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

final class Devices {
    static final int SMART_CONFIG_PORT = 7681;

    interface Loop {
        void run() throws Exception;
    }

    /** Moves the calling thread into the network namespace at this path; 0 when done. */
    private static native int setns(String path);

    static void start() throws Exception {
        ServerSocket ap = new ServerSocket();
        ap.setReuseAddress(true);
        ap.bind(new InetSocketAddress("10.10.10.254", 8988));
        System.loadLibrary("netns");
        FutureTask<MulticastSocket> opened = new FutureTask<>(() -> {
            String ns = System.getProperty("stubs.devicens");
            if (ns == null || setns(ns) != 0) throw new IOException("no device network namespace: " + ns);
            InetAddress group = InetAddress.getByName("224.0.0.88");
            MulticastSocket s = new MulticastSocket(8688);
            s.joinGroup(group);
            return s;
        });
        Service.daemon(opened).start();
        MulticastSocket peer = opened.get();
        DatagramSocket smart = new DatagramSocket(new InetSocketAddress("127.0.0.1", SMART_CONFIG_PORT));
        loop(() -> {
            Socket s = ap.accept();
            Service.daemon(() -> accessPoint(s)).start();
        });
        loop(() -> discharge(peer));
        loop(() -> smartConfig(smart));
    }

    private static void loop(Loop body) {
        Service.daemon(() -> {
            while (true) {
                try {
                    body.run();
                } catch (Exception e) {
                    System.err.println("device stand-in: " + e);
                }
            }
        }).start();
    }

    private static void accessPoint(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            StringBuilder buf = new StringBuilder();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
                JsonObject wifi;
                try {
                    wifi = JsonParser.parseReader(new JsonReader(new StringReader(buf.toString()))).getAsJsonObject();
                } catch (RuntimeException incomplete) {
                    continue;
                }
                String text = buf.toString();
                buf.setLength(0);
                Service.Device lamp = Service.waiting("PA2-AAS1-V1");
                if (lamp == null) return;
                c.getOutputStream().write("{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
                Service.joined(lamp, Service.str(wifi, "SSID"), Service.str(wifi, "PASSWD"), text);
            }
        } catch (IOException e) {
            System.err.println("lamp access point: " + e);
        }
    }

    private static void discharge(MulticastSocket peer) throws Exception {
        byte[] b = new byte[4096];
        DatagramPacket p = new DatagramPacket(b, b.length);
        peer.receive(p);
        for (Service.Device d : Service.online()) {
            String text;
            try {
                text = new String(Psl.decrypt(Psl.deviceKey(d.key("RsaPublicKey")), b, p.getLength()), StandardCharsets.UTF_8);
            } catch (Exception notForThisDevice) {
                continue;
            }
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            if (!"BATTERY_TEST".equals(Service.str(m, "MsgType")) || !d.sn.equals(Service.str(m, "DeviceSn"))) continue;
            Service.dischargeTest(d, text);
            JsonObject answer = new JsonObject();
            answer.addProperty("MsgType", "BATTERY_TEST");
            answer.addProperty("DeviceSn", d.sn);
            answer.addProperty("Ret", 0);
            answer.addProperty("Time", System.currentTimeMillis() / 1000);
            byte[] out = Psl.encrypt(Psl.deviceKey(d.key("EcdsaPublicKey")), answer.toString().getBytes(StandardCharsets.UTF_8));
            peer.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            return;
        }
    }

    private static void smartConfig(DatagramSocket smart) throws Exception {
        byte[] b = new byte[2048];
        DatagramPacket p = new DatagramPacket(b, b.length);
        smart.receive(p);
        String text = new String(b, 0, p.getLength(), StandardCharsets.UTF_8);
        JsonObject wifi = JsonParser.parseString(text).getAsJsonObject();
        Service.Device ican = Service.waiting("PO1-AAW1");
        if (ican != null) Service.joined(ican, Service.str(wifi, "SSID"), Service.str(wifi, "PASSWD"), text);
    }
}
