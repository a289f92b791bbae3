// Stand-in for the app's backend server: a small HTTP server (JDK com.sun.net.httpserver) that
// answers every route of utils/Constants with the {"code","msg","data"} envelope, keeps its state in
// memory (Backend) and stores uploaded pictures in a temp folder, serving them back under /files/.
package wagua.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 挖瓜后台的替代服务器。路径参数按位置读取（保留空段，%XX 与 + 解码），POST 表单只有一对 key=json。
 */
public class BackendServer {

	/** Constants 中的接口路径（不含参数） */
	private static final String[] ROUTES = { "user/registerCode", "user/loginCode", "user/register",
			"user/getui", "user/info", "user/update", "upload/picThumb", "upload/picThumbFang", "gua/list",
			"gua/everybody", "gua/search", "gua/buried", "gua/dug", "gua/publish", "gua/offline", "gua/up",
			"gua/down", "gua/member", "reply/add", "reply/gua", "reply/aty", "reply/detail", "reply/confirm",
			"keep", "keep/list", "friend", "friend/list", "notice/list", "common/report", "common/feedback",
			"aty/list", "aty/mine", "aty/detail", "aty/member", "aty/guas", "aty/code", "aty/publish", "files" };

	private final Backend backend = new Backend();
	private final Gson gson = new Gson();
	private final AtomicInteger uploads = new AtomicInteger();
	private final HttpServer server;
	private final ExecutorService pool;
	private final Path files;

	public BackendServer(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
			files = Files.createTempDirectory("wagua-files");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "wagua-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** 最近发给该号码的验证码（短信的替身） */
	public String sms(String phone) {
		return backend.sms(phone);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = new BackendServer(Integer.parseInt(System.getProperty("wagua.port", "8080")));
		s.start();
		System.out.println("wagua backend: http://localhost:" + s.getPort() + "/");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			String route = null;
			for (String r : ROUTES) {
				if ((path.equals(r) || path.startsWith(r + "/")) && (route == null || r.length() > route.length())) route = r;
			}
			List<String> args = new ArrayList<String>();
			if (route != null && path.length() > route.length()) {
				for (String seg : path.substring(route.length() + 1).split("/", -1)) args.add(decode(seg));
			}
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("files".equals(route) && "GET".equals(method)) {
				sendFile(ex, args.size() == 1 ? args.get(0) : "");
			} else if (route != null && route.startsWith("upload/") && "POST".equals(method)) {
				upload(ex, body);
			} else {
				JsonObject env = new JsonObject();
				JsonObject data;
				try {
					data = route == null ? null : backend.call(method, route, args, form(body));
				} catch (Backend.Fail f) {
					data = new JsonObject();
					env.addProperty("code", "101");
					env.addProperty("msg", f.getMessage());
				}
				if (data == null) {
					send(ex, 404, "{\"code\":\"101\",\"msg\":\"no such route\",\"data\":{}}");
					return;
				}
				if (!env.has("code")) {
					env.addProperty("code", "100");
					env.addProperty("msg", "ok");
				}
				env.add("data", data);
				// 客户端先对回复做 URLDecoder.decode：% 与 + 只以 JSON 转义出现
				send(ex, 200, gson.toJson(env).replace("%", "\\u0025").replace("+", "\\u002B"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "{\"code\":\"101\",\"msg\":\"server error\",\"data\":{}}");
		}
	}

	/** 上传：multipart 中名为 file 的部分存为 jpg，原样回复 {"fullPath": url}（无信封） */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		byte[] file = b < 0 ? null : filePart(body, type.substring(b + 9).split(";")[0].replace("\"", "").trim());
		if (file == null) {
			send(ex, 400, "{\"error\":\"no file part\"}");
			return;
		}
		String name = "p" + uploads.incrementAndGet() + "_" + Long.toHexString(System.nanoTime()) + ".jpg";
		Files.write(files.resolve(name), file);
		String host = ex.getRequestHeaders().getFirst("Host");
		JsonObject o = new JsonObject();
		o.addProperty("fullPath", "http://" + (host == null ? "localhost:" + getPort() : host) + "/files/" + name);
		send(ex, 200, o.toString());
	}

	private static byte[] filePart(byte[] body, String boundary) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int head = pos + delim.length - 2;
			int end = indexOf(body, blank, head);
			if (end < 0) return null;
			int next = indexOf(body, delim, end + 4);
			if (next < 0) return null;
			if (new String(body, head, end - head, StandardCharsets.UTF_8).contains("name=\"file\"")) {
				return Arrays.copyOfRange(body, end + 4, next);
			}
			pos = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private void sendFile(HttpExchange ex, String name) throws IOException {
		Path p = files.resolve(name);
		if (!name.matches("[A-Za-z0-9_]+\\.jpg") || !Files.isRegularFile(p)) {
			send(ex, 404, "{}");
			return;
		}
		byte[] bytes = Files.readAllBytes(p);
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** application/x-www-form-urlencoded 表单 */
	private static Map<String, String> form(byte[] body) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** 路径段解码：%XX 与 + 为空格；未编码的原始字节按 UTF-8 读，坏字节成为替换符 */
	private static String decode(String seg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < seg.length(); i++) {
			char c = seg.charAt(i);
			if (c == '%' && i + 2 < seg.length() && isHex(seg.charAt(i + 1)) && isHex(seg.charAt(i + 2))) {
				out.write(Integer.parseInt(seg.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
