/*
 * Tests HttpRequest against a JDK HttpServer on a free loopback port. Its single handler logs each
 * request into seen as "METHOD rawPath decodedBody" and chooses the reply from the path: a code
 * 100 or 101 envelope, a body with a lone percent sign, an envelope without msg, or plain text,
 * with status 500 for paths ending in /500. call() runs one request through the GET, POST or
 * DELETE method and waits until the listener has written its result string. The tests compare
 * those strings and the logged requests.
 */
package com.wg.wagua.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wg.wagua.TestSupport;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpRequest's envelope rules, path building and error mapping against a small local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private HttpServer fixture;
	private String base;
	private final List<String> seen = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		fixture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixture.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getRawPath();
			// The body is URL-decoded so form bodies compare as readable text, while the path
			// stays raw to show its encoding.
			seen.add(ex.getRequestMethod() + " " + path + " " + URLDecoder.decode(body, "utf-8"));
			int status = path.endsWith("/500") ? 500 : 200;
			String reply = path.contains("/ok") ? "{\"code\":\"100\",\"msg\":\"ok\",\"data\":{\"a\":1}}"
					: path.contains("/fail") ? "{\"code\":\"101\",\"msg\":\"已注册\",\"data\":{}}"
					: path.contains("/pct") ? "{\"code\":\"100\",\"msg\":\"ok\",\"data\":{\"t\":\"50% off\"}}"
					: path.contains("/nomsg") ? "{\"code\":\"100\",\"data\":{}}" : "not json";
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		fixture.start();
		base = "http://localhost:" + fixture.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		fixture.stop(0);
	}

	private String[] call(String method, String url, HttpParams params) {
		// A one-element array lets the anonymous listener store a result: "ok " plus data on
		// success, code and message on failure.
		final String[] result = new String[1];
		HttpCallBackListener listener = new HttpCallBackListener() {
			@Override
			public void requestSuccess(String data) {
				result[0] = "ok " + data;
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				result[0] = errorNo + " " + errorMsg;
			}
		};
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
		if (method.equals("GET")) request.doQuestByGetMethod(url, params, listener);
		else if (method.equals("POST")) request.doQuestByPostMethod(url, params, listener);
		else request.doQuestByDelectMehtod(url, params, listener);
		// The listener is called asynchronously, so wait until it has written.
		TestSupport.waitFor(() -> result[0] != null);
		return result;
	}

	@Test
	public void envelopeCodesReachSuccessOrFailure() {
		// Code 100 hands only the data object to success; code 101 hands its code and msg to
		// failure.
		assertEquals("ok {\"a\":1}", call("GET", base + "ok", null)[0]);
		assertEquals("101 已注册", call("GET", base + "fail", null)[0]);
		// A missing msg, non-JSON text, status 500 and a closed port each map to the "error" code
		// with their own message.
		assertTrue(call("GET", base + "nomsg", null)[0].startsWith("error json解析出错"));
		assertTrue(call("POST", base + "bad", null)[0].startsWith("error json解析出错,result=not json"));
		assertEquals("error 数据异常,请检查数据格式", call("GET", base + "x/500", null)[0]);
		assertEquals("error 无法连接服务器,请检查网络", call("GET", "http://localhost:9/ok", null)[0]);
	}

	@Test
	public void getParamsBecomeEncodedPathSegmentsAndPostSendsOnePair() {
		HttpParams params = new HttpParams();
		params.add("上海");
		params.add("");
		params.add("a b");
		params.add(-1);
		call("GET", base + "ok/", params);
		// Each GET param becomes a path segment: 上海 percent-encoded as UTF-8, the empty string an
		// empty segment (hence //), the space a +, and -1 as text; the body stays empty.
		assertEquals("GET /ok/%E4%B8%8A%E6%B5%B7//a+b/-1 ", seen.get(0));

		HttpParams form = new HttpParams();
		form.putParams("baseKey", "user");
		form.putParams("value", "{\"nick\":\"瓜\"}");
		assertEquals("ok {\"a\":1}", call("POST", base + "ok", form)[0]);
		// With baseKey set, POST sends a single pair named by baseKey's value and holding the
		// value param: user={...}.
		assertEquals("POST /ok user={\"nick\":\"瓜\"}", seen.get(1));

		assertEquals("101 已注册", call("DELETE", base + "fail/1/2", null)[0]);
		// DELETE without params sends an empty body.
		assertEquals("DELETE /fail/1/2 ", seen.get(2));
	}

	@Test
	public void lonePercentInBodyAndPlainFormKeysReachTheListener() {
		assertEquals("ok {\"t\":\"50% off\"}", call("GET", base + "pct", null)[0]);
		// The same reply as the GET above is reported as a data error through POST and DELETE.
		assertEquals("error 数据异常,请检查数据格式", call("POST", base + "pct", null)[0]);
		assertEquals("error 数据异常,请检查数据格式", call("DELETE", base + "pct", null)[0]);

		HttpParams form = new HttpParams();
		form.putParams("nick", "瓜");
		assertEquals("ok {\"a\":1}", call("POST", base + "ok", form)[0]);
		// Without baseKey, a form param is sent as a plain key=value pair, by POST and by DELETE
		// alike.
		assertEquals("POST /ok nick=瓜", seen.get(3));
		assertEquals("ok {\"a\":1}", call("DELETE", base + "ok/1", form)[0]);
		assertEquals("DELETE /ok/1 nick=瓜", seen.get(4));
	}
}
