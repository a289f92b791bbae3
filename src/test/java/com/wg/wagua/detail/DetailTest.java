/*
 * Robolectric tests drive WaGuaDetailsActivity against the backend replacement that TestSupport
 * serves, checking both what the screen shows and what the backend stores afterwards. setUp resets
 * that backend, registers an owner and a visitor, and publishes one gua with two pictures, keeping
 * its guaId and authCode for every test. A test then logs a user in, opens the screen through
 * Detail.open (which waits until the title is filled), clicks views, and reads texts, toasts,
 * dialogs, popups and started intents through Robolectric shadows. Asynchronous loads are awaited
 * by polling with TestSupport.waitFor. The helper idle waits a fixed wall time where the expected
 * result is that nothing changes.
 */
package com.wg.wagua.detail;

import static com.wg.wagua.detail.Detail.click;
import static com.wg.wagua.detail.Detail.started;
import static com.wg.wagua.detail.Detail.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.FocusDetailActivity;
import com.wg.wagua.activity.HonorListActivity;
import com.wg.wagua.activity.InFormActivity;
import com.wg.wagua.activity.LoginActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.activity.WaGuaIntrodctionActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gua detail screen: info, comments, up/down, keep, share, offline, links, deep link. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * Used both as the published title and as the text the screen must show; for visitors and deep
	 * links the title bar shows it too.
	 */
	private static final String TITLE = "银杏树下的瓜";
	/**
	 * User ids returned by TestSupport.register; authCode comes from the publish answer and is
	 * expected only on the owner's screen.
	 */
	private String owner, visitor, authCode;
	private int guaId;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so users, guas, replies and keeps from an earlier test cannot leak
		// into the counts asserted here.
		TestSupport.reset();
		owner = TestSupport.register("13800000001", "老王");
		visitor = TestSupport.register("13800000002", "小李");
		// Detail.publish posts point 5, coordinates 116.397/39.908 and two picture URLs; the
		// assertions in the first test are derived from these values.
		JSONObject g = Detail.publish(owner, TITLE);
		guaId = g.getInt("guaId");
		authCode = g.getString("authCode");
	}

	@Test
	public void showsGuaWithPicturesMapAndComments() {
		// Posted through the backend before the screen opens, so the first comment load must
		// contain exactly this one row.
		Detail.comment(guaId, visitor, "我来看看", 0);
		TestSupport.login(owner);
		ActivityController<WaGuaDetailsActivity> c = Detail.open(guaId);
		WaGuaDetailsActivity a = c.get();
		ListView comments = a.findViewById(R.id.mylistview_wagua_detail);
		// The comment list and the action text load separately, so the wait covers both before any
		// assertion reads them.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 1 && text(a, R.id.tv_wagua_detail_action).length() > 0);
		assertEquals("埋瓜信息", text(a, R.id.tv_title_content));
		assertEquals(TITLE, text(a, R.id.tv_wagua_base_title));
		assertEquals("老王", text(a, R.id.tv_wagua_detail_username));
		assertEquals(" x 5", text(a, R.id.tv_wagua_base_point));
		assertEquals("天安门", text(a, R.id.tv_buriedinfo_text_address));
		// Degrees, minutes and seconds are truncated: 39.908 gives 39°, 0.908×60 = 54.48 so 54′,
		// 0.48×60 = 28.8 so 28″; 116.397 gives 116°, 23.82 so 23′, 0.82×60 = 49.2 so 49″.
		assertEquals("N  39°54′28″ , E  116°23′49″", text(a, R.id.tv_wagua_detail_longlat));
		assertEquals("没有关联活动", text(a, R.id.tv_wagua_detail_action));
		// The code label and the auth row, carrying the authCode, are shown because the logged-in
		// user is the publisher.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wagua_base_code).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_wagua_detail_auth).getVisibility());
		assertEquals(authCode, text(a, R.id.tv_wagua_detail_auth));
		// One picture item per URL in the published pices array.
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_wagua_picture)).getAdapter().getItemCount());
		// Row texts are joined with '|'; the pattern needs the commenter's nick first and the
		// content last.
		assertTrue(Detail.row(comments, 0), Detail.row(comments, 0).matches("小李\\|.*我来看看\\|"));
		MapView map = a.findViewById(R.id.mv_activity_Detail_map);
		// Markers are added to the map asynchronously, so the test polls until one sits within
		// 1e-6 degrees of the published position.
		TestSupport.waitFor(() -> {
			for (Marker m : map.getMap().getMapScreenMarkers()) {
				if (m.getPosition() != null && Math.abs(m.getPosition().latitude - 39.908) < 1e-6
						&& Math.abs(m.getPosition().longitude - 116.397) < 1e-6) return true;
			}
			return false;
		});

		Detail.comment(guaId, owner, "埋好了", 0);
		// Type 1 is the kind whose row must carry the 挖到了 badge, checked in
		// assertOnlyPublisherLabelled.
		Detail.comment(guaId, TestSupport.register("13800000003", "阿土"), "挖到了附图", 1);
		// These two comments were posted after the screen loaded; they can only appear if the list
		// reloads on restart/resume, so the count of 3 proves that reload.
		c.pause().stop().restart().start().resume(); // back from another screen: the comments reload
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 3);
		assertOnlyPublisherLabelled(comments);

		// The same list is now checked on a visitor's screen, so the publisher label depends on
		// the reply's author, not on who is viewing.
		TestSupport.login(visitor);
		WaGuaDetailsActivity v = Detail.open(guaId).get();
		ListView visitorComments = v.findViewById(R.id.mylistview_wagua_detail);
		TestSupport.waitFor(() -> visitorComments.getAdapter().getCount() == 3);
		assertOnlyPublisherLabelled(visitorComments);
		((EditText) v.findViewById(R.id.et_send_comment_content)).setText("我也来看看");
		// Sending through the screen must append the new comment to the list without reopening,
		// bringing it to 4.
		click(v, R.id.iv_send_comment_send);
		TestSupport.waitFor(() -> visitorComments.getAdapter().getCount() == 4);
		assertOnlyPublisherLabelled(visitorComments);
		// Unlike the owner's "埋瓜信息", a visitor's title bar shows the gua title.
		assertEquals(TITLE, text(v, R.id.tv_title_content));
		// The visitor gets no auth row but does get the keep row, the reverse of what
		// ownerAndVisitorMenus checks for the owner.
		assertEquals(View.GONE, v.findViewById(R.id.ll_wagua_detail_auth).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.rl_wagua_detail_has_keep).getVisibility());
	}

	/**
	 * 埋家 marks the comments of the gua's publisher (老王's "埋好了") and no other, 阿土's type 1 row
	 * has its 挖到了 badge, and each row the list draws (reused or not) reads as a fresh row does.
	 */
	private static void assertOnlyPublisherLabelled(ListView comments) {
		// Waits until layout is done and every adapter item has a child, so getChildAt(i) is the
		// drawn view of item i.
		TestSupport.waitFor(() -> !comments.isLayoutRequested() && comments.getChildCount() == comments.getAdapter().getCount());
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			// fresh is built with a null convertView; drawn may be a recycled view, so comparing
			// the two catches labels or badges left over from an earlier row.
			View fresh = comments.getAdapter().getView(i, null, comments), drawn = comments.getChildAt(i);
			String row = texts(fresh);
			// The 埋家 label must appear exactly on the row whose content is the owner's "埋好了".
			assertEquals(row, row.contains("埋好了"), row.contains("埋家|"));
			assertEquals(row, row.contains("挖到了附图"), row.contains("|挖到了|"));
			assertEquals(row, texts(drawn));
			// The label's background must match too, not only its text.
			assertEquals(row, Detail.authBackground(fresh), Detail.authBackground(drawn));
		}
	}

	@Test
	public void upAndDownCountOnScreenAndInBackend() throws Exception {
		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		click(a, R.id.iv_wagua_detail_praise);
		TestSupport.waitFor(() -> "1".equals(text(a, R.id.tv_wagua_detail_praise_num)));
		assertEquals("1", Detail.gua(guaId, visitor).getString("upNum"));
		// A second up from the same screen is refused locally with a toast and no new request is
		// asserted.
		click(a, R.id.iv_wagua_detail_praise);
		assertEquals("您已点赞", ShadowToast.getTextOfLatestToast());

		TestSupport.login(owner);
		WaGuaDetailsActivity o = Detail.open(guaId).get();
		// The owner's freshly opened screen reads the visitor's up from the backend.
		assertEquals("1", text(o, R.id.tv_wagua_detail_praise_num));
		click(o, R.id.iv_wagua_detail_down);
		TestSupport.waitFor(() -> "1".equals(text(o, R.id.tv_wagua_detail_down_num)));
		JSONObject g = Detail.gua(guaId, owner);
		assertEquals("1", g.getString("downNum"));
		assertTrue(g.getBoolean("hasDown"));
		// The visitor's earlier screen is not refreshed, so it still shows 0 downs.
		assertEquals("0", text(a, R.id.tv_wagua_detail_down_num));
	}

	@Test
	public void keepAddsToAndUnkeepRemovesFromTheKeepList() throws Exception {
		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		assertEquals("收藏", text(a, R.id.btn_wagua_detail_has_keep));
		click(a, R.id.btn_wagua_detail_has_keep);
		// The button text flips at once on click; the backend keep list is then polled separately.
		assertEquals("已收藏", text(a, R.id.btn_wagua_detail_has_keep));
		TestSupport.waitFor(() -> Detail.keeps(visitor).length() == 1);
		assertEquals(guaId, Detail.keeps(visitor).getJSONObject(0).getInt("id"));

		// A new screen must read the kept state back from the backend.
		WaGuaDetailsActivity b = Detail.open(guaId).get();
		assertEquals("已收藏", text(b, R.id.btn_wagua_detail_has_keep));
		click(b, R.id.btn_wagua_detail_has_keep);
		assertEquals("收藏", text(b, R.id.btn_wagua_detail_has_keep));
		TestSupport.waitFor(() -> Detail.keeps(visitor).length() == 0);
	}

	@Test
	public void shareShowsTheNotInstalledMessages() {
		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		// One expected toast per share dialog item, in item order 0 to 3; the first two items give
		// the same message.
		String[] expected = { "您还没有安装微信，请先安装微信", "您还没有安装微信，请先安装微信", "分享失败: 未安装QQ客户端",
				"您还没有安装微博，请先安装微博" };
		for (int i = 0; i < expected.length; i++) {
			// The dialog is opened again for each item, and getLatestAlertDialog picks the newest
			// one.
			click(a, R.id.iv_title_right);
			ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("分享到", share.getTitle().toString());
			share.clickOnItem(i);
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void ownerTakesGuaOffline() throws Exception {
		TestSupport.login(owner);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		// The offline badge stays hidden while the gua is online.
		assertEquals(View.GONE, a.findViewById(R.id.iv_wagua_detail_xiaxian).getVisibility());
		click(a, R.id.iv_title_right);
		Detail.popup(R.id.tv_popupWindow_xiaxian);
		// The take-offline choice asks for confirmation; only the positive button sends the
		// request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "下线成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_wagua_detail_xiaxian).getVisibility());
		// The backend records the offline state as status "2".
		assertEquals("2", Detail.gua(guaId, owner).getString("status"));

		// reopened: badge shown, a second take-offline and digging are refused on the screen
		WaGuaDetailsActivity b = Detail.open(guaId).get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_wagua_detail_xiaxian).getVisibility());
		click(b, R.id.iv_title_right);
		Detail.popup(R.id.tv_popupWindow_xiaxian);
		// The second take-offline is refused on the screen, by toast, because the reopened gua is
		// already offline.
		assertEquals("该瓜已下线了", ShadowToast.getTextOfLatestToast());
		TestSupport.login(visitor);
		WaGuaDetailsActivity v = Detail.open(guaId).get();
		click(v, R.id.btn_wagua_detail_wadao);
		assertEquals("该瓜已下线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensHonorListIntroductionAndPublisher() {
		// Three extra users: the first two post type 1 replies that are then confirmed, the third
		// a type 2 reply left unconfirmed.
		String[] diggers = { visitor, TestSupport.register("13800000004", "阿甲"), TestSupport.register("13800000005", "阿乙") };
		for (int i = 0; i < 3; i++) {
			int reply = Detail.comment(guaId, diggers[i], "挖", i < 2 ? 1 : 2);
			if (i < 2) TestSupport.call("POST", "reply/confirm/" + guaId + "/" + reply, "");
		}
		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();

		click(a, R.id.iv_wagua_detail_honor_list);
		Intent h = started(a, HonorListActivity.class);
		Activity honor = Robolectric.buildActivity(HonorListActivity.class, h).setup().get();
		ListView members = honor.findViewById(R.id.lv_honor_list);
		// Waits for more than five rows so rows 1 to 4 used below all exist.
		TestSupport.waitFor(() -> members.getAdapter().getCount() > 5);
		String row = Detail.row(members, 1);
		assertTrue(row, row.contains("瓜主|") && row.contains("老王|"));
		StringBuilder heads = new StringBuilder(); // owner, two confirmed diggers, a helper
		// A heading is shown only on the first row of each group, so the second confirmed digger
		// reads "-" while owner, diggers and helpers each start a group.
		for (int i = 1; i < 5; i++) {
			View r = members.getAdapter().getView(i, null, members);
			heads.append(r.findViewById(R.id.ll_honor_title).getVisibility() == View.VISIBLE
					? ((TextView) r.findViewById(R.id.tv_honor_title)).getText() : "-").append('|');
		}
		assertEquals("瓜主|挖到者|-|帮助者|", heads.toString());

		// The introduction screen is built from the intent the detail started and shows the
		// published title and detail text.
		click(a, R.id.ll_wagua_detail_jianjie);
		Activity intro = Robolectric.buildActivity(WaGuaIntrodctionActivity.class, started(a, WaGuaIntrodctionActivity.class))
				.setup().get();
		assertEquals(TITLE, text(intro, R.id.tv_introduction_title));
		assertEquals("埋在树下", text(intro, R.id.tv_introduction_content));

		click(a, R.id.rl_wagua_detail_icon_name);
		Activity focus = Robolectric.buildActivity(FocusDetailActivity.class, started(a, FocusDetailActivity.class))
				.setup().get();
		// The publisher's profile loads asynchronously, so the nick is polled for.
		TestSupport.waitFor(() -> "老王".equals(text(focus, R.id.tv_focus_username)));
	}

	@Test
	public void commentWithPicture() throws Exception {
		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		((EditText) a.findViewById(R.id.et_send_comment_content)).setText("挖到一半");
		click(a, R.id.iv_send_comment_selector_picture);
		// Item 1 opens the photo chooser; its result is delivered with the PHOTO_PATHS extra
		// holding one JPEG made by TestSupport.jpeg.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(a).peekNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				"com.ns.mutiphotochoser.extra.PHOTO_PATHS", new ArrayList<>(Arrays.asList(TestSupport.jpeg("comment")))));
		assertEquals("1", text(a, R.id.tv_comment_image_num));
		// The picture uploads behind a loading dialog; sending only starts after that dialog
		// closes.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.iv_send_comment_send);
		TestSupport.waitFor(() -> Detail.replies(guaId).length() == 1);
		JSONObject r = Detail.replies(guaId).getJSONObject(0);
		assertEquals("挖到一半", r.getString("content"));
		String pic = new org.json.JSONArray(r.getString("pices")).getString(0);
		// The backend stores the uploaded picture as a URL under its /files/ route.
		assertTrue(pic, pic.matches("http://localhost:\\d+/files/\\w+\\.jpg"));

		ListView comments = a.findViewById(R.id.mylistview_wagua_detail);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 1);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals(View.VISIBLE, row.findViewById(R.id.gv_comment_list).getVisibility());
		// A successful send clears the input field.
		assertEquals("", text(a, R.id.et_send_comment_content));
	}

	@Test
	public void deepLinkOpensDetailWithoutMainActivity() {
		TestSupport.login(visitor);
		// The static Weibo share API is set to null, the state it has when MainActivity never ran.
		MainActivity.mWeiboShareAPI = null;
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://localhost:" + TestSupport.server().getPort() + "/gua/" + guaId));
		// Resolution goes through the manifest's intent filters, so this checks that the http link
		// is routed to the detail screen.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(WaGuaDetailsActivity.class.getName(), info.activityInfo.name);
		link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		ActivityController<WaGuaDetailsActivity> c = Detail.shown(Robolectric.buildActivity(WaGuaDetailsActivity.class, link).setup());
		assertEquals(TITLE, text(c.get(), R.id.tv_title_content));
		// the Weibo answer comes back through onNewIntent; a recreated screen handles it in initData
		c.newIntent(new Intent(link));
		Detail.shown(c.recreate());
		assertEquals(TITLE, text(c.get(), R.id.tv_title_content));
	}

	// ---------------------------------------------------------------- rules and failure paths

	@Test
	public void commentInputChecks() throws Exception {
		// a guest is sent to log in for commenting and keeping
		WaGuaDetailsActivity g = Detail.open(guaId).get();
		((EditText) g.findViewById(R.id.et_send_comment_content)).setText("游客留言");
		// No login has happened since the reset, so the guest is sent to LoginActivity for both
		// commenting and keeping.
		click(g, R.id.iv_send_comment_send);
		started(g, LoginActivity.class);
		click(g, R.id.btn_wagua_detail_has_keep);
		started(g, LoginActivity.class);
		// A deep-linked guest screen must also send keep to login.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/gua/" + guaId))
				.setClass(RuntimeEnvironment.getApplication(), WaGuaDetailsActivity.class);
		WaGuaDetailsActivity l = Detail.shown(Robolectric.buildActivity(WaGuaDetailsActivity.class, link).setup()).get();
		click(l, R.id.btn_wagua_detail_has_keep);
		started(l, LoginActivity.class);

		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		click(a, R.id.iv_send_comment_send);
		// An empty comment is rejected with a toast before any request.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// backing out of the chooser returns no intent
		click(a, R.id.iv_send_comment_selector_picture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A cancelled chooser delivers null data, and the test only requires that this passes
		// without error.
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// a picture removed again before sending is not attached
		click(a, R.id.iv_send_comment_selector_picture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS", new ArrayList<>(Arrays.asList(TestSupport.jpeg("x")))));
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Removing the picture hides the preview, and the reply must then be stored with an empty
		// pices string.
		click(a, R.id.iv_comment_delect_image);
		assertEquals(View.GONE, a.findViewById(R.id.rl_comment_image).getVisibility());
		((EditText) a.findViewById(R.id.et_send_comment_content)).setText("只有字");
		click(a, R.id.iv_send_comment_send);
		TestSupport.waitFor(() -> Detail.replies(guaId).length() == 1);
		assertEquals("", Detail.replies(guaId).getJSONObject(0).getString("pices"));
	}

	@Test
	public void refusedRequestsChangeNothing() throws Exception {
		TestSupport.login(visitor);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		// Both screens are opened before any action, so b keeps the state from before the up and
		// the keep.
		WaGuaDetailsActivity b = Detail.open(guaId).get();
		click(a, R.id.iv_wagua_detail_praise);
		click(a, R.id.btn_wagua_detail_has_keep);
		TestSupport.waitFor(() -> "1".equals(text(a, R.id.tv_wagua_detail_praise_num)) && Detail.keeps(visitor).length() == 1);
		WaGuaDetailsActivity c = Detail.open(guaId).get();
		// the second screen still thinks nothing was done: the backend refuses the up (code 101)
		// and takes the keep again as done
		click(b, R.id.iv_wagua_detail_praise);
		click(b, R.id.btn_wagua_detail_has_keep);
		// Nothing observable should change here, so a fixed 500 ms wait stands in for a condition.
		idle(500);
		assertEquals("0", text(b, R.id.tv_wagua_detail_praise_num));
		assertEquals("已收藏", text(b, R.id.btn_wagua_detail_has_keep));
		// The backend still holds one up and one keep after b's refused up and repeated keep.
		assertEquals("1", Detail.gua(guaId, visitor).getString("upNum"));
		assertEquals(1, Detail.keeps(visitor).length());
		// un-keep twice: the second DELETE is refused
		click(a, R.id.btn_wagua_detail_has_keep);
		TestSupport.waitFor(() -> Detail.keeps(visitor).length() == 0);
		// c was opened while the gua was kept, so its click sends the un-keep DELETE that the
		// backend refuses.
		click(c, R.id.btn_wagua_detail_has_keep);
		idle(500);
		// The button still ends at 收藏 and the keep list stays empty.
		assertEquals("收藏", text(c, R.id.btn_wagua_detail_has_keep));
		assertEquals(0, Detail.keeps(visitor).length());
	}

	@Test
	public void tapOnOwnCommentDoesNothingOnAnothersInsertsNick() {
		Detail.comment(guaId, visitor, "在哪棵树", 0);
		Detail.comment(guaId, owner, "欢迎来挖", 0);
		TestSupport.login(owner);
		WaGuaDetailsActivity a = Detail.open(guaId).get();
		ListView comments = a.findViewById(R.id.mylistview_wagua_detail);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);
		// newest first: row 0 is the owner's own, labelled "埋家"
		assertTrue(Detail.row(comments, 0), Detail.row(comments, 0).startsWith("老王|埋家|"));
		assertTrue(Detail.row(comments, 1), Detail.row(comments, 1).startsWith("小李|") && !Detail.row(comments, 1).contains("埋家"));
		// Position 0 is the viewer's own comment and leaves the input empty; position 1 inserts
		// "@" plus that commenter's nick and a newline.
		comments.performItemClick(null, 0, 0);
		assertEquals("", text(a, R.id.et_send_comment_content));
		comments.performItemClick(null, 1, 1);
		assertEquals("@小李\n", text(a, R.id.et_send_comment_content));
	}

	@Test
	public void ownerAndVisitorMenus() {
		TestSupport.login(owner);
		WaGuaDetailsActivity o = Detail.open(guaId).get();
		// The owner has no keep row, and the title-bar menu reaches the same share dialog through
		// its popup.
		assertEquals(View.GONE, o.findViewById(R.id.rl_wagua_detail_has_keep).getVisibility());
		click(o, R.id.iv_title_right);
		Detail.popup(R.id.tv_popupWindow_fenxiang);
		assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		TestSupport.login(visitor);
		WaGuaDetailsActivity v = Detail.open(guaId).get();
		click(v, R.id.btn_wagua_detail_wadao);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Only visible TextViews count, so this is exactly the three items of the visitor's dig
		// popup.
		assertEquals("挖到了|没挖到|举报|", texts(menu));
		Detail.popup(R.id.tv_popupWindow_beiyong);
		Intent report = started(v, InFormActivity.class);
		// The report screen gets the gua id as a string, the reporter's id, and from 0.
		assertEquals(String.valueOf(guaId), report.getStringExtra("objId"));
		assertEquals(visitor, report.getStringExtra("uid"));
		assertEquals(0, report.getIntExtra("from", -1));
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		Detail.texts(v, sb);
		return sb.toString();
	}

	private static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Polls the wall clock through waitFor, so the main looper keeps running while the time
		// passes.
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}
}
