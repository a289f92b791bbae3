/*
 * Each send starts its own thread with one HttpURLConnection and makes no retry, where xUtils 2
 * runs requests on an executor and retries failed ones; a POST always goes out as multipart,
 * holding only file parts.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for xUtils 2's HttpUtils: send() posts the file parts as multipart/form-data on a
 * background thread and calls back on the main thread. Nothing is cached.
 */
public class HttpUtils {
	private static final String CRLF = "\r\n";
	private final int timeout;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/**
	 * All three cache settings do nothing here, as responses are never cached, while xUtils 2 uses
	 * them to configure its in-memory cache of GET replies.
	 */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configHttpCacheSize(int size) {
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setUseCaches(false);
					conn.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST) {
						writeMultipart(conn, params);
					}
					int code = conn.getResponseCode();
					boolean ok = code >= 200 && code < 300;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					String text = in == null ? "" : read(in);
					String status = code + " " + conn.getResponseMessage();
					conn.disconnect();
					if (ok) {
						body = text;
						error = null;
					} else {
						error = new HttpException((status + " " + text).trim(), null);
					}
				} catch (IOException e) {
					error = new HttpException(String.valueOf(e), e);
				}
				deliver(callBack, body, error);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private <T> void deliver(final RequestCallBack<T> callBack, final String body,
			final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callBack.onSuccess(new ResponseInfo<T>((T) body));
				} else {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}

	private static void writeMultipart(HttpURLConnection conn, RequestParams params)
			throws IOException {
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		List<String> names = params == null ? null : params.getNames();
		OutputStream out = conn.getOutputStream();
		for (int i = 0; names != null && i < names.size(); i++) {
			File file = params.getFiles().get(i);
			String head = "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + names.get(i)
					+ "\"; filename=\"" + file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF;
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(CRLF.getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
