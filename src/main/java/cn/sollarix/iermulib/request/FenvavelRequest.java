/*
 * Wraps calls to the path "/rest/2.0/pcs/device" on a host given by the caller, choosing the
 * operation with the "method" parameter. Every method except getVodUrl builds a map and passes it
 * to request, which form-encodes it and enqueues an asynchronous POST. getVodUrl only assembles a
 * query-string URL and sends nothing. Results reach the caller only through the OkHttp Callback.
 */
package cn.sollarix.iermulib.request;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import java.util.HashMap;
import java.util.Map;

public class FenvavelRequest {

    /**
     * Stands in for a null callback: the request goes out and its answer is dropped.
     */
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // Closing the body releases the connection it holds; a failed call has no body to
            // close.
            response.body().close();
        }
    };

    /**
     * Builds a form POST from params and enqueues it on a new OkHttpClient. It returns at once,
     * and the callback runs on OkHttp's background thread, not the UI thread. A null callback
     * drops the answer.
     */
    public static void request(StringBuffer url, Map<String, String> params, Callback callback) {

        // A new client is made for each call, so requests share no connection pool or settings.
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Field order follows HashMap iteration, not the order in which callers put the keys.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        Request request = new Request.Builder()
                .url(url.toString())
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback != null ? callback : IGNORE);
    }

    public static void getDeviceList(String fenvavelHost, String access_token, String deviceId, Callback callback) {

        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "list");
        params.put("access_token", access_token);
        // deviceid is sent only when given; without it, only method and access_token are posted.
        if (deviceId != null) {
            params.put("deviceid", deviceId);
        }

        request(url, params, callback);
    }

    public static void changeDesc(String fenvavelHost, String access_token, String deviceId, String desc, Callback callback) {

        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "update");
        params.put("access_token", access_token);
        params.put("deviceid", deviceId);
        params.put("desc", desc);
        request(url, params, callback);
    }

    public static void dropCam(String fenvavelHost, String access_token, String deviceid, Callback callback) {

        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "drop");
        params.put("access_token", access_token);
        params.put("deviceid", deviceid);
        request(url, params, callback);
    }

    public static void getPlayList(String fenvavelHost, String access_token, String deviceId, long st, long et, Callback callback) {

        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "playlist");
        params.put("access_token", access_token);
        params.put("deviceid", deviceId);
        // Both bounds get the same 28800 added, so the span is kept: st 1000 and et 4600 go out as
        // 29800 and 32400, still 3600 apart.
        params.put("st", String.valueOf(st + 28800));
        params.put("et", String.valueOf(et + 28800));
        request(url, params, callback);
    }

    /**
     * Builds a GET-style URL with the same offset on st and et as getPlayList, for the caller to
     * open; no request is made here.
     */
    public static String getVodUrl(String fenvavelHost, String access_token, String deviceId, long st, long et) {
        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        url.append("?method=vod")
                .append("&access_token=").append(access_token)
                .append("&deviceid=").append(deviceId)
                .append("&st=").append(st + 28800)
                .append("&et=").append(et + 28800);
        return url.toString();
    }

    public static void getLivePlayAddr(String fenvavelHost, String access_token, String deviceId, String netid, Callback callback) {

        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "liveplay");
        params.put("access_token", access_token);
        params.put("deviceid", deviceId);
        // netid is optional and is left out when null.
        if (netid != null) {
            params.put("netid", netid);
        }
        request(url, params, callback);
    }

    public static void getSetting(String fenvavelHost, String access_token, String deviceId, String type, Callback callback) {

        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "setting");
        // type is forwarded unchanged, together with the token and device id.
        params.put("type", type);
        params.put("access_token", access_token);
        params.put("deviceid", deviceId);
        request(url, params, callback);
    }

    public static void updateSetting(String fenvavelHost, String access_token, String deviceId, String fileds, Callback callback) {
        StringBuffer url = new StringBuffer(fenvavelHost + "/rest/2.0/pcs/device");
        Map<String, String> params = new HashMap<>();
        params.put("method", "updatesetting");
        // The key is spelled "fileds" and is sent as a single form field.
        params.put("fileds", fileds);
        params.put("access_token", access_token);
        params.put("deviceid", deviceId);
        request(url, params, callback);
    }
}
