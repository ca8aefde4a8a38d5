/*
 * Stand-in for the service-list server: answers the box's POST (form field NitVersion) with the
 * ProgramBaseInfo document built from the transponders, programmes and channel icons it holds,
 * and serves each icon by GET.
 */
package stb.host.net;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceListServer extends LocalHttpServer {

    private final List<String> mTransponders = new ArrayList<>();
    private final List<String> mPrograms = new ArrayList<>();
    private final Map<String, byte[]> mIcons = new LinkedHashMap<>();
    /** The number of icon requests. */
    public volatile int iconRequests;

    /** A transponder; a null tsId leaves the attribute out. */
    public synchronized void addTransponder(String tsId, int frequency, int symbolRate, int modulation) {
        mTransponders.add("<Transponder" + (tsId == null ? "" : " TsId=\"" + attr(tsId) + "\"") + " Frequency=\""
                + frequency + "\" SymbolRate=\"" + symbolRate + "\" Modulation=\"" + modulation + "\"/>");
    }

    public synchronized void addProgram(String tsId, int serviceId, String name) {
        mPrograms.add("<Program TsId=\"" + attr(tsId) + "\" ServiceId=\"" + serviceId + "\" ServiceName=\""
                + attr(name) + "\" ServiceType=\"1\"/>");
    }

    public synchronized void putIcon(int serviceId, byte[] png) {
        mIcons.put(String.valueOf(serviceId), png);
    }

    /** The name a box keeps the icon under: ServiceId_Hashcode.png. */
    public static String iconName(int serviceId, byte[] png) {
        return serviceId + "_" + OtaServer.md5(png).substring(0, 8) + ".png";
    }

    public synchronized void clear() {
        mTransponders.clear();
        mPrograms.clear();
        mIcons.clear();
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/servicelist") && exchange.getRequestMethod().equals("POST")) {
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProgramBaseInfo>");
            mTransponders.forEach(out::append);
            mPrograms.forEach(out::append);
            for (Map.Entry<String, byte[]> icon : mIcons.entrySet()) {
                out.append("<ProgramIcon ServiceId=\"").append(icon.getKey()).append("\" Hashcode=\"")
                        .append(OtaServer.md5(icon.getValue()), 0, 8).append("\" PictureUrl=\"").append(base())
                        .append("/i/").append(icon.getKey()).append(".png\"/>");
            }
            reply(exchange, 200, out.append("</ProgramBaseInfo>").toString());
        } else if (path.startsWith("/i/") && mIcons.containsKey(path.substring(3).replace(".png", ""))) {
            iconRequests++;
            reply(exchange, 200, mIcons.get(path.substring(3).replace(".png", "")));
        } else {
            reply(exchange, 404, "");
        }
    }
}
