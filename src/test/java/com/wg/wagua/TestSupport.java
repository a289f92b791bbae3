package com.wg.wagua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.utils.SPUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import wagua.backend.BackendServer;

/** The backend replacement started in-process, direct calls to it, login, and waiting for results. */
public final class TestSupport {
	private static BackendServer server;
	private static int port;

	/** Starts the backend and points Constants at it; call before any app class reads Constants. */
	public static synchronized BackendServer server() {
		if (server == null) {
			server = new BackendServer(port);
			server.start();
			port = server.getPort();
			System.setProperty("wagua.server", "http://localhost:" + port + "/");
		}
		return server;
	}

	/** A new, empty backend on the same address. */
	public static synchronized BackendServer reset() {
		if (server != null) server.stop();
		server = null;
		return server();
	}

	/** Calls the backend directly; returns the reply body. */
	public static String call(String method, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server().getPort() + "/" + path).openConnection();
			c.setRequestMethod(method);
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream os = c.getOutputStream()) {
					os.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The "data" object of an envelope reply to GET path. */
	public static JSONObject get(String path) {
		try {
			return new JSONObject(call("GET", path, null)).getJSONObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The "data" object of an envelope reply to a POST of baseKey=json. */
	public static JSONObject post(String path, String baseKey, String json) {
		try {
			String reply = call("POST", path, baseKey + "=" + URLEncoder.encode(json, "utf-8"));
			return new JSONObject(reply).getJSONObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user with the backend (with the code it texts the phone), returns the new user id. */
	public static String register(String phone, String nick) {
		try {
			get("user/registerCode/" + phone);
			return post("user/register", "user", "{\"phone\":\"" + phone + "\",\"code\":\"" + server().sms(phone) + "\",\"nick\":\"" + nick + "\",\"sex\":1,\"icon\":\"\"}").getString("userId");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Stores the login as the app does after logging in and loading the profile. */
	public static void login(String userId) {
		Context app = RuntimeEnvironment.getApplication();
		SPUtil.saveContent(app, SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY, userId);
		try {
			String user = get("user/info/" + userId + "/" + userId).getJSONObject("user").toString();
			UserLoginInfoShared.setLoginInfo(app, new Gson().fromJson(user, UserInfo.class));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A real JPEG (written by the JDK, not the shadowed Bitmap) in the app's files folder; returns its path. */
	public static String jpeg(String name) {
		return jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg"));
	}

	/** Writes a real JPEG to f, as a camera or the photo chooser leaves one; returns its path. */
	public static String jpeg(File f) {
		try {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f.getAbsolutePath();
	}

	/** Idles the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
