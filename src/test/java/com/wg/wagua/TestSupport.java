package com.wg.wagua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import wagua.backend.BackendServer;

/** The backend replacement started once in-process, and waiting for AsyncTask results. */
public final class TestSupport {
	private static BackendServer server;

	/** Starts the backend and points Constants at it; call before any app class reads Constants. */
	public static synchronized BackendServer server() {
		if (server == null) {
			server = new BackendServer(0);
			server.start();
			System.setProperty("wagua.server", "http://localhost:" + server.getPort() + "/");
		}
		return server;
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
