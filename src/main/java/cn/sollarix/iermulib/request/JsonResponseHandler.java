/*
 * Turns the async-http JSON callbacks into two simpler ones, onSuccess(Object) and
 * onFailure(String), by reading the "result" code in the body. Result 1 goes to onSuccess with the
 * msg value. Result 2, every other code and parse errors go to onFailure with a message. Network
 * failures reach onFailure before the superclass handler runs.
 */
package cn.sollarix.iermulib.request;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends JsonHttpResponseHandler {

    /**
     * Values of the body's "result" field. Only RESULT_SUCCESS and RESULT_RELOGIN get their own
     * branch; RESULT_FAIL and unknown codes share the last one.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_RELOGIN = 2;

    public static final String KEY_RESULT = "result";
    public static final String KEY_MSG = "msg";
    public static final String KEY_PAGE_COUNT = "pageCount";

    //成功返回
    public abstract void onSuccess(Object object);

    //失败返回
    public abstract void onFailure(String msg);

    //获取分页信息
    public void pageResult(int pagecount) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.i("Result", response.toString());
        if (statusCode == 200) {//是否成功
            try {
                // getInt throws JSONException when "result" is missing or not numeric, and the
                // catch below handles it.
                if (response.getInt(KEY_RESULT) == RESULT_SUCCESS) {
                    if (response.optString(KEY_MSG).equals("")) {
                        response.put(KEY_MSG, "成功");
                    }
                    // The msg value is passed as stored, so it can be any JSON type, not only a
                    // string.
                    onSuccess(response.get(KEY_MSG));

                    try {
                        // A missing or non-numeric pageCount makes valueOf throw, so pageResult is
                        // skipped. An exception thrown inside pageResult is swallowed as well.
                        pageResult(Integer.valueOf(response.optString(KEY_PAGE_COUNT)));
                        //获取分页信息
                    } catch (Exception e) {
                    }

                } else if (response.getInt(KEY_RESULT) == RESULT_RELOGIN) {
                    onFailure("请重新登录");
                } else {
                    // A non-empty msg reaches onFailure as text; an empty or missing one gives a
                    // fixed generic message.
                    if (!response.optString(KEY_MSG).equals("")) {
                        if (response.opt(KEY_MSG).equals("")) {
                            response.put(KEY_MSG, "失败");
                        }
                        onFailure(response.get(KEY_MSG).toString());
                    } else {
                        onFailure("请求发生错误");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure("数据解析错误");
            }
        } else {
            // Any status other than 200 is reported with its code appended, for example 204.
            onFailure("网络错误 代码:" + statusCode);
        }
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The subclass is told first, and then the superclass failure handling runs.
        onFailure("请确认网络连接");
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure("请确认网络连接");
        super.onFailure(statusCode, headers, responseString, throwable);
    }
}
