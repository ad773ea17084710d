/*
 * Drives the account screens end to end under Robolectric against the server that AppTest starts:
 * logging in, refusals checked locally and by the server, retry after a dead address, registration
 * with captcha and SMS code, the protocol page, password reset and the side menu of the main
 * screen. Each test builds its first activity and moves on with follow, which reads the intent the
 * previous activity started. waitFor runs the main looper until asynchronous replies land. Codes a
 * user would type, and the stored user data, are read back from server.store. Tests that change
 * Global.SERVER_ADDRESS rely on AppTest's @Before to point it back for the next test.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import com.torsarex.ehealth.activity.ForgetPwdActivity;
import com.torsarex.ehealth.activity.LocalWebActivity;
import com.torsarex.ehealth.activity.LoginActivity;
import com.torsarex.ehealth.activity.MainActivity;
import com.torsarex.ehealth.activity.RegisterActivity;
import com.torsarex.ehealth.activity.ResetPasswordActivity;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.view.DragLayout;

import stubserver.Fail;
import stubserver.StubServer;

/** Login, register, forgotten password and the main screen, driven from LoginActivity. */
public class AccountTest extends AppTest {

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and their
	 * click listeners are attached before the test types or clicks.
	 */
	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types phone and password, presses login and waits for the dialog it ends with. */
	private static String loginFails(LoginActivity login, String phone, String password) {
		type(login, R.id.cet_tel, phone);
		type(login, R.id.cet_password, password);
		click(login, R.id.tv_login);
		// The login shows a LoadingDialog while the request runs, so the wait skips it and stops
		// at the dialog that carries the result message.
		waitFor("a dialog", () -> dialog() != null && !dialog().getClass().getSimpleName().equals("LoadingDialog"));
		// A failed login must not also have started the main screen.
		assertNull(started(login));
		return dialogText();
	}

	@Test
	public void loginWithPhoneAndPasswordOpensTheMainScreen() {
		// System.out is captured during the login so the test can check further down that the
		// token is never printed.
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true));
		MainActivity main;
		try {
			main = loginAs("13444444444", "111111");
		} finally {
			// Restored in finally so a failing login does not leave stdout redirected for later
			// tests.
			System.setOut(out);
		}
		assertEquals("李娜", text(main.getWindow().getDecorView(), R.id.menu_name));
		UserInfo user = SettingsHelper.getUserInfo(app());
		assertTrue(user.isLogin());
		// The token saved on the device must be the one the server holds for that phone.
		assertEquals(server.store.userByPhone("13444444444").get("token").getAsString(), user.getToken());
		assertFalse(printed.toString().contains(user.getToken()));
		// The push alias is written some time after the main screen opens, so the test polls for
		// it instead of asserting at once.
		waitFor("the push alias", () -> "2".equals(SettingsHelper.getAlias(app())));
	}

	@Test
	public void loginRefusesEmptyOrBadInputLocallyAndShowsTheServersRefusal() {
		LoginActivity login = loginScreen();
		// Clears the recorded requests so that only the calls made by this test are counted at the
		// end.
		server.calls.clear();
		// Empty phone, empty password and a ten-digit phone are each refused with a local string
		// resource.
		assertEquals(app().getString(R.string.shoujikong), loginFails(login, "", "111111"));
		assertEquals(app().getString(R.string.mimakong), loginFails(login, "13333333333", ""));
		assertEquals(app().getString(R.string.shoujigeshicuowu), loginFails(login, "1333333333", "111111"));
		// A well-formed phone with the wrong password is the only case that reaches the server,
		// and its message is shown as sent.
		assertEquals("密码错误", loginFails(login, "13333333333", "222222"));
		// Exactly one login call proves the three local refusals sent no request.
		assertEquals(java.util.Arrays.asList(Global.ACTION_User + " login"), server.calls);
	}

	@Test
	public void serverDownShowsRetryAndRetrySendsAgain() {
		LoginActivity login = loginScreen();
		// Port 1 on loopback refuses the connection, so the login ends with the network-failure
		// dialog instead of a server reply.
		Global.SERVER_ADDRESS = "http://127.0.0.1:1";
		String retry = loginFails(login, "13333333333", "111111");
		assertEquals(app().getString(R.string.wangluoshibai), retry);
		Global.SERVER_ADDRESS = server.base();
		// The address is restored before the retry button is pressed; the retry sends the login
		// again and this time starts the main screen.
		dialog().findViewById(R.id.dialog_ok).performClick();
		waitFor("the main screen", () -> started(login) != null);
		follow(login, MainActivity.class);
	}

	@Test
	public void registerWithCaptchaAndSmsCodeOpensTheMainScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_reg);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		// The register screen loads its captcha image on start, and the code cannot be typed
		// before the server has issued one.
		waitForImage(reg.findViewById(R.id.iv_register_code));
		type(reg, R.id.edittext_register_phone, "13666666666");
		// The captcha answer is the code the server issued last, read from its store.
		type(reg, R.id.edittext_register_tupiancode, server.store.lastCaptchaCode());
		click(reg, R.id.textview_register_getcode);
		// A successful SMS request turns the get-code button into a countdown that starts at 60.
		waitFor("the countdown", () -> "60".equals(text(reg.getWindow().getDecorView(), R.id.textview_register_getcode)));
		// The main looper's clock is advanced by hand, so one second of idling moves the countdown
		// from 60 to 59, and the button stays disabled while it counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59", text(reg.getWindow().getDecorView(), R.id.textview_register_getcode));
		assertFalse(reg.findViewById(R.id.textview_register_getcode).isEnabled());
		// Robolectric's getCurrentFocus only knows what the test sets: the user has tapped the name field.
		shadowOf(reg).setCurrentFocus(reg.findViewById(R.id.edittext_register_name));
		type(reg, R.id.edittext_register_name, "赵敏");
		pick(reg, R.id.edittext_register_gender, R.id.pop_gender_confirm);
		pick(reg, R.id.edittext_register_birthday, R.id.pop_birthday_confirm);
		type(reg, R.id.edittext_register_stature, "168");
		type(reg, R.id.edittext_register_password, "abc123");
		// The SMS code the server sent to this phone.
		type(reg, R.id.edittext_register_code, server.store.lastSmsCode("13666666666"));
		click(reg, R.id.button_register_register);
		// Registration ends by finishing the register screen with RESULT_OK.
		waitFor("registration", reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Robolectric does not pass results back between activities on its own, so the test hands
		// RESULT_OK to the login screen, which then starts the main screen.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		follow(login, MainActivity.class);
		// The name reached the server and the phone and height were saved locally.
		assertEquals("赵敏", server.store.userByPhone("13666666666").get("FName").getAsString());
		assertEquals("13666666666", SettingsHelper.getUserInfo(app()).getFPhoneNo());
		assertEquals("168", SettingsHelper.getUserInfo(app()).getFheight());
	}

	@Test
	public void getCodeAndRefreshWorkAfterTheCaptchaRequestFails() {
		// A second server on a free port whose getImageCode action fails with status 500 and a
		// message.
		StubServer failing = StubServer.start(0);
		failing.action("/health!request.action", "getImageCode", r -> {
			throw new Fail(500, "服务器忙");
		});
		Global.SERVER_ADDRESS = failing.base();
		try {
			RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			// The failed captcha request shows the server's message in a dialog.
			waitFor("the error", () -> dialog() != null);
			assertEquals("服务器忙", dialogText());
			dialog().findViewById(R.id.dialog_ok).performClick();
			type(reg, R.id.edittext_register_phone, "13666666667");
			type(reg, R.id.edittext_register_tupiancode, "abcd");
			// With no captcha loaded, asking for the SMS code still answers with the dialog
			// checked below rather than doing nothing.
			click(reg, R.id.textview_register_getcode);
			waitFor("the refusal", () -> dialog() != null && !dialog().getClass().getSimpleName().equals("LoadingDialog"));
			assertEquals("图片验证码已失效，请刷新", dialogText());
			dialog().findViewById(R.id.dialog_ok).performClick();
			// Refresh, pointed back at the working server, must load a captcha image.
			Global.SERVER_ADDRESS = server.base();
			click(reg, R.id.refresh_register_code);
			waitForImage(reg.findViewById(R.id.iv_register_code));
		} finally {
			// Stopped in finally so the extra server does not outlive a failing test.
			failing.stop();
		}
	}

	/** Opens the pop-up picker behind a register field and confirms its choice. */
	private static void pick(RegisterActivity reg, int field, int confirm) {
		click(reg, field);
		// The field click opened a PopupWindow picker; confirming it writes the choice into the
		// field, which must then be non-empty.
		android.widget.PopupWindow pop = shadowOf(reg.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(confirm).performClick();
		assertFalse(text(reg.getWindow().getDecorView(), field).isEmpty());
	}

	@Test
	public void protocolLinksOpenTheAssetPages() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.textview_register_protocol1);
		LocalWebActivity web = follow(reg, LocalWebActivity.class);
		WebView view = web.findViewById(R.id.webview);
		assertEquals("file:///android_asset/html/all_dna.html", shadowOf(view).getLastLoadedUrl());
		// The asset must really exist, not just be named in the loaded URL.
		assertNotNull(web.getAssets().open("html/all_dna.html"));
		assertEquals(app().getString(R.string.yueduxieyi2), text(web.getWindow().getDecorView(), R.id.title_text));
	}

	@Test
	public void forgottenPasswordResetsIt() {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_forget_pwd);
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		type(forget, R.id.edittext_forgetpwd_phone, "13555555555");
		click(forget, R.id.textview_forgetpwd_getcode);
		// The SMS code is issued asynchronously, so the test waits until the store holds one for
		// this phone.
		waitFor("the code", () -> server.store.lastSmsCode("13555555555") != null);
		type(forget, R.id.edittext_forgetpwd_code, server.store.lastSmsCode("13555555555"));
		click(forget, R.id.button_forgetpwd_next);
		// The reset screen opens only after the server accepts the code.
		waitFor("the reset screen", () -> started(forget) != null);
		ResetPasswordActivity reset = follow(forget, ResetPasswordActivity.class);
		type(reset, R.id.edittext_reset_password, "abc456");
		type(reset, R.id.edittext_reset_confirmpassword, "abc456");
		click(reset, R.id.button_reset_confirm);
		waitFor("the login screen", () -> started(reset) != null);
		LoginActivity again = follow(reset, LoginActivity.class);
		// After the reset the old password is refused by the server and the new one logs in.
		assertEquals("密码错误", loginFails(again, "13555555555", "111111"));
		loginAs("13555555555", "abc456");
	}

	@Test
	public void titleButtonOpensAndClosesTheMenuAndEachEntryShowsItsPage() {
		MainActivity main = loginAs("13333333333", "111111");
		DragLayout dl = main.findViewById(R.id.dl);
		int[] entries = { R.id.menu_lifebook, R.id.menu_healthway, R.id.menu_healthmessage,
				R.id.menu_genesciences, R.id.menu_personcenter };
		String[] titles = { "生命之书", app().getString(R.string.jiankangzhilu), "健康看板", "了解基因", "个人中心" };
		// The left title button of the first page toggles the side menu.
		View left = page(main, 0).getView().findViewById(R.id.title_left);
		left.performClick();
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		left.performClick();
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		// The menu is opened once more before the loop; each entry click below must close it.
		left.performClick();
		for (int i = 0; i < entries.length; i++) {
			// Entries are clicked in the order 1, 2, 3, 4, 0, so the last step returns to a page
			// that was already shown; for example i = 4 clicks entry 0.
			click(main, entries[(i + 1) % entries.length]);
			assertEquals(DragLayout.Status.Close, dl.getStatus());
			int shown = (i + 1) % entries.length;
			for (int j = 0; j < entries.length; j++) {
				Fragment f = page(main, j);
				// Exactly one page is visible; a page that has not been created yet is null and
				// counts as hidden.
				assertEquals(j == shown, f != null && f.isVisible());
			}
			assertEquals(titles[shown], text(page(main, shown).getView(), R.id.title_text));
		}
	}

	/** Waits for Picasso to put an image into the view; its dispatcher batches on the clock. */
	static void waitForImage(ImageView view) {
		waitFor("an image", () -> {
			// Each poll moves the system clock on by 50 ms so Picasso's batched dispatch fires;
			// waitFor idles the looper between polls.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return view.getDrawable() != null;
		});
	}

	static Fragment page(MainActivity main, int index) {
		// The main screen tags its pages "page0" to "page4" in menu order.
		return main.getSupportFragmentManager().findFragmentByTag("page" + index);
	}
}
