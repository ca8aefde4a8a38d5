/*
 * Builds form POSTs to device-management paths under a host given by the caller and sends them
 * through one shared AsyncHttpClient, whose static block adds an Accept header to every request.
 * Each method collects its parameters in a map, replaces every value with its CryptAES.encode
 * result, and posts the map. The reply goes to the given JsonResponseHandler, and the returned
 * RequestHandle lets the caller cancel the request.
 */
package cn.sollarix.iermulib.request;

import cn.sollarix.http.util.CryptAES;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.widget.util.TextUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class DeviceRequest {

    public static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
    }


    /**
     * Only values are replaced; keys go out as given. A put on an existing key is not a structural
     * change, so doing it while iterating keySet does not throw.
     */
    private static void encrypt(Map<String, String> params) {
        for (String key : params.keySet()) {
            params.put(key, CryptAES.encode(params.get(key)));
        }
    }

    public static RequestHandle queryFenvavelCamera(String deviceHost, String TOKEN, String bind_type, String bind_id, String extra_id,
                                                 JsonResponseHandler callback) {
        // Passes -1 for rows and page and null for the single device, so neither paging fields nor
        // single_device are sent.
        return queryFenvavelCameraPaging(deviceHost, TOKEN, bind_type, bind_id, extra_id, -1, -1, null, callback);
    }

    public static RequestHandle queryFenvavelCameraPaging(String deviceHost, String TOKEN, String bind_type, String bind_id, String extra_id
            , int rows, int page, String singleDevice, JsonResponseHandler callback) {

        StringBuffer url = new StringBuffer(deviceHost)
                .append("/Manage/queryFenvavelCamera");

        Map<String, String> params = new HashMap<>();
        params.put("TOKEN", TOKEN);
        params.put("bind_type", bind_type);
        params.put("bind_id", bind_id);
        if (extra_id != null) {
            params.put("extra_id", extra_id);
        }

        // Paging is sent only when both values are positive; rows 20 with page 0 sends neither
        // field.
        if (rows > 0 && page > 0) {
            params.put("rows", "" + rows);
            params.put("page", "" + page);
        }

        if (!TextUtil.isEmpty(singleDevice)) {
            params.put("single_device", singleDevice);
        }

        // Must come after the last put, because any parameter added later would be sent without
        // CryptAES.encode applied.
        encrypt(params);
        return client.post(url.toString(), new RequestParams(params), callback);
    }

    public static RequestHandle bindDevice(String deviceHost, String TOKEN, String dev_uid, String bind_type, String bind_id, String extra_id,
                                           String dev_info,
                                           JsonResponseHandler callback) {
        StringBuffer url = new StringBuffer(deviceHost)
                .append("/Manage/bindDeviceWithToken");
        Map<String, String> params = new HashMap<>();
        params.put("TOKEN", TOKEN);
        // dev_type is always "1", here and in dropDevice. Optional arguments that are null are
        // left out rather than sent empty.
        params.put("dev_type", "1");
        params.put("bind_type", bind_type);
        params.put("bind_id", bind_id);
        if (extra_id != null) {
            params.put("extra_id", extra_id);
        }
        if (dev_uid != null) {
            params.put("dev_uid", dev_uid);
        }
        if (dev_info != null) {

            params.put("dev_info", dev_info);
        }
        encrypt(params);
        return client.post(url.toString(), new RequestParams(params), callback);
    }


    /**
     * Reads every value from initParam, so initParam and its cam must both be non-null.
     */
    public static RequestHandle dropDevice(InitParam initParam, JsonResponseHandler callback) {
        StringBuffer url = new StringBuffer(initParam.deviceHost)
                .append("/Manage/dropDeviceWithToken");
        Map<String, String> params = new HashMap<>();
        params.put("TOKEN", initParam.token);
        params.put("dev_type", "1");
        params.put("dev_uid", initParam.cam.deviceid);
        params.put("bind_type", initParam.bindType);
        params.put("bind_id", initParam.bindId);
        params.put("extra_id", initParam.extraId);

        encrypt(params);
        return client.post(url.toString(), new RequestParams(params), callback);
    }


}
