/*
 * Robolectric tests of sign-up through RegisterActivity against the TestSupport backend, which is
 * reset before each test so that the first account made gets id 1. One test walks the whole path
 * from the login screen: phone, SMS code read back with Account.smsCode, nickname, sex and a
 * gallery avatar uploaded behind a progress dialog, ending in MainActivity with the new user
 * signed in. The other checks the local form checks in the order they fire, then the server
 * refusals for a wrong code, a code sent to another phone and a phone that is already registered.
 */
package com.wg.wagua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.LoginActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.RegisterActivity;
import com.wg.wagua.utils.UserLoginInfoShared;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		// The reset makes user ids start again from 1, which is why "user/info/1/1" names the
		// first account made in each test.
		TestSupport.reset();
	}

	@Test
	public void registerByPhoneWithAvatarLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_title_right).performClick();
		RegisterActivity reg = Account.next(login, RegisterActivity.class).get();

		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13800000001");
		reg.findViewById(R.id.btn_register_get_code).performClick();
		// The code request answers asynchronously; its log line on the "wagua" tag, starting with
		// "data---> ", shows the SMS has been sent and Account.smsCode can return it.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("wagua").stream().anyMatch(l -> l.msg.startsWith("data---> ")));
		((EditText) reg.findViewById(R.id.et_register_get_code)).setText(Account.smsCode("13800000001"));
		((EditText) reg.findViewById(R.id.et_register_username)).setText("小瓜");
		reg.findViewById(R.id.rb_regirster_woman).performClick();

		reg.findViewById(R.id.iv_register_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册中选择
		Intent pick = shadowOf(reg).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		android.net.Uri photo = Account.picture("me");
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
		assertTrue(new java.io.File(photo.getPath()).exists()); // the album's photo stays

		reg.findViewById(R.id.btn_regirster_gotowagua).performClick();
		// Registering and signing in are asynchronous, so the test waits until some screen has
		// been started.
		TestSupport.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		MainActivity main = Account.next(reg, MainActivity.class).get();
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing()); // MainActivity.onStart closes the screens below it

		// The first account after the reset has id 1, and is both the viewer and the viewed user
		// here.
		JSONObject user = TestSupport.get("user/info/1/1").getJSONObject("user");
		assertEquals("小瓜", user.getString("nick"));
		assertFalse(user.getBoolean("sex"));
		assertTrue(user.getString("icon").matches("http://localhost:\\d+/files/p1_\\w+\\.jpg"));
		// The local login info is written asynchronously, so it is awaited rather than read at
		// once.
		TestSupport.waitFor(() -> "1".equals(UserLoginInfoShared.getUserInfo(RuntimeEnvironment.getApplication()).Id));
		assertEquals("小瓜", ((android.widget.TextView) main.findViewById(R.id.tv_slide_username)).getText().toString());
	}

	/** Taps the register button and returns the toast the server's answer shows. */
	private static String submit(RegisterActivity reg) {
		// Clears earlier toasts so the wait below can only end on the toast caused by this tap.
		ShadowToast.reset();
		reg.findViewById(R.id.btn_regirster_gotowagua).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerFormChecksAndTakenPhone() throws Exception {
		TestSupport.register("13800000004", "先来的");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.btn_register_get_code).performClick();
		// Order of the local checks: phone is checked by the code button, then the register button
		// checks avatar first, then code, then nickname. Each check must pass before the next one
		// can show its toast.
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.btn_regirster_gotowagua).performClick();
		assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());

		reg.findViewById(R.id.iv_register_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Account.picture("me2")));
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
		reg.findViewById(R.id.btn_regirster_gotowagua).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13800000004");
		reg.findViewById(R.id.btn_register_get_code).performClick();
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("wagua").stream().anyMatch(l -> l.msg.equals("data---> {}"))); // the code goes by SMS only
		String right = Account.smsCode("13800000004");
		EditText code = reg.findViewById(R.id.et_register_get_code);
		code.setText(right);
		reg.findViewById(R.id.btn_regirster_gotowagua).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.et_register_username)).setText("后来的");
		// Chooses a wrong code that can never equal the real one: "4321" when the real code is
		// "1234", otherwise "1234".
		code.setText(right.equals("1234") ? "4321" : "1234");
		assertEquals("验证码输入错误", submit(reg));
		code.setText(right);
		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13800000008"); // the code was sent to ...04
		assertEquals("验证码输入错误", submit(reg));
		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13800000004");
		// With the right code and the phone it was sent to, the only remaining refusal is the
		// phone already being taken.
		assertEquals("该帐号已经注册", submit(reg));
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The failed attempt must leave the first account, id 1, unchanged.
		assertEquals("先来的", TestSupport.get("user/info/1/1").getJSONObject("user").getString("nick"));
	}
}
