/*
 * Starts the stand-ins for what the app talks to, once per JVM, inside the private network namespace
 * of stubs/netns: the backend service (Service, HTTPS 127.0.0.1:443), its push channel (Push, WSS
 * 127.0.0.2:443/ws) and the devices (Devices: lamp access point 10.10.10.254:8988, iCAN discharge
 * peer 224.0.0.88:8688 in the device namespace, iCAN smart-config receiver UDP 127.0.0.1:7681). Needs
 * the system properties stubs.keystore (PKCS12, password changeit), stubs.dir and stubs.devicens. The
 * other methods are the hooks tests use for what only a device or a person could otherwise cause or
 * see.
 */
package stubs;

import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Stubs {
    private static boolean started;

    private Stubs() {
    }

    public static synchronized void start() {
        if (started) return;
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            Psl.init(System.getProperty("stubs.dir"));
            Push.start(ssl);
            Service.start(ssl, System.getProperty("stubs.dir"));
            Devices.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        started = true;
    }

    public static void main(String[] args) {
        start();
    }

    /** Back to the state of stubs/devices.json: its accounts and devices only, no sessions or messages. */
    public static void reset() {
        try {
            Service.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device loses (false) or regains (true) its power or network; followers get IsOnline. */
    public static void setOnline(String devSn, boolean online) {
        Service.setOnline(devSn, online);
    }

    /**
     * Another account (made with this password if new) asks to add a device, as its addprepare
     * does: the owner gets a DEV_AUTH message, which grantdeviceauth answers.
     */
    public static void ask(String devSn, String email, String password) {
        Service.ask(devSn, email, password);
    }

    /**
     * A device changes its own state (its button, mains, battery, meter): the status fields given as
     * JSON, e.g. {"AC":"off","Usage":4}, replace its own, and its followers get the push.
     */
    public static void report(String devSn, String fields) {
        Service.report(devSn, JsonParser.parseString(fields).getAsJsonObject());
    }

    /** The verification code the service mailed to this account (forgetpassword), or null. */
    public static String authCode(String email) {
        return Service.authCode(email);
    }

    /**
     * The device as the service and the device know it, JSON: DevSn, Name, Online, Owner, Granted,
     * Info, Config, Status, DischargeTests (epoch s) and Received (the last text its setup path or
     * discharge peer got), or null for an unknown serial.
     */
    public static String device(String devSn) {
        return Service.state(devSn);
    }
}
