/*
 * Robolectric tests of burying a gua in BuriedInfoActivity, against the TestSupport backend and
 * the local album database. setUp resets the activity's static privacy and address fields, stores
 * a position, city and address in UserLoginInfoShared for the form and the address screen to read,
 * and registers the burying user. Screens opened for a result are built by hand from the recorded
 * intent. openForResult stores each intent in requests and giveResult hands the finished screen's
 * result code and data back to the form, so the two calls must pair up. Photos are added through
 * addPhotos, which answers the camera or the multi-photo chooser and waits for the upload dialog
 * to close.
 */
package com.wg.wagua.bury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.AddressInfoActivity;
import com.wg.wagua.activity.BuriedInfoActivity;
import com.wg.wagua.activity.BuriedSuccessActivity;
import com.wg.wagua.activity.LoginActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.PermissionSettingActivity;
import com.wg.wagua.activity.SearchMapAddressActivity;
import com.wg.wagua.domain.SavaPictruesInfo;
import com.wg.wagua.utils.TakePhotoUtil;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.ns.mutiphotochoser.PhotoChoserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Burying a gua: the buried tab, the form with its pickers, publishing and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class BuryTest {
	/** The intent each screen opened for a result was started with. */
	private static final Map<Activity, Intent> requests = new HashMap<>();
	/**
	 * Backend id of the burying user; a fresh registration in each test.
	 */
	private String uid;

	@Before
	public void setUp() {
		TestSupport.reset();
		// These statics outlive a single activity, so each test sets them back to private and no
		// chosen address before it starts.
		BuriedInfoActivity.isPrivate = true;
		BuriedInfoActivity.selectAddress = "";
		UserLoginInfoShared.setLatLng(RuntimeEnvironment.getApplication(), 121.4737, 31.2304);
		UserLoginInfoShared.setCity(RuntimeEnvironment.getApplication(), "上海");
		UserLoginInfoShared.setAddress(RuntimeEnvironment.getApplication(), "上海市黄浦区人民大道");
		uid = TestSupport.register("13800000001", "埋瓜人");
	}

	@Test
	public void buryAGuaFromTheBuriedTab() throws Exception {
		String atyId = TestSupport.post("aty/publish", "aty", "{\"publisher\":\"" + uid
				+ "\",\"titile\":\"寻宝节\",\"city\":\"上海\",\"startTime\":\"2016-5-3\",\"endTime\":\"2016-6-3\",\"pices\":\"[]\"}")
				.getString("atyId");
		// The activity's code is what a user types into the link dialog to attach the gua to the
		// activity.
		String code = TestSupport.get("aty/detail/" + atyId + "/" + uid).getJSONObject("aty").getString("code");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_buried).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.btn_fragment_buried) != null);
		main.findViewById(R.id.btn_fragment_buried).performClick();
		// Burying while signed out opens the login screen; after login the same button opens the
		// form.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login(uid);
		main.findViewById(R.id.btn_fragment_buried).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BuriedInfoActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<BuriedInfoActivity> ctrl = Robolectric.buildActivity(BuriedInfoActivity.class, next).setup();
		BuriedInfoActivity a = ctrl.get();
		// A new account starts with 100 points.
		assertEquals("100", text(a, R.id.tv_buriedinfo_cur_integral));
		type(a, R.id.et_buriedinfo_gua_name, "人民广场的瓜");
		type(a, R.id.et_buriedinfo_gua_introduction, "在广场东侧长椅下");
		type(a, R.id.et_buriedinfo_integral, "30");
		a.findViewById(R.id.cb_buriedinfo_iscode).performClick();
		type(a, R.id.et_buriedinfo_integral_people, "2");

		// address: a place around the stored position, then one found through the search bar
		AddressInfoActivity addr = openAddress(a);
		ListView places = addr.findViewById(R.id.lv_adddressinfo);
		// The list's last item is a footer whose first child is the load-more view.
		View more = ((ViewGroup) places.getAdapter().getView(places.getCount() - 1, null, places)).getChildAt(0);
		more.performClick(); // the places fill one page: load more ends
		assertEquals(View.GONE, more.getVisibility());
		// The place at position 1 is expected to be "人民广场" on "人民大道".
		places.performItemClick(null, 1, 0);
		giveResult(a, addr);
		assertEquals("人民广场 人民大道", text(a, R.id.tv_buriedinfo_text_address));
		addr = openAddress(a);
		// The form is paused and stopped while the address and search screens cover it, and
		// restarted before their result arrives.
		ctrl.pause().stop();
		addr.findViewById(R.id.ll_search_layout).performClick();
		Intent searchIntent = shadowOf(addr).getNextStartedActivity();
		SearchMapAddressActivity search = Robolectric.buildActivity(SearchMapAddressActivity.class, searchIntent).setup().get();
		type(search, R.id.et_search_map_address, "博物馆");
		search.findViewById(R.id.tv_search_map_address).performClick();
		ListView results = search.findViewById(R.id.lv_search_map_address);
		TestSupport.waitFor(() -> results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		// Picking a search result must finish both the search screen and the address screen
		// beneath it.
		assertTrue(search.isFinishing() && addr.isFinishing());
		ctrl.restart();
		// The result is delivered between restart and resume, the order Android uses for
		// onActivityResult.
		giveResult(a, addr);
		ctrl.resume();
		assertEquals("上海博物馆 人民大道201号", text(a, R.id.tv_buriedinfo_text_address));

		addPhotos(a, TestSupport.jpeg("a"), TestSupport.jpeg("b"));
		addPhotos(a);
		// Two gallery photos plus one camera photo make 3 pictures; the add button is also a child
		// of this layout, so 3 + 1 = 4.
		assertEquals(4, ((LinearLayout) a.findViewById(R.id.ll_buriedinfo_add_image)).getChildCount());

		a.findViewById(R.id.rl_buriedinfo_action).performClick();
		AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(codeDialog).getView()).setText(code);
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Linking is asynchronous; the label changes only after the backend accepts the code.
		TestSupport.waitFor(() -> text(a, R.id.tv_buriedinfo_action_guanlian).equals("活动 ： 寻宝节"));

		// 1112 is the request code the form uses for the visibility screen, and 1110 the one for
		// the address screen.
		PermissionSettingActivity p = openForResult(a, PermissionSettingActivity.class, 1112);
		assertTrue(((CompoundButton) p.findViewById(R.id.rb_permission_private)).isChecked());
		p.findViewById(R.id.rb_permission_public).performClick();
		giveResult(a, p);

		publish(a);
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent done = shadowOf(a).getNextStartedActivity();
		assertEquals(BuriedSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertTrue(a.isFinishing());
		BuriedSuccessActivity s = Robolectric.buildActivity(BuriedSuccessActivity.class, done).setup().get();

		// The success screen receives the new gua's id as the "guaId" extra.
		JSONObject gua = TestSupport.get("gua/everybody/" + done.getStringExtra("guaId") + "/" + uid).getJSONObject("gua");
		assertEquals("瓜编号：" + gua.getString("serialNum"), text(s, R.id.tv_buried_success_serial));
		assertEquals("认证码：" + gua.getString("authCode"), text(s, R.id.tv_buried_success_auth));
		assertEquals("人民广场的瓜", gua.getString("title"));
		assertEquals("在广场东侧长椅下", gua.getString("detail"));
		assertEquals("30", gua.getString("point"));
		assertEquals("2", gua.getString("waNum"));
		assertEquals("上海博物馆 人民大道201号", gua.getString("addr"));
		assertEquals(atyId, gua.getString("atyId"));
		assertTrue(gua.getBoolean("virtual"));
		assertFalse(gua.getBoolean("privately"));
		JSONArray pices = new JSONArray(gua.getString("pices"));
		assertEquals(3, pices.length());
		// Strips scheme and host so the upload's path can be fetched from the test server, proving
		// the file was stored.
		assertTrue(TestSupport.call("GET", pices.getString(0).replaceFirst("http://[^/]+/", ""), null).length() > 0);

		// Publishing also saves an album record on the device, holding the title and all three
		// pictures.
		List<SavaPictruesInfo> album = DbUtils.create(a).findAll(SavaPictruesInfo.class);
		assertEquals(1, album.size());
		assertEquals("人民广场的瓜", album.get(0).title);
		assertEquals(3, new JSONArray(album.get(0).imagePath).length());
		assertTrue(new File(new JSONArray(album.get(0).imagePath).getString(0).substring(7)).isFile());
	}

	@Test
	public void publishChecksTheFormAndShowsTheBackendRefusal() throws Exception {
		TestSupport.login(uid);
		BuriedInfoActivity a = Robolectric.buildActivity(BuriedInfoActivity.class).setup().get();
		publish(a);
		assertEquals("积分不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_buriedinfo_integral, "0");
		publish(a);
		assertEquals("积分不能为0", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_buriedinfo_integral, "101");
		publish(a);
		assertEquals("瓜的名称不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_buriedinfo_gua_name, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		// The title length check fires while typing, without publishing.
		assertEquals("标题长度不能大于30", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_buriedinfo_gua_name, "瓜");
		publish(a);
		assertEquals("瓜的简介不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_buriedinfo_gua_introduction, "简介");
		publish(a);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		// an uploaded picture that is deleted again is not sent
		addPhotos(a, TestSupport.jpeg("c"));
		LinearLayout pictures = a.findViewById(R.id.ll_buriedinfo_add_image);
		pictures.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting after confirmation leaves only the add button, so no picture is sent.
		TestSupport.waitFor(() -> pictures.getChildCount() == 1);
		publish(a);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		// four pictures hide the add button; deleting one shows it again
		addPhotos(a, TestSupport.jpeg("d"), TestSupport.jpeg("e"), TestSupport.jpeg("f"), TestSupport.jpeg("g"));
		View add = a.findViewById(R.id.iv_buriedinfo_add_image);
		assertEquals(View.GONE, add.getVisibility());
		pictures.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Four pictures plus the add button make 5 children; after one is deleted, 4 remain and
		// the add button is visible again.
		TestSupport.waitFor(() -> pictures.getChildCount() == 4);
		assertEquals(View.VISIBLE, add.getVisibility());

		// more points than the user has (100): the backend refuses with 101, the form stays
		publish(a);
		TestSupport.waitFor(() -> "瓜值不足".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// The refused publish must leave the user with no buried gua on the backend.
		assertEquals(0, TestSupport.get("gua/buried/" + uid).getJSONArray("guas").length());
	}

	@Test
	public void cancelledPickersAndAnUnknownActivityCodeKeepTheOldValues() {
		TestSupport.login(uid);
		BuriedInfoActivity a = Robolectric.buildActivity(BuriedInfoActivity.class).setup().get();
		AddressInfoActivity addr = openForResult(a, AddressInfoActivity.class, 1110);
		addr.findViewById(R.id.ll_title_left).performClick();
		// The back arrow finishes the address screen without a choice, so the default address
		// stays.
		giveResult(a, addr);
		assertEquals("上海市黄浦区人民大道", text(a, R.id.tv_buriedinfo_text_address));
		a.findViewById(R.id.rl_buriedinfo_action).performClick();
		AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(codeDialog).getView()).setText("000000");
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "找不到code此活动".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown activity code shows the backend's refusal and leaves the activity label
		// empty.
		assertEquals("", text(a, R.id.tv_buriedinfo_action_guanlian));

		// default private; back arrow, then a public choice, then the system back key
		PermissionSettingActivity p = openForResult(a, PermissionSettingActivity.class, 1112);
		assertEquals("瓜可见范围", text(p, R.id.tv_title_content));
		p.findViewById(R.id.ll_title_left).performClick();
		giveResult(a, p);
		// Leaving by the back arrow keeps the default private setting.
		assertTrue(BuriedInfoActivity.isPrivate);
		p = openForResult(a, PermissionSettingActivity.class, 1112);
		assertTrue(((CompoundButton) p.findViewById(R.id.rb_permission_private)).isChecked());
		p.findViewById(R.id.rb_permission_public).performClick();
		giveResult(a, p);
		p = openForResult(a, PermissionSettingActivity.class, 1112);
		assertTrue(((CompoundButton) p.findViewById(R.id.rb_permission_public)).isChecked());
		p.onBackPressed();
		giveResult(a, p);
		// The system back key also leaves the public choice made before in place.
		assertFalse(BuriedInfoActivity.isPrivate);
	}

	// ------------------------------------------------------------------ helpers

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void publish(Activity a) {
		a.findViewById(R.id.tv_title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
	}

	private static <T extends Activity> T openForResult(Activity from, Class<T> cls, int requestCode) {
		// Only two screens can be opened this way, so any other class is taken to be the
		// visibility screen.
		from.findViewById(cls == AddressInfoActivity.class ? R.id.rl_buriedinfo_address : R.id.rl_buriedinfo_permission).performClick();
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertEquals(requestCode, req.requestCode);
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		T t = Robolectric.buildActivity(cls, req.intent).setup().get();
		// Keyed by the screen instance so that giveResult can find the intent that started it.
		requests.put(t, req.intent);
		return t;
	}

	/** Hands what the finished screen set as its result back to the caller. */
	private static void giveResult(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// Removing the entry keeps the static map from growing across tests, which share it.
		shadowOf(caller).receiveResult(requests.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Opens the address screen and waits for the places around the stored position. */
	private static AddressInfoActivity openAddress(BuriedInfoActivity a) {
		AddressInfoActivity addr = openForResult(a, AddressInfoActivity.class, 1110);
		ListView list = addr.findViewById(R.id.lv_adddressinfo);
		// More than two items means the nearby places have loaded alongside the list's extra rows.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		return addr;
	}

	/** The add button: with no paths "拍照" (the camera writes its file), else "从相册选择"; uploads finish. */
	private static void addPhotos(Activity a, String... paths) throws Exception {
		// the device's media scanner, which Android asks about a camera's file:// output (targetSdk < 30)
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.iv_buriedinfo_add_image).performClick();
		// Item 0 of the chooser dialog is the camera, item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(paths.length == 0 ? 0 : 1);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		Intent data = null;
		if (paths.length == 0) {
			assertEquals(TakePhotoUtil.REQUEST_CAMERA, req.requestCode);
			// The camera returns no data; the test writes a JPEG where the form asked the camera
			// to save its output.
			TestSupport.jpeg(new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		} else {
			assertEquals(TakePhotoUtil.REQUEST_PICK, req.requestCode);
			assertEquals(PhotoChoserActivity.class.getName(), req.intent.getComponent().getClassName());
			// The multi-photo chooser returns its chosen paths as a string-array-list extra.
			data = new Intent().putStringArrayListExtra(PhotoChoserActivity.EXTRA_PHOTO_PATHS, new ArrayList<>(Arrays.asList(paths)));
		}
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
		// The dialog is captured right after the result so the helper can wait until the uploads
		// end and it closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
	}
}
