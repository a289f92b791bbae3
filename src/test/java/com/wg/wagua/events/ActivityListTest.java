/*
 * Drives ActivityActivity in its two modes, chosen by the "from" extra: 1 lists hot activities for
 * the stored city (精彩活动) and 0 lists the logged-in user's own (我发布的活动). setUp gives each test a
 * fresh backend with one logged-in user in 北京市, and the tests seed activities with Events.aty.
 * Because rows arrive asynchronously, each test waits on Events.rows before it reads rows through
 * Events.rowText. The second test pages through the footer, including one load that fails while
 * the server is stopped.
 */
package com.wg.wagua.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.ActivityActivity;
import com.wg.wagua.activity.ActivityDetailActivity;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 精彩活动 (hot activities by the stored city) and 我发布的活动 (my activities). */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
	/**
	 * Id of the user setUp registers and logs in; it is the publisher the "mine" mode lists.
	 */
	private String uid;

	@Before
	public void setUp() {
		// Reset runs before register and login so the stored login matches the current backend;
		// the paging test calls setUp again mid-test for that reason.
		TestSupport.reset();
		uid = TestSupport.register("13800000001", "阿瓜");
		TestSupport.login(uid);
		// Hot mode lists by this city, so of the three activities seeded below only the two in 北京市
		// are shown.
		UserLoginInfoShared.setCity(RuntimeEnvironment.getApplication(), "北京市");
	}

	/**
	 * setup() runs the whole start-up lifecycle, but rows come later, so callers wait on
	 * Events.rows.
	 */
	private static ActivityActivity open(int from) {
		return Robolectric.buildActivity(ActivityActivity.class, new Intent().putExtra("from", from)).setup().get();
	}

	@Test
	public void hotAndMyActivitiesAreListedAndOpenTheDetail() {
		String other = TestSupport.register("13800000002", "小明");
		Events.aty(uid, "城北寻宝", "北京市", "0");
		Events.aty(other, "外滩夜游", "上海市", "0");
		String palace = Events.aty(other, "故宫挖瓜", "北京市", "0");

		ActivityActivity hot = open(1);
		ListView lv = hot.findViewById(R.id.lv_activity);
		TestSupport.waitFor(() -> Events.rows(lv) == 2);
		assertEquals("精彩活动", Events.text(hot, R.id.tv_title_content));
		// 故宫挖瓜 was published after 城北寻宝 and is row 0, so the newest activity comes first.
		assertEquals("故宫挖瓜", Events.rowText(lv, 0, R.id.tv_title4));
		assertEquals("城北寻宝", Events.rowText(lv, 1, R.id.tv_title4));
		// Events.aty sends 2031-5-3 and 2031-6-1; the row shows them zero-padded and joined with
		// dots.
		assertEquals("2031.05.03 - 2031.06.01", Events.rowText(lv, 0, R.id.tv_time4));
		assertEquals(" x5", Events.rowText(lv, 0, R.id.tv_integral_value4));
		// Adapter position 1 is data row 0 once the single header view is counted, which is why
		// the started intent carries palace's id.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		Intent detail = shadowOf(hot).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(palace, detail.getStringExtra("atyId"));

		// Mine mode shows only uid's 城北寻宝, though the other user also published in 北京市.
		ActivityActivity mine = open(0);
		ListView myLv = mine.findViewById(R.id.lv_activity);
		TestSupport.waitFor(() -> Events.rows(myLv) == 1);
		assertEquals("我发布的活动", Events.text(mine, R.id.tv_title_content));
		assertEquals("城北寻宝", Events.rowText(myLv, 0, R.id.tv_title4));
	}

	@Test
	public void loadMorePagesUntilTheListEnds() {
		// Twelve in the stored city: a first page of 10 leaves 2 for page 2.
		for (int i = 1; i <= 12; i++) Events.aty(uid, "活动" + i, "北京市", "0");
		ActivityActivity hot = open(1);
		ListView lv = hot.findViewById(R.id.lv_activity);
		TestSupport.waitFor(() -> Events.rows(lv) == 10);
		// The footer is the adapter's last view; its first child is the text that loadMore
		// watches.
		TextView footer = (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		TestSupport.server().stop(); // a network error: the next pull asks for page 2 again
		// Even after the failure the footer text returns to 加载更多, so a failed load leaves the
		// footer usable.
		loadMore(footer);
		// A new backend is started and seeded with the same twelve titles, while the screen and
		// its page counter are kept.
		setUp();
		for (int i = 1; i <= 12; i++) Events.aty(uid, "活动" + i, "北京市", "0");

		loadMore(footer);
		assertEquals(12, Events.rows(lv));
		assertEquals("活动1", Events.rowText(lv, 11, R.id.tv_title4));
		loadMore(footer); // page 3 is empty: the list stays, loading stops
		assertEquals(12, Events.rows(lv));
		// Row 0 is still 活动12 from page 1, so the empty page appended nothing.
		assertEquals("活动12", Events.rowText(lv, 0, R.id.tv_title4));
	}

	/**
	 * The click sets 正在加载... at once. Idling the main looper for one second runs any delayed work
	 * the click posted, and the wait ends when the text is back to 加载更多.
	 */
	private static void loadMore(TextView footer) {
		footer.performClick();
		assertEquals("正在加载...", footer.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.waitFor(() -> "加载更多".equals(footer.getText().toString()));
	}
}
