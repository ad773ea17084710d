/*
 * Starts a StubServer, points the app's server, Jawbone and weather addresses at it, and launches
 * the activity the manifest declares as launcher. After letting the main looper run for about a
 * second, it prints every visible text and renders the decor view to target/screen.png. The single
 * test asserts nothing and serves as a runnable way to see the first screen.
 */
package com.torsarex.ehealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: runs the stand-in server, opens the app's launcher activity, prints the texts on
 * the screen and saves a picture of the window to target/screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.out.println("stand-in server at " + server.base());
		Global.SERVER_ADDRESS = server.base();
		Global.JAWBONE_ADDRESS = server.base();
		Global.WEATHER_ADDRESS = server.base();
		// The launcher class is read from the manifest through the package manager, so the run
		// follows whatever activity the manifest declares.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = Robolectric.buildActivity(loadClass(launch), launch)
				.setup().get();
		// Twenty rounds of idling the main looper with a 50 ms sleep, about one second, let
		// replies from background threads post their UI updates before the screen is read.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size. The qualifiers fix the display at
		// 360x640 dp at xhdpi, which is 2 px per dp.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screen.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so Android ignores the quality value of 100 here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("picture: " + out.getAbsolutePath());
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent launch) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
	}

	/**
	 * Walks the tree depth first and prints visible TextViews. A hidden view returns before the
	 * recursion, so its whole subtree is skipped. Empty text falls back to the hint in
	 * parentheses, and a view with neither prints nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
