/*
 * Robolectric tests of the signed-in user's profile screens, run against the test backend reached
 * through TestSupport. Each test starts from a reset backend with one registered, signed-in user
 * who has a signature. The tests drive the MainActivity drawer, the base-info and avatar editors
 * or the settings screen by clicking views, then check the text on screen and the user record the
 * backend returns. Asynchronous work is awaited with TestSupport.waitFor until a visible effect
 * appears, such as a toast, a hidden progress dialog or a finishing activity.
 */
package com.wg.wagua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.ActivityActivity;
import com.wg.wagua.activity.ChangeBaseInfoActivity;
import com.wg.wagua.activity.ChangerHeadActivity;
import com.wg.wagua.activity.CreateActionActivity;
import com.wg.wagua.activity.InFormActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.MaiGuaListActivity;
import com.wg.wagua.activity.MyAlbumActivity;
import com.wg.wagua.activity.MyFocusActivity;
import com.wg.wagua.activity.MyWaGuaListActivity;
import com.wg.wagua.activity.SettingActivity;
import com.wg.wagua.utils.SPUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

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

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Used after logout to read the login data stored on the device.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Backend id of the user registered in setUp; it goes into every request path and JSON body
	 * below.
	 */
	private String id;

	@Before
	public void setUp() {
		TestSupport.reset();
		id = TestSupport.register("13800000005", "瓜五");
		// The signature is set on the backend before login, so every screen built later shows it.
		TestSupport.post("user/update", "user", "{\"id\":" + id + ",\"sign\":\"爱挖瓜\"}");
		TestSupport.login(id);
	}

	private static String text(Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	private MainActivity mainShowingDrawer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The nickname appears only once the profile has loaded, so the test waits for it before
		// reading any drawer field.
		TestSupport.waitFor(() -> "瓜五".equals(text(main, R.id.tv_slide_username)));
		return main;
	}

	@Test
	public void drawerShowsProfileAndOpensEveryScreen() {
		// Both posts happen before MainActivity is built, so the drawer counts include them.
		TestSupport.post("gua/publish", "gua", "{\"publisher\":" + id + ",\"title\":\"t\",\"point\":10,\"city\":\"北京市\"}");
		TestSupport.post("aty/publish", "aty", "{\"publisher\":" + id + ",\"titile\":\"a\",\"city\":\"北京市\"}");
		MainActivity main = mainShowingDrawer();
		assertEquals("爱挖瓜", text(main, R.id.tv_slide_signature));
		assertEquals("1", text(main, R.id.tv_home_slide_maigua_num));
		assertEquals("0", text(main, R.id.tv_home_slide_wagua_num));
		// The form in BuryTest shows that a new account starts with 100 points; burying the gua
		// published above costs 10 of them, leaving 100 - 10 = 90.
		assertEquals("90", text(main, R.id.tv_home_slide_guazhi_num));
		assertEquals("( 1 )", text(main, R.id.tv_home_slide_public_acition_num));

		// rows and screens are parallel arrays: the click on rows[i] must start screens[i], so
		// both must keep the same order and length.
		int[] rows = { R.id.tv_slide_create_action, R.id.iv_slide_user_icon, R.id.ll_slide_user_baseinfo,
				R.id.ll_slide_my_wagua, R.id.ll_slide_my_maigua, R.id.ll_slide_publish_action, R.id.ll_slide_my_album,
				R.id.ll_slide_my_attention, R.id.ll_slide_setting };
		Class<?>[] screens = { CreateActionActivity.class, ChangerHeadActivity.class, ChangeBaseInfoActivity.class,
				MyWaGuaListActivity.class, MaiGuaListActivity.class, ActivityActivity.class, MyAlbumActivity.class,
				MyFocusActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen started by its own click.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void changeBaseInfoReachesBackend() throws Exception {
		TestSupport.post("user/update", "user", "{\"id\":" + id + ",\"icon\":\"http://h/old.jpg\"}");
		TestSupport.login(id);
		ChangeBaseInfoActivity screen = Robolectric.buildActivity(ChangeBaseInfoActivity.class).setup().get();
		assertEquals("瓜五", text(screen, R.id.et_user_baseinfo_username));
		assertEquals("爱挖瓜", text(screen, R.id.et_user_baseinfo_sing));
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_user_baseinfo_man)).isChecked());

		((EditText) screen.findViewById(R.id.et_user_baseinfo_username)).setText("新瓜");
		((EditText) screen.findViewById(R.id.et_user_baseinfo_sing)).setText("只埋不挖");
		screen.findViewById(R.id.rb_user_baseinfo_woman).performClick();
		screen.findViewById(R.id.tv_title_right).performClick();
		// Saving is asynchronous; the success toast marks the end of the request before the
		// backend record is read.
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = TestSupport.get("user/info/" + id + "/" + id).getJSONObject("user");
		assertEquals("新瓜", user.getString("nick"));
		assertEquals("只埋不挖", user.getString("sign"));
		assertFalse(user.getBoolean("sex"));
		assertEquals("http://h/old.jpg", user.getString("icon"));

		// a new avatar keeps the saved base info, and saving base info again keeps the new avatar
		ChangerHeadActivity head = Robolectric.buildActivity(ChangerHeadActivity.class).setup().get();
		// Changing the avatar after the base-info save must keep the new nickname, and saving base
		// info again on the still-open screen must keep the new icon.
		pickAvatar(head, Account.picture("head"));
		head.findViewById(R.id.btn_changerhead_save_image).performClick();
		TestSupport.waitFor(head::isFinishing);
		user = TestSupport.get("user/info/" + id + "/" + id).getJSONObject("user");
		assertEquals("新瓜", user.getString("nick"));
		String icon = user.getString("icon");
		ShadowToast.reset();
		screen.findViewById(R.id.tv_title_right).performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(icon, TestSupport.get("user/info/" + id + "/" + id).getJSONObject("user").getString("icon"));
	}

	/** Picks a gallery picture on the avatar screen and waits for its upload to end. */
	private static void pickAvatar(ChangerHeadActivity screen, Uri picture) {
		// Item 1 of the chooser dialog is the gallery entry. The picked URI is handed back as the
		// gallery's result, and the progress dialog shown for the upload is captured at once so
		// the helper can wait for it to close.
		screen.findViewById(R.id.btn_changerhead_select_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void changeAvatarUploadsAndUpdatesIcon() throws Exception {
		ChangerHeadActivity screen = Robolectric.buildActivity(ChangerHeadActivity.class).setup().get();
		pickAvatar(screen, Account.picture("head"));
		screen.findViewById(R.id.btn_changerhead_save_image).performClick();
		TestSupport.waitFor(screen::isFinishing);
		JSONObject user = TestSupport.get("user/info/" + id + "/" + id).getJSONObject("user");
		// The icon must be a file served by the local test server under /files/, so the upload
		// really went through the backend.
		assertTrue(user.getString("icon").matches("http://localhost:\\d+/files/p1_\\w+\\.jpg"));
		assertEquals("瓜五", user.getString("nick"));
		assertEquals("爱挖瓜", user.getString("sign"));
		assertTrue(user.getBoolean("sex"));
	}

	@Test
	public void changeAvatarFaults() throws Exception {
		ChangerHeadActivity screen = Robolectric.buildActivity(ChangerHeadActivity.class).setup().get();
		screen.findViewById(R.id.btn_changerhead_save_image).performClick();
		// Saving before any picture is chosen is refused on the spot with a toast.
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btn_changerhead_select_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// This content URI resolves to no picture, so the screen reports failure at once and
		// starts no upload.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/nothing/1")));
		assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());

		TestSupport.server().stop(); // the upload cannot reach the server
		try {
			pickAvatar(screen, Account.picture("lost"));
		} finally {
			TestSupport.reset(); // later test classes may use server() without a reset
		}
		// After the failed upload the screen still has no avatar: saving gives the same refusal
		// and the screen does not finish.
		assertEquals("上传头像失败,请重新上传", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_changerhead_save_image).performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void settingsFeedbackAndLogout() throws Exception {
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		TestSupport.waitFor(() -> "瓜五".equals(text(main, R.id.tv_slide_username)));
		main.findViewById(R.id.ll_slide_setting).performClick();
		// Main is paused and stopped as it would be when settings covers it; Account.next builds
		// the screen that the click started.
		mainController.pause().stop();
		SettingActivity setting = Account.next(main, SettingActivity.class).get();

		setting.findViewById(R.id.tv_setting_feedback).performClick();
		InFormActivity inform = Account.next(setting, InFormActivity.class).get();
		assertEquals("意见反馈", text(inform, R.id.tv_title_content));
		inform.findViewById(R.id.tv_title_right).performClick();
		// Empty content is refused locally before anything is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) inform.findViewById(R.id.et_inform_content)).setText("地图太慢");
		inform.findViewById(R.id.tv_title_right).performClick();
		TestSupport.waitFor(() -> Account.feedbacks().size() == 1);
		String fb = Account.feedbacks().get(0).toString();
		// The feedback text is the failure message; the user id is expected as a JSON string, not
		// a number.
		assertTrue(fb, fb.contains("\"userId\":\"" + id + "\"") && fb.contains("\"content\":\"地图太慢\""));

		setting.findViewById(R.id.tv_setting_logout).performClick();
		// Logout asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(setting::isFinishing);
		// Logout must clear both the stored user id and the cached user info, leaving empty
		// strings.
		assertEquals("", SPUtil.getStringContent(app, SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY));
		assertEquals("", UserLoginInfoShared.getUserInfo(app).Id);
		Intent back = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// MainActivity is singleTask: a live instance gets the intent, a finished one is made anew.
		MainActivity shown = main.isFinishing() ? Robolectric.buildActivity(MainActivity.class, back).setup().get()
				: mainController.newIntent(back).restart().resume().get();
		// Runs the work posted while MainActivity handled the new intent or was created, so the
		// drawer shows the signed-out state before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("未登录", text(shown, R.id.tv_slide_username));
		assertEquals("", text(shown, R.id.tv_slide_signature));
	}
}
