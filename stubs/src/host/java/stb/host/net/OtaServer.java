/*
 * Stand-in for the IP-OTA server: answers the box's check (a form POST) from the firmware it holds
 * and the serial number and manufacturer it knows ("Have-a-new" with the download headers,
 * "You-are-the-latest", "Illegal-serialnum", "Client-illegal"), and serves the firmware image by
 * GET, from the offset of a RANGE header.
 */
package stb.host.net;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OtaServer extends LocalHttpServer {

    /** The box serial number and manufacturer code this server knows. */
    public volatile String serial;
    public volatile String manufacturer;
    private String mVersion;
    private String mFileName;
    private byte[] mImage;
    /** Headers this server leaves out of its "Have-a-new" reply (as an older server would). */
    public final Set<String> withheldHeaders = new HashSet<>();
    /** The offset of the last image request (its RANGE header). */
    public volatile int lastOffset;

    public OtaServer(String serial, String manufacturer) {
        this.serial = serial;
        this.manufacturer = manufacturer;
    }

    /** The firmware offered to boxes that run another version. */
    public synchronized void publish(String version, String fileName, byte[] image) {
        mVersion = version;
        mFileName = fileName;
        mImage = image;
    }

    /** The URL to put in netota.properties as server_url. */
    public String checkUrl() {
        return base() + "/ota/check";
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ota/check")) {
            Map<String, String> form = fields(new String(body(exchange), StandardCharsets.UTF_8));
            String answer;
            if (!serial.equals(form.get("Serial-Num"))) {
                answer = "Illegal-serialnum";
            } else if (!manufacturer.equals(form.get("Manufacturer-Code"))) {
                answer = "Client-illegal";
            } else if (mImage == null || mVersion.equals(form.get("Software-Ver"))) {
                answer = "You-are-the-latest";
            } else {
                answer = "Have-a-new";
                header(exchange, "Content-Disposition", base() + "/ota/files/" + mFileName);
                header(exchange, "Software-Ver", mVersion);
                header(exchange, "File-Length", String.valueOf(mImage.length));
                header(exchange, "File-MD5", md5(mImage));
                header(exchange, "Download-mode", "0");
            }
            reply(exchange, 200, answer);
        } else if (mImage != null && path.equals("/ota/files/" + mFileName)) {
            String range = exchange.getRequestHeaders().getFirst("RANGE");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            lastOffset = from;
            reply(exchange, from == 0 ? 200 : 206, Arrays.copyOfRange(mImage, Math.min(from, mImage.length), mImage.length));
        } else {
            reply(exchange, 404, "");
        }
    }

    private void header(HttpExchange exchange, String name, String value) {
        if (!withheldHeaders.contains(name)) {
            exchange.getResponseHeaders().add(name, value);
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
