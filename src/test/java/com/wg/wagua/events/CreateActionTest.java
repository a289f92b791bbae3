/*
 * Exercises CreateActionActivity, the screen that creates an activity. filled() completes every
 * field the way a user does: typing, date dialogs, the permission screen's result and the photo
 * chooser. One test publishes and reads the stored activity back from the backend, one walks each
 * validation toast in order, and one shows a backend rejection. All submits go through
 * Events.submit, which confirms the 确认发布？ dialog.
 */
package com.wg.wagua.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.ActivityDetailActivity;
import com.wg.wagua.activity.CreateActionActivity;
import com.wg.wagua.activity.PermissionSettingActivity;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.UserLoginInfoShared;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating an activity (创建活动) and the create form's checks. */
@RunWith(RobolectricTestRunner.class)
public class CreateActionTest {
	/**
	 * Id of the logged-in user, later checked as the stored publisher.
	 */
	private String uid;

	@Before
	public void setUp() {
		TestSupport.reset();
		uid = TestSupport.register("13800000001", "阿瓜");
		TestSupport.login(uid);
		// The stored activity's city is asserted as 北京, without the 市 suffix this value carries.
		UserLoginInfoShared.setCity(RuntimeEnvironment.getApplication(), "北京市");
	}

	@After
	public void tearDown() { // statics the screen leaves behind for later tests in this JVM
		// Restores the two statics to the values the rest of the suite expects.
		CreateActionActivity.isPrivate = true;
		Constants.PICTURENUM = Constants.MAXNUM;
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills every field as a user does, sets visibility to public and adds one photo. */
	private CreateActionActivity filled() throws Exception {
		CreateActionActivity a = Robolectric.buildActivity(CreateActionActivity.class).setup().get();
		type(a, R.id.et_create_action_title, "春季挖瓜大会");
		type(a, R.id.et_create_action_content, "一起来挖瓜");
		// Start one year and end two years from today, so both the after-today check and the
		// end-not-before-start check pass.
		int[] s = Events.inYears(1), e = Events.inYears(2);
		Events.pickDate(a, R.id.rl_create_action_starttime, s[0], s[1], s[2]);
		Events.pickDate(a, R.id.rl_create_action_endtime, e[0], e[1], e[2]);
		type(a, R.id.et_create_action_award_num, "5");
		type(a, R.id.et_create_action_person_num, "20");
		a.findViewById(R.id.rl_create_action_permission).performClick();
		Intent perm = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PermissionSettingActivity.class.getName(), perm.getComponent().getClassName());
		// Answers the permission screen with RESULT_OK and isPrivate false; the stored activity is
		// later asserted as not private.
		shadowOf(a).receiveResult(perm, Activity.RESULT_OK, new Intent().putExtra("isPrivate", false));
		Events.addPhoto(a, 1);
		// Cleared so a test's next getNextStartedActivity sees only what submit starts.
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	@Test
	public void createdActivityIsStoredAndItsDetailOpens() throws Exception {
		CreateActionActivity a = filled();
		Events.addPhoto(a, 2); // the first of two photos chosen together is removed again
		// Child 0 is filled()'s photo and child 1 is the first of the new pair. Confirming the
		// dialog removes it, leaving 1 + 2 - 1 = 2 pictures for the pices check.
		a.<ViewGroup>findViewById(R.id.ll_create_action_add_image).getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(a).clearNextStartedActivities();
		Events.submit(a);
		// Submit returns before the request completes, so wait for the detail screen to be
		// started.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(a.isFinishing());

		JSONObject aty = TestSupport.get("aty/detail/" + detail.getStringExtra("atyId") + "/" + uid).getJSONObject("aty");
		assertEquals("春季挖瓜大会", aty.getString("titile"));
		assertEquals("一起来挖瓜", aty.getString("detail"));
		assertEquals("北京", aty.getString("city"));
		assertEquals("5", aty.getString("point"));
		assertEquals("20", aty.getString("userNum"));
		assertEquals(uid, aty.getString("publisher"));
		assertFalse(aty.getBoolean("privately"));
		int[] s = Events.inYears(1);
		// The start date is stored as yyyy-MM-dd 00:00:00 with zero-padded month and day.
		assertEquals(String.format("%d-%02d-%02d 00:00:00", s[0], s[1], s[2]), aty.getString("startTime"));
		assertEquals(2, new org.json.JSONArray(aty.getString("pices")).length());
		String pic = new org.json.JSONArray(aty.getString("pices")).getString(0);
		// The first picture URL answers 200, so the upload is reachable where the record points.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(pic).openConnection()).getResponseCode());
		// Publishing raised the user's pubAtyNum to 1.
		assertEquals("1", TestSupport.get("user/info/" + uid + "/" + uid).getJSONObject("user").getString("pubAtyNum"));
	}

	@Test
	public void formChecksStopPublishing() throws Exception {
		CreateActionActivity a = Robolectric.buildActivity(CreateActionActivity.class).setup().get();
		Events.submit(a);
		assertEquals("活动主题不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_create_action_title, "冬季挖瓜");
		Events.submit(a);
		assertEquals("简介不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_create_action_content, "跨年活动");
		int[] today = Events.inYears(0);
		Events.pickDate(a, R.id.rl_create_action_starttime, today[0], today[1], today[2]);
		// Today is refused at pick time and the start stays empty, so the next submit reports the
		// missing start.
		assertEquals("日期必须大于当天", ShadowToast.getTextOfLatestToast());
		Events.submit(a);
		assertEquals("活动开始时间不能为空", ShadowToast.getTextOfLatestToast());

		int y = today[0] + 1;
		// The start is December 30 and the end is December 29 of the same year, so the end comes
		// before the start.
		Events.pickDate(a, R.id.rl_create_action_starttime, y, 12, 30);
		Events.submit(a);
		assertEquals("活动结束时间不能为空！", ShadowToast.getTextOfLatestToast());
		Events.pickDate(a, R.id.rl_create_action_endtime, y, 12, 29);
		Events.submit(a);
		assertEquals("活动结束时间不能小于开始时间！", ShadowToast.getTextOfLatestToast());
		// ends in January of the next year: later than the start, so the date check passes
		Events.pickDate(a, R.id.rl_create_action_endtime, y + 1, 1, 5);
		Events.submit(a);
		assertEquals("奖励瓜粽不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_create_action_award_num, "5");
		Events.submit(a);
		assertEquals("参与人数不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_create_action_person_num, "3");
		Events.submit(a);
		// With every field set, the missing photo is the last check.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		// No check let a request through: the user's own list is empty.
		assertEquals(0, TestSupport.get("aty/mine/" + uid).getJSONArray("atys").length());
	}

	@Test
	public void backendFailureIsShown() throws Exception {
		CreateActionActivity a = filled();
		TestSupport.reset(); // the stored login is unknown to the (new) backend
		Events.submit(a);
		// The backend's message reaches a toast; the screen stays open and starts nothing.
		TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
