/*
 * Tests the person-centre tab of the main screen after a login with the seeded password "111111".
 * Each test checks both what the screen shows and the user record held by the server's store. The
 * tests cover field edits, password changes, refusals of bad input, feedback, the about and
 * log-off items, and avatar upload. The avatar test changes the static Global.SERVER_ADDRESS and
 * sets it back before its second attempt. The refusal test clears server.calls so that an empty
 * log at the end shows that no request went out.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.torsarex.ehealth.activity.AboutUsActivity;
import com.torsarex.ehealth.activity.ChangePwdActivity;
import com.torsarex.ehealth.activity.FeedBackActivity;
import com.torsarex.ehealth.activity.LoginActivity;
import com.torsarex.ehealth.activity.MainActivity;
import com.torsarex.ehealth.bean.UserInfo;

/** The person centre's jobs, from the main screen after logging in. Native graphics: real JPEG/PNG bytes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonCenterTest extends AppTest {

	/**
	 * Logs in and opens the person-centre menu. The returned main activity holds both the menu and
	 * the centre's views, so the tests look up every centre id on it.
	 */
	private static MainActivity centre(String phone) {
		MainActivity main = loginAs(phone, "111111");
		click(main, R.id.menu_personcenter);
		return main;
	}

	/**
	 * Reads the user record by phone from the server's store, so assertions see what the server
	 * kept rather than the app's local UserInfo.
	 */
	private static JsonObject stored(String phone) {
		return server.store.userByPhone(phone);
	}

	/**
	 * Email and address are each opened by one icon click, while the height icon is clicked a
	 * second time. The test then expects all three new values both in the local UserInfo and in
	 * the server record.
	 */
	@Test
	public void showsTheUserAndSavesEditedEmailAddressAndHeight() {
		MainActivity main = centre("13333333333");
		assertEquals("13333333333", text(main, R.id.person_phone));
		assertEquals("男", text(main, R.id.person_sex));
		assertEquals("zhangwei@example.com", text(main, R.id.person_email_et));
		assertEquals("北京市海淀区中关村大街27号", text(main, R.id.person_address_et));
		assertEquals("175", text(main, R.id.person_hight_et));
		click(main, R.id.person_email_iv);
		type(main, R.id.person_email_et, "zw@example.org");
		click(main, R.id.person_addr_iv);
		type(main, R.id.person_address_et, "北京市朝阳区1号");
		click(main, R.id.person_hight_iv);
		type(main, R.id.person_hight_et, "176");
		click(main, R.id.person_hight_iv);
		// Height is the wait condition because it is the last field edited. The other fields are
		// read only after it shows "176".
		waitFor("the saved user", () -> "176".equals(SettingsHelper.getUserInfo(app()).getFheight()));
		UserInfo user = SettingsHelper.getUserInfo(app());
		assertEquals("zw@example.org", user.getFEmail());
		assertEquals("北京市朝阳区1号", user.getFAddress());
		// The server record uses the keys FEmail, FAddress and Fheight, which differ in case from
		// the UserInfo getters.
		assertEquals("zw@example.org", stored("13333333333").get("FEmail").getAsString());
		assertEquals("北京市朝阳区1号", stored("13333333333").get("FAddress").getAsString());
		assertEquals("176", stored("13333333333").get("Fheight").getAsString());
	}

	/**
	 * Changes the password from "111111" to "abc789" and waits for the change screen to finish.
	 * The only proof of the change is the second login, which uses the new password.
	 */
	@Test
	public void changedPasswordLogsIn() {
		MainActivity main = centre("13444444444");
		click(main, R.id.person_password);
		ChangePwdActivity change = follow(main, ChangePwdActivity.class);
		type(change, R.id.changepwd_old, "111111");
		type(change, R.id.changepwd_new, "abc789");
		type(change, R.id.changepwd_repeat, "abc789");
		click(change, R.id.changepwd_submit);
		waitFor("the change", change::isFinishing);
		loginAs("13444444444", "abc789");
	}

	/**
	 * Three refusals run in one test: a wrong old password, a malformed email and feedback made
	 * only of spaces.
	 */
	@Test
	public void wrongOldPasswordBadEmailAndEmptyFeedbackAreRefused() throws Exception {
		MainActivity main = centre("13333333333");
		click(main, R.id.person_password);
		ChangePwdActivity change = follow(main, ChangePwdActivity.class);
		type(change, R.id.changepwd_old, "999999");
		type(change, R.id.changepwd_new, "abc789");
		type(change, R.id.changepwd_repeat, "abc789");
		click(change, R.id.changepwd_submit);
		// The refusal comes back after a server reply, so the test polls until a dialog with a
		// message view exists. dialog() is called twice because it can be null before the reply.
		waitFor("the refusal", () -> dialog() != null && dialog().findViewById(R.id.dialog_message) != null);
		assertEquals("原密码错误", dialogText());
		// The stored password is still the seeded one, so the refused change wrote nothing.
		assertEquals("111111", stored("13333333333").get("FPassword").getAsString());

		// The password call is dropped from the log here, so the final empty-log check covers only
		// the email and feedback refusals.
		server.calls.clear();
		click(main, R.id.person_email_iv);
		type(main, R.id.person_email_et, "zw@example");
		click(main, R.id.person_email_iv);
		// The email refusal is read through Robolectric's latest AlertDialog shadow rather than
		// through dialogText.
		assertEquals("请输入正确的邮箱", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(main, R.id.person_feedback);
		FeedBackActivity feedback = follow(main, FeedBackActivity.class);
		// Two spaces are refused with the empty-content message, so the text is expected to be
		// trimmed before the check.
		type(feedback, R.id.feedback_et, "  ");
		click(feedback, R.id.feedback_liuyan);
		assertEquals("留言内容不能为空！", dialogText());
		assertFalse(feedback.isFinishing());
		// The sleep gives any stray background request 300 ms to reach the server before the empty
		// log is asserted. The log's text is the failure message.
		Thread.sleep(300);
		assertTrue(server.calls.toString(), server.calls.isEmpty());
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		MainActivity main = centre("13333333333");
		click(main, R.id.person_feedback);
		FeedBackActivity feedback = follow(main, FeedBackActivity.class);
		type(feedback, R.id.feedback_et, "希望增加夜间模式");
		click(feedback, R.id.feedback_liuyan);
		waitFor("the screen to close", feedback::isFinishing);
		// The first entry of the store's "messages" seed is taken as the sent feedback, so the
		// check relies on it being the first stored message.
		JsonObject sent = server.store.seed("messages").entrySet().iterator().next().getValue().getAsJsonObject();
		assertEquals("希望增加夜间模式", sent.get("content").getAsString());
		// The user who logged in as 13333333333 is expected to have the id "1" in the sent
		// message.
		assertEquals("1", sent.get("fuserid").getAsString());
	}

	@Test
	public void aboutUsOpensAndLogOffReturnsToLoginWithThePhone() {
		MainActivity main = centre("13333333333");
		click(main, R.id.person_aboutus);
		AboutUsActivity about = follow(main, AboutUsActivity.class);
		assertEquals(app().getString(R.string.about_title), text(about, R.id.title_text));
		// Log off is clicked on main, whose views still exist after AboutUs was started from it.
		click(main, R.id.person_logoff);
		assertTrue(main.isFinishing());
		assertFalse(SettingsHelper.getUserInfo(app()).isLogin());
		LoginActivity login = follow(main, LoginActivity.class);
		// After log off the local user is no longer marked logged in, yet the login screen is
		// expected to fill in the last phone.
		assertEquals("13333333333", text(login, R.id.cet_tel));
	}

	@Test
	public void pickedAndCroppedAvatarIsUploadedShownAndKept() throws Exception {
		MainActivity main = centre("13333333333");
		// An upload the server refuses is told, and no avatar is set from it.
		Global.SERVER_ADDRESS = server.base() + "/refused";
		// The later check asserts that resetUserpic under this prefix is never logged, so the
		// failure is expected before that call.
		server.action("/refused" + Global.ACTION_User, "resetUserpic", r -> null);
		pickAndCrop(main);
		waitFor("the failure", () -> app().getString(R.string.wangluoshibai).equals(LifeBookTest.alertText()));
		assertFalse(server.calls.contains("/refused" + Global.ACTION_User + " resetUserpic"));
		assertEquals("", stored("13333333333").get("FPhotoPath").getAsString());
		// The alert is dismissed and the address restored, so the second attempt reaches the
		// normal routes.
		LifeBookTest.press(AlertDialog.BUTTON_POSITIVE);
		Global.SERVER_ADDRESS = server.base();
		pickAndCrop(main);
		waitFor("the new avatar", () -> !"".equals(stored("13333333333").get("FPhotoPath").getAsString()));
		String url = stored("13333333333").get("FPhotoPath").getAsString();
		// The file name after the stored URL's last '/' keys the store's file entry, and element 0
		// of that entry holds the uploaded bytes.
		byte[] sent = (byte[]) server.store.file(url.substring(url.lastIndexOf('/') + 1))[0];
		// The sent bytes must equal healthicon.jpg under Global.SD_PATH. They must also start with
		// 0xFF 0xD8, the JPEG start-of-image marker, so the cropped bitmap is written as JPEG.
		assertArrayEquals(Files.readAllBytes(Paths.get(Global.SD_PATH, "healthicon.jpg")), sent);
		assertEquals((byte) 0xFF, sent[0]);
		assertEquals((byte) 0xD8, sent[1]);
		waitForAvatar(main.findViewById(R.id.person_icon));
		waitForAvatar(main.findViewById(R.id.menu_avatar));
		assertEquals(url, SettingsHelper.getUserInfo(app()).getFPhotoPath());

		// A fresh login checks that the URL is kept and that both views load the picture again
		// from it.
		MainActivity next = centre("13333333333");
		assertEquals(url, SettingsHelper.getUserInfo(app()).getFPhotoPath());
		waitForAvatar(next.findViewById(R.id.menu_avatar));
		waitForAvatar(next.findViewById(R.id.person_icon));
	}

	/** Picks a picture from the gallery and crops it, as the avatar's action sheet leads. */
	private static void pickAndCrop(MainActivity main) {
		click(main, R.id.person_icon);
		// The sheet's items are matched by their text, and only the gallery entry is clicked.
		ViewGroup items = dialog().findViewById(R.id.action_sheet_items);
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof TextView && "从相册选择".contentEquals(((TextView) items.getChildAt(i)).getText()))
				items.getChildAt(i).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Any content URI serves here. It must come back unchanged as the crop intent's data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The crop result is a 300x300 solid bitmap in the "data" extra. Its width of 300 is what
		// waitForAvatar looks for.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(30, 140, 200));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** Waits until the view shows the 300x300 uploaded picture (Picasso batches on the clock). */
	private static void waitForAvatar(ImageView view) {
		waitFor("the avatar", () -> {
			// Each poll moves the system clock on by 50 ms, so work that Picasso schedules on the
			// clock can run.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			// A width of 300 tells the uploaded picture apart from any other drawable the view
			// held before.
			return view.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300;
		});
	}

	/**
	 * Searches the whole decor view, so views outside the content area are found too.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
