/*
 * Stand-in for the N3A/nns portal server: serves the main document (<nx>, its entries and the
 * n3_a_4 entry that points at the EPG document) and the EPG document (<epg>, groups of items),
 * both built from the entries it holds, to requests that carry the box's nns_* query fields.
 */
package stb.host.net;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalServer extends LocalHttpServer {

    private final Map<String, String> mEntries = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mGroups = new LinkedHashMap<>();
    public volatile int requests;

    /** A main-document entry, e.g. n2_a. */
    public synchronized void putEntry(String tag, String url) {
        mEntries.put(tag, url);
    }

    /** An item (name, url) on page 1 of the EPG group. */
    public synchronized void putItem(String group, String name, String url) {
        mGroups.computeIfAbsent(group, k -> new LinkedHashMap<>()).put(name, url);
    }

    /** The main document's URL. */
    public String mainUrl() {
        return base() + "/main";
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        if (!fields(exchange.getRequestURI().getRawQuery()).containsKey("nns_device_id")) {
            reply(exchange, 403, "");
            return;
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (path.equals("/main")) {
            out.append("<nx>");
            for (Map.Entry<String, String> e : mEntries.entrySet()) {
                out.append('<').append(e.getKey()).append(" url=\"").append(attr(e.getValue())).append("\" url_backup=\"\"/>");
            }
            out.append("<n3_a_4 url=\"").append(base()).append("/epg\" url_backup=\"\"/></nx>");
        } else if (path.equals("/epg")) {
            out.append("<epg nns_tag=\"").append(mGroups.hashCode()).append("\"><metadata>");
            for (Map.Entry<String, Map<String, String>> g : mGroups.entrySet()) {
                out.append("<group id=\"").append(attr(g.getKey())).append("\" name=\"").append(attr(g.getKey()))
                        .append("\"><page page=\"1\">");
                int order = 0;
                for (Map.Entry<String, String> item : g.getValue().entrySet()) {
                    out.append("<item name=\"").append(attr(item.getKey())).append("\" order=\"").append(++order)
                            .append("\" url=\"").append(attr(item.getValue())).append("\"/>");
                }
                out.append("</page></group>");
            }
            out.append("</metadata></epg>");
        } else {
            reply(exchange, 404, "");
            return;
        }
        reply(exchange, 200, out.toString());
    }
}
