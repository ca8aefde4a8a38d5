// Stand-in for the camera back-ends: the device server (Manage/queryFenvavelCamera,
// bindDeviceWithToken, dropDeviceWithToken; loopj form posts whose values are CryptAES-encoded),
// the camera cloud (rest/2.0/pcs/device: list, update, drop, playlist, vod, liveplay, setting,
// updatesetting) with the thumbnails and live/recorded streams it hands out, and the talk channel's
// RTMP end point (a TCP socket that takes the stream). One in-memory server on 127.0.0.1 keeping
// per-camera state: a camera records to the cloud while it is on and cloud recording is on.
package cn.sollarix.iermulib.host;

import static com.melrero.sollarix.host.CloudServer.form;
import static com.melrero.sollarix.host.CloudServer.readAll;
import static com.melrero.sollarix.host.CloudServer.send;

import cn.sollarix.http.util.CryptAES;

import com.fenvavel.opensdk.setup.SetupDevModule;
import com.fenvavel.opensdk.setup.model.CamDevConf;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CameraServer {
    /** Shift of the cloud's time values (st, et, playlist) against unix seconds. */
    private static final long SHIFT = 28800;
    /** Length of one recorded file. */
    private static final long SEGMENT = 600;

    /** One camera's state. */
    public static class Cam {
        public final String deviceid;
        public String description;
        public boolean online = true, power = true, cvr = true;
        public int bitlevel = 1;
        public String cvrDay = "7";
        public String powerCron = "0", powerStart = "080000", powerEnd = "220000", powerRepeat = "1111100";
        public String token; // the cloud access token of the owner
        /** What the camera reports of itself (setting info): the Wi-Fi it was set up with, its address, signal, firmware. */
        public String wifi = "SollaRix", ip, firmware;
        public int sig;
        /** Recording periods {start, end} in unix seconds; end 0 while it still records. */
        final List<long[]> periods = new ArrayList<>();

        Cam(String deviceid, String description) {
            this.deviceid = deviceid;
            this.description = description;
            int n = deviceid.hashCode() & 0xffff;
            ip = "192.168.1." + (2 + n % 250);
            sig = 40 + n % 60;
            firmware = "1.0." + n % 10;
        }

        int status() {
            return online ? (power ? 5 : 1) : 0;
        }

        void setRecording(boolean on, long now) {
            long[] last = periods.isEmpty() ? null : periods.get(periods.size() - 1);
            boolean recording = last != null && last[1] == 0;
            if (on && !recording) periods.add(new long[] {now, 0});
            if (!on && recording) last[1] = now;
        }

        /** The recorded files within [st, et] (unix seconds), oldest first. */
        List<long[]> files(long st, long et, long now) {
            List<long[]> out = new ArrayList<>();
            for (long[] p : periods) {
                long end = p[1] == 0 ? now : p[1];
                for (long s = p[0]; s < end; s += SEGMENT) {
                    long e = Math.min(s + SEGMENT, end);
                    if (e > st && s < et && e - s > 1) out.add(new long[] {s, e});
                }
            }
            return out;
        }
    }

    private final HttpServer server;
    private final ServerSocket talk;
    private final Map<String, Cam> cams = new LinkedHashMap<>();
    /** "bind_type/bind_id/extra_id" -> bound device ids. */
    private final Map<String, Set<String>> bindings = new HashMap<>();
    /** "bind_type/bind_id/extra_id" -> the account's cloud access token. */
    private final Map<String, String> cloudTokens = new HashMap<>();
    /** Talk stream name -> its header line and the audio bytes received. */
    public final Map<String, String> talkHeaders = new ConcurrentHashMap<>();
    public final Map<String, Long> talkBytes = new ConcurrentHashMap<>();

    public CameraServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CameraServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        talk = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptTalk, "CameraTalk");
        t.setDaemon(true);
        t.start();
    }

    private static CameraServer shared;

    /**
     * The one server of this class loader, pointed to by every camera host property (the app
     * reads some of them once, into constants, so call this before the app starts).
     */
    public static synchronized CameraServer shared() throws IOException {
        if (shared == null) {
            shared = new CameraServer();
            shared.setProperties();
        }
        return shared;
    }

    /** Points the app's camera hosts (README: "Server settings") at this server. */
    public void setProperties() {
        System.setProperty("sollarix.device.url", url());
        System.setProperty("sollarix.devicehost.url", url());
        System.setProperty("sollarix.fenvavel.url", url() + "/"); // HttpClient.getFenvavelUrl drops the last character
        System.setProperty("sollarix.camplatform.url", url() + "/");
        System.setProperty("sollarix.lyy.url", url() + "/");
        System.setProperty("sollarix.talk.rtmp", "rtmp://127.0.0.1:" + talk.getLocalPort() + "/live/");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A camera bound to the account, recording to the cloud for the last {@code hours} hours
     * (what a camera in use for a while would have).
     */
    public synchronized Cam addCamera(String bindType, String bindId, String deviceid, String description, int hours) {
        Cam c = bind(bindType + "/" + bindId + "/null", deviceid);
        c.description = description;
        c.periods.clear();
        c.periods.add(new long[] {now() - hours * 3600L, 0});
        return c;
    }

    public synchronized boolean isBound(String bindType, String bindId, String deviceid) {
        return bindings.getOrDefault(bindType + "/" + bindId + "/null", new LinkedHashSet<>()).contains(deviceid);
    }

    public synchronized Cam cam(String deviceid) {
        return cams.get(deviceid);
    }

    private Cam bind(String key, String deviceid) {
        Cam c = cams.get(deviceid);
        if (c == null) {
            c = new Cam(deviceid, deviceid);
            c.setRecording(true, now());
            cams.put(deviceid, c);
        }
        c.token = cloudToken(key);
        CamDevConf conf = SetupDevModule.getConfiguration(deviceid); // the camera joined this Wi-Fi in setup
        if (conf != null) c.wifi = conf.getSsid();
        bindings.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(deviceid);
        return c;
    }

    private String cloudToken(String key) {
        return cloudTokens.computeIfAbsent(key, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/thumb/")) {
                send(ex, 200, thumbnail(path.substring(7)), "image/png");
            } else if (path.startsWith("/live/")) {
                live(ex, path.substring(6), q.get("access_token"));
            } else if (path.equals("/rest/2.0/pcs/device") && "vod".equals(q.get("method"))) {
                vod(ex, q);
            } else {
                Map<String, String> p = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                JSONObject reply;
                synchronized (this) {
                    reply = path.startsWith("/Manage/") ? manage(path.substring(8), decoded(p))
                            : path.equals("/rest/2.0/pcs/device") ? cloud(p) : null;
                }
                send(ex, reply == null ? 404 : 200, reply == null ? new byte[0]
                        : reply.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new byte[0], "text/plain");
            } catch (IOException ignored) {
            }
        }
    }

    private static Map<String, String> decoded(Map<String, String> p) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) out.put(e.getKey(), CryptAES.decode(e.getValue()));
        return out;
    }

    // ---- device server: {"result":1,"msg":...}, 2 = log in again, else a message
    private JSONObject manage(String name, Map<String, String> p) throws JSONException {
        if (p.get("TOKEN") == null || p.get("TOKEN").isEmpty()) return new JSONObject().put("result", 2).put("msg", "请重新登录");
        if (p.get("bind_type") == null || p.get("bind_id") == null) return fail("缺少绑定信息");
        String key = p.get("bind_type") + "/" + p.get("bind_id") + "/" + p.get("extra_id");
        Set<String> bound = bindings.getOrDefault(key, new LinkedHashSet<>());
        switch (name) {
            case "queryFenvavelCamera": {
                List<String> ids = new ArrayList<>(bound);
                if (p.get("single_device") != null) ids.retainAll(java.util.Collections.singleton(p.get("single_device")));
                int rows = parse(p.get("rows")), page = parse(p.get("page"));
                if (rows > 0 && page > 0) ids = ids.subList(Math.min(ids.size(), (page - 1) * rows), Math.min(ids.size(), page * rows));
                JSONArray list = new JSONArray();
                for (String id : ids) list.put(device(cams.get(id)));
                String token = cloudToken(key);
                JSONObject msg = new JSONObject().put("device", list).put("fenvavel_token", token)
                        .put("fenvavel_uid", "u" + Math.abs(key.hashCode())).put("lyy_token", "").put("lyy_uid", "");
                return new JSONObject().put("result", 1).put("msg", msg)
                        .put("pageCount", rows > 0 ? (bound.size() + rows - 1) / rows : 1);
            }
            case "bindDeviceWithToken":
                if (p.get("dev_uid") == null) return fail("缺少设备");
                bind(key, p.get("dev_uid"));
                return new JSONObject().put("result", 1).put("msg", "绑定成功");
            case "dropDeviceWithToken":
                if (!bound.remove(p.get("dev_uid"))) return fail("设备未绑定");
                return new JSONObject().put("result", 1).put("msg", "注销成功");
            default:
                return null;
        }
    }

    private JSONObject device(Cam c) throws JSONException {
        return new JSONObject().put("deviceid", c.deviceid).put("description", c.description)
                .put("status", c.status()).put("stream_id", c.deviceid).put("token", c.token)
                .put("platform_type", 1).put("cvr_day", c.cvr ? c.cvrDay : "0")
                .put("cvr_expires_in", c.cvr ? 86400L * 365 : 0).put("need_upgrade", 0)
                .put("thumbnail", url() + "/thumb/" + c.deviceid).put("connect_type", 1)
                .put("connect_did", "").put("share", 0).put("shareid", "").put("uk", "")
                .put("cvr_end_time", now() + 86400L * 365).put("data_type", 0);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- cloud: plain form values, errors as error_code/error_msg, successes carry request_id
    private JSONObject cloud(Map<String, String> p) throws JSONException {
        Cam c = cams.get(p.get("deviceid"));
        String token = p.get("access_token");
        boolean owner = c != null && token != null && (token.equals(c.token) || cloudTokens.containsValue(token));
        String method = String.valueOf(p.get("method"));
        if (method.equals("list")) {
            if (token == null || !cloudTokens.containsValue(token)) return error(110, "Access token invalid");
            JSONArray list = new JSONArray();
            for (Cam cam : cams.values()) {
                if (token.equals(cam.token) && (p.get("deviceid") == null || p.get("deviceid").equals(cam.deviceid))) {
                    list.put(new JSONObject().put("deviceid", cam.deviceid).put("description", cam.description).put("status", cam.status()));
                }
            }
            return ok().put("count", list.length()).put("list", list);
        }
        if (c == null) return error(31353, "device not exist");
        if (!owner) return error(110, "Access token invalid");
        switch (method) {
            case "update":
                if (p.get("desc") == null || p.get("desc").isEmpty()) return error(31023, "param error");
                c.description = p.get("desc");
                return ok().put("deviceid", c.deviceid).put("description", c.description);
            case "drop":
                cams.remove(c.deviceid);
                for (Set<String> ids : bindings.values()) ids.remove(c.deviceid);
                return ok().put("deviceid", c.deviceid);
            case "playlist": {
                long st = parse(p.get("st")) - SHIFT, et = parse(p.get("et")) - SHIFT;
                JSONArray results = new JSONArray();
                for (long[] f : c.files(st, et, now())) results.put(new JSONArray().put(f[0] + SHIFT).put(f[1] + SHIFT));
                return ok().put("results", results);
            }
            case "liveplay":
                if (!c.online || !c.power) return error(31399, "device is offline");
                return ok().put("url", url() + "/live/" + c.deviceid + "?access_token=" + token);
            case "setting":
                return setting(c, String.valueOf(p.get("type")));
            case "updatesetting": {
                JSONObject f = new JSONObject(String.valueOf(p.get("fileds")));
                long now = now();
                if (f.has("power")) c.power = "1".equals(f.getString("power"));
                if (f.has("cvr")) c.cvr = "1".equals(f.getString("cvr"));
                if (f.has("bitlevel")) c.bitlevel = f.getInt("bitlevel");
                if (f.has("power_cron")) c.powerCron = f.getString("power_cron");
                if (f.has("power_start")) c.powerStart = f.getString("power_start");
                if (f.has("power_end")) c.powerEnd = f.getString("power_end");
                if (f.has("power_repeat")) c.powerRepeat = f.getString("power_repeat");
                c.setRecording(c.power && c.cvr, now);
                return ok();
            }
            default:
                return error(31023, "param error");
        }
    }

    private JSONObject setting(Cam c, String type) throws JSONException {
        switch (type) {
            case "bit":
                return ok().put("bitlevel", c.bitlevel);
            case "cvr":
                return ok().put("cvr", c.cvr ? "1" : "0");
            case "power":
                return ok().put("power_cron", c.powerCron).put("power_start", c.powerStart)
                        .put("power_end", c.powerEnd).put("power_repeat", c.powerRepeat);
            case "info":
                String n = String.format("%012x", Math.abs((long) c.deviceid.hashCode()));
                return ok().put("deviceid", c.deviceid).put("sn", "SN" + n).put("nameplate", c.description)
                        .put("model", "CAM-100").put("firmware", c.firmware).put("firmdate", "2026-01-01")
                        .put("intro", c.description).put("platform", 1)
                        .put("mac", n.replaceAll("(..)(?!$)", "$1:")).put("resolution", "720")
                        .put("ip", c.ip).put("wifi", c.wifi).put("sig", c.sig);
            default:
                return error(31023, "param error");
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("request_id", UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", msg)
                .put("request_id", UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }

    // ---- streams: one chunk per recorded minute (recorded) or per 200 ms (live)
    private void vod(HttpExchange ex, Map<String, String> q) throws IOException, InterruptedException {
        long st = parse(q.get("st")) - SHIFT, et = parse(q.get("et")) - SHIFT;
        boolean found = false;
        synchronized (this) {
            Cam c = cams.get(q.get("deviceid"));
            if (c != null && (q.get("access_token") + "").equals(c.token)) {
                // the newest file grows while the camera records
                for (long[] f : c.files(st, et, now())) found |= f[0] <= st && et <= f[1];
            }
        }
        if (!found) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (long t = st; t < et; t += 60) {
                out.write(chunk(q.get("deviceid"), t));
                out.flush();
                Thread.sleep(50);
            }
        }
    }

    private void live(HttpExchange ex, String deviceid, String token) throws IOException, InterruptedException {
        Cam c = cam(deviceid);
        if (c == null || !String.valueOf(token).equals(c.token)) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            // until the client leaves or the camera goes off (at most ten minutes)
            for (int i = 0; i < 3000 && c.online && c.power; i++) {
                out.write(chunk(deviceid, now()));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException gone) {
            // the player stopped
        }
    }

    /**
     * Each chunk is one text line "<deviceid>@<unix seconds>", not the MPEG-TS packets that a real
     * video/mp2t stream carries, so a player gets nothing it can decode; the line tells only which
     * camera and which second it stands for.
     */
    private static byte[] chunk(String deviceid, long t) {
        return (deviceid + "@" + t + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The camera's latest picture: a 64x36 PNG in a colour of its own. */
    private static byte[] thumbnail(String deviceid) throws IOException {
        int w = 64, h = 36, rgb = deviceid.hashCode() & 0x7f7f7f;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[8192];
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        pngChunk(png, "IDAT", z.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    // ---- talk: a header line "/live/<stream> key=value ..." then audio bytes
    private void acceptTalk() {
        while (!talk.isClosed()) {
            try {
                final Socket s = talk.accept();
                Thread t = new Thread(() -> receiveTalk(s), "CameraTalkIn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receiveTalk(Socket s) {
        try (Socket socket = s; InputStream in = socket.getInputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // No RTMP handshake or chunk parsing happens here, unlike an RTMP server, which must
            // answer the client's opening handshake before any stream data flows; the socket is
            // read as one text header line up to '\n' and then raw bytes, counted per stream.
            int b;
            while ((b = in.read()) >= 0 && b != '\n') line.write(b);
            String header = line.toString("UTF-8");
            String stream = header.split(" ")[0];
            talkHeaders.put(stream, header);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) talkBytes.merge(stream, (long) n, Long::sum);
        } catch (IOException ignored) {
            // the phone closed the talk
        }
    }
}
