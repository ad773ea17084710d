/*
 * Checks the environmental health screen opened from the health way page: city, date, temperature,
 * humidity and comfort score, the air quality and UV views, tips that depend on the user's high
 * risks, and the retry dialog when location, the city lookup or either server fails. Expected
 * values are recomputed from the weather seed: ssd repeats the comfort formula, and band picks the
 * numbered string resource, such as ssd_no_6 or aqi_3_or, that string() loads by name. The city is
 * set through the system property "ehealth.city", and the @After clears it after every test.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.net.ServerSocket;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torsarex.ehealth.activity.EnvironmentalHealthActivity;
import com.torsarex.ehealth.activity.MainActivity;

public class EnvironmentTest extends AppTest {

	@After
	public void clearCity() {
		System.clearProperty("ehealth.city");
	}

	@Test
	public void showsCityWeatherAndComfortTipForUsersWithAndWithoutHighRisk() {
		JsonObject bj = city("北京");
		// Each row is a user and the risk suffix used in that user's tip resource names.
		for (String[] user : new String[][] { { "13333333333", "no" }, { "13444444444", "xiao" } }) {
			Activity env = shown(open(user[0]));
			assertEquals("北京", text(env, R.id.environmental_city));
			// DAY_OF_WEEK is 1 for Sunday, so index 0 of the day string is Sunday.
			assertEquals("今天　星期" + "天一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1),
					text(env, R.id.environmental_date));
			assertEquals(bj.get("tmp").getAsString() + "°", text(env, R.id.environmental_wendu));
			assertEquals(bj.get("hum").getAsString() + "%", text(env, R.id.environmental_shidu));
			float ssd = ssd(bj);
			assertEquals(new DecimalFormat("##0.0").format(ssd), text(env, R.id.environmental_score));
			// user 2's high risks include 哮喘 but not 心血管疾病: the asthma tips
			assertEquals(string("ssd_" + user[1] + "_" + band(ssd, 26, 39, 51, 59, 71, 76, 80, 86)),
					text(env, R.id.environmental_tips));
		}
	}

	@Test
	public void buttonsSwitchBetweenComfortAirQualityAndUv() {
		JsonObject bj = city("北京");
		Activity env = shown(open("13444444444"));
		String comfort = text(env, R.id.environmental_tips);

		// AQI bounds 51, 101, 151, 201 and 301 give bands 1 to 6; for example an AQI of 120 is
		// band 3, label index 2.
		click(env, R.id.environmental_aqi);
		int aqi = bj.get("aqi").getAsInt();
		int band = band(aqi, 51, 101, 151, 201, 301);
		assertEquals("空气质量　", text(env, R.id.medium_text));
		assertEquals(new String[] { "优", "良好", "轻度污染", "中度污染", "重度污染", "严重污染" }[band - 1],
				text(env, R.id.medium_text2));
		assertEquals(String.valueOf(aqi), text(env, R.id.environmental_score));
		// four high risks (not three): the "or" tip naming only 哮喘 and 肺癌 of the three
		assertEquals(string("aqi_" + band + "_or").replace("哮喘/肺癌/心血管疾病", "哮喘和肺癌"),
				text(env, R.id.environmental_tips));
		// The comfort-only view is hidden while air quality is shown.
		assertEquals(View.GONE, env.findViewById(R.id.textview_ssd).getVisibility());

		click(env, R.id.environmental_uv);
		JsonObject uv = null;
		// Takes the first UV level whose max is at least the city's index; if none is, the last
		// level stays chosen.
		for (JsonElement e : server.store.seed("weather").getAsJsonArray("uvLevels")) {
			uv = e.getAsJsonObject();
			if (bj.get("uvIndex").getAsInt() <= uv.get("max").getAsInt())
				break;
		}
		assertEquals("紫外线强度", text(env, R.id.medium_text));
		assertEquals(uv.get("brf").getAsString(), text(env, R.id.environmental_score));
		assertEquals(uv.get("txt").getAsString(), text(env, R.id.environmental_tips));

		click(env, R.id.rl_button1);
		assertEquals("温度湿度", text(env, R.id.medium_text));
		assertEquals(new DecimalFormat("##0.0").format(ssd(bj)), text(env, R.id.environmental_score));
		// Switching back restores the same comfort tip as before.
		assertEquals(comfort, text(env, R.id.environmental_tips));
	}

	@Test
	public void noOrUnknownCityOrServerDownOffersRetryThatSendsAgain() throws Exception {
		// location gives no city: the retry dialog, whose retry locates again
		System.setProperty("ehealth.city", "");
		MainActivity main = loginAs("13444444444", "111111");
		Activity env = open(main);
		Dialog noCity = retryDialog();
		// The property is cleared before retry, so the retry locates again and finds the default
		// city.
		System.clearProperty("ehealth.city");
		click(noCity, R.id.dialog_ok);
		assertEquals("北京", text(shown(env), R.id.environmental_city));

		// a city the weather stand-in does not hold: the retry dialog, cancelled, leaves no score
		System.setProperty("ehealth.city", "火星市");
		env = open(main);
		retryDialog();
		assertEquals("火星", text(env, R.id.environmental_city));
		// dialog_cencal is the dialog's cancel button; after cancelling, the score stays "--".
		click(dialog(), R.id.dialog_cencal);
		assertEquals("--", text(env, R.id.environmental_score));
		System.clearProperty("ehealth.city");

		// weather server down, then back before retry: the retry draws the weather
		Global.WEATHER_ADDRESS = deadAddress();
		env = open(main);
		Dialog down = retryDialog();
		Global.WEATHER_ADDRESS = server.base();
		click(down, R.id.dialog_ok);
		assertEquals(string("ssd_xiao_" + band(ssd(city("北京")), 26, 39, 51, 59, 71, 76, 80, 86)),
				text(shown(env), R.id.environmental_tips));

		// health server down: the weather is drawn with no risks, retry fetches them
		Global.SERVER_ADDRESS = deadAddress();
		env = open(main);
		Dialog retry = retryDialog();
		String noRisk = string("ssd_no_" + band(ssd(city("北京")), 26, 39, 51, 59, 71, 76, 80, 86));
		assertEquals(noRisk, text(env, R.id.environmental_tips));
		Global.SERVER_ADDRESS = server.base();
		click(retry, R.id.dialog_ok);
		// env is reassigned above, so the lambda needs a final copy.
		final Activity e = env;
		waitFor("the risk tips", () -> !text(e, R.id.environmental_tips).equals(noRisk));
		assertEquals(string("ssd_xiao_" + band(ssd(city("北京")), 26, 39, 51, 59, 71, 76, 80, 86)),
				text(env, R.id.environmental_tips));
	}

	private static EnvironmentalHealthActivity open(String phone) {
		// Every test user logs in with the password "111111".
		return open(loginAs(phone, "111111"));
	}

	/** Opens the environment entry of the health way page from the menu, as a user does. */
	private static EnvironmentalHealthActivity open(MainActivity main) {
		click(main, R.id.menu_healthway);
		click(main, R.id.healthway_environment_health);
		return follow(main, EnvironmentalHealthActivity.class);
	}

	private static Activity shown(Activity env) {
		// The tips text is filled only once the weather is drawn, so an empty text means still
		// loading.
		waitFor("the comfort tip", () -> !text(env, R.id.environmental_tips).isEmpty());
		return env;
	}

	/** loopj tries a refused connection again five times, 1.5 s apart, so this waits up to 20 s. */
	private static Dialog retryDialog() {
		// Only dialogs with a message view count, which the checks below then read.
		BooleanSupplier shown = () -> dialog() != null && dialog().findViewById(R.id.dialog_message) != null;
		try {
			waitFor("the retry dialog", shown);
		} catch (AssertionError slow) {
			// A second wait, after the first ten seconds run out, gives up to twenty in all.
			waitFor("the retry dialog", shown);
		}
		assertEquals(app().getString(R.string.wangluoshibai), dialogText());
		return dialog();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// A condition that is already true makes waitFor idle the main looper once and return.
		waitFor("the click", () -> true);
	}

	private static JsonObject city(String name) {
		return server.store.seed("weather").getAsJsonObject("cities").getAsJsonObject(name);
	}

	/** The screen's comfort formula. */
	private static float ssd(JsonObject c) {
		float qw = c.get("tmp").getAsFloat(), sd = c.get("hum").getAsFloat(), fs = c.get("spd").getAsFloat();
		// For example, tmp 20, hum 50 and spd 10 give 54.54 * 0.98 - 0.48 - 0.089 + 18.2 ≈ 71.08.
		return (1.818f * qw + 18.18f) * (0.88f + 0.002f * sd) + (qw - 32) / (45 - qw) - 3.2f * (fs / 360) + 18.2f;
	}

	/** 1-based band of v among half-open upper bounds. */
	private static int band(float v, float... bounds) {
		int i = 0;
		// 71.08 passes the bounds 26, 39, 51, 59 and 71 and stops at 76, so i = 5 and the band is
		// 6.
		while (i < bounds.length && v >= bounds[i])
			i++;
		return i + 1;
	}

	private static String string(String name) {
		// Builds the resource id from its name at run time, so a band with no matching resource
		// fails here.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}

	private static String deadAddress() throws Exception {
		// The socket is closed on return, so nothing listens on that port when the app connects
		// unless another process takes it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort();
		}
	}
}
