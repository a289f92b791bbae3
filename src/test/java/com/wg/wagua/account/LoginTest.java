/*
 * Drives login through the real screens, against a fresh in-process backend for each test.
 * Entering a phone opens the code screen, and a correct code opens the main screen and stores the
 * login. Wrong or missing input gives specific toasts and no navigation. Other tests cover
 * third-party buttons with those apps absent, guest browsing whose gated actions lead to login,
 * and which activities get finished once login succeeds.
 */
package com.wg.wagua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.LoginActivity;
import com.wg.wagua.activity.LoginCodeActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.RegisterActivity;
import com.wg.wagua.activity.SearchActivity;
import com.wg.wagua.utils.SPUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// An empty backend per test keeps registrations and codes from leaking between tests.
		TestSupport.reset();
	}

	/** Types the phone on the login screen and waits for the code screen it opens. */
	private LoginCodeActivity askCode(LoginActivity login, String phone) {
		((EditText) login.findViewById(R.id.et_login_phone_num)).setText(phone);
		login.findViewById(R.id.btn_login).performClick();
		// Idles the looper until the login screen has started something, since it may do so only
		// after background work.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Account.next(login, LoginCodeActivity.class).get();
	}

	/** Types the code and waits for the answer: a toast or the next screen. */
	private static void enter(LoginCodeActivity screen, String code) {
		// Clears earlier toasts so the wait below ends only on this attempt's toast or on
		// navigation.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_login_code_phone)).setText(code);
		screen.findViewById(R.id.btn_login_code_wagua).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(screen).peekNextStartedActivity() != null);
	}

	@Test
	public void loginByPhoneCodeStoresLogin() {
		String id = TestSupport.register("13800000002", "老瓜");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginCodeActivity code = askCode(login, "13800000002");
		assertEquals("+86 13800000002", ((TextView) code.findViewById(R.id.tv_login_code_phone)).getText().toString());
		assertEquals(1, code.getIntent().getExtras().size()); // only the phone: the server checks the code

		enter(code, Account.smsCode("13800000002"));
		MainActivity main = Account.next(code, MainActivity.class).get();
		assertTrue(code.isFinishing());
		// The stored login may be written after the main screen starts, hence the wait instead of
		// a direct check.
		TestSupport.waitFor(() -> id.equals(UserLoginInfoShared.getUserInfo(app).Id));
		assertEquals("老瓜", ((TextView) main.findViewById(R.id.tv_slide_username)).getText().toString());
	}

	@Test
	public void loginFaults() {
		TestSupport.register("13800000003", "瓜三");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// An unregistered number still reaches the code screen and gets a code. The refusal comes
		// only when that code is submitted.
		LoginCodeActivity code = askCode(login, "13900000009"); // not registered
		enter(code, "");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		enter(code, Account.smsCode("13900000009"));
		assertEquals("号码没有注册,请先注册!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());

		code = askCode(login, "13800000003");
		String right = Account.smsCode("13800000003");
		// Picks a code certain to differ from the real one.
		enter(code, right.equals("1234") ? "4321" : "1234");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());
		code.onBackPressed(); // the user gives up: no login may be left behind for the next start
		// With no login kept, both stores read as empty strings, not null.
		assertEquals("", SPUtil.getStringContent(app, SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY));
		assertEquals("", UserLoginInfoShared.getUserInfo(app).Id);
	}

	@Test
	public void thirdPartyLoginsShowNotInstalled() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each third-party button shows its own not-installed toast, and none of them navigates.
		login.findViewById(R.id.tv_login_wexin).performClick();
		assertEquals("您还没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.tv_login_qq).performClick();
		assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.tv_login_webo).performClick();
		assertEquals("Auth exception : Weibo app is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void guestBrowsesAndGatesSendToLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_see).performClick();
		MainActivity main = Account.next(login, MainActivity.class).get();
		// main.app must be the very application instance Robolectric created.
		assertSame(app, main.app);
		assertTrue(login.isFinishing());
		assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_slide_username)).getText().toString());

		main.findViewById(R.id.iv_home_left_switch).performClick(); // drawer needs a login
		Account.next(main, LoginActivity.class);
		main.findViewById(R.id.rb_buried).performClick();
		// The tab's fragment appears only after looper work, so the test waits for its button
		// before clicking.
		TestSupport.waitFor(() -> main.findViewById(R.id.btn_fragment_buried) != null);
		main.findViewById(R.id.btn_fragment_buried).performClick();
		Account.next(main, LoginActivity.class);
	}

	@Test
	public void appManagerClosesOnlyWhatIsAsked() {
		TestSupport.register("13800000006", "瓜六");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Search and Register are started first, so they are alive when login completes and their
		// finishing can be checked.
		LoginCodeActivity code = askCode(login, "13800000006");
		enter(code, Account.smsCode("13800000006"));
		assertTrue(login.isFinishing()); // finishActivity(LoginActivity.class) closes that class only
		assertFalse(reg.isFinishing());

		MainActivity main = Account.next(code, MainActivity.class).get();
		assertTrue(reg.isFinishing()); // MainActivity.onStart closes all but itself and SearchActivity
		assertFalse(search.isFinishing());
		assertFalse(main.isFinishing());
	}
}
