/*
 * Static request builders for the cloud service. Each one puts its arguments into a new HashMap
 * and posts it unencoded to <cloud base>/Mobilerest/<action>, leaving the reply to the given
 * JsonResponseHandler. Adding and editing a family member go through uploadForm. When portrait
 * files are given, it first uploads them with uploadFile, writes the returned storageName into the
 * form, and only then posts the form. Requests are asynchronous, so these methods return before a
 * reply arrives.
 */
package com.melrero.sollarix.http.dao;

import android.content.Context;

import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.HttpClient;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求Dao
 *
 */
public class HttpDaoImpl {
	private static final String TAG = "HttpDaoImpl";

	/**
	 * 登录
	 * 
	 * @param context
	 *            上下文
	 * @param account
	 *            账号
	 * @param pwd
	 *            密码
	 * @param resultCallBack
	 *            回调
	 */
	public static void login(Context context, String account, String pwd,
			JsonResponseHandler resultCallBack) {
		// Resolves to "<cloud base>/Mobilerest/login", with the base read from the system property
		// at this call.
		String url = HttpClient.getSerUrl("Mobilerest", "login");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("account", account);
		commitParams.put("password", pwd);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	/**
	 * 获取家庭成员
	 * 
	 * @param TOKEN
	 * @param resultCallBack
	 */
	public static void getFamilyMeasurer(String TOKEN,
			JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "getFamilyMeasurer");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	/**
	 * 添加用户
	 * 
	 * @param TOKEN
	 * @param resultCallBack
	 */
	public static void addFamilyMeasurer(String TOKEN, User user,
			List<File> files, JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "addFamilyMeasurer");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		commitParams.put("family_name", user.getName());
		commitParams.put("family_age", user.getAge());
		commitParams.put("family_height", user.getHeight());
		commitParams.put("family_weight", user.getWeight());
		commitParams.put("family_gender", user.getGender());
		// The current portrait value is sent when no file is given; after a successful upload,
		// uploadForm overwrites this key with the file's storageName.
		commitParams.put("family_portrait", user.getPortrait());
		// fileKey names the form field that receives the storageName, and the same TOKEN
		// authorizes the upload.
		uploadForm(url, commitParams, "family_portrait", TOKEN, files,
				resultCallBack);
	}

	/**
	 * 删除用户
	 * 
	 * @param TOKEN
	 * @param family_id
	 *            要删除的用户id
	 * @param resultCallBack
	 */
	public static void deleteFamilyMeasurer(String TOKEN, String family_id,
			JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "deleteFamilyMeasurer");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		commitParams.put("family_id", family_id);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	/**
	 * 编辑用户数据
	 * 
	 * @param TOKEN
	 * @param user
	 * @param resultCallBack
	 */
	public static void editFamilyMeasurer(String TOKEN, User user,
			List<File> files, JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "editFamilyMeasurer");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		// family_id selects the record to change; the other fields are the same as in
		// addFamilyMeasurer.
		commitParams.put("family_id", user.getFamily_id());
		commitParams.put("family_name", user.getName());
		commitParams.put("family_age", user.getAge());
		commitParams.put("family_height", user.getHeight());
		commitParams.put("family_weight", user.getWeight());
		commitParams.put("family_gender", user.getGender());
		commitParams.put("family_portrait", user.getPortrait());
		uploadForm(url, commitParams, "family_portrait", TOKEN, files,
				resultCallBack);
	}

	/**
	 * 获取用户最近的数据
	 * 
	 * @param TOKEN
	 * @param family_id
	 * @param resultCallBack
	 */
	public static void getCurrentMeasuredData(String TOKEN, String family_id,
			JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest",
				"getCurrentMeasuredData");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		commitParams.put("family_id", family_id);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	/**
	 * 获取用户当前时间区间内的测量指定设备的记录
	 * 
	 * @param TOKEN
	 *            账号
	 * @param family_id
	 *            测量用户
	 * @param device_class
	 *            MAC 分类代码：D023 血压计 D034 体重秤 D035 血糖仪 H001 心电仪 H010 量指仪 H020 血氧仪 H030
	 *            温度枪 H040 酒精检测仪 H050 肺活量仪 H060 超声胎心仪
	 * @param page
	 *            1 Integer 页数
	 * @param rows
	 *            10 Integer 每页行数
	 * @param resultCallBack
	 */
	public static void getMeasuredData(String TOKEN, String family_id,
			String device_class, int page, int rows,
			JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "getMeasuredData");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		commitParams.put("family_id", family_id);
		commitParams.put("device_class", device_class);
		// page and rows go as decimal text, e.g. page 1 and rows 10 become "1" and "10".
		commitParams.put("page", "" + page);
		commitParams.put("rows", "" + rows);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	/**
	 * 添加测量数据
	 * 
	 * @param TOKEN
	 *            账号
	 * @param family_id
	 *            测量用户
	 * @param device_class
	 *            MAC 分类代码：D023 血压计 D034 体重秤 D035 血糖仪 H001 心电仪 H010 量指仪 H020 血氧仪 H030
	 *            温度枪 H040 酒精检测仪 H050 肺活量仪 H060 超声胎心仪
	 * @param device_id
	 *            设备id string
	 * @param data
	 * @param resultCallBack
	 */
	public static void addMeasuredData(String TOKEN, String family_id,
			String device_id, String device_class, String data,
			JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "addMeasuredData");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		commitParams.put("family_id", family_id);
		commitParams.put("device_id", device_id);
		commitParams.put("device_class", device_class);
		commitParams.put("data", data);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	/**
	 * 删除用户测量数据
	 * 
	 * @param TOKEN
	 * @param measure_id
	 * @param resultCallBack
	 */
	public static void deleteMeasuredData(String TOKEN, String measure_id,
			JsonResponseHandler resultCallBack) {
		String url = HttpClient.getSerUrl("Mobilerest", "deleteMeasuredData");
		Map<String, String> commitParams = new HashMap<String, String>();
		commitParams.put("TOKEN", TOKEN);
		commitParams.put("measure_id", measure_id);
		HttpClient.postUnCrypt(url, commitParams, resultCallBack);
	}

	public static void uploadForm(final String url, final Map<String, String> map,
			final String fileKey, String token, final List<File> files,
			final JsonResponseHandler handler) {
		// A null or empty list skips the upload and posts the form straight away.
		if (files != null && files.size() != 0) {
			uploadFile(
					token,files,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// optString turns a numeric 1 into "1" as well, so both the number and
							// string forms count as success.
							if (response.optString("result").equals("1")) {
								map.put(fileKey,
										response.optString("storageName"));
								// The form is posted only once the file has a storage name. The
								// caller's map is modified before posting.
								HttpClient.postUnCrypt(url, map, handler);
							} else
								handler.onFailure("文件上传失败");
							// Local files are removed once the upload has answered, success or
							// not. The form post carries only the storage name, so it no longer
							// needs them.
							deleteFile();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The caller's handler gets a failure message directly, and the form
							// is never posted in this case.
							handler.onFailure("文件上传失败");
							deleteFile();
						}

						private void deleteFile() {
							for (File f : files) {
								f.delete();
							}
						}
					});
		} else {
			// no new file: the form keeps the portrait it was given
			HttpClient.postUnCrypt(url, map, handler);
		}
	}

	public static RequestHandle uploadFile(String token, List<File> files,
			final JsonHttpResponseHandler handler) {
		// The upload host is a separate system property, read at each call; files go there, not to
		// the cloud base.
		String url = System.getProperty("sollarix.upload.url", "http://umssource.vendor.example") + "/Upload/uploadFile";

		RequestParams params = new RequestParams();

		File f;

		// Part names follow the list index with nulls counted, so [a, null, b] yields parts file0
		// and file2. A file that cannot be opened is logged and left out, and the rest still
		// upload.
		for (int i = 0; i < files.size(); i++) {
			f = files.get(i);
			if (f != null)
				try {
					params.put("file" + i, f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		}
		// Fixed values sent with every upload. The token key here is lowercase, unlike TOKEN in
		// the form endpoints.
		params.put("typeId", "1");
		params.put("scopeId", "-1");
		params.put("token", token);
		// Goes through HttpClient.post, so the shared client and its timeout apply, and the reply
		// reaches the handler from uploadForm.
		return HttpClient.post(url, params, handler);
	}
}
