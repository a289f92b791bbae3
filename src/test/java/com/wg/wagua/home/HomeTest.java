/*
 * Runs MainActivity's home fragment with the device placed by the wagua.lat/wagua.lng system
 * properties, which start() sets and tearDown clears. Tests publish gua straight to the backend,
 * then check the map markers, the three list tabs with their filter popup, paging by footer and
 * pull-to-refresh, the city picker and search. Helpers reach the fragment through tags ("main",
 * then "homepage", then the tab tag) and read titles from the adapter wrapped inside XListView's
 * header/footer adapter. Replies arrive asynchronously, so expect() and waitFor retry until the
 * rows appear. The static controller lets a test pause, resume and restart the same activity.
 */
package com.wg.wagua.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.interfaces.IMarker;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.AllCityListActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.SearchActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.fragment.HomePageFrament;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Home: map markers, list tabs/filter/paging/refresh, city picker, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Publisher of every gua the tests create.
	 */
	private String uid;
	/**
	 * Static because the static start() stores it; tests use it to drive the lifecycle.
	 */
	private static ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		TestSupport.reset();
		uid = TestSupport.register("13800000001", "老王");
	}

	@After
	public void tearDown() {
		// Cleared so a later test in the same JVM does not start at this test's location.
		System.clearProperty("wagua.lat");
		System.clearProperty("wagua.lng");
	}

	/** Publishes a gua as uid near (lat, lng); returns its id. */
	private int publish(String title, String city, double lat, double lng, String type) throws Exception {
		// dx carries the longitude and dy the latitude; the reply's guaId is returned.
		return TestSupport.post("gua/publish", "gua", "{\"title\":\"" + title + "\",\"detail\":\"简介\",\"publisher\":"
				+ uid + ",\"type\":\"" + type + "\",\"city\":\"" + city + "\",\"dx\":\"" + lng + "\",\"dy\":\"" + lat
				+ "\",\"pices\":\"[]\",\"addr\":\"某地\",\"point\":1}").getInt("guaId");
	}

	/** MainActivity located at Tiananmen (Beijing), once the title shows the city. */
	private static MainActivity start() {
		// Set before the activity is built; changing these properties later moves the detected
		// city, as the map test shows.
		System.setProperty("wagua.lat", "39.9087");
		System.setProperty("wagua.lng", "116.3975");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		// The title stays empty until the city is known, so waiting on it means the location has
		// been handled.
		TestSupport.waitFor(() -> title(a).length() > 0);
		return a;
	}

	private static HomePageFrament home(MainActivity a) {
		// The home fragment sits two managers deep: "main" in the activity's manager, "homepage"
		// in that fragment's child manager.
		Fragment main = a.getSupportFragmentManager().findFragmentByTag("main");
		return (HomePageFrament) main.getChildFragmentManager().findFragmentByTag("homepage");
	}

	private static String title(MainActivity a) {
		return ((TextView) home(a).getView().findViewById(R.id.tv_home_select_address)).getText().toString();
	}

	/** The list view of the tab ("2" intelligent, "1" hot, "0" distance), after idling. */
	private static ListView list(MainActivity a, String tab) {
		// Tab fragments are looked up in the manager that holds the home fragment, and may be
		// added later, so wait until the tag is found.
		TestSupport.waitFor(() -> home(a).getFragmentManager().findFragmentByTag(tab) != null);
		return home(a).getFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.lv_home);
	}

	/** Titles of the rows the list shows (between XListView's header and footer). */
	private static List<String> titles(ListView lv) {
		// Unwrapping skips XListView's header and footer, so index 0 is the first data row.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.tv_home_list_address)).getText().toString());
		}
		return out;
	}

	/** Waits until the list shows size rows beginning with first. */
	private static void expect(ListView lv, int size, String... first) {
		try {
			TestSupport.waitFor(() -> titles(lv).size() == size
					&& titles(lv).subList(0, first.length).equals(Arrays.asList(first)));
		} catch (AssertionError | IndexOutOfBoundsException e) {
			assertEquals(size + " rows from " + Arrays.asList(first), titles(lv).toString());
		}
	}

	private static TextView footer(ListView lv) {
		ListAdapter all = lv.getAdapter();
		// The footer is the adapter's last view; its first child is the load-more text.
		return (TextView) ((ViewGroup) all.getView(all.getCount() - 1, null, lv)).getChildAt(0);
	}

	/** A downward pull on the list, released past the refresh threshold. */
	private static void pull(ListView lv) {
		// DOWN at y=10 and MOVE and UP at y=400 make a 390-pixel drag in one step, all with the
		// same timestamp.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Clicks a choice in a newly opened type/status filter popup. */
	private static void filter(MainActivity a, int choice) {
		// The popup is opened anew on each call, and the choice is looked up in the latest popup
		// window.
		home(a).getView().findViewById(R.id.ll_home_screening).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(choice).performClick();
	}

	private static void click(MainActivity a, int id) {
		home(a).getView().findViewById(id).performClick();
	}

	/** The gua markers (titled) on the map. map2d 6.0.0 keeps markers in its overlay view (class
	 * "at", field "d"); its getMapScreenMarkers stops at the app's geoMarker, which has no position. */
	private static List<Marker> guaMarkers(View v) {
		// Recurses through the whole view tree and collects from every overlay found; keeping only
		// titled markers leaves out untitled ones such as the own-location arrow.
		List<Marker> out = new ArrayList<>();
		try {
			Class<?> overlay = Class.forName("com.amap.api.mapcore2d.at");
			if (overlay.isInstance(v)) {
				Field f = overlay.getDeclaredField("d");
				f.setAccessible(true);
				for (Object o : (List<?>) f.get(v)) {
					Marker m = new Marker((IMarker) o);
					if (m.getTitle() != null) out.add(m);
				}
			}
		} catch (ReflectiveOperationException e) {
			// A reflection failure fails the test rather than reading as "no markers yet".
			throw new AssertionError(e);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(guaMarkers(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	private static void assertOpensDetail(android.app.Activity from, int guaId) {
		// getNextStartedActivity consumes the intent, so each call checks exactly one start.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(WaGuaDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(guaId, started.getIntExtra("guaId", 0));
	}

	@Test
	public void mapShowsLocatedCityAndGuaMarkers() throws Exception {
		// Only this Beijing gua is expected on the map; the Shanghai one is not shown.
		int near = publish("天安门的瓜", "北京", 39.9032, 116.3976, "0");
		publish("外滩的瓜", "上海", 31.2400, 121.4905, "1");
		MainActivity a = start();
		MapView mapView = home(a).getView().findViewById(R.id.mv_home_map);
		TestSupport.waitFor(() -> !guaMarkers(mapView).isEmpty());
		assertEquals("北京", title(a));
		List<Marker> markers = guaMarkers(mapView);
		assertEquals(1, markers.size());
		assertEquals(39.9032, markers.get(0).getPosition().latitude, 1e-6);
		// Calls the fragment's listener directly, as a tap on the info window would.
		home(a).onInfoWindowClick(markers.get(0));
		assertOpensDetail(a, near);
		Field gps = HomePageFrament.class.getDeclaredField("mGPSMarker"); // the own-location arrow, untitled
		gps.setAccessible(true);
		// A click on the own-location marker returns true, so it is handled without further
		// action.
		assertTrue(home(a).onMarkerClick((Marker) gps.get(home(a))));

		// while covered, neither heading nor fixes arrive; both start again on return
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(home(a)));
		System.setProperty("wagua.lat", "31.2304");
		System.setProperty("wagua.lng", "121.4737");
		// Five seconds pass at Shanghai coordinates while paused, yet the stored city is still 北京,
		// so no fix was applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("北京", UserLoginInfoShared.getCity(a));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(home(a)));
		// After resume the new coordinates are picked up and the city becomes 上海.
		TestSupport.waitFor(() -> "上海".equals(UserLoginInfoShared.getCity(a)));
	}

	@Test
	public void listTabsFilterPagingAndRefresh() throws Exception {
		// Indices 1 to 12 are used; index 0 stays unused.
		int[] ids = new int[14];
		// Each gua lies 0.001 further north of the start point; only 瓜3 has type "1", which the
		// merchant filter matches.
		for (int i = 1; i <= 12; i++) ids[i] = publish("瓜" + i, "北京", 39.9087 + i * 0.001, 116.3975, i == 3 ? "1" : "0");
		publish("上海瓜", "上海", 31.2400, 121.4905, "0");
		// Three gua/everybody requests for 瓜5 and one for 瓜7 put them first, in that order, in the
		// hot tab.
		for (int v = 0; v < 3; v++) TestSupport.get("gua/everybody/" + ids[5] + "/0");
		TestSupport.get("gua/everybody/" + ids[7] + "/0");
		MainActivity a = start();
		click(a, R.id.iv_home_map_right);
		ListView intel = list(a, "2");
		// The intelligent tab lists the twelve Beijing gua newest first, 10 per page; 上海瓜 is left
		// out.
		expect(intel, 10, "瓜12", "瓜11");
		assertEquals(View.VISIBLE, footer(intel).getVisibility());
		footer(intel).performClick();
		// Page 2 holds the remaining two, 瓜2 and 瓜1, and since it is short the footer hides.
		expect(intel, 12, "瓜12");
		assertEquals(Arrays.asList("瓜2", "瓜1"), titles(intel).subList(10, 12));
		assertEquals(View.GONE, footer(intel).getVisibility());
		publish("瓜13", "北京", 39.9087, 116.3975, "0");
		// The refresh reloads page 1, so the newly published 瓜13 is on top and the count drops
		// back to 10.
		pull(intel);
		expect(intel, 10, "瓜13", "瓜12");

		click(a, R.id.rb_home_hot);
		// 瓜5 and 瓜7 lead, then the rest with 瓜13 the newest.
		expect(list(a, "1"), 10, "瓜5", "瓜7", "瓜13");
		filter(a, R.id.rb_home_page_gtype_shangjia);
		expect(list(a, "1"), 1, "瓜3");
		click(a, R.id.rb_home_distance);
		// The type filter chosen on the hot tab still applies after switching to the distance tab.
		expect(list(a, "0"), 1, "瓜3");
		filter(a, R.id.rb_home_page_gtype_all);
		ListView dist = list(a, "0");
		// By distance from the start point, 瓜13 sits on it, 瓜1 is 0.001 away and 瓜2 0.002.
		expect(dist, 10, "瓜13", "瓜1", "瓜2");
		footer(dist).performClick();
		// Page 2 adds the last three, giving all 13 Beijing gua.
		expect(dist, 13, "瓜13");
		controller.pause().stop().restart().start().resume(); // leaving and coming back reloads page 1
		expect(dist, 10, "瓜13");
	}

	@Test
	public void typeAndStatusSlotsFilterAsSent() throws Exception {
		publish("个人瓜", "北京", 39.91, 116.3975, "0");
		int off = publish("官方瓜", "北京", 39.92, 116.3975, "2");
		publish("商家瓜", "北京", 39.93, 116.3975, "1");
		// Takes 官方瓜 offline before the screen opens.
		TestSupport.call("POST", "gua/offline/" + off, null);
		MainActivity a = start();
		click(a, R.id.iv_home_map_right);
		ListView lv = list(a, "2");
		// All three are listed newest first whatever their status.
		expect(lv, 3, "商家瓜", "官方瓜", "个人瓜");
		filter(a, R.id.rb_home_page_gstatus_xiaxian);
		expect(lv, 1, "官方瓜");
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		// An offline row shows its status label.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_home_status).getVisibility());
		filter(a, R.id.rb_home_page_gstatus_shangxian);
		// The online status keeps the two gua still online.
		expect(lv, 2, "商家瓜", "个人瓜");
		filter(a, R.id.rb_home_page_gtype_geren);
		// The personal type ("0") leaves only 个人瓜.
		expect(lv, 1, "个人瓜");
	}

	@Test
	public void pagingEndsOnShortPageAndRowsSkipTheHeader() throws Exception {
		int[] ids = new int[11];
		for (int i = 1; i <= 10; i++) ids[i] = publish("瓜" + i, "北京", 39.9087, 116.3975, "0");
		MainActivity a = start();
		click(a, R.id.iv_home_map_right);
		ListView lv = list(a, "2");
		// Exactly 10 gua fill page 1, so the footer stays visible.
		expect(lv, 10, "瓜10");
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		footer(lv).performClick();
		// Page 2 is empty: the footer hides and the 10 rows stay.
		TestSupport.waitFor(() -> footer(lv).getVisibility() == View.GONE);
		expect(lv, 10, "瓜10");
		// Position 1 is the first data row after XListView's header, 瓜10; position 10 is the last,
		// 瓜1.
		shadowOf(lv).performItemClick(1);
		assertOpensDetail(a, ids[10]);
		shadowOf(lv).performItemClick(10);
		assertOpensDetail(a, ids[1]);
		click(a, R.id.rb_home_hot);
		expect(list(a, "1"), 10, "瓜10");
		click(a, R.id.rb_home_intelligence);
		expect(lv, 10, "瓜10");
		TestSupport.reset(); // a refresh that finds nothing empties the list
		pull(lv);
		expect(lv, 0);
	}

	@Test
	public void cityPickerMovesMapAndReloadsList() throws Exception {
		// Eleven Beijing gua, so page 2 holds one row.
		for (int i = 1; i <= 11; i++) publish("北京瓜" + i, "北京", 39.9087, 116.3975, "0");
		int sh = publish("外滩的瓜", "上海", 31.2400, 121.4905, "0");
		MainActivity a = start();
		click(a, R.id.iv_home_map_right);
		ListView lv = list(a, "2");
		expect(lv, 10, "北京瓜11");
		footer(lv).performClick();
		expect(lv, 11, "北京瓜11");
		// A finished camera move reloads page 1, dropping the list back to 10.
		home(a).onCameraChangeFinish(new CameraPosition(new LatLng(39.92, 116.40), 10, 0, 0)); // a pan
		expect(lv, 10, "北京瓜11");
		footer(lv).performClick();
		expect(lv, 11, "北京瓜11");

		click(a, R.id.tv_home_select_address);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AllCityListActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Masked to the low 16 bits because the support library puts the fragment's index in the
		// upper bits of requests started from a fragment.
		assertEquals(HomePageFrament.CODE_CITY, pick.requestCode & 0xffff);
		AllCityListActivity cities = Robolectric.buildActivity(AllCityListActivity.class, pick.intent).setup().get();
		shadowOf((ListView) cities.findViewById(R.id.lv_all_city)).clickFirstItemContainingText("上海");
		assertTrue(cities.isFinishing());
		assertEquals("上海", shadowOf(cities).getResultIntent().getStringExtra("city"));
		// Hands the picker's result back to the main activity as the framework would.
		shadowOf(a).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

		expect(lv, 1, "外滩的瓜");
		assertEquals("上海", title(a));
		click(a, R.id.rb_home_hot); // a tab opened after the choice lists the chosen city too
		expect(list(a, "1"), 1, "外滩的瓜");
		MapView mapView = home(a).getView().findViewById(R.id.mv_home_map);
		AMap map = mapView.getMap();
		// The camera moves to the chosen city's centre, near latitude 31.2304, while the marker
		// stays at the gua's own 31.2400.
		TestSupport.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 31.2304) < 0.01);
		TestSupport.waitFor(() -> guaMarkers(mapView).size() == 1);
		LatLng at = guaMarkers(mapView).get(0).getPosition();
		assertEquals(31.2400, at.latitude, 1e-6);
		home(a).onInfoWindowClick(guaMarkers(mapView).get(0));
		assertOpensDetail(a, sh);
	}

	@Test
	public void searchByKeywordOpensDetail() throws Exception {
		// Spaces in the title let the query "广场 夜" match it by keywords.
		int night = publish("天安门 广场 夜瓜", "北京", 39.9032, 116.3976, "0");
		publish("外滩的瓜", "上海", 31.2400, 121.4905, "0");
		MainActivity a = start();
		click(a, R.id.iv_home_map_right);
		list(a, "2");
		home(a).getFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.ll_search_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		EditText et = s.findViewById(R.id.et_search);
		ListView lv = s.findViewById(R.id.lv_search);
		et.setText("广场 夜");
		expect(lv, 1, "天安门 广场 夜瓜");
		publish("广场 夜市的瓜", "北京", 39.9, 116.39, "0");
		// The search action runs the query again and finds the gua published after typing.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		expect(lv, 2, "广场 夜市的瓜", "天安门 广场 夜瓜");
		// Position 2 is the second data row, 天安门 广场 夜瓜, after the header.
		shadowOf(lv).performItemClick(2);
		assertOpensDetail(s, night);
		List<Runnable> held = new ArrayList<>();
		// Holds each search task instead of running it, so the test chooses the order of the
		// replies; held[0] is for "广场 夜" and held[1] for "夜市".
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		et.setText("广场 夜");
		et.setText("夜市");
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.get(1).run(); // the newer text's reply comes first, the older one's last
		held.get(0).run();
		// The older reply ran last, yet the list shows the 夜市 result, so the stale reply does not
		// replace the newer one.
		expect(lv, 1, "广场 夜市的瓜");
		et.setText("没有这种瓜");
		TestSupport.waitFor(() -> titles(lv).isEmpty());
		assertEquals(2, lv.getCount()); // only XListView's header and footer
	}
}
