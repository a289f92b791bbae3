/*
 * Checks the list screens around digging against the test backend: the backpack tab on
 * MainActivity, the buried, dug and collected lists, and the everybody-digging list with paging
 * and pull-to-refresh. setUp registers an owner and a digger and publishes one activity. Each test
 * then publishes guas, records collections through keep, logs in and opens a screen. The list
 * helper waits until the expected rows have loaded, and tap with assertOpens checks which screen
 * and extra a row starts. Two tests stop the server to force a failed page, then rerun setUp so
 * the backend returns with the same data.
 */
package com.wg.wagua.dig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.ActivityActivity;
import com.wg.wagua.activity.ActivityDetailActivity;
import com.wg.wagua.activity.CollectListActivity;
import com.wg.wagua.activity.DaJiaDouWaActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.MaiGuaListActivity;
import com.wg.wagua.activity.MyWaGuaListActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lists around digging: backpack tab, my buried / dug guas, everybody digging, collections. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private String owner, digger;
	/**
	 * Id of the activity published in setUp, collected by several tests.
	 */
	private int atyId;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		owner = TestSupport.register("13900000001", "瓜主");
		digger = TestSupport.register("13900000002", "阿挖");
		atyId = aty();
	}

	private int aty() throws Exception {
		// Publishes an activity as owner and returns the atyId the backend assigned.
		return TestSupport.post("aty/publish", "aty", "{\"city\":\"北京\",\"titile\":\"春游\",\"detail\":\"d\","
				+ "\"startTime\":\"2030-5-1\",\"endTime\":\"2030-5-3\",\"pices\":\"[]\",\"point\":1,\"publisher\":\""
				+ owner + "\",\"userNum\":5}").getInt("atyId");
	}

	private void keep(int type, int objId) {
		// Records that the digger collected objId; type 0 is a gua and type 1 an activity, the
		// same values as CollectListActivity's type extra.
		TestSupport.post("keep", "keep", "{\"userId\":\"" + digger + "\",\"type\":" + type + ",\"objId\":" + objId + "}");
	}

	/** Opens a list screen as the logged-in user and waits for the given number of rows. */
	private static ListView list(Class<? extends Activity> screen, Intent extras, int rows) {
		// Extras are copied onto an explicit intent so the screen starts with its component set.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
		Activity a = Robolectric.buildActivity(screen, i).setup().get();
		// Every list screen used here has its list under lv_mywagua_list.
		ListView l = a.findViewById(R.id.lv_mywagua_list);
		// Blocks until the first page has arrived, since loading is asynchronous.
		TestSupport.waitFor(() -> Dig.rows(l) == rows);
		return l;
	}

	/** Taps a row; returns the screen it starts. */
	private static Intent tap(ListView l, int position) {
		// The row view is built from the adapter so the click carries a real view; position is
		// also passed as the id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		return shadowOf((Activity) l.getContext()).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, String key, Object value, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Compared with equals, so the extra's type matters: gua ids are Integers while atyId is
		// passed as a String.
		assertEquals(value, started.getExtras().get(key));
	}

	@Test
	public void backpackTabShowsCountsPreviewsAndOpensLists() {
		// The test expects 瓜4 to carry guaId 4, and keep(0, 1) below collects the first of these
		// guas.
		for (int i = 1; i <= 4; i++) Dig.publishId(owner, "瓜" + i);
		keep(0, 1);
		keep(1, atyId);
		TestSupport.login(digger);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = Dig.backpack(main);
		TextView guas = tab.findViewById(R.id.tv_count_collectGua), atys = tab.findViewById(R.id.tv_count_collectActivity);
		ListView everybody = tab.findViewById(R.id.lv_everybody), hot = tab.findViewById(R.id.lv_hot_activity);
		// Counts are shown as "( n )"; the everybody preview holds three rows although four guas
		// exist, the newest first.
		TestSupport.waitFor(() -> "( 1 )".equals(guas.getText().toString()) && "( 1 )".equals(atys.getText().toString())
				&& everybody.getCount() == 3 && hot.getCount() == 1);
		assertEquals("瓜4", ((TextView) everybody.getAdapter().getView(0, null, everybody)
				.findViewById(R.id.tv_home_list_address)).getText().toString());

		// A null view is enough for a click on these preview lists.
		everybody.performItemClick(null, 0, 0);
		assertOpens(WaGuaDetailsActivity.class, "guaId", 4, shadowOf(main).getNextStartedActivity());
		hot.performItemClick(null, 0, 0);
		assertOpens(ActivityDetailActivity.class, "atyId", String.valueOf(atyId), shadowOf(main).getNextStartedActivity());
		tab.findViewById(R.id.rl_everybody).performClick();
		assertEquals(DaJiaDouWaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.rl_hot_activity).performClick();
		// The hot-activity header opens the full activity list with from set to 1.
		assertOpens(ActivityActivity.class, "from", 1, shadowOf(main).getNextStartedActivity());
		tab.findViewById(R.id.rl_collectGua).performClick();
		assertOpens(CollectListActivity.class, "type", 0, shadowOf(main).getNextStartedActivity());
		tab.findViewById(R.id.rl_collect_activity).performClick();
		assertOpens(CollectListActivity.class, "type", 1, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myBuriedDugAndCollectedListsOpenDetails() {
		int dug = Dig.publishId(owner, "挖过的瓜"), kept = Dig.publishId(owner, "收藏的瓜");
		TestSupport.post("reply/add", "reply", "{\"guaId\":" + dug + ",\"content\":\"c\",\"pices\":\"[]\",\"userId\":\""
				+ digger + "\",\"type\":1}");
		// Confirms the digger's reply on the dug gua so it appears in the digger's dug list.
		TestSupport.call("POST", "reply/confirm/" + dug + "/1", null);
		keep(0, kept);
		keep(1, atyId);

		TestSupport.login(owner);
		// The owner published both guas, so two rows; position 1 is the later-published kept gua.
		ListView buried = list(MaiGuaListActivity.class, new Intent(), 2);
		assertOpens(WaGuaDetailsActivity.class, "guaId", kept, tap(buried, 1));
		TestSupport.login(digger);
		assertOpens(WaGuaDetailsActivity.class, "guaId", dug, tap(list(MyWaGuaListActivity.class, new Intent(), 1), 1));
		ListView guas = list(CollectListActivity.class, new Intent().putExtra("type", 0), 1);
		// The title may carry a "|" separator, stripped before comparison.
		assertEquals("我收藏的瓜", Dig.texts(((Activity) guas.getContext()).findViewById(R.id.tv_title_content)).replace("|", ""));
		assertOpens(WaGuaDetailsActivity.class, "guaId", kept, tap(guas, 1));
		ListView atys = list(CollectListActivity.class, new Intent().putExtra("type", 1), 1);
		assertOpens(ActivityDetailActivity.class, "atyId", String.valueOf(atyId), tap(atys, 1));
		// Runs last because it empties the two collection lists the taps above used.
		unkeepAndRefreshToEmpty(guas, 0, kept);
		unkeepAndRefreshToEmpty(atys, 1, atyId);
	}

	/** Uncollects objId; a refresh of the open collection list then shows no row. */
	private void unkeepAndRefreshToEmpty(ListView l, int type, int objId) {
		// Removes the collection on the backend only; the open list keeps showing it until
		// onRefresh reloads the first page.
		TestSupport.call("DELETE", "keep/" + digger + "/" + type + "/" + objId, null);
		((CollectListActivity) l.getContext()).onRefresh();
		TestSupport.waitFor(() -> Dig.rows(l) == 0);
	}

	/** digger keeps 11 guas and 11 activities: a full first page and one more row each. */
	private void keepEleven() throws Exception {
		// Eleven is one more than the page size of ten, so the second page holds exactly one row.
		for (int i = 0; i < 11; i++) {
			keep(0, Dig.publishId(owner, "瓜" + i));
			// The first activity reuses the one setUp published, giving eleven activities in all.
			keep(1, i == 0 ? atyId : aty());
		}
	}

	@Test
	public void aFailedCollectionPageStopsLoadingAndIsAskedForAgain() throws Exception {
		keepEleven();
		TestSupport.login(digger);
		ListView[] lists = { list(CollectListActivity.class, new Intent().putExtra("type", 0), 10),
				list(CollectListActivity.class, new Intent().putExtra("type", 1), 10) };
		// Stopping the server makes the next page request fail at the network level.
		TestSupport.server().stop(); // a network error on the next page
		for (ListView l : lists) {
			// The adapter's last item is the footer; its first child is the load-more label.
			TextView more = (TextView) ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
			more.performClick();
			// After the failure the label returns to its idle text, showing loading stopped and
			// another tap is accepted.
			TestSupport.waitFor(() -> "加载更多".contentEquals(more.getText()));
		}
		// setUp resets and re-registers, so the ids match those in the open lists and keepEleven
		// recreates the same collections.
		setUp(); // the network is back, with the same users and collections
		keepEleven();
		for (ListView l : lists) {
			((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0).performClick();
			// The retry asks for the second page again, adding the eleventh row.
			TestSupport.waitFor(() -> Dig.rows(l) == 11);
		}
	}

	@Test
	public void everybodyListLoadsMoreRefreshesAndStopsAtShortPage() throws Exception {
		// 23 guas give pages of 10, 10 and 3.
		for (int i = 1; i <= 23; i++) Dig.publishId(owner, "瓜" + i);
		TestSupport.login(digger);
		// a user tapping and pulling the list is in touch mode (no selection that would scroll past the header)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ListView l = list(DaJiaDouWaActivity.class, new Intent(), 10);
		View more = ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		TestSupport.server().stop(); // the first load more fails on the network
		more.performClick();
		TestSupport.waitFor(() -> "加载更多".equals(((TextView) more).getText().toString()));
		setUp();
		for (int i = 1; i <= 23; i++) Dig.publishId(owner, "瓜" + i);
		more.performClick();
		// The retried second page brings the count to 20; the third page adds the last three.
		TestSupport.waitFor(() -> Dig.rows(l) == 20);
		more.performClick();
		TestSupport.waitFor(() -> Dig.rows(l) == 23);
		// A page shorter than ten hides the footer, ending paging.
		assertEquals(View.GONE, more.getVisibility());
		// Data rows sit at positions 1 to 23 with the newest first, so the first gua published is
		// at 23.
		assertEquals("瓜1", title(l, 23));

		Dig.publishId(owner, "新瓜");
		long t = SystemClock.uptimeMillis();
		// A down, a drag of 800 pixels downward and an up within 100 ms make a pull-down gesture
		// on the list.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
		// The refresh reloads only the first page, so the list drops back to ten rows with the new
		// gua on top and the footer shown again.
		TestSupport.waitFor(() -> Dig.rows(l) == 10);
		assertEquals("新瓜", title(l, 1));
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	private static String title(ListView l, int position) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.tv_home_list_address)).getText()
				.toString();
	}
}
