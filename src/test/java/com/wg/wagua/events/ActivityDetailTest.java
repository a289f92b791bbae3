/*
 * Exercises the activity detail screen against the test backend: what its publisher sees, a
 * visitor collecting, uncollecting and sharing, the orientation sensor turning the map marker, and
 * opening the screen from a web link. Each test publishes an activity through Events.aty and opens
 * ActivityDetailActivity with the atyId and publisher id as extras. It then waits for the title to
 * fill in, because the detail loads asynchronously. follow clicks a row and builds whatever screen
 * it started, so the members and linked-gua lists are checked on their own screens. setUp stores a
 * current location that the map is expected to centre on.
 */
package com.wg.wagua.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.ActivityDetailActivity;
import com.wg.wagua.activity.ActivityRelevanceGua;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.MermerActivity;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.UserLoginInfoShared;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** 活动详情: info, map, comments, members, linked guas, collect, share, and the deep link. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {
	private String owner, visitor;

	@Before
	public void setUp() {
		TestSupport.reset();
		owner = TestSupport.register("13800000001", "阿瓜");
		visitor = TestSupport.register("13800000002", "小明");
		// Longitude is passed first here; the map test checks the centre's latitude against
		// 39.9087.
		UserLoginInfoShared.setLatLng(RuntimeEnvironment.getApplication(), 116.3975, 39.9087);
	}

	private static ActivityDetailActivity open(String atyId, String publisher) {
		Intent i = new Intent().putExtra("atyId", atyId).putExtra("userId", publisher);
		ActivityDetailActivity d = Robolectric.buildActivity(ActivityDetailActivity.class, i).setup().get();
		// An empty title means the detail request hasn't come back yet.
		TestSupport.waitFor(() -> Events.text(d, R.id.tv_action_detail_title).length() > 0);
		return d;
	}

	/**
	 * Asserts the row started exactly the given screen before building it, so a wrong target fails
	 * here rather than as a cast error.
	 */
	private static <T extends Activity> T follow(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void publisherSeesInfoMapCommentsMembersAndLinkedGuas() throws Exception {
		TestSupport.login(owner);
		// The activity is published by owner, who is also logged in, so publisher-only views are
		// shown.
		String id = Events.aty(owner, "故宫挖瓜", "北京市", "1");
		// A gua published by the visitor and tied to the activity through atyId, which the
		// linked-gua list should show.
		TestSupport.post("gua/publish", "gua", "{\"publisher\":\"" + visitor + "\",\"title\":\"御花园的瓜\",\"detail\":\"d\","
				+ "\"addr\":\"故宫\",\"city\":\"北京市\",\"dx\":\"116.39\",\"dy\":\"39.91\",\"pices\":\"\",\"point\":0,\"atyId\":" + id + "}");
		// The code is assigned by the backend, so it is read from there and compared with what the
		// screen shows.
		String code = TestSupport.get("aty/detail/" + id + "/" + owner).getJSONObject("aty").getString("code");

		ActivityDetailActivity d = open(id, owner);
		assertEquals("故宫挖瓜", Events.text(d, R.id.tv_action_detail_title));
		assertEquals(code, Events.text(d, R.id.tv_action_detail_bianhao));
		assertEquals("2031-05-03 至  2031-06-01", Events.text(d, R.id.tv_action_detail_time));
		assertEquals(" x5", Events.text(d, R.id.tv_action_detail_guazi));
		assertEquals("说明故宫挖瓜", Events.text(d, R.id.tv_action_detail_jianjie));
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_action_detail_guangfang).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.rl_action_detail_canyuren).getVisibility());
		// The publisher gets no collect button; the visitor test checks the opposite.
		assertEquals(View.GONE, d.findViewById(R.id.ll_action_detail_haskeep).getVisibility());
		ViewGroup heads = d.findViewById(R.id.ll_action_detail_canyuren_head);
		// Participant heads load separately from the detail, hence a separate wait; one head,
		// matching the single member row checked below.
		TestSupport.waitFor(() -> heads.getChildCount() == 1);
		LatLng target = ((MapView) d.findViewById(R.id.mv_activity_Detail_map)).getMap().getCameraPosition().target;
		// A tolerance of 0.01 degrees is allowed for the map's centre.
		assertEquals(39.9087, target.latitude, 0.01);

		((EditText) d.findViewById(R.id.et_send_comment_content)).setText("我也来挖");
		d.findViewById(R.id.iv_send_comment_send).performClick();
		ListView comments = d.findViewById(R.id.mylistview_action_detail_comment);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("我也来挖", Events.rowText(comments, 0, R.id.tv_comment_list_content));
		// The stored reply carries the id of the user logged in when it was sent.
		JSONObject reply = TestSupport.get("reply/aty/" + id + "/1/10").getJSONObject("replys").getJSONArray("list").getJSONObject(0);
		assertEquals(owner, reply.getString("userId"));

		MermerActivity members = follow(d, R.id.rl_action_detail_canyuren, MermerActivity.class);
		ListView mlv = members.findViewById(R.id.lv_honor_list);
		TestSupport.waitFor(() -> Events.rows(mlv) == 1);
		assertEquals("1 / 0", Events.rowText(mlv, 0, R.id.tv_member_schedule));

		ActivityRelevanceGua linked = follow(d, R.id.rl_action_detail_guanlian, ActivityRelevanceGua.class);
		ListView glv = linked.findViewById(R.id.lv_maigua_list);
		TestSupport.waitFor(() -> Events.rows(glv) == 1);
		assertEquals("御花园的瓜", Events.rowText(glv, 0, R.id.tv_home_list_address));
	}

	@Test
	public void visitorKeepsUnkeepsAndShares() throws Exception {
		TestSupport.login(visitor);
		String id = Events.aty(owner, "故宫挖瓜", "北京市", "0");
		ActivityDetailActivity d = open(id, owner);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_action_detail_haskeep).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.iv_action_detail_guangfang).getVisibility());
		String keeps = "keep/list/" + visitor + "/1/1/10";
		assertEquals("收藏", Events.text(d, R.id.btn_action_detail_haskeep));

		d.findViewById(R.id.btn_action_detail_haskeep).performClick();
		// Polls the visitor's collected activities, page 1 of up to 10, until the backend holds
		// the new one.
		TestSupport.waitFor(() -> TestSupport.get(keeps).optJSONObject("keeps").optJSONArray("list").length() == 1);
		// settle lets the screen process the collect response before the button label is read.
		Events.settle();
		assertEquals("已收藏", Events.text(d, R.id.btn_action_detail_haskeep));
		assertTrue(TestSupport.get("aty/detail/" + id + "/" + visitor).getJSONObject("aty").getBoolean("hasKeep"));
		d.findViewById(R.id.btn_action_detail_haskeep).performClick();
		TestSupport.waitFor(() -> TestSupport.get(keeps).optJSONObject("keeps").optJSONArray("list").length() == 0);
		assertEquals("收藏", Events.text(d, R.id.btn_action_detail_haskeep));

		// Share items 0, 2 and 3 each fail under the test environment; each failure toast starts
		// with the expected text, and item 1 is not tapped.
		String[] expected = { "您还没有安装微信，请先安装微信", "分享失败: ", "您还没有安装微博，请先安装微博" };
		int[] items = { 0, 2, 3 };
		for (int i = 0; i < items.length; i++) {
			d.findViewById(R.id.tv_title_right).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items[i]);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(expected[i]));
		}
	}

	@Test
	public void headingTurnsTheMarkerAndTheSensorStopsWithTheScreen() throws Exception {
		TestSupport.login(visitor);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor registered with the shadow manager lets the screen's listener
		// receive the events sent below.
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(s);
		Intent i = new Intent().putExtra("atyId", Events.aty(owner, "故宫挖瓜", "北京市", "0")).putExtra("userId", owner);
		ActivityController<ActivityDetailActivity> c = Robolectric.buildActivity(ActivityDetailActivity.class, i).setup();
		// Read by reflection because the test checks the value that drives the marker, not the
		// marker view.
		java.lang.reflect.Field angle = ActivityDetailActivity.class.getDeclaredField("mAngle"); // the marker turns by -mAngle
		angle.setAccessible(true);
		// A heading is applied only when it differs from the shown one by 3 degrees or more: 10 is
		// shown, 11 differs by 1 so 10 stays, 79 differs by 69 and replaces it.
		int[] heading = { 10, 11, 79 }, shown = { 10, 10, 79 }; // under 3 degrees the marker stays
		for (int k = 0; k < 3; k++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { heading[k], 0, 0 }).build());
			assertEquals(shown[k], angle.getLong(c.get()));
		}
		// The teardown lifecycle must unregister the listener, or the sensor would keep delivering
		// to a destroyed screen.
		c.pause().stop().destroy();
		assertFalse(shadowOf(sm).hasListener(c.get()));
	}

	@Test
	public void deepLinkOpensTheDetailWithoutMainActivity() {
		// The static survives between tests in one process; nulling it undoes anything an earlier
		// test left there.
		MainActivity.mWeiboShareAPI = null; // MainActivity never ran in this process
		String id = Events.aty(owner, "故宫挖瓜", "北京市", "0");
		// The link is the server address followed by activity/ and the id, the form the manifest's
		// intent filter has to match.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SERVER + "activity/" + id));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		// Resolving through the package manager proves the manifest routes this link to the detail
		// screen.
		assertEquals(ActivityDetailActivity.class.getName(), target.activityInfo.name);

		// No atyId extra here; the screen has to take the id from the link's data to load the
		// title.
		ActivityController<ActivityDetailActivity> c = Robolectric.buildActivity(ActivityDetailActivity.class, link).setup();
		TestSupport.waitFor(() -> "故宫挖瓜".equals(Events.text(c.get(), R.id.tv_action_detail_title)));
		c.newIntent(link); // the same link again while shown (singleTop)
		c.recreate(); // e.g. rotation: restored with saved state
		// After recreate the title has to load again, hence the second wait.
		TestSupport.waitFor(() -> "故宫挖瓜".equals(Events.text(c.get(), R.id.tv_action_detail_title)));
	}
}
