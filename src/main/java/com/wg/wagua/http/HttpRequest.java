/*
 * Runs HTTP GET, POST and DELETE requests off the main thread and reports results through
 * HttpCallBackListener. Each public method wraps its arguments in an AsyncTask run on
 * LIMITED_TASK_EXECUTOR, whose doInBackground calls doGet, doPost or doDelect. Those catch their
 * listed exceptions and return a Response holding either the body text or the caught exception.
 * onPostExecute then runs on the main thread: HttpTask and HttpDelectTask unwrap a {code, msg,
 * data} envelope, HttpTaskAll passes the whole body, and a stored exception becomes a user message
 * through parseException.
 */
package com.wg.wagua.http;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest implements IHttpRequest {
	private HttpClient client;
	private Gson gson;
	private Context context;
	private static String TAG = "HttpRequest.class";
	// 超时时间
	private static int C_TIMEOUT = 15 * 1000;
	private static int S_TIMEOUT = 15 * 1000;

	// 任务线程池
	public static ExecutorService SINGLE_TASK_EXECUTOR = Executors
			.newSingleThreadExecutor();
	/**
	 * Static, so shared by all instances: at most 7 requests run at once and later ones wait in
	 * the executor's queue.
	 */
	public static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(7);
	public static ExecutorService FULL_TASK_EXECUTOR = Executors
			.newCachedThreadPool();

	public HttpRequest(Context context) {
		gson = new Gson();
		this.context = context;
		client = WGHttpClient.getInstance();
	}

	public void doMultiQuestByPostMethod(String apiName, HttpParams params,
			HttpCallBackListener listener) {
	}

	@Override
	public void doQuestByPostMethod(String apiName, HttpParams params,
			HttpCallBackListener listener) {
		// The string "post" makes HttpTask.doInBackground call doPost; any other string leads to
		// doGet.
		HttpTask task = new HttpTask(apiName, params, "post", listener);// 开始异步处理
		task.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}

	@Override
	public void doQuestByPostMethod(String apiName, HttpCallBackListener listener) {

		// Null params sends the POST with no body, which doPost allows; only a non-null but empty
		// map is rejected.
		doQuestByPostMethod(apiName, null, listener);
	}

	/**
	 * With a "baseKey" entry, only it, used as the field name, and the "value" entry of params.map
	 * are sent, as one form pair. Without one, every entry of params.map is sent as its own pair.
	 */
	private Response doPost(String apiName, HttpParams params) {
		Response res = new Response();

		try {
			// Set on the client's own parameters, so they stay in effect for later requests made
			// through the same client object.
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
					C_TIMEOUT);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					S_TIMEOUT);
			HttpPost post = new HttpPost(apiName);// 服务器地址

			if (params != null) {
				Map<String, String> paremeters = params.map;
				if (paremeters != null && paremeters.size() > 0) {
					List<NameValuePair> param = formPairs(paremeters);
					LogUtils.e("请求参数 --post> " + param.toString());
					post.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
				} else {
					// An empty map fails before any network call, and parseException reports it as
					// a data-format error.
					res.setException(new IllegalArgumentException());
					return res;
				}
			}

			HttpResponse response = client.execute(post);// 执行

			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			LogUtils.e("statusCode post --> " + statusCode);
			if (statusCode == 200) {// 服务器响应成功
				// The UTF-8 body is URL-decoded as well, so "%20" becomes a space and every '+'
				// becomes a space, including a literal '+' inside the JSON.
				res.setResponseJson(URLDecoder.decode(
						EntityUtils.toString(entity, HTTP.UTF_8), "utf-8"));// 设置结果（json）

			} else {
				// Any status other than 200 is stored as IllegalArgumentException, so the listener
				// gets the data-format message, not the status code.
				res.setException(new IllegalArgumentException());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res.setException(e);
		} catch (ClientProtocolException e) {
			res.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			res.setException(e);
			e.printStackTrace();
		} catch (IllegalArgumentException e) { // 响应不是合法的 URL 编码（如单独的 %）
			res.setException(e);
			e.printStackTrace();
		}
		return res;

	}

	/** 表单对：有 "baseKey" 时只发 baseKey=value 一对，否则每个条目各为一对 */
	private List<NameValuePair> formPairs(Map<String, String> paremeters) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if (paremeters.containsKey("baseKey")) {
			// With {"baseKey":"info","value":"abc","x":"1"} the body is just info=abc, and "x" is
			// not sent.
			param.add(new BasicNameValuePair(paremeters.get("baseKey"), paremeters.get("value")));
		} else {
			// HashMap iteration order is unspecified, so field order in the body can differ from
			// the order of putParams calls.
			for (Map.Entry<String, String> entry : paremeters.entrySet()) {
				param.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return param;
	}

	private Response doGet(String apiName, HttpParams params) {
		final Response res = new Response();

		if (params != null) {
			List<Object> list = params.list;
			if (list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					if (i == list.size() - 1) {
						try {
							apiName += URLEncoder.encode(list.get(i) + "",
									"utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							apiName += URLEncoder.encode(list.get(i) + "",
									"utf-8") + "/";
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}
		}
		LogUtils.e("请求参数 ---get  > " + apiName);
		try {
			HttpGet get = new HttpGet(apiName);
			//不加参数
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

			HttpResponse response = defaultHttpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				// Unlike doPost and doDelect, the GET body is stored without URL decoding.
				res.setResponseJson(EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8));// 设置结果（json）

			} else {
				res.setException(new IllegalArgumentException());

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res.setException(e);
		} catch (ClientProtocolException e) {
			res.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			res.setException(e);
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void doQuestByGetMethod(String apiName, HttpParams params,
			HttpCallBackListener listener) {
		HttpTask task = new HttpTask(apiName, params, "get", listener);// 开始异步处理
		task.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}

	@Override
	public void doQuestByGetMethod(String apiName, HttpCallBackListener listener) {

		doQuestByGetMethod(apiName, null, listener);
	}
	@Override
	public void doQuestByDelectMehtod(String apiName, HttpParams params,
			HttpCallBackListener listener) {

		HttpDelectTask task = new HttpDelectTask(apiName, params, listener);//开始异步处理
		task.executeOnExecutor(LIMITED_TASK_EXECUTOR);
		
	}
	/**
	 * 异常分析
	 * @param exception
	 * @return
	 */
	public String parseException(Exception exception) {
		// IllegalArgumentException covers non-200 replies, an empty POST map and bodies that fail
		// URL decoding; every exception other than ClientProtocolException and
		// IllegalArgumentException, such as an IOException from a timeout, gets the connection
		// message.
		String errorMsg;
		if (exception instanceof IllegalArgumentException) {
			errorMsg = "数据异常,请检查数据格式";
		} else if (exception instanceof ClientProtocolException) {
			errorMsg = "请求服务器异常,请尝试重新连接";
		} else {
			errorMsg = "无法连接服务器,请检查网络";
		}
		return errorMsg;
	}
	private Response doDelect(String apiName, HttpParams params) {
		Response res = new Response();
		HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(apiName);
		try {
			// These 20 s limits are set on this request's parameters, not on the client.
			httpDelete.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20 * 1000);
			httpDelete.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20 * 1000);
			// Unlike doPost, a null or empty map is not an error here; the DELETE is then sent
			// without a body.
			if (params != null && params.map.size() > 0) { // 与 POST 相同的表单体
				httpDelete.setEntity(new UrlEncodedFormEntity(formPairs(params.map), HTTP.UTF_8));
			}
			
			HttpResponse response =client.execute(httpDelete);
			int statusCode = response.getStatusLine().getStatusCode();
			LogUtils.e("delect --> " + statusCode);
			if (statusCode == 200) {// 服务器响应成功
				HttpEntity entity = response.getEntity();
				res.setResponseJson(URLDecoder.decode(EntityUtils.toString(entity, HTTP.UTF_8),
						"utf-8"));// 设置结果（json）
				
			} else {
				res.setException(new IllegalArgumentException());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res.setException(e);
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
			res.setException(e);
		} catch (IOException e) {
			e.printStackTrace();
			res.setException(e);
		} catch (IllegalArgumentException e) { // 响应不是合法的 URL 编码（如单独的 %）
			e.printStackTrace();
			res.setException(e);
		}
		return res;
	}

	
	/**
	 * 异步child
	 */
	private class HttpTask extends AsyncTask<Void, Void, Response> {

		private HttpParams param;
		private String method;
		private HttpCallBackListener listener;
		private String apiName;

		public HttpTask(String apiName, HttpParams param, String method,
				HttpCallBackListener listener) {
			this.param = param;
			this.method = method;
			this.listener = listener;
			this.apiName = apiName;
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			Response res;
			if (method.equals("post")) {
				res = doPost(apiName, param);
			} else {
				res = doGet(apiName, param);
			}
			return res;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			// A null exception means the reply had status 200 and its body was stored.
			if (result.getException() == null) {
				JSONObject json;
				try {
					json = new JSONObject(result.getResponseJson());
					// "code" and "msg" are required even on success, since getString throws when a
					// key is missing; "data" is read only when code is "100".
					String code = json.getString("code");
					String msg = json.getString("msg");
					// Android's getString coerces values, so a numeric 100 in the JSON also
					// matches "100".
					if (code.equals("100")) {// 成功
						listener.requestSuccess(json.getString("data"));
					} else {// 失败
											
						listener.requestFailed(code, msg);
					}
				} catch (JSONException e) {
					
					listener.requestFailed("error",
							"json解析出错,result="+result.getResponseJson());
					e.printStackTrace();
				}			
			} else {// error
				String errorMsg = parseException(result.getException());
					
				listener.requestFailed("error", errorMsg);
				LogUtils.e("result.errorMsg- > " + result.getException());
			}
		}

	}
	/**
	 * Like HttpTask but hands the whole body to requestSuccess with no envelope check; its only
	 * construction, in doQuestByGetMethodGetAllJson, passes "get" and null params, so it runs
	 * doGet on the bare URL.
	 */
	private class HttpTaskAll extends AsyncTask<Void, Void, Response> {

		private HttpParams param;
		private String method;
		private HttpCallBackListener listener;
		private String apiName;

		public HttpTaskAll(String apiName, HttpParams param, String method,
				HttpCallBackListener listener) {
			this.param = param;
			this.method = method;
			this.listener = listener;
			this.apiName = apiName;
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			Response res;
			if (method.equals("post")) {
				res = doPost(apiName, param);
			} else {
				res = doGet(apiName, param);
			}
			return res;
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			if (result.getException() == null) {
				try {
					// The catch also covers exceptions thrown by the listener's own
					// requestSuccess, which are then reported through requestFailed with the
					// JSON-parse message.
					listener.requestSuccess(result.getResponseJson());
				} catch (Exception e) {

					listener.requestFailed("error", "json解析出错,result="
							+ result.getResponseJson());
					e.printStackTrace();
				}
			} else {// error
				String errorMsg = parseException(result.getException());
				listener.requestFailed("error", errorMsg);
				LogUtils.e("result.errorMsg- > " + result.getException());
			}
		}

	}


	/**
	 * Runs doDelect and unwraps the same {code, msg, data} envelope as HttpTask.
	 */
	class HttpDelectTask extends AsyncTask<Void, Void, Response> {
		private HttpParams param;
		private HttpCallBackListener listener;
		private String apiName;

		public HttpDelectTask(String apiName, HttpParams param,
				HttpCallBackListener listener) {
			this.param = param;
			this.listener = listener;
			this.apiName = apiName;
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			// 开始
			return doDelect(apiName, param);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			if (result.getException() == null) {
				JSONObject json;
				try {
					json = new JSONObject(result.getResponseJson());
					String code = json.getString("code");
					String msg = json.getString("msg");
					if (code.equals("100")) {// 成功	
						listener.requestSuccess(json.getString("data"));
					
					} else {// 失败
						listener.requestFailed(code, msg);
					}

				} catch (JSONException e) {
					listener.requestFailed("error", "json解析出错,result="
							+ result.getResponseJson());
					e.printStackTrace();
				}
			} else {// error
				String errorMsg = parseException(result.getException());
				listener.requestFailed("error", errorMsg);
				LogUtils.e("result.errorMsg- > " + result.getException());
			}

		}

	}

	@Override
	public void doQuestByGetMethodGetAllJson(String apiName,
			HttpCallBackListener listener) {
		HttpTaskAll task = new HttpTaskAll(apiName, null, "get", listener);// 开始异步处理
		task.executeOnExecutor(LIMITED_TASK_EXECUTOR);

		
	}
}
