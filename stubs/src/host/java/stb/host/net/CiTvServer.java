/*
 * Stand-in for the CiTV ISMP server (IsmpServ/AuthenticateService and IsmpServ/StbBusinessService):
 * speaks the XML of android.ccdt.vod.citvVod.xmlparse.XmlParser. It holds accounts (MAC and
 * password), the provider key, channels, parameters, adjacent frequencies and programmes, checks
 * the login password and the MD5 sign, and answers with "0000" or an error code.
 */
package stb.host.net;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CiTvServer extends LocalHttpServer {

    public final String key;
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String[]> mSessions = new HashMap<>(); // userId -> {mac, token}
    private final List<String> mChannels = new ArrayList<>();
    private final Map<String, List<String>> mPrograms = new HashMap<>();
    private final Map<String, String> mParameters = new LinkedHashMap<>();
    private final List<String> mZoneFreqs = new ArrayList<>();
    private int mTokens;
    /** The request elements received, in order ("" for an empty body). */
    public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The request paths, in order. */
    public final List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();

    public CiTvServer(String key) {
        this.key = key;
    }

    public void addAccount(String mac, String password) {
        mPasswords.put(mac, password);
    }

    public void addChannel(String channelId, String name, String serviceId, String tsid) {
        mChannels.add("<channel channelId=\"" + attr(channelId) + "\" channelName=\"" + attr(name) + "\" serviceId=\""
                + attr(serviceId) + "\" tsid=\"" + attr(tsid) + "\" broadcastIp=\"239.1.1." + (mChannels.size() + 1)
                + "\" broadcastPort=\"5000\" orderFlag=\"0\" ttvFlag=\"1\"/>");
    }

    public void addProgram(String channelId, String programId, String name, String start, String end) {
        mPrograms.computeIfAbsent(channelId, k -> new ArrayList<>()).add("<programVo channelId=\"" + attr(channelId)
                + "\" programId=\"" + attr(programId) + "\" programName=\"" + attr(name) + "\" startTime=\""
                + attr(start) + "\" endTime=\"" + attr(end) + "\"/>");
    }

    public void putParameter(String key, String value) {
        mParameters.put(key, value);
    }

    public void addZoneFreq(String frequence, String qamMode, String symbolRate) {
        mZoneFreqs.add("<zoneFreqInfo frequence=\"" + attr(frequence) + "\" qamMode=\"" + attr(qamMode)
                + "\" symbolRate=\"" + attr(symbolRate) + "\"/>");
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        if (!path.equals("/IsmpServ/AuthenticateService") && !path.equals("/IsmpServ/StbBusinessService")) {
            reply(exchange, 404, "");
            return;
        }
        byte[] body = body(exchange);
        Element req = xml(body);
        StringBuilder out = new StringBuilder();
        received.add(req == null ? "" : req.getTagName());
        if (body.length == 0) {
            // channels and adjacent frequencies
            out.append(message("0000", "", ""));
            lists(out, mChannels, mZoneFreqs);
        } else if (req == null) {
            out.append(message("1000", "request is not XML", ""));
        } else if (req.getTagName().equals("userInfo")) {
            String mac = req.getAttribute("mac");
            if (!req.getAttribute("password").equals(mPasswords.get(mac))) {
                out.append(message("1001", "wrong MAC or password", ""));
            } else {
                String userId = "u" + mac;
                String token = "t" + (++mTokens) + mac;
                mSessions.put(userId, new String[] {mac, token});
                out.append(message("0000", "", " userId=\"" + attr(userId) + "\" token=\"" + attr(token) + "\" areaCode=\"0311\""));
            }
        } else if (req.getTagName().equals("baseInfo")) {
            String userId = req.getAttribute("userId");
            String[] session = mSessions.get(userId);
            if (session == null || !req.getAttribute("token").equals(session[1])
                    || !req.getAttribute("userSign").equalsIgnoreCase(OtaServer.md5((userId + session[1] + session[0] + key).getBytes(StandardCharsets.UTF_8)))) {
                out.append(message("1002", "bad sign", ""));
            } else {
                session[1] = "t" + (++mTokens) + session[0];
                out.append(message("0000", "", " userId=\"" + attr(userId) + "\" token=\"" + attr(session[1]) + "\""));
                List<String> params = new ArrayList<>();
                int code = 0;
                for (Map.Entry<String, String> p : mParameters.entrySet()) {
                    params.add("<parameter key=\"" + attr(p.getKey()) + "\" value=\"" + attr(p.getValue())
                            + "\" code=\"" + (++code) + "\" groupSeq=\"1\"/>");
                }
                lists(out, mChannels, params, mZoneFreqs);
            }
        } else if (req.getTagName().equals("tvPrograms")) {
            out.append(message("0000", "", ""));
            lists(out, mPrograms.getOrDefault(req.getAttribute("channelId"), new ArrayList<>()));
        } else if (req.getTagName().equals("timeShiftURL")) {
            out.append(message("0000", "", " ttvURL=\"rtsp://127.0.0.1:" + port() + "/tstv/"
                    + attr(req.getAttribute("channelId")) + "?start=" + attr(req.getAttribute("startTime")) + "\""));
        } else if (req.getTagName().equals("timestamp")) {
            out.append(message("0000", "", " timeStamp=\"" + System.currentTimeMillis() / 1000 + "\" random=\""
                    + java.util.concurrent.ThreadLocalRandom.current().nextInt(100000000) + "\""));
        } else {
            out.append(message("1000", "unknown request " + req.getTagName(), ""));
        }
        out.append("</message>");
        reply(exchange, 200, out.toString());
    }

    private static String message(String code, String text, String more) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message resultCode=\"" + code + "\" resultMessage=\""
                + attr(text) + "\"" + more + ">";
    }

    @SafeVarargs
    private static void lists(StringBuilder out, List<String>... lists) {
        for (List<String> list : lists) {
            for (String element : list) {
                out.append(element);
            }
        }
    }
}
