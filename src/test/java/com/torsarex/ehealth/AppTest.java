package com.torsarex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.torsarex.ehealth.activity.LoginActivity;
import com.torsarex.ehealth.activity.MainActivity;

import stubserver.StubServer;

/** Starts the stand-in server once per test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// One server serves every test of the class, so a test that changes its store has to undo
		// the change.
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		// Reset before each test because tests point these addresses at dead or failing servers.
		// Without the reset one test's address would leak into the next.
		Global.SERVER_ADDRESS = server.base();
		Global.JAWBONE_ADDRESS = server.base();
		Global.WEATHER_ADDRESS = server.base();
	}

	/** Lets the main looper run until the condition holds (at most ten seconds). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock deadline: Robolectric's clock is paused, while the network runs on real
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what background threads posted to the main looper before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag; the loop still ends only on the condition or the
				// deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Lets work posted by the click handler run before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The dialog shown last, if it is still showing. */
	protected static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The activity that the given one started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The text of the dialog shown last. */
	protected static String dialogText() {
		Dialog dialog = dialog();
		assertNotNull("no dialog showing", dialog);
		return text(dialog.getWindow().getDecorView(), R.id.dialog_message);
	}

	/** Opens the activity that the given one started last, checking its class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the intent off the queue, so the next follow sees the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the login screen as a user would and opens the main screen. */
	protected static MainActivity loginAs(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.cet_tel, phone);
		type(login, R.id.cet_password, password);
		click(login, R.id.tv_login);
		// Any started activity ends the wait; follow then checks that it is MainActivity.
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, MainActivity.class);
	}
}
