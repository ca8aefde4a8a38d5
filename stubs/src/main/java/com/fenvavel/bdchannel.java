// Stand-in for the camera vendor's native talk channel com.fenvavel.bdchannel (a native library,
// not served by any registry). It opens a TCP connection to the host and port of the rtmp:// URL,
// sends one header line with the options and the stream name, then the audio bytes as they come.
package com.fenvavel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class bdchannel {

    private final Map<String, String> options = new LinkedHashMap<>();
    private Socket socket;
    private OutputStream out;
    private String stream;

    public void SetOption(String key, String value) {
        options.put(key, value);
    }

    /** Connects to rtmp://host[:port]/app/stream; 0 on success, -1 when the URL or the network fails. */
    public int Connect(String url) {
        try {
            URI uri = URI.create(url);
            if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
                return -1;
            }
            stream = uri.getPath();
            socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 3000);
            out = socket.getOutputStream();
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            Close();
            return -1;
        }
    }

    /** Starts the talk: the header line "stream key=value ...". 0 on success. */
    public int Start() {
        if (out == null) {
            return -1;
        }
        StringBuilder header = new StringBuilder(stream);
        for (Map.Entry<String, String> e : options.entrySet()) {
            header.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        header.append('\n');
        return SendData(header.toString().getBytes(StandardCharsets.UTF_8), -1) < 0 ? -1 : 0;
    }

    /** Sends len bytes of audio (all of data when len is negative); the count sent, or -1. */
    public synchronized int SendData(byte[] data, int len) {
        if (out == null) {
            return -1;
        }
        try {
            int n = len < 0 ? data.length : len;
            out.write(data, 0, n);
            out.flush();
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void Close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }
}
