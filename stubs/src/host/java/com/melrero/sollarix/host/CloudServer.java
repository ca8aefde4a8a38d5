// Stand-in for the app's back-ends (cloud API Mobilerest/*, file upload, image download, the ums
// account pages' form posts, the health articles page, the smart-home APK downloads): one in-memory
// HTTP server on 127.0.0.1, answering from what it is sent.
package com.melrero.sollarix.host;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudServer {
    /** The system properties that point the app at this server (README: "Server settings"), beside sollarix.ipport. */
    public static final String[] PROPERTIES = {"sollarix.cloud.url", "sollarix.upload.url",
            "sollarix.image.host", "sollarix.ums.url", "sollarix.health.url"};

    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>(); // phone -> {user_id, md5}
    private final Map<String, String> tokens = new HashMap<>();     // TOKEN -> user_id
    private final Map<String, JSONObject> members = new LinkedHashMap<>(); // family_id -> member
    private final List<JSONObject> measures = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    private JSONObject release; // latest published app release, null: none beyond the caller's
    private int nextId = 1;

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static CloudServer shared;

    /**
     * The one server of this class loader, started on first use and pointed to by every app host
     * property: the app reads them once, into constants, so call this before the app starts.
     */
    public static synchronized CloudServer shared() throws IOException {
        if (shared == null) {
            shared = new CloudServer();
            for (String p : PROPERTIES) System.setProperty(p, shared.url());
            System.setProperty("sollarix.ipport", "127.0.0.1:" + shared.server.getAddress().getPort());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the ums register page does: a new account, password kept as its MD5. */
    public synchronized String register(String phone, String password) {
        String id = String.valueOf(nextId++);
        accounts.put(phone, new String[] {id, md5(password)});
        return id;
    }

    public synchronized void publishRelease(int versionCode, String versionName, String url) throws JSONException {
        release = new JSONObject().put("versionCode", versionCode).put("versionName", versionName).put("url", url);
    }

    /** Ends every session of the account, as a login on another device does. */
    public synchronized void dropSessions() {
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/Download/showImage")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(form(ex.getRequestURI().getRawQuery()).get("name"));
                }
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
                return;
            }
            if (path.equals("/WLCloudServer/health")) {
                String url = form(ex.getRequestURI().getRawQuery()).get("url");
                send(ex, 200, healthPage(url).getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
                return;
            }
            if (path.equals("/SollaRix_Vi.apk") || path.equals("/SollaRix_wiwo.apk")) {
                byte[] apk = new byte[8 * 1024]; // not a real package: bytes made from the name
                for (int i = 0; i < apk.length; i++) apk[i] = (byte) path.charAt(1 + i % (path.length() - 1));
                send(ex, 200, apk, "application/vnd.android.package-archive");
                return;
            }
            JSONObject reply;
            synchronized (this) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                reply = path.equals("/Upload/uploadFile") ? upload(type, body)
                        : answer(path, form(new String(body, StandardCharsets.UTF_8)));
            }
            send(ex, reply == null ? 404 : 200, reply == null ? new byte[0]
                    : reply.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "registerCloudUser":
                if (accounts.containsKey(p.get("phone"))) return fail("该手机号已注册");
                register(p.get("phone"), p.get("password"));
                return ok("");
            case "login": {
                String[] acct = accounts.get(p.get("account"));
                if (acct == null || !acct[1].equalsIgnoreCase(String.valueOf(p.get("password")))) {
                    return fail("账号或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, acct[0]);
                return ok(new JSONObject().put("TOKEN", token).put("user_id", acct[0])
                        .put("user_mobile", p.get("account")));
            }
            case "modifyPassword": { // the forgotten-password page: a signed-out user's phone and new password
                if (p.containsKey("TOKEN")) break;
                String[] acct = accounts.get(p.get("phone"));
                if (acct == null) return fail("该手机号未注册");
                acct[1] = md5(p.get("password"));
                return ok("");
            }
            case "appCheck": {
                JSONObject mine = new JSONObject().put("versionCode", Integer.parseInt(p.get("version_code")));
                return ok(release != null && release.getInt("versionCode") > mine.getInt("versionCode") ? release : mine);
            }
            default:
                break;
        }
        if (!path.startsWith("/Mobilerest/") && !path.startsWith("/Sms/")) return null;
        String user = tokens.get(p.get("TOKEN"));
        if (user == null) return new JSONObject().put("result", 2).put("msg", "登录超时").put("obj", "");
        switch (name) {
            case "modifyPassword":
                for (String[] acct : accounts.values()) {
                    if (acct[0].equals(user)) acct[1] = md5(p.get("password"));
                }
                tokens.values().removeIf(user::equals);
                return ok("");
            case "feedback":
                feedback.add(p.get("content"));
                return ok("");
            case "getFamilyMeasurer": {
                JSONArray list = new JSONArray();
                for (JSONObject m : members.values()) if (m.getString("user_id").equals(user)) list.put(m);
                return ok(new JSONObject().put("data", list));
            }
            case "addFamilyMeasurer":
            case "editFamilyMeasurer": {
                String now = now();
                JSONObject m = name.startsWith("add") ? null : members.get(p.get("family_id"));
                if (m == null && !name.startsWith("add") || m != null && !m.getString("user_id").equals(user)) {
                    return fail("成员不存在");
                }
                if (m == null) {
                    m = new JSONObject().put("user_id", user).put("family_id", String.valueOf(nextId++))
                            .put("state", "1").put("createtime", now).put("family_portrait", "");
                    members.put(m.getString("family_id"), m);
                }
                for (String k : new String[] {"family_name", "family_age", "family_height", "family_weight",
                        "family_gender", "family_portrait"}) {
                    if (p.containsKey(k)) m.put(k, p.get(k));
                }
                m.put("altertime", now);
                return ok("");
            }
            case "deleteFamilyMeasurer": {
                JSONObject m = members.get(p.get("family_id"));
                if (m == null || !m.getString("user_id").equals(user)) return fail("成员不存在");
                members.remove(p.get("family_id"));
                measures.removeIf(r -> r.optString("family_id").equals(p.get("family_id")));
                return ok("");
            }
            case "addMeasuredData": {
                if (!ownMember(user, p.get("family_id"))) return fail("成员不存在");
                String now = now();
                JSONObject r = new JSONObject().put("measure_id", nextId++).put("family_id", p.get("family_id"))
                        .put("device_id", p.containsKey("device_id") ? p.get("device_id") : "")
                        .put("device_class", p.get("device_class")).put("data", p.get("data"))
                        .put("createtime", now).put("altertime", now).put("state", "1");
                measures.add(r);
                return ok(new JSONObject().put("measure_id", r.getInt("measure_id")));
            }
            case "deleteMeasuredData":
                for (JSONObject r : measures) {
                    if (String.valueOf(r.getInt("measure_id")).equals(p.get("measure_id"))
                            && ownMember(user, r.getString("family_id"))) {
                        measures.remove(r);
                        return ok("");
                    }
                }
                return fail("记录不存在");
            case "getCurrentMeasuredData": {
                if (!ownMember(user, p.get("family_id"))) return fail("成员不存在");
                JSONObject data = new JSONObject();
                for (JSONObject r : measures) { // newest last, so the last one of a class wins
                    if (r.getString("family_id").equals(p.get("family_id"))) {
                        data.put(r.getString("device_class"), new JSONObject().put("data", flat(r)));
                    }
                }
                return ok(new JSONObject().put("data", data));
            }
            case "getMeasuredData": {
                if (!ownMember(user, p.get("family_id"))) return fail("成员不存在");
                List<JSONObject> mine = new ArrayList<>();
                for (int i = measures.size() - 1; i >= 0; i--) { // newest first
                    JSONObject r = measures.get(i);
                    if (r.getString("family_id").equals(p.get("family_id"))
                            && r.getString("device_class").equals(p.get("device_class"))) mine.add(r);
                }
                int page = Integer.parseInt(p.get("page"));
                int rows = Integer.parseInt(p.get("rows"));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * rows; i < Math.min(mine.size(), page * rows); i++) list.put(flat(mine.get(i)));
                return ok(new JSONObject().put("data", list)).put("pageCount", (mine.size() + rows - 1) / rows);
            }
            default:
                return null;
        }
    }

    private static final String[] ARTICLES = {"早晚各量一次血压", "体脂率和体重不一样", "给家人建一份健康档案"};

    /** The health articles page: the list (url .../index/...) or one article (url .../show/id/N). */
    private static String healthPage(String url) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>健康资讯</title></head><body>");
        int id = url != null && url.matches(".*/show/id/[1-9]") ? url.charAt(url.length() - 1) - '0' : 0;
        if (id > 0 && id <= ARTICLES.length) {
            html.append("<h1>").append(ARTICLES[id - 1]).append("</h1><p>（测试文章 ").append(id).append("）</p>");
        } else {
            html.append("<h1>健康资讯</h1><ul>");
            for (int i = 1; i <= ARTICLES.length; i++) {
                html.append("<li><a href=\"?url=/index.php/News/show/id/").append(i).append("\">")
                        .append(ARTICLES[i - 1]).append("</a></li>");
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    private boolean ownMember(String user, String familyId) throws JSONException {
        JSONObject m = members.get(familyId);
        return m != null && m.getString("user_id").equals(user);
    }

    /** A stored measurement with the fields of its data (a JSON text) copied beside them. */
    private static JSONObject flat(JSONObject r) throws JSONException {
        JSONObject out = new JSONObject(r.toString());
        JSONObject data = new JSONObject(r.getString("data"));
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!out.has(k)) out.put(k, data.get(k));
        }
        return out;
    }

    /** multipart/form-data: every file part is stored; the reply names the last one. */
    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        List<byte[]> parts = new ArrayList<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String field = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) parts.add(value.getBytes(StandardCharsets.ISO_8859_1));
            else fields.put(field, value);
        }
        if (!tokens.containsKey(fields.get("token")) || parts.isEmpty()) {
            return new JSONObject().put("result", "0").put("msg", "上传失败");
        }
        String storageName = null;
        for (byte[] data : parts) {
            storageName = store(data);
        }
        return new JSONObject().put("result", "1").put("storageName", storageName);
    }

    /** What an upload does with each file: keeps it under a new storage name, which showImage serves. */
    public synchronized String store(byte[] data) {
        String storageName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(storageName, data);
        return storageName;
    }

    private static JSONObject ok(Object obj) throws JSONException {
        return new JSONObject().put("result", 1).put("msg", "成功").put("obj", obj);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", 0).put("msg", msg).put("obj", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request helpers below also serve the camera module's stand-in server. */
    public static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
