/*
 * Checks that InFormActivity sends a report (from 0, title 举报) or settings feedback (title 意见反馈)
 * to the backend, and that empty content is refused with a toast. submit builds the activity from
 * an intent, types the content and presses the title-bar right button. Because the backend has no
 * route to read these back, stored reaches its lists by reflection and the tests poll them.
 */
package com.wg.wagua.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.InFormActivity;
import com.wg.wagua.activity.SettingActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 举报 (from 0) and 意见反馈 (from != 0) on InFormActivity reach the backend; empty content is refused. */
@RunWith(RobolectricTestRunner.class)
public class InFormTest {
	/**
	 * Id of the logged-in user, reset by setUp before each test.
	 */
	private String me;

	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.register("13800000000", "我");
		TestSupport.login(me);
	}

	/** What the backend stored under "reports" or "feedbacks" (it has no route to read them back). */
	@SuppressWarnings("unchecked")
	private static List<JsonObject> stored(String name) {
		// Needs a private field named "backend" on the server object and a field of the given name
		// on that backend; a reflection failure becomes an unchecked exception, so the test
		// errors. The list object itself is returned, so later polls see new entries.
		try {
			Object server = TestSupport.server();
			Field f = server.getClass().getDeclaredField("backend");
			f.setAccessible(true);
			Object backend = f.get(server);
			Field list = backend.getClass().getDeclaredField(name);
			list.setAccessible(true);
			return (List<JsonObject>) list.get(backend);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static InFormActivity submit(Intent intent, String content) {
		InFormActivity a = Robolectric.buildActivity(InFormActivity.class, intent).setup().get();
		a.<EditText>findViewById(R.id.et_inform_content).setText(content);
		a.findViewById(R.id.tv_title_right).performClick();
		return a;
	}

	@Test
	public void reportingAGuaReachesTheBackend() {
		Intent in = new Intent().putExtra("from", 0).putExtra("type", "0").putExtra("objId", "7").putExtra("uid", me);
		InFormActivity a = submit(in, "虚假信息");
		assertEquals("举报", a.<TextView>findViewById(R.id.tv_title_content).getText().toString());
		TestSupport.waitFor(() -> stored("reports").size() == 1);
		JsonObject r = stored("reports").get(0);
		assertEquals(me, r.get("userId").getAsString());
		assertEquals("0", r.get("type").getAsString());
		assertEquals("7", r.get("objId").getAsString());
		assertEquals("虚假信息", r.get("content").getAsString());
	}

	@Test
	public void feedbackFromSettingsReachesTheBackend() {
		// The feedback intent is whatever SettingActivity starts, so these extras come from the
		// settings screen and not from the test.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.tv_setting_feedback).performClick();
		Intent in = shadowOf(s).getNextStartedActivity();
		InFormActivity a = submit(in, "希望多些活动");
		assertEquals("意见反馈", a.<TextView>findViewById(R.id.tv_title_content).getText().toString());
		TestSupport.waitFor(() -> stored("feedbacks").size() == 1);
		assertEquals(me, stored("feedbacks").get(0).get("userId").getAsString());
		assertEquals("希望多些活动", stored("feedbacks").get(0).get("content").getAsString());
	}

	@Test
	public void emptyContentIsRefused() throws Exception {
		submit(new Intent().putExtra("from", 0).putExtra("type", "0").putExtra("objId", "7").putExtra("uid", me), "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The sleep gives any asynchronous send a chance to land, so the empty list shows that
		// nothing was sent, not merely that nothing has arrived yet.
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertTrue(stored("reports").isEmpty());
	}
}
