/*
 * Drives the health way page and the Jawbone screens reached from it: plan, sign-in, indicators,
 * sport, sleep and heart rate, and the ways each screen falls back to sign-in. Static helpers
 * build the shared path, which HealthRecordTest reuses: log in, open an entry, store a token,
 * follow CheckActivity to the indicator screen and wait for its trends. A token is either written
 * into the default shared preferences directly or obtained by running the OAuth web page against
 * the server's redirect. Failure tests change process-wide state, namely the stored token, the
 * server's issued tokens, ApiManager's static client and Global.JAWBONE_ADDRESS.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.EOFException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.torsarex.ehealth.activity.*;
import com.torsarex.ehealth.view.ProgressWheel2;
import com.torsarex.jawbone.api.ApiManager;
import com.torsarex.jawbone.api.RestApiInterface;
import com.torsarex.jawbone.oauth.OauthWebViewActivity;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.UrlConnectionClient;
import stubserver.JawboneApi;

/** The health way page: plan, Jawbone sign-in, indicators and the wearable screens. */
public class HealthWayTest extends AppTest {

	/**
	 * The toast a Jawbone screen shows when its call fails and the user must sign in again. Tests
	 * compare the latest toast with it exactly.
	 */
	static final String AGAIN = "您的Jawbone账户在别处登录或登录超时，请重新登录";
	/**
	 * Today's date in the form the screens print it. It is computed once, when the class loads.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());

	/** Logs in as the test account and clicks an entry of the health way page. */
	static MainActivity healthWay(int entry) {
		// The account whose seeded data the plan, indicator and weight expectations are written
		// for.
		MainActivity main = loginAs("13333333333", "111111");
		click(main, R.id.menu_healthway);
		// The entry click starts an activity from MainActivity, which callers then follow.
		click(main, entry);
		return main;
	}

	/** With a Jawbone token stored: the indicator screen, opened from the main screen, loaded. */
	static HealthIndicatorActivity indicator() {
		// With a token present, CheckActivity forwards straight to the indicator screen instead of
		// back to the main screen.
		storeToken();
		CheckActivity check = follow(healthWay(R.id.healthway_health_indicator), CheckActivity.class);
		return loaded(follow(check, HealthIndicatorActivity.class));
	}

	/** Waits for the indicator's trends, so that no reply is left to arrive after the test. */
	static HealthIndicatorActivity loaded(HealthIndicatorActivity ind) {
		// Before the trends arrive the heart text does not match; once loaded it reads like
		// "64\nbpm".
		waitFor("trends", () -> text(ind, R.id.textview_heart).matches("\\d+\\nbpm"));
		return ind;
	}

	static void storeToken() {
		// issueToken registers the token in the server's store, so Jawbone calls made with it
		// succeed until revokeTokens. commit() writes synchronously, so the next activity reads
		// the token.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("access_token", JawboneApi.issueToken(server.store)).commit();
	}

	static String token() {
		// Null when no token is stored, as the revoked-token test asserts.
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("access_token", null);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The uploads of one kind the server keeps for user 1, by day. */
	static JsonObject uploads(String kind) {
		JsonObject u = server.store.seed("jawboneUploads").getAsJsonObject("1");
		// Returns an empty object when nothing of that kind was uploaded yet, so waits on size()
		// start at 0 instead of failing on null.
		return u == null || !u.has(kind) ? new JsonObject() : u.getAsJsonObject(kind);
	}

	/**
	 * Signs in on the Jawbone page that {@code from} opened for request 60250: the page's request
	 * is answered by the stand-in's redirect, which the page's client catches; the result goes back.
	 */
	static void signIn(Activity from) throws Exception {
		IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no sign-in page", req);
		// The result must come back under the same request code the opener used.
		assertEquals(60250, req.requestCode);
		// Resolving through the package manager checks that the manifest declares the page, not
		// only that the class name matches.
		assertNotNull(app().getPackageManager().resolveActivity(req.intent, 0));
		OauthWebViewActivity page = Robolectric.buildActivity(OauthWebViewActivity.class,
				new Intent(req.intent)).setup().get();
		// The auth URI is fetched directly with redirects off, so its Location header, the
		// redirect target, can be handed to the page's WebViewClient as a navigation.
		// Robolectric's WebView loads no pages itself.
		HttpURLConnection c = (HttpURLConnection) new URL(
				req.intent.getParcelableExtra("auth_uri").toString()).openConnection();
		c.setInstanceFollowRedirects(false);
		WebView web = page.findViewById(R.id.oauth_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		// The page finishes only after it has obtained the token.
		waitFor("the token", page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The page's result is delivered to the opener, which stores the token; the assertion
		// below checks that it did.
		shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertNotNull(token());
	}

	@Test
	public void planShowsBmiTargetsAndPlan() {
		HealthProgramsActivity plan = follow(healthWay(R.id.healthway_health_programs), HealthProgramsActivity.class);
		waitFor("the plan", () -> text(plan, R.id.textview_programs_suggest).contains("kg"));
		// The plan addresses the user by name with a title and a colon.
		assertTrue(text(plan, R.id.textview_programs_name).startsWith("张伟先生:"));
		// 67.2 kg (last month) at 175 cm; the target weight is BMI 22 at that height.
		assertEquals("21.9", text(plan, R.id.textview_programs_weight));
		assertEquals("10000", text(plan, R.id.textview_programs_step));
		assertEquals("8小时/每天", text(plan, R.id.textview_programs_sleep));
		assertEquals("60-100", text(plan, R.id.textview_programs_heart));
		// The target is BMI 22 at 175 cm: 22 × 1.75² = 67.375, shown as 67kg.
		assertTrue(text(plan, R.id.textview_programs_suggest).contains("调整到67kg左右（当前体重67.2kg，BMI 21.9）"));
	}

	@Test
	public void assessmentSignsInFirstThenIndicatorOpensStraightAway() throws Exception {
		MainActivity main = healthWay(R.id.healthway_health_assessment);
		// With no token stored, the assessment entry starts the sign-in page first, and the
		// assessment screen opens only after it.
		signIn(main);
		follow(main, HealthAssessmentActivity.class);
		// The token from that sign-in is now stored, so the indicator entry passes through
		// CheckActivity straight to the indicator screen.
		click(main, R.id.healthway_health_indicator);
		loaded(follow(follow(main, CheckActivity.class), HealthIndicatorActivity.class));
	}

	@Test
	public void indicatorSignsInThroughTheMainScreen() throws Exception {
		CheckActivity check = follow(healthWay(R.id.healthway_health_indicator), CheckActivity.class);
		// Without a token, CheckActivity sends the user back to a fresh main screen, which starts
		// sign-in, and the indicator screen opens from there afterwards.
		MainActivity again = follow(check, MainActivity.class);
		signIn(again);
		loaded(follow(again, HealthIndicatorActivity.class));
	}

	@Test
	public void indicatorsShowTodayAgainstTargetsAndOpenTheScreens() throws Exception {
		HealthIndicatorActivity ind = indicator();
		// Today: 8532 of 10000 steps, 7.5 h of 8 h sleep, resting rate 64; 67.2 kg against 67 kg.
		assertEquals("步数\n8532步", text(ind, R.id.textview_step_left));
		assertEquals("85%", text(ind, R.id.textview_step));
		// The wheel's progress is in degrees of a full turn, with integer division: 8532 × 360 /
		// 10000 = 307.
		assertEquals(8532 * 360 / 10000, progress(ind, R.id.health_wheel_step));
		assertEquals("睡眠\n7小时30分", text(ind, R.id.textview_sleep_left));
		// 27000 s out of 28800 s is 93.75%, shown as 93, so the percent is not rounded up.
		assertEquals("93%", text(ind, R.id.textview_sleep));
		// 27000 × 360 / 28800 = 337.5, stored as 337.
		assertEquals(27000 * 360 / 28800, progress(ind, R.id.health_wheel_sleep));
		assertEquals("8小时/每天", text(ind, R.id.textview_recommended_sleep));
		assertEquals("67.2kg", text(ind, R.id.textview_weight));
		// 67.2 kg against the 67 kg target is marked too high.
		assertEquals("体重\n偏高", text(ind, R.id.textview_weight_left));
		assertEquals("67kg", text(ind, R.id.textview_recommended_weight));
		assertEquals("心率\n正常", text(ind, R.id.textview_heart_left));
		assertEquals("64\nbpm", text(ind, R.id.textview_heart));

		click(ind, R.id.button_health_tone);
		follow(ind, HealthToneActivity.class);
	}

	static int progress(Activity a, int id) throws Exception {
		// Reads the wheel's private progress field by reflection; if the field is renamed, these
		// checks fail with NoSuchFieldException.
		Field f = ProgressWheel2.class.getDeclaredField("progress");
		f.setAccessible(true);
		return f.getInt(a.findViewById(id));
	}

	@Test
	public void sportChartsTheMonthsMovesAndUploadsThem() {
		HealthIndicatorActivity ind = indicator();
		click(ind, R.id.rl_step);
		SportActivity sport = follow(ind, SportActivity.class);
		BarChart chart = sport.findViewById(R.id.sport_barchart);
		waitFor("the month's moves", () -> chart.getData() != null);
		// The month chart has one bar per day so far. Index 0 is the newest day: on the 15th its
		// label is "15日", holding today's 8532 steps.
		int days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertEquals(days, chart.getData().getXVals().size());
		assertEquals(days + "日", chart.getData().getXVals().get(0));
		assertEquals(8532f, chart.getData().getDataSets().get(0).getEntries().get(0).getVal(), 0);
		assertEquals(TODAY, text(sport, R.id.textview_sport_date));
		assertEquals("85%", text(sport, R.id.textview_sport_percent));
		assertEquals("6.23千米", text(sport, R.id.textview_sport_distance));
		assertEquals("1小时26分", text(sport, R.id.textview_sport_time));
		assertEquals("356.4卡路里", text(sport, R.id.textview_sport_calorie));
		// The screen uploads each day's moves, and the wait ends when the server holds one per day
		// so far.
		waitFor("the upload", () -> uploads("move").size() == days);
	}

	@Test
	public void sleepShowsTodayChartsAWeekAndUploadsIt() {
		HealthIndicatorActivity ind = indicator();
		click(ind, R.id.rl_sleep);
		SleepActivity sleep = follow(ind, SleepActivity.class);
		BarChart chart = sleep.findViewById(R.id.sleep_barchart);
		waitFor("the week's sleeps", () -> chart.getData() != null);
		assertEquals("93%", text(sleep, R.id.textview_sleep_percent));
		assertEquals(TODAY, text(sleep, R.id.textview_sleep_date));
		assertEquals("7小时30分", text(sleep, R.id.textview_sleep_time));
		assertEquals("2小时20分", text(sleep, R.id.textview_sound_time));
		assertEquals("3小时50分", text(sleep, R.id.textview_light_time));
		assertEquals("1小时20分", text(sleep, R.id.textview_rem_time));
		assertEquals("2次", text(sleep, R.id.textview_awakenings));
		// Sleep bars are newest first, with values in hours.
		List<BarEntry> bars = chart.getData().getDataSets().get(0).getEntries();
		assertEquals(7, bars.size());
		assertEquals(new SimpleDateFormat("M月d日").format(new Date()), chart.getData().getXVals().get(0));
		// Today's first segment is 8400 s, that is 2.33 h.
		assertEquals(8400 / 3600f, bars.get(0).getVals()[0], 1e-4);
		// The 7th day holds a night's sleep and a nap: one bar and one upload for both.
		assertArrayEquals(new float[] { 9000 / 3600f, 14700 / 3600f, 4800 / 3600f }, bars.get(6).getVals(), 1e-4f);
		waitFor("the upload", () -> uploads("sleep").size() == 7);
		Calendar seventh = Calendar.getInstance();
		seventh.add(Calendar.DAY_OF_MONTH, -6);
		String day = new SimpleDateFormat("yyyyMMdd").format(seventh.getTime());
		// The night and the nap of that day add up to one total: 9000 + 14700 + 4800 = 28500 s.
		assertEquals(28500, uploads("sleep").getAsJsonObject(day).get("totalsleep").getAsDouble(), 0);
	}

	@Test
	public void heartRateChartsTheLastSevenRatesAndUploadsThem() {
		HealthIndicatorActivity ind = indicator();
		click(ind, R.id.rl_heart);
		HeartRateActivity heart = follow(ind, HeartRateActivity.class);
		LineChart chart = heart.findViewById(R.id.heart_linechart);
		waitFor("the rates", () -> chart.getData() != null);
		assertEquals("64", text(heart, R.id.textview_rate_bpm));
		assertEquals(TODAY, text(heart, R.id.textview_rate_date));
		LineData data = chart.getData();
		List<Entry> points = data.getDataSets().get(0).getEntries();
		// Unlike the sport and sleep charts, the heart chart is oldest first, so today's 64 sits
		// last at index 6.
		assertEquals(7, points.size());
		assertEquals(64f, points.get(6).getVal(), 0);
		assertEquals(new SimpleDateFormat("dd").format(new Date()), data.getXVals().get(6));
		// The screen uploads seven rates, one per charted day, keyed by day.
		waitFor("the upload", () -> uploads("heartrate").size() == 7);
	}

	@Test
	public void revokedTokenSendsEachScreenBackThroughSignIn() throws Exception {
		HealthIndicatorActivity ind = indicator();
		// After this, every token the server issued is refused, including the one stored in
		// preferences.
		JawboneApi.revokeTokens(server.store);
		// The indicator screen drops the token and closes; the next visit signs in first.
		HealthIndicatorActivity closed = Robolectric.buildActivity(HealthIndicatorActivity.class).setup().get();
		waitFor("the indicator closing", closed::isFinishing);
		assertEquals(AGAIN, ShadowToast.getTextOfLatestToast());
		assertNull(token());
		// The earlier indicator is still open, so each of its rows can be opened after the token
		// was dropped.
		for (int row : new int[] { R.id.rl_step, R.id.rl_sleep, R.id.rl_heart })
			backThroughSignIn(ind, row);
	}

	/** Opens the screen of an indicator row, whose failing Jawbone call sends it back to sign in. */
	static void backThroughSignIn(HealthIndicatorActivity ind, int row) throws Exception {
		click(ind, row);
		// getNextStartedActivity consumes the intent, so a later call sees only what the screen
		// itself starts.
		Intent open = shadowOf(ind).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
		// The screen's Jawbone call runs off the main thread, so the test waits until the screen
		// starts something.
		waitFor("the way back", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(AGAIN, ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(screen).getNextStartedActivity();
		// The way back is the main screen, from which sign-in starts again.
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
	}

	/**
	 * From now on the Jawbone calls whose URL holds {@code part} fail as a phone's HTTP client fails
	 * when the server hangs up: with an exception that carries no message. Null puts back
	 * ApiManager's own client.
	 */
	static void hangUpOn(String part) throws Exception {
		// The field is static, so set(null, ...) replaces it for every caller in the process.
		Field api = ApiManager.class.getDeclaredField("restApiInterface");
		api.setAccessible(true);
		Client client = new UrlConnectionClient();
		// The replacement keeps ApiManager's request interceptor, so requests carry the same
		// additions as usual. One UrlConnectionClient sends every request whose URL does not
		// contain the given part.
		api.set(null, part == null ? null : new RestAdapter.Builder().setEndpoint(Global.JAWBONE_ADDRESS)
				.setRequestInterceptor(ApiManager.getRequestInterceptor()).setClient(request -> {
					if (request.getUrl().contains(part))
						throw new EOFException();
					return client.execute(request);
				}).build().create(RestApiInterface.class));
	}

	@Test
	public void callFailingWithoutMessageSendsEachScreenBackThroughSignIn() throws Exception {
		HealthIndicatorActivity ind = indicator();
		try {
			// Each call replaces the previous client, so only one URL part fails at a time.
			hangUpOn("heartrates");
			backThroughSignIn(ind, R.id.rl_heart);
			hangUpOn("sleeps?date=");
			backThroughSignIn(ind, R.id.rl_sleep);
			// Today's sleep comes, the week's fails.
			hangUpOn("page_token");
			backThroughSignIn(ind, R.id.rl_sleep);
		} finally {
			// Runs even if an assertion failed, so later tests get ApiManager's own client back.
			hangUpOn(null);
		}
	}

	@Test
	public void sleepAndHeartRowsWaitForTrendsThatFailed() {
		storeToken();
		CheckActivity check = follow(healthWay(R.id.healthway_health_indicator), CheckActivity.class);
		// Set after the token is stored and before the indicator opens, so the indicator's trend
		// calls fail.
		Global.JAWBONE_ADDRESS = server.base() + "/refused";
		HealthIndicatorActivity ind = follow(check, HealthIndicatorActivity.class);
		// The wait needs both the dialog and its cancel button, so it ends on the retry dialog
		// rather than on any earlier one.
		waitFor("the retry", () -> dialog() != null && dialog().findViewById(R.id.dialog_cencal) != null);
		assertEquals(app().getString(R.string.wangluoshibai), dialogText());
		dialog().findViewById(R.id.dialog_cencal).performClick();
		click(ind, R.id.rl_sleep);
		click(ind, R.id.rl_heart);
		// While the trends are missing, the sleep and heart rows start nothing.
		assertNull(started(ind));
	}
}
