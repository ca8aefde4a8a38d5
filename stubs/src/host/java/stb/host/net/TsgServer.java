/*
 * Stand-in for the Sihua TSG server (portal/GetChannels and portal/ChannelSelectionStart): holds
 * channels by id, lists them, and answers a time-shift start of a known channel with its
 * access-url, otherwise with a NavServerResponse error. Requests without the box's X-STB-MAC
 * header are refused.
 */
package stb.host.net;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class TsgServer extends LocalHttpServer {

    private final Map<String, String> mChannels = new LinkedHashMap<>();

    public void addChannel(String channelId, String name) {
        mChannels.put(channelId, name);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        Element req = xml(body(exchange));
        String mac = exchange.getRequestHeaders().getFirst("X-STB-MAC");
        String path = exchange.getRequestURI().getPath();
        StringBuilder out = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
        if (mac == null || mac.isEmpty() || req == null) {
            out.append("<NavServerResponse code='400' message='no box MAC or no request'/>");
        } else if (path.equals("/portal/GetChannels") && req.getTagName().equals("GetChannels")) {
            out.append("<GetChannelsResponse>");
            for (Map.Entry<String, String> c : mChannels.entrySet()) {
                out.append("<Channel channelId=\"").append(attr(c.getKey())).append("\" channelName=\"")
                        .append(attr(c.getValue())).append("\"/>");
            }
            out.append("</GetChannelsResponse>");
        } else if (path.equals("/portal/ChannelSelectionStart") && req.getTagName().equals("ChannelSelectionStart")
                && mChannels.containsKey(req.getAttribute("channelId"))) {
            out.append("<ChannelSelectionStartResponse access-url=\"rtsp://127.0.0.1:").append(port()).append("/tsg/")
                    .append(attr(req.getAttribute("channelId"))).append("?startDateTime=")
                    .append(attr(req.getAttribute("startDateTime"))).append("\"/>");
        } else {
            out.append("<NavServerResponse code='404' message='unknown request or channel'/>");
        }
        reply(exchange, 200, out.toString());
    }
}
