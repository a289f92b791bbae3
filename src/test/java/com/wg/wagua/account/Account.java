package com.wg.wagua.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.wg.wagua.TestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Small helpers for the account tests: what the user reads in the SMS, backend lists, screens. */
final class Account {

	/** The code the backend sent to this phone (the SMS the user reads). */
	static String smsCode(String phone) {
		return (String) backendField("codes", Map.class).get(phone);
	}

	static List<?> feedbacks() {
		return backendField("feedbacks", List.class);
	}

	private static <T> T backendField(String name, Class<T> type) {
		try {
			Field b = TestSupport.server().getClass().getDeclaredField("backend");
			b.setAccessible(true);
			Object backend = b.get(TestSupport.server());
			Field f = backend.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return type.cast(f.get(backend));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the screen the given one asked for, as the framework would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** A real JPEG in the app's storage, as a gallery hands back. */
	static Uri picture(String name) throws Exception {
		return Uri.fromFile(new File(TestSupport.jpeg(name)));
	}
}
