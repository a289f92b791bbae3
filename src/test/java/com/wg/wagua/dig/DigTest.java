/*
 * Drives the dig flow through real screens under Robolectric, with a test backend reached through
 * TestSupport and helpers in Dig. Each test registers an owner and a digger, publishes a gua as
 * the owner, logs in as the digger and walks from the detail popup to the dig, report or comment
 * screen. Results are checked on screen through toasts, visibility and finishing, and by reading
 * replies, reports and user fields back from the backend. waitFor polls until asynchronous
 * requests have landed. The confirmation test switches login back to the owner, who accepts a dig
 * from the notice list.
 */
package com.wg.wagua.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.InFormActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.NoticeActivity;
import com.wg.wagua.activity.WaDaoOrNoActivity;
import com.wg.wagua.activity.WaGuaComfirmActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.zixing.MipcaActivityCapture;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Digging a gua: "挖到了" with scanned auth code and photos, "没挖到", report, and the dig form's checks. */
@RunWith(RobolectricTestRunner.class)
public class DigTest {
	/**
	 * Ids returned by register, used both to log in and as the userId the backend records; setUp
	 * recreates them after each reset.
	 */
	private String owner, digger;

	@Before
	public void setUp() {
		// Clears backend and login state first, so ids and counts start fresh for every test.
		TestSupport.reset();
		owner = TestSupport.register("13900000001", "瓜主");
		digger = TestSupport.register("13900000002", "阿挖");
	}

	/** NV21 preview frame (luminance plane + neutral chroma) showing a QR code of text. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		// Encodes the text into a w by h module matrix; get(x, y) is true for a dark module.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 holds a full-size luminance plane followed by interleaved chroma at quarter
		// resolution, so 320 by 240 gives 76800 + 38400 = 115200 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is zero chroma, so the trailing chroma bytes keep the frame grey; the luminance part
		// is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			// Dark modules become luminance 0 and light ones 255, stored as the signed byte -1,
			// giving full contrast for the decoder.
			for (int x = 0; x < w; x++) nv21[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
		}
		return nv21;
	}

	@Test
	public void digVirtualGuaWithScannedCodeAndPhotos() throws Exception {
		// The returned object carries the guaId and the authCode the digger later has to supply.
		JSONObject gua = Dig.publish(owner, "虚拟瓜", true);
		int guaId = gua.getInt("guaId");
		String auth = gua.getString("authCode");
		TestSupport.login(digger);
		WaGuaDetailsActivity detail = Dig.detail(guaId, "虚拟瓜");
		Dig.digMenu(detail, R.id.tv_popupWindow_xiaxian);
		WaDaoOrNoActivity dig = Robolectric.buildActivity(WaDaoOrNoActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ShadowActivity sDig = shadowOf(dig);

		// scan: the capture screen decodes a preview frame and returns the text
		dig.findViewById(R.id.iv_wadao_saomiao).performClick();
		Intent toScan = sDig.getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), toScan.getComponent().getClassName());
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, toScan).setup().get();
		// The camera's preview size is set to the frame's 320 by 240 before the frame is
		// delivered, so the two agree.
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(320, 240);
		camera.setParameters(p);
		// Feeding the frame directly stands in for the camera callback; a successful decode
		// finishes the screen with RESULT_OK and the text under the "result" extra.
		scan.onPreviewFrame(qrFrame(auth, 320, 240), camera);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent scanned = shadowOf(scan).getResultIntent();
		assertEquals(auth, scanned.getStringExtra("result"));
		// Hands the scan result back to the dig screen as a returning activity would, which fills
		// the auth field.
		sDig.receiveResult(toScan, Activity.RESULT_OK, scanned);
		assertEquals(auth, ((EditText) dig.findViewById(R.id.et_wadao_auth)).getText().toString());
		// Runs the auth check; the form test shows that submitting after a failed check gives the
		// auth-code toast.
		dig.findViewById(R.id.tv_wadao_check).performClick();

		// four photos from the chooser, uploaded, hide the add button; the last is deleted again
		Dig.addPhotos(dig, TestSupport.jpeg("a"), TestSupport.jpeg("b"), TestSupport.jpeg("c"), TestSupport.jpeg("d"));
		LinearLayout tiles = dig.findViewById(R.id.ll_wadao_add_image);
		View add = dig.findViewById(R.id.iv_wadao_add_image);
		// With four photos added the add button is hidden.
		assertEquals(View.GONE, add.getVisibility());
		// Tapping a tile asks whether to delete it; the positive button confirms.
		tiles.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the delete before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete the layout still holds four children and the add button is back, while
		// the reply below carries three photos.
		assertEquals(4, tiles.getChildCount());
		assertEquals(View.VISIBLE, add.getVisibility());

		((EditText) dig.findViewById(R.id.et_wadao_content)).setText("在石头下面挖到了");
		// The title-bar right button submits; the screen finishes at once while the upload and
		// reply post finish later, hence the wait.
		dig.findViewById(R.id.tv_title_right).performClick();
		assertTrue(dig.isFinishing());
		TestSupport.waitFor(() -> Dig.replies(guaId).length() == 1);
		JSONObject reply = Dig.replies(guaId).getJSONObject(0);
		// Type 1 marks a found dig; the photo list arrives as a JSON string in "pices" and is
		// parsed to count three.
		assertEquals(1, reply.getInt("type"));
		assertEquals(Integer.parseInt(digger), reply.getInt("userId"));
		assertEquals("在石头下面挖到了", reply.getString("content"));
		assertEquals(3, new JSONArray(reply.getString("pices")).length());
	}

	@Test
	public void didNotFindPostsTypeTwoAndBlocksDiggingAgain() throws Exception {
		int guaId = Dig.publishId(owner, "真瓜");
		TestSupport.login(digger);
		WaGuaDetailsActivity detail = Dig.detail(guaId, "真瓜");
		// This popup item lets the digger post through the detail's comment box, and the resulting
		// reply is stored with type 2.
		Dig.digMenu(detail, R.id.tv_popupWindow_fenxiang);
		((EditText) detail.findViewById(R.id.et_send_comment_content)).setText("找了半天没找到");
		detail.findViewById(R.id.iv_send_comment_send).performClick();
		TestSupport.waitFor(() -> Dig.replies(guaId).length() == 1);
		assertEquals(2, Dig.replies(guaId).getJSONObject(0).getInt("type"));

		// A fresh detail screen reloads the gua, so it now knows about the earlier reply.
		WaGuaDetailsActivity again = Dig.detail(guaId, "真瓜");
		Dig.digMenu(again, R.id.tv_popupWindow_xiaxian);
		// An existing reply by this user blocks the dig item: a toast is shown and no screen is
		// started.
		assertEquals("该瓜您已挖", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void reportFromDetailPopupReachesBackend() throws Exception {
		int guaId = Dig.publishId(owner, "可疑瓜");
		TestSupport.login(digger);
		WaGuaDetailsActivity detail = Dig.detail(guaId, "可疑瓜");
		Dig.digMenu(detail, R.id.tv_popupWindow_beiyong);
		Intent toReport = shadowOf(detail).getNextStartedActivity();
		assertEquals(InFormActivity.class.getName(), toReport.getComponent().getClassName());
		InFormActivity report = Robolectric.buildActivity(InFormActivity.class, toReport).setup().get();
		assertEquals("举报", ((TextView) report.findViewById(R.id.tv_title_content)).getText().toString());
		((EditText) report.findViewById(R.id.et_inform_content)).setText("广告骗人");
		report.findViewById(R.id.tv_title_right).performClick();
		// Reports are read from the test backend's stored list; waitFor polls it because the
		// submission is asynchronous.
		List<JsonObject> reports = Dig.backendField("reports");
		TestSupport.waitFor(() -> reports.size() == 1);
		JsonObject r = reports.get(0);
		assertEquals(digger, r.get("userId").getAsString());
		// A report on a gua is stored with type "0" and the gua id as objId, both as strings.
		assertEquals("0", r.get("type").getAsString());
		assertEquals(String.valueOf(guaId), r.get("objId").getAsString());
		assertEquals("广告骗人", r.get("content").getAsString());
	}

	@Test
	public void ownerConfirmsDigFromNotices() throws Exception {
		JSONObject gua = Dig.publish(owner, "西瓜", true);
		int guaId = gua.getInt("guaId");
		// Posts a found-dig reply straight to the backend, skipping the dig screen, so the owner
		// has a notice to act on.
		TestSupport.post("reply/add", "reply", "{\"guaId\":" + guaId + ",\"content\":\"挖到啦\",\"pices\":\"[]\","
				+ "\"atyId\":0,\"userId\":\"" + digger + "\",\"type\":1}");
		TestSupport.login(owner);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View backpack = Dig.backpack(main);
		// The backpack tab's title-right button opens the notice list.
		backpack.findViewById(R.id.iv_title_right).performClick();
		Intent toNotices = shadowOf(main).getNextStartedActivity();
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, toNotices).setup().get();
		ListView list = notices.findViewById(R.id.lv_maigua_list);
		TestSupport.waitFor(() -> Dig.rows(list) == 1);
		// The single notice is read at adapter position 1 while Dig.rows reports one row, so
		// position 0 is not a notice.
		String row = Dig.texts(list.getAdapter().getView(1, null, list));
		assertTrue(row, row.contains("请求确认") && row.contains("阿挖挖到了你的瓜西瓜"));
		list.performItemClick(null, 1, 1);

		Intent toConfirm = shadowOf(notices).getNextStartedActivity();
		WaGuaComfirmActivity confirm = Robolectric.buildActivity(WaGuaComfirmActivity.class, toConfirm).setup().get();
		TextView user = confirm.findViewById(R.id.tv_comfirm_username);
		// The confirm screen loads the reply asynchronously; the username appearing marks that
		// load as done.
		TestSupport.waitFor(() -> "阿挖".equals(user.getText().toString()));
		assertEquals("挖到啦", ((TextView) confirm.findViewById(R.id.tv_comfirm_comment)).getText().toString());
		assertEquals("认证码 : " + gua.getString("authCode"),
				((TextView) confirm.findViewById(R.id.tv_comfirm_auth)).getText().toString());
		assertEquals("天安门", ((TextView) confirm.findViewById(R.id.tv_comfirm_position)).getText().toString());
		// Confirming finishes the screen immediately; the success toast only follows the backend
		// call.
		confirm.findViewById(R.id.btn_comfirm_comfirm).performClick();
		assertTrue(confirm.isFinishing());
		TestSupport.waitFor(() -> "挖瓜成功".equals(ShadowToast.getTextOfLatestToast()));
		// After confirmation the digger's dig count reads 1, points read 101, and the digger's
		// entry at index 1 of the gua's member list has status 1.
		assertEquals("1", Dig.user(digger, "waGuaNum"));
		assertEquals("101", Dig.user(digger, "point"));
		assertEquals("1", TestSupport.get("gua/member/" + guaId).getJSONArray("members").getJSONObject(1).getString("status"));

		// a notice whose reply can't be loaded: confirming neither posts nor closes the screen
		WaGuaComfirmActivity gone = Robolectric.buildActivity(WaGuaComfirmActivity.class,
				new Intent(toConfirm).putExtra("notice", "{\"replyId\":\"999\"}")).setup().get();
		gone.findViewById(R.id.btn_comfirm_comfirm).performClick();
		assertFalse(gone.isFinishing());
	}

	@Test
	public void digFormChecksInputAndShowsBackendFailure() throws Exception {
		JSONObject gua = Dig.publish(owner, "虚拟瓜", true);
		int guaId = gua.getInt("guaId");
		TestSupport.login(digger);
		WaDaoOrNoActivity dig = Dig.digForm(guaId, true, gua.getString("authCode"));
		EditText auth = dig.findViewById(R.id.et_wadao_auth), content = dig.findViewById(R.id.et_wadao_content);
		View check = dig.findViewById(R.id.tv_wadao_check), done = dig.findViewById(R.id.tv_title_right);
		// A code different from the published one; checking it and then submitting gives the auth
		// toast.
		auth.setText("000000");
		check.performClick();
		done.performClick();
		// Each submit stops at the first failing check, in the order auth code, content, photos;
		// this block clears them one at a time.
		assertEquals("请输入正确的认证码", ShadowToast.getTextOfLatestToast());
		auth.setText(gua.getString("authCode"));
		check.performClick();
		done.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("挖到了");
		done.performClick();
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(dig.isFinishing());
		// No rejected submission reaches the backend.
		assertEquals(0, Dig.replies(guaId).length());

		// digging a second time: the backend's failure message reaches the screen
		int other = Dig.publishId(owner, "真瓜");
		// A type 3 reply by the digger already exists on the second gua, so the backend rejects a
		// new dig on it.
		TestSupport.post("reply/add", "reply", "{\"guaId\":" + other + ",\"content\":\"x\",\"pices\":\"[]\","
				+ "\"userId\":\"" + digger + "\",\"type\":3}");
		// With false and no auth code the auth-code section is hidden, and submitting goes through
		// to the backend without the auth check.
		WaDaoOrNoActivity twice = Dig.digForm(other, false, null);
		assertEquals(View.GONE, twice.findViewById(R.id.rl_wadao_virtual).getVisibility());
		Dig.addPhotos(twice, TestSupport.jpeg("c"));
		((EditText) twice.findViewById(R.id.et_wadao_content)).setText("又挖到了");
		twice.findViewById(R.id.tv_title_right).performClick();
		// The backend's failure message is shown as the toast, and the reply count stays at one.
		TestSupport.waitFor(() -> "该瓜您挖过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Dig.replies(other).length());
	}
}
