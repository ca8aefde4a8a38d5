/*
 * Turns the server's JSON envelope into two callbacks for subclasses. onSuccess(Object) receives
 * the obj field when result is 1, and onFailure(String) receives a message otherwise. A result of
 * 2 also starts the re-login flow through ReLoginModel, using the Context given at construction.
 * Non-200 statuses, transport failures and envelopes that fail to parse all end in onFailure with
 * a fixed message.
 */
package com.melrero.sollarix.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求通用json返回响应
 * 
 * 现规范{"msg":"请求成功","obj":"Object类型，返回数据","result":1}
 *  失败返回{"msg":"登录超时","obj":"","result":0}
 */
public abstract class JsonResponseHandler extends JsonHttpResponseHandler {
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_RELOGIN = 2;

	public static final String KEY_RESULT = "result";
	public static final String KEY_MSG = "msg";
	public static final String KEY_OBJ = "obj";
	public static final String KEY_PAGE_COUNT = "pageCount";

	private Context mContext;

	public JsonResponseHandler(Context context) {
		this.mContext = context;
	}

	/**
	 * 请求成功返回
	 * 
	 * @param obj
	 *            请求到的对象
	 */
	public abstract void onSuccess(Object obj);

	/**
	 * 发生异常或者请求未达到目标后的方法
	 * 
	 * @param msg
	 *            网络请求返回的错误提示消息或网络异常的提示消息
	 */
	public abstract void onFailure(String msg);

	/**
	 * 成功解析数据
	 * 
	 * @param pageCount
	 *            总页数
	 */
	public void pageResult(int pageCount) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		Log.i("Result", response.toString());
		if (statusCode == 200) {
			try {
				// getInt throws JSONException when result is missing or not numeric; a numeric
				// string such as "1" is accepted. A success reply without an obj key also throws,
				// via get. Both cases land in the catch below.
				if (response.getInt(KEY_RESULT) == RESULT_SUCCESS) {
					if (response.optString(KEY_MSG).equals(""))
						response.put(KEY_MSG, "成功");
					// the payload is "obj"; "msg" is only the text
					onSuccess(response.get(KEY_OBJ));
					try {
						// pageCount is optional. When it is absent, optString returns "" and
						// Integer.valueOf throws, so pageResult runs only when the field parses as
						// an integer. The catch also swallows anything pageResult itself throws.
						pageResult(Integer.valueOf(response
								.optString(KEY_PAGE_COUNT)));
					} catch (Exception e) {
					}
				} else if (response.getInt(KEY_RESULT) == RESULT_RELOGIN) {
					// The subclass is told of the failure first, then the re-login prompt is
					// raised.
					onFailure("请重新登录");
					reLogin();
				} else
					if (response.optString(KEY_MSG).equals(""))
						onFailure("请求发生错误");
					else {
						if (response.opt(KEY_MSG).equals(""))
							response.put(KEY_MSG, "失败");
						onFailure(response.get(KEY_MSG).toString());
					}

			} catch (JSONException e) {
				e.printStackTrace();
				onFailure("数据解析错误");
			}
		} else
			onFailure("网络错误 代码:" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// Both failure overloads report the same fixed text and ignore status and body. super is
		// still called, so the library's own handling runs.
		onFailure("请检查网络");
		super.onFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		onFailure("请检查网络");
		super.onFailure(statusCode, headers, responseString, throwable);
	}

	public void reLogin() {
		// Passes the constructor's Context; ReLoginModel rebuilds its dialog whenever this Context
		// differs from the last one it saw.
		ReLoginModel.getInstance().reLogin(mContext);
	}
}
