/*
 * Drives the 我的关注 list (MyFocusActivity) and a person's page (FocusDetailActivity) under
 * Robolectric against the backend reached through TestSupport. Before each test, setUp resets the
 * backend and registers and logs in "me". Helpers then register other users, post follows, publish
 * guas and read lists back, and build the activity only after its data exists. Because loads are
 * asynchronous, each check first polls with TestSupport.waitFor and then asserts on adapter rows,
 * side bar selection, filter results, started intents, button labels or the backend's own lists.
 */
package com.wg.wagua.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.FocusDetailActivity;
import com.wg.wagua.activity.MyFocusActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.domain.MyFocusListInfo;
import com.wg.wagua.view.listviewfilter.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** 我的关注 (pinyin list, side bar, filter) and a person's detail (follow / unfollow, their guas). */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {
	/**
	 * Id returned by register for the logged-in user, set again by every setUp call.
	 */
	private String me;
	/**
	 * Ids registered by focusList in the order of its nicks, so ids.get(0) belongs to the first
	 * nick passed, 张三 in the first test.
	 */
	private final List<String> ids = new ArrayList<>();

	/**
	 * Also called directly in the middle of loadingMoreOfTheirGuasShowsNoRowTwice, to reset the
	 * backend and log me in again there.
	 */
	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.register("13800000000", "我");
		TestSupport.login(me);
	}

	/**
	 * JSON is built by concatenation, so neither id is escaped; the key is fouceUserId, the same
	 * key personDetailShowsProfileAndFollowsThenUnfollows reads back from the friend list.
	 */
	private static void follow(String userId, String friendId) {
		TestSupport.post("friend", "friend", "{\"userId\":\"" + userId + "\",\"fouceUserId\":\"" + friendId + "\"}");
	}

	/**
	 * The "friends" array of the friend/list response for userId; its length is the follow count
	 * used in the assertions.
	 */
	private static JSONArray friends(String userId) throws Exception {
		return TestSupport.get("friend/list/" + userId).getJSONArray("friends");
	}

	/**
	 * Registers nick i under phone 1390000000 plus i (13900000000 for the first) and has me follow
	 * it. ids.get(i) indexes from 0, so this relies on ids being empty on entry. The activity is
	 * built after every follow, so its first load already sees them, and the wait ends when the
	 * row count equals the number of nicks.
	 */
	private MyFocusActivity focusList(String... nicks) {
		for (int i = 0; i < nicks.length; i++) {
			ids.add(TestSupport.register("1390000000" + i, nicks[i]));
			follow(me, ids.get(i));
		}
		MyFocusActivity a = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_focus_country_lvcountry);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == nicks.length);
		return a;
	}

	/**
	 * Returns one string per adapter item in display order: the sort letter when letters is true,
	 * otherwise the nick.
	 */
	private static List<String> rows(ListView lv, boolean letters) {
		List<String> out = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			MyFocusListInfo info = (MyFocusListInfo) ad.getItem(i);
			out.add(letters ? info.sortLetters : info.fouceUserNick);
		}
		return out;
	}

	/** Touches the side bar on the given letter, as a finger does. */
	private static void touch(SideBar bar, String letter) {
		// Aims at the middle of the letter's slice of the bar. For example, index 2 of 27 letters
		// on a 540 px bar gives (2.5 × 540) / 27 = 50. Only ACTION_DOWN is sent, at x = 5.
		int i = java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter);
		float y = (i + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
	}

	@Test
	public void followsListSortsJumpsFiltersAndOpensTheTappedPerson() {
		MyFocusActivity a = focusList("张三", "李四", "Bob");
		ListView lv = a.findViewById(R.id.lv_focus_country_lvcountry);
		// Bob sorts under B, ahead of 李四 (L) and 张三 (Z), so the sort follows pinyin initials and
		// not the Chinese characters.
		assertEquals(List.of("Bob", "李四", "张三"), rows(lv, false));
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("B", ((TextView) first.findViewById(R.id.tv_sort_catalog)).getText().toString());

		SideBar bar = a.findViewById(R.id.sb_focus_sidrbar);
		// The touch y is scaled by the height, so a bar that is not laid out would put every
		// letter at y = 0.
		assertTrue(bar.getHeight() > 0);
		touch(bar, "Z");
		// Z is first found at row 2, so the side bar selects that row and shows the letter in the
		// dialog view.
		assertEquals(2, lv.getSelectedItemPosition());
		assertEquals("Z", ((TextView) a.findViewById(R.id.tv_foucs_dialog)).getText().toString());

		TextView filter = a.findViewById(R.id.cet_focus_filter_edit);
		// "li" matches 李四 through its pinyin, while "张" below matches the characters themselves.
		filter.setText("li");
		assertEquals(List.of("李四"), rows(lv, false));
		filter.setText("张");
		assertEquals(List.of("张三"), rows(lv, false));
		// After the filter only 张三 is left, and that was the first nick registered, so the started
		// intent must carry ids.get(0).
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FocusDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ids.get(0), next.getStringExtra("friendId"));
	}

	/**
	 * The wait ends once the username view is non-empty, which the tests take as the profile
	 * having loaded.
	 */
	private static FocusDetailActivity detail(String friendId) {
		Intent in = new Intent().putExtra("friendId", friendId);
		FocusDetailActivity a = Robolectric.buildActivity(FocusDetailActivity.class, in).setup().get();
		TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_focus_username)).length() > 0);
		return a;
	}

	/**
	 * Returns the new gua's id as a string via optString. The title goes into the JSON unescaped.
	 */
	private static String bury(String publisher, String title) {
		return TestSupport.post("gua/publish", "gua", "{\"publisher\":\"" + publisher + "\",\"title\":\"" + title
				+ "\",\"point\":\"1\",\"city\":\"北京市\"}").optString("guaId");
	}

	/**
	 * findFragmentByTag gives null until that tab's fragment is added, so the TAG_TA_WAGUA lookup
	 * first waits for it.
	 */
	private static ListView guaList(FocusDetailActivity a, String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv_home);
	}

	/**
	 * Row 0 and the last row are header and footer, so callers read gua rows from position 1.
	 */
	private static String title(ListView lv, int position) {
		return ((com.wg.wagua.domain.HomeGuaListInfo) lv.getAdapter().getItem(position)).title;
	}

	@Test
	public void personDetailShowsProfileAndFollowsThenUnfollows() throws Exception {
		String friend = TestSupport.register("13900000009", "王五");
		TestSupport.post("user/update", "user", "{\"id\":\"" + friend + "\",\"sign\":\"爱挖瓜\"}");
		FocusDetailActivity a = detail(friend);
		TextView name = a.findViewById(R.id.tv_focus_username);
		TextView button = a.findViewById(R.id.tv_focus_add_focus);
		assertEquals("王五", name.getText().toString());
		assertEquals("爱挖瓜", ((TextView) a.findViewById(R.id.tv_focus_signature)).getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable of the name.
		assertEquals(R.drawable.fouse_man, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("+关注", button.getText().toString());

		button.performClick();
		// Polls the backend and not the label, so the asserts below see the stored follow.
		TestSupport.waitFor(() -> TestSupport.get("friend/list/" + me).toString().contains("王五"));
		assertEquals(friend, friends(me).getJSONObject(0).getString("fouceUserId"));
		assertEquals("取消关注", button.getText().toString());

		button.performClick();
		// The negative button dismisses the dialog and the follow stays, as the unchanged label
		// shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("取消关注", button.getText().toString());
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !TestSupport.get("friend/list/" + me).toString().contains("王五"));
		assertEquals("+关注", button.getText().toString());
	}

	@Test
	public void personDetailTabsListTheirBuriedAndDugGuasAndOpenOne() {
		String friend = TestSupport.register("13900000009", "王五");
		String theirs = bury(friend, "王五埋的瓜");
		String mine = bury(me, "我埋的瓜");
		// The reply of type "1" by 王五 on my gua is what puts 我埋的瓜 under their 挖瓜 tab.
		TestSupport.post("reply/add", "reply", "{\"userId\":\"" + friend + "\",\"guaId\":\"" + mine + "\",\"type\":\"1\"}");
		FocusDetailActivity a = detail(friend);
		ListView buried = guaList(a, FocusDetailActivity.TAG_TA_MAIGUA);
		TestSupport.waitFor(() -> buried.getAdapter() != null && buried.getAdapter().getCount() > 2);
		// My gua does not appear in their buried list, which is why the count is exactly 3.
		assertEquals(3, buried.getAdapter().getCount()); // header, one gua, footer
		assertEquals("王五埋的瓜", title(buried, 1));
		// Passes a null view; the started intent carries guaId as an int, hence the parseInt on
		// the string id.
		buried.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WaGuaDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Integer.parseInt(theirs), next.getIntExtra("guaId", 0));

		a.<android.widget.RadioButton>findViewById(R.id.rb_focus_ta_wagua).performClick();
		TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(FocusDetailActivity.TAG_TA_WAGUA) != null);
		ListView dug = guaList(a, FocusDetailActivity.TAG_TA_WAGUA);
		TestSupport.waitFor(() -> dug.getAdapter() != null && dug.getAdapter().getCount() > 2);
		assertEquals("我埋的瓜", title(dug, 1));

		// A new activity built from the same intent, never switched off the buried tab, so after
		// recreate the single fragment restored is the buried list.
		ActivityController<FocusDetailActivity> c = Robolectric.buildActivity(FocusDetailActivity.class, a.getIntent()).setup();
		c.recreate(); // e.g. a rotation: the tab comes back from saved state
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			ListView lv = f.getView().findViewById(R.id.lv_home);
			TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
			assertEquals("王五埋的瓜", title(lv, 1));
		}
	}

	@Test
	public void pinyinLettersOrderHeadersAndSideBarAsTheListUsesThem() {
		MyFocusActivity a = focusList("#星星", "周杰", "bob", "阿明", "123", "Ann");
		ListView lv = a.findViewById(R.id.lv_focus_country_lvcountry);
		assertEquals(List.of("阿明", "Ann", "bob", "周杰", "#星星", "123"), rows(lv, false));
		assertEquals(List.of("A", "A", "B", "Z", "#", "#"), rows(lv, true));
		// Row 1 shares the letter A with row 0, so its catalog header is hidden; row 4 is the
		// first under #, so its header shows.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_sort_catalog).getVisibility());
		TextView hash = lv.getAdapter().getView(4, null, lv).findViewById(R.id.tv_sort_catalog);
		assertEquals("#", hash.getText().toString());
		assertEquals(View.VISIBLE, hash.getVisibility());

		SideBar bar = a.findViewById(R.id.sb_focus_sidrbar);
		touch(bar, "#");
		assertEquals(4, lv.getSelectedItemPosition());
		// Touching a letter that no row has leaves the selection at its last value.
		touch(bar, "Q"); // no nick under Q: the list stays where it is
		assertEquals(4, lv.getSelectedItemPosition());

		TextView filter = a.findViewById(R.id.cet_focus_filter_edit);
		filter.setText("zhou");
		assertEquals(List.of("周杰"), rows(lv, false));
		filter.setText("");
		assertEquals(List.of("阿明", "Ann", "bob", "周杰", "#星星", "123"), rows(lv, false));
	}

	/**
	 * Polls Robolectric's captured log for the tag "wagua" until a message contains msg.
	 */
	private static void waitForLog(String msg) {
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("wagua").stream().anyMatch(l -> l.msg.contains(msg)));
	}

	@Test
	public void followingTwiceAndUnfollowingAGoneFollowReachTheFailureBranch() throws Exception {
		String friend = TestSupport.register("13900000009", "王五");
		FocusDetailActivity a = detail(friend);
		TextView button = a.findViewById(R.id.tv_focus_add_focus);
		// The follow is posted after the page shows "+关注", so the click reaches the backend's
		// already-followed answer; the label still turns to 取消关注 and no second follow is stored.
		follow(me, friend); // followed meanwhile elsewhere
		button.performClick();
		waitForLog("101  :  已经关注");
		assertEquals(1, friends(me).length());
		assertEquals("取消关注", button.getText().toString());

		// Removes the follow behind the page's back, so the confirmed unfollow gets the
		// not-followed answer and the label goes back to "+关注".
		TestSupport.call("DELETE", "friend/" + me + "/" + friend, null);
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForLog("101  :  没有关注");
		assertEquals("+关注", button.getText().toString());
	}

	@Test
	public void loadingMoreOfTheirGuasShowsNoRowTwice() {
		String friend = TestSupport.register("13900000009", "王五");
		for (int i = 0; i < 11; i++) bury(friend, "瓜" + i);
		FocusDetailActivity a = detail(friend);
		ListView lv = guaList(a, FocusDetailActivity.TAG_TA_MAIGUA);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		ListAdapter ad = lv.getAdapter();
		// Eleven guas with ten shown means the first page holds ten, so a second page holds the
		// eleventh.
		assertEquals(12, ad.getCount()); // header, the first page of 10, footer
		// The "more" control is child 0 of the footer row.
		TextView more = (TextView) ((android.view.ViewGroup) ad.getView(ad.getCount() - 1, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		TestSupport.server().stop(); // a network error: the next load asks for page 2 again
		more.performClick();
		TestSupport.waitFor(() -> "加载更多".contentEquals(more.getText()));
		// After the reset, friend is reused for bury and by the open page. This relies on
		// registering the same phone again returning the same id.
		setUp();
		TestSupport.register("13900000009", "王五");
		for (int i = 0; i < 11; i++) bury(friend, "瓜" + i);
		more.performClick();
		TestSupport.waitFor(() -> "加载更多".contentEquals(more.getText()));
		java.util.Set<String> titles = new java.util.HashSet<>();
		// Skips header and footer; a duplicate title fails with that title as the message.
		for (int i = 1; i < ad.getCount() - 1; i++) assertTrue(title(lv, i), titles.add(title(lv, i)));
		assertEquals(11, titles.size());
	}
}
