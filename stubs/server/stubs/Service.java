/*
 * Stand-in for the app's backend service (every host name stubs/hosts maps to 127.0.0.1 is this one
 * backend): HTTPS on 127.0.0.1:443. POST app/... answers the paths of ../shared/contract.md, bodies
 * PSL-encrypted both ways (Psl); GET scene/<id>.png and report/... serve the scene images and report
 * pages its replies name. It keeps in memory the accounts, sessions, messages and the devices of
 * stubs/devices.json (owner, grants, info, config sections, status, usage, discharge tests), and
 * hands each device's state changes to the push channel (Push).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

final class Service implements HttpHandler {
    static final String BASE = "https://api.service.example/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(Service::daemon);

    static final class Account {
        int id;
        String email, pwd, name, code;
    }

    static final class Device {
        int id;
        String sn, model, name, owner, received;
        boolean online, cable, waiting;
        final Set<String> granted = new LinkedHashSet<>();
        final List<Long> tests = new ArrayList<>();
        JsonObject src, info, status, config = new JsonObject();

        boolean has(Account a) {
            return a.email.equals(owner) || granted.contains(a.email);
        }

        String key(String which) {
            return info.get(which).getAsString();
        }
    }

    static final class Msg {
        String to;
        JsonObject json;
        boolean sent, handled;
    }

    static final class Fail extends Exception {
        final int code;

        Fail(int code) {
            super("Error " + code, null, false, false);
            this.code = code;
        }
    }

    private static String dir;
    private static JsonObject data;
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final List<Msg> messages = new ArrayList<>();

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stubs");
        t.setDaemon(true);
        return t;
    }

    static void start(SSLContext ssl, String stubsDir) throws Exception {
        dir = stubsDir;
        load();
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", new Service());
        s.setExecutor(Executors.newCachedThreadPool(Service::daemon));
        s.start();
    }

    /** (Re)reads stubs/devices.json: the state the service starts from. */
    static synchronized void load() throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(dir, "devices.json"))).getAsJsonObject();
        accounts.clear();
        sessions.clear();
        devices.clear();
        messages.clear();
        for (JsonElement e : data.getAsJsonArray("Accounts")) {
            JsonObject a = e.getAsJsonObject();
            addAccount(str(a, "UserEmail"), str(a, "UserPwd"), str(a, "UserName"));
        }
        for (JsonElement e : data.getAsJsonArray("Devices")) {
            JsonObject o = e.getAsJsonObject();
            Device d = new Device();
            d.id = devices.size() + 1;
            d.src = o;
            d.sn = str(o, "DevSn");
            d.model = d.sn.substring(0, d.sn.lastIndexOf('-'));
            d.name = o.has("Name") ? str(o, "Name") : "";
            d.owner = str(o, "Owner");
            d.cable = o.has("Cable") && o.get("Cable").getAsBoolean();
            d.online = d.cable || o.get("Online").getAsBoolean();
            d.waiting = !d.online;
            d.info = o.getAsJsonObject("Info").deepCopy();
            d.status = o.getAsJsonObject("Status").deepCopy();
            devices.put(d.sn, d);
        }
    }

    private static Account addAccount(String email, String pwd, String name) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.email = email;
        a.pwd = pwd;
        a.name = name;
        accounts.put(email, a);
        return a;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/octet-stream";
        try {
            if (path.startsWith("scene/")) {
                out = scene(path);
                type = "image/png";
            } else if (path.startsWith("report/")) {
                out = page(path, ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonObject reply;
                try {
                    String text = new String(Psl.decrypt(Psl.serverKey, body, body.length), StandardCharsets.UTF_8);
                    reply = answer(path, JsonParser.parseString(text).getAsJsonObject(),
                            token(ex.getRequestHeaders().getFirst("Cookie")));
                } catch (Fail f) {
                    reply = error(f.code);
                } catch (Exception e) {
                    reply = error(1007);
                }
                if (reply.has("Set-Cookie")) {
                    ex.getResponseHeaders().add("Set-Cookie", reply.remove("Set-Cookie").getAsString());
                }
                out = Psl.encrypt(Psl.serverKey, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String token(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("session=")) return part.trim().substring(8);
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("Error", code);
        return r;
    }

    private static String onOff(String turn) throws Fail {
        if ("On".equalsIgnoreCase(turn) || "1".equals(turn)) return "on";
        if ("Off".equalsIgnoreCase(turn) || "0".equals(turn)) return "off";
        throw new Fail(1007);
    }

    private static synchronized JsonObject answer(String path, JsonObject q, String token) throws Fail {
        Account a = accounts.get(str(q, "UserEmail"));
        JsonObject r = error(0);
        switch (path) {
            case "app/user/register":
                if (a != null) throw new Fail(1001);
                if (str(q, "UserEmail") == null || str(q, "UserPwd") == null) throw new Fail(1007);
                addAccount(str(q, "UserEmail"), str(q, "UserPwd"), str(q, "UserEmail").split("@")[0]);
                return r;
            case "app/user/login":
                if (a == null) throw new Fail(1002);
                if (!a.pwd.equals(str(q, "UserPwd"))) throw new Fail(1003);
                String t = new BigInteger(128, RANDOM).toString(16);
                sessions.put(t, a.email);
                r.addProperty("Set-Cookie", "session=" + t + "; Path=/");
                return r;
            case "app/user/logout":
                if (token != null) sessions.remove(token);
                return r;
            case "app/user/forgetpassword":
                if (a == null) throw new Fail(1002);
                a.code = String.format("%06d", RANDOM.nextInt(1000000));
                return r;
            case "app/user/resetpassword":
                if (a == null) throw new Fail(1002);
                if (a.code == null || !a.code.equals(str(q, "AuthCode"))) throw new Fail(1005);
                a.pwd = str(q, "UserPwd");
                a.code = null;
                return r;
            default:
        }
        Account u = token == null ? null : accounts.get(sessions.get(token));
        if (u == null) throw new Fail(1004);
        String sn = str(q, "DevSn");
        Device d = sn == null ? null : devices.get(sn);
        switch (path) {
            case "app/user/getuserinfo":
                r.addProperty("UserEmail", u.email);
                r.addProperty("UserName", u.name);
                return r;
            case "app/user/updatepassword":
                if (!u.pwd.equals(str(q, "UserOldPwd"))) throw new Fail(1016);
                u.pwd = str(q, "UserPwd");
                return r;
            case "app/user/feedback":
                if (str(q, "FeedbackDesc") == null || str(q, "FeedbackDesc").trim().isEmpty()) throw new Fail(1007);
                return r;
            case "app/user/getmessages":
                JsonArray list = new JsonArray();
                for (Msg m : messages) {
                    if (m.to.equals(u.email) && !m.sent) {
                        m.sent = true;
                        list.add(m.json);
                    }
                }
                if (list.size() == 0) throw new Fail(1018);
                r.add("Message", list);
                return r;
            case "app/device/getuserdevices":
                JsonArray devs = new JsonArray();
                for (Device x : devices.values()) {
                    if (!x.has(u)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("DevSn", x.sn);
                    o.addProperty("Name", x.name);
                    o.addProperty("Model", x.model);
                    o.addProperty("IsOwner", u.email.equals(x.owner) ? 1 : 0);
                    devs.add(o);
                }
                JsonObject l = new JsonObject();
                l.add("DevList", devs);
                return l;
            case "app/device/grantdeviceauth":
                return grant(u, JsonParser.parseString(str(q, "Data")).getAsJsonObject(), str(q, "Action"));
            case "app/device/addprepare":
            case "app/device/adddevice":
                if (d == null) throw new Fail(1008);
                if (d.has(u)) throw new Fail(1022);
                if (d.owner != null) return ask(d, u);
                if (path.endsWith("addprepare")) return error(1025);
                d.owner = u.email;
                int tz = q.get("Timezone").getAsInt();
                for (String k : new String[] {"Longitude", "Latitude", "Timezone"}) d.info.add(k, q.get(k));
                d.info.addProperty("TimezoneName", String.format("GMT%+03d:00", tz));
                r = error(1024);
                r.addProperty("Model", d.model);
                return r;
            case "app/report/getall":
                if (sn == null) {
                    List<Device> mine = new ArrayList<>();
                    for (Device x : devices.values()) if (x.has(u)) mine.add(x);
                    return report(mine, q);
                }
                break;
            default:
        }
        if (d == null) throw new Fail(1008);
        if (!d.has(u)) throw new Fail(1010);
        boolean owner = u.email.equals(d.owner);
        switch (path) {
            case "app/report/getall":
                return report(List.of(d), q);
            case "app/report/usage48":
                r.addProperty("URL", BASE + "report/usage48?DevSn=" + d.sn);
                return r;
            case "app/device/isonline":
                r.addProperty("IsOnline", d.online ? 1 : 0);
                return r;
            case "app/device/getdeviceinfo":
                r = d.info.deepCopy();
                r.addProperty("Error", 0);
                r.addProperty("DevName", d.name);
                r.addProperty("DevDesc", d.model);
                r.addProperty("IsOwner", owner ? 1 : 0);
                r.addProperty("ECName", company(str(d.info, "EPName")));
                r.addProperty("RsaPublicKey", Base64.getEncoder().encodeToString(d.key("RsaPublicKey").getBytes(StandardCharsets.UTF_8)));
                return r;
            case "app/device/getdeviceconfig":
                r = d.config.deepCopy();
                r.addProperty("Error", 0);
                return r;
            case "app/device/getdevicestatus":
                r = d.status.deepCopy();
                r.addProperty("Error", 0);
                r.addProperty("DeviceSN", d.sn);
                r.addProperty("Model", d.model);
                r.addProperty("IsOnline", d.online ? 1 : 0);
                return r;
            case "app/device/getelectricplan":
                r.add("data", data.get("Plans").deepCopy());
                return r;
            case "app/device/lightscenelist":
                JsonArray scenes = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("Scenes")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("Image", BASE + "scene/" + str(s, "SceneID") + ".png");
                    s.remove("Color");
                    scenes.add(s);
                }
                r.add("Data", scenes);
                return r;
            case "app/device/updatedeviceinfo":
                if (str(q, "DevName") == null) throw new Fail(1007);
                d.name = str(q, "DevName");
                return r;
            case "app/device/updatedeviceconfig":
                for (String k : new String[] {"EPName", "ECAccount", "ECPassword", "Longitude", "Latitude"}) {
                    if (q.has(k)) d.info.add(k, q.get(k));
                }
                return r;
            case "app/device/deletedevice":
                if (owner) {
                    d.owner = null;
                    d.granted.clear();
                } else {
                    d.granted.remove(u.email);
                }
                return r;
            default:
        }
        if (!owner && path.matches("app/device/(getgrantedusers|deletedeviceauth|switchdeviceowner|restore|setupwifi)")) {
            throw new Fail(1041);
        }
        switch (path) {
            case "app/device/getgrantedusers":
                if (d.granted.isEmpty()) throw new Fail(2004);
                JsonArray users = new JsonArray();
                d.granted.forEach(users::add);
                r.add("UserList", users);
                return r;
            case "app/device/deletedeviceauth":
                if (!d.granted.remove(str(q, "ToUser"))) throw new Fail(1037);
                return r;
            case "app/device/switchdeviceowner":
                if (!d.granted.remove(str(q, "ToUser"))) throw new Fail(1037);
                d.granted.add(d.owner);
                d.owner = str(q, "ToUser");
                return r;
            default:
        }
        if (!d.online) throw new Fail(1009);
        JsonObject st = d.status;
        switch (path) {
            case "app/device/light":
                st.addProperty("Light", onOff(str(q, "Turn")));
                changed(d, q);
                return r;
            case "app/device/lightdimming":
                JsonObject dim = st.getAsJsonObject("Dimming");
                JsonObject cmd = JsonParser.parseString(str(q, "Data")).getAsJsonObject();
                if (cmd.has("Scene")) {
                    dim.add("Scene", cmd.get("Scene"));
                    d.config.add("LightDimmingScene", cmd);
                } else {
                    for (String k : new String[] {"Mode", "RGBA", "Alpha"}) dim.add(k, cmd.get(k));
                    dim.addProperty("Scene", 0);
                    d.config.add("White".equals(str(cmd, "Mode")) ? "LightDimmingWhite" : "LightDimmingRGB", cmd);
                }
                d.config.add("LightDimming", dim.deepCopy());
                changed(d, cmd);
                return r;
            case "app/device/onoffwifi":
                JsonObject w = JsonParser.parseString(str(q, "Data")).getAsJsonObject();
                st.addProperty(st.has("WIFI5G") ? "WIFI5G" : "Wifi", onOff(str(w, "Turn")));
                changed(d, w);
                return r;
            case "app/device/socket":
                st.getAsJsonArray("Socket").get(1).getAsJsonObject().addProperty("2", onOff(str(q, "Turn")));
                d.config.add("Socket", section(q, "Turn", "Time"));
                changed(d, q);
                return r;
            case "app/device/socketconfig1":
                if (!str(q, "Mode").matches("UPS|Emergency")) throw new Fail(1007);
                st.getAsJsonArray("Socket").get(0).getAsJsonObject().addProperty("Mode", str(q, "Mode"));
                d.config.add("SocketConfig1", section(q, "Mode", "Time"));
                changed(d, q);
                return r;
            case "app/device/lightconfig":
                return schedule(d, "LightConfig", q);
            case "app/device/reservation":
                return schedule(d, "Reservation", q);
            case "app/device/shutoffwifi":
                return schedule(d, "ShutOffWifi", q);
            case "app/device/socketconfig2":
                return schedule(d, "SocketConfig2", q);
            case "app/device/wakeup":
                d.config.add("LightWakeup", section(q, "StartTime", "Valid", "Week", "Scene", "Time"));
                return r;
            case "app/device/setupwifi":
                d.config.add("WifiConfig", section(q, "SSID", "Password", "AuthMode", "Time"));
                return r;
            case "app/device/restore":
                d.owner = null;
                d.granted.clear();
                d.name = "";
                d.config = new JsonObject();
                d.info = d.src.getAsJsonObject("Info").deepCopy();
                if (!d.cable) {
                    d.waiting = true;
                    d.online = false;
                    changed(d, null);
                }
                return r;
            case "app/device/dischargenow":
                if (!st.has("Socket")) throw new Fail(1007);
                return r;
            default:
                throw new Fail(1007);
        }
    }

    private static JsonObject section(JsonObject q, String... keys) {
        JsonObject s = new JsonObject();
        for (String k : keys) if (q.has(k)) s.add(k, q.get(k));
        return s;
    }

    /** A schedule body: {"<ID>":{...}, "Action":"Create"|"Modify"|"Delete", "ID":"<ID>", ...}. */
    private static JsonObject schedule(Device d, String name, JsonObject q) throws Fail {
        String id = str(q, "ID");
        String action = str(q, "Action");
        if (id == null || action == null || !action.matches("Create|Modify|Delete")) throw new Fail(1007);
        if (!d.config.has(name)) d.config.add(name, new JsonObject());
        JsonObject list = d.config.getAsJsonObject(name);
        if (action.equals("Delete")) list.remove(id);
        else list.add(id, q.getAsJsonObject(id));
        return error(0);
    }

    private static String company(String plan) {
        for (JsonElement e : data.getAsJsonArray("Plans")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("EP")) {
                if (str(p.getAsJsonObject(), "EPName").equals(plan)) return str(e.getAsJsonObject(), "ECName");
            }
        }
        return "";
    }

    /** Another account asks to add an owned device: a DEV_AUTH message to the owner, once. */
    private static JsonObject ask(Device d, Account u) {
        for (Msg m : messages) {
            if (!m.handled && m.to.equals(d.owner) && d.sn.equals(str(m.json, "DevSn"))
                    && u.email.equals(str(m.json, "FromUserEmail"))) return error(1026);
        }
        Account o = accounts.get(d.owner);
        JsonObject j = new JsonObject();
        j.addProperty("DevId", d.id);
        j.addProperty("DevSn", d.sn);
        j.addProperty("DevName", d.name);
        j.addProperty("DevDesc", d.model);
        j.addProperty("FromUserId", u.id);
        j.addProperty("FromUserEmail", u.email);
        j.addProperty("FromUserName", u.name);
        j.addProperty("ToUserID", o.id);
        j.addProperty("ToUserEmail", o.email);
        j.addProperty("Time", System.currentTimeMillis());
        j.addProperty("MsgType", "DEV_AUTH");
        j.addProperty("MsgDesc", u.email + " asks to use " + d.sn);
        Msg m = new Msg();
        m.to = o.email;
        m.json = j;
        messages.add(m);
        return error(1026);
    }

    private static JsonObject grant(Account u, JsonObject msg, String action) throws Fail {
        Device d = devices.get(str(msg, "DevSn"));
        if (d == null) throw new Fail(1008);
        if (!u.email.equals(d.owner)) throw new Fail(1041);
        if (!"Accecpt".equals(action) && !"Deny".equals(action)) throw new Fail(1007);
        for (Msg m : messages) {
            if (!m.handled && m.to.equals(u.email) && d.sn.equals(str(m.json, "DevSn"))
                    && str(m.json, "FromUserEmail").equals(str(msg, "FromUserEmail"))) {
                m.handled = true;
                if (action.equals("Accecpt")) d.granted.add(str(msg, "FromUserEmail"));
                return error(0);
            }
        }
        throw new Fail(1029);
    }

    private static JsonObject report(List<Device> ds, JsonObject q) {
        double total = 0, week = 0, month = 0;
        StringBuilder sns = new StringBuilder();
        for (Device d : ds) {
            JsonArray daily = d.src.getAsJsonArray("Daily");
            for (int i = 0; i < daily.size(); i++) {
                double v = daily.get(i).getAsDouble();
                int age = daily.size() - 1 - i;
                total += v;
                if (age < 7) week += v;
                if (age < 30) month += v;
            }
            sns.append(sns.length() == 0 ? "" : ",").append(d.sn);
        }
        JsonObject r = error(0);
        r.addProperty("URL", BASE + "report/getall?DevSn=" + sns + "&Points=" + q.get("Points").getAsInt());
        r.addProperty("Total", ds.isEmpty() ? -1 : Math.round(total * 100) / 100.0);
        r.addProperty("LastWeek", ds.isEmpty() ? -1 : Math.round(week * 100) / 100.0);
        r.addProperty("LastMonth", ds.isEmpty() ? -1 : Math.round(month * 100) / 100.0);
        return r;
    }

    /** Report pages: report/getall?DevSn=a,b&Points=n (kWh saved per day), report/usage48?DevSn=a. */
    private static synchronized String page(String path, String query) {
        Map<String, String> p = new HashMap<>();
        for (String kv : (query == null ? "" : query).split("&")) {
            if (kv.contains("=")) p.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        boolean all = path.equals("report/getall");
        int points = all ? Integer.parseInt(p.getOrDefault("Points", "7")) : 2;
        StringBuilder h = new StringBuilder("<html><body>");
        for (String sn : p.getOrDefault("DevSn", "").split(",")) {
            Device d = devices.get(sn);
            if (d == null) continue;
            h.append("<h3>").append(sn).append("</h3><table><tr><th>Day</th><th>kWh saved</th></tr>");
            JsonArray daily = d.src.getAsJsonArray("Daily");
            for (int age = Math.min(points, daily.size()) - 1; age >= 0; age--) {
                h.append("<tr><td>").append(LocalDate.now().minusDays(age)).append("</td><td>")
                        .append(daily.get(daily.size() - 1 - age).getAsString()).append("</td></tr>");
            }
            h.append("</table>");
            if (!all) {
                h.append("<p>Discharge tests:</p><ul>");
                for (long t : d.tests) h.append("<li>").append(Instant.ofEpochSecond(t)).append("</li>");
                h.append("</ul>");
            }
        }
        return h.append("</body></html>").toString();
    }

    /** scene/<SceneID>.png: a small solid square in the scene's colour. */
    private static byte[] scene(String path) throws IOException {
        String id = path.substring("scene/".length()).replace(".png", "");
        for (JsonElement e : data.getAsJsonArray("Scenes")) {
            if (str(e.getAsJsonObject(), "SceneID").equals(id)) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(str(e.getAsJsonObject(), "Color"), 16);
                for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ImageIO.write(img, "png", b);
                return b.toByteArray();
            }
        }
        throw new IOException("no scene " + id);
    }

    /** Hands a device's new state to its followers, with the SID of the command that caused it. */
    private static void changed(Device d, JsonObject cmd) {
        JsonObject p = d.status.deepCopy();
        p.addProperty("DeviceSN", d.sn);
        p.addProperty("IsOnline", d.online ? 1 : 0);
        int sid = cmd != null && cmd.has("SID") ? cmd.get("SID").getAsInt() : 0;
        if (sid != 0) p.addProperty("SID", sid);
        if (p.has("Dimming")) {
            JsonObject scene = new JsonObject();
            scene.addProperty("SID", sid);
            scene.add("Scene", p.getAsJsonObject("Dimming").get("Scene"));
            scene.addProperty("Time", System.currentTimeMillis() / 1000);
            p.add("Data", scene);
        }
        Push.send(d.sn, p.toString());
    }

    // ---- what the device stand-ins (Devices) and the test hooks (Stubs) do to the state ----

    /** The first device of this model that waits to be set up (lamp: its access point, iCAN: smart config). */
    static synchronized Device waiting(String model) {
        for (Device d : devices.values()) if (d.waiting && d.model.equals(model)) return d;
        return null;
    }

    /** A device got Wi-Fi credentials through its setup path and joins the service. */
    static synchronized void joined(Device d, String ssid, String password, String received) {
        d.received = received;
        d.waiting = false;
        JsonObject wifi = new JsonObject();
        wifi.addProperty("SSID", ssid);
        wifi.addProperty("Password", password);
        d.config.add("WifiConfig", wifi);
        d.online = true;
        changed(d, null);
    }

    static synchronized List<Device> online() {
        List<Device> l = new ArrayList<>();
        for (Device d : devices.values()) if (d.online) l.add(d);
        return l;
    }

    /** An iCAN got BATTERY_TEST: it discharges for about 3 minutes and the service records the test. */
    static synchronized void dischargeTest(Device d, String received) {
        d.received = received;
        if ("Discharging".equals(str(d.status, "WorkMode"))) return;
        d.tests.add(System.currentTimeMillis() / 1000);
        d.status.addProperty("WorkMode", "Discharging");
        d.status.addProperty("Power", -300);
        changed(d, null);
        LATER.schedule(() -> {
            synchronized (Service.class) {
                d.status.addProperty("WorkMode", "IDLE");
                d.status.addProperty("Power", 0);
                changed(d, null);
            }
        }, 3, TimeUnit.MINUTES);
    }

    /** The device's own readings change: these status fields take the given values. */
    static synchronized void report(String sn, JsonObject fields) {
        Device d = devices.get(sn);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) d.status.add(e.getKey(), e.getValue());
        changed(d, null);
    }

    static synchronized void setOnline(String sn, boolean online) {
        Device d = devices.get(sn);
        if (d == null) throw new IllegalArgumentException("no device " + sn);
        d.online = online;
        changed(d, null);
    }

    static synchronized void ask(String sn, String email, String pwd) {
        Account a = accounts.containsKey(email) ? accounts.get(email) : addAccount(email, pwd, email.split("@")[0]);
        ask(devices.get(sn), a);
    }

    static synchronized String authCode(String email) {
        Account a = accounts.get(email);
        return a == null ? null : a.code;
    }

    static synchronized String state(String sn) {
        Device d = devices.get(sn);
        if (d == null) return null;
        JsonObject s = new JsonObject();
        s.addProperty("DevSn", d.sn);
        s.addProperty("Name", d.name);
        s.addProperty("Online", d.online);
        s.addProperty("Owner", d.owner);
        JsonArray g = new JsonArray();
        d.granted.forEach(g::add);
        s.add("Granted", g);
        s.add("Info", d.info.deepCopy());
        s.add("Config", d.config.deepCopy());
        s.add("Status", d.status.deepCopy());
        JsonArray t = new JsonArray();
        d.tests.forEach(t::add);
        s.add("DischargeTests", t);
        s.addProperty("Received", d.received);
        return s.toString();
    }
}
