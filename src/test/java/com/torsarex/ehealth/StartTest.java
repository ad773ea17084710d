/*
 * Checks that the manifest's launcher is LoginActivity and that, once set up, it shows phone and
 * password EditTexts, a visible login button and its title text.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.torsarex.ehealth.activity.LoginActivity;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		// LoginActivity is built directly with the launch intent, so it gets the same extras and
		// flags as a real launch.
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.cet_tel) instanceof EditText);
		assertTrue(login.findViewById(R.id.cet_password) instanceof EditText);
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login).getVisibility());
		assertEquals("登录", text(login.getWindow().getDecorView(), R.id.title_text));
	}
}
