/*
 * Drives the weight screen and the health assessment screens against the test server and checks
 * what they show, what they save and what they hand back to the screen that opened them. Helpers
 * open each started activity from its recorded intent after checking its class, so every test
 * follows the same path as the app's navigation. The weight helper returns only once the bar chart
 * holds data, so assertions read a loaded year. Saved values are read back from the server's
 * store. Month-dependent expectations are computed from today's calendar month.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torsarex.ehealth.activity.*;

/** The weight and health assessment screens of the health way. */
public class HealthRecordTest extends AppTest {

	/**
	 * The groups in the order the assessment test's picks array indexes them: picks[i] is the
	 * child chosen in GROUPS[i].
	 */
	static final int[] GROUPS = { R.id.allowed_radiogroup_1, R.id.allowed_radiogroup_2,
			R.id.allowed_radiogroup_3, R.id.allowed_radiogroup_4 };

	static String text(Activity a, int id) {
		// Delegates to HealthWayTest so both classes read view text the same way.
		return HealthWayTest.text(a, id);
	}

	static <T extends Activity> T open(Class<T> type, IntentForResult req) {
		// Fails first if the recorded request names another activity class. It then builds that
		// activity with the request's own intent, so the activity sees the extras its opener put
		// there.
		assertEquals(type.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, req.intent).setup().get();
	}

	/** The weight screen opened from the indicator row, its year's chart loaded. */
	static WeightActivity weight(HealthIndicatorActivity ind, IntentForResult[] req) {
		click(ind, R.id.rl_weight);
		// The weight row must start an activity for result, and the request is kept so a result
		// can later be handed back through it.
		req[0] = shadowOf(ind).getNextStartedActivityForResult();
		assertEquals(999, req[0].requestCode);
		WeightActivity w = open(WeightActivity.class, req[0]);
		BarChart chart = w.findViewById(R.id.weight_barchart);
		// Callers read axis labels and values at once, so the chart must already hold the year's
		// data.
		waitFor("the year's weights", () -> chart.getData() != null);
		return w;
	}

	@Test
	public void weightSavedForThisMonthShowsReloadsAndGoesBack() {
		HealthIndicatorActivity ind = HealthWayTest.indicator();
		// A one-slot array lets weight() give the request back to the caller, which needs its
		// intent to deliver the result at the end.
		IntentForResult[] req = new IntentForResult[1];
		WeightActivity w = weight(ind, req);
		BarChart chart = w.findViewById(R.id.weight_barchart);
		// Calendar.MONTH counts from zero, so this gives 1 for January up to 12 for December.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Seeded: one weight a month for the last twelve months, 67.2 kg last month.
		assertEquals(month - 1, chart.getData().getXVals().size());
		// 67.2 kg at the 175 cm height the plan test uses gives 67.2 / 1.75² = 21.94, shown to one
		// decimal as 21.9.
		assertEquals("67.2", text(w, R.id.weight));
		assertEquals("BMI:21.9", text(w, R.id.weight_bmi));

		type(w, R.id.edittext_weight, "70.5");
		click(w, R.id.submit_weight);
		// Saving adds this month's bar, so the reload is complete when the year has month labels.
		// In May that means 5 labels, with the new one "5月" at index 4.
		waitFor("the reloaded year", () -> chart.getData() != null && chart.getData().getXVals().size() == month);
		assertEquals(month + "月", chart.getData().getXVals().get(month - 1));
		assertEquals(70.5f, chart.getData().getDataSets().get(0).getEntries().get(month - 1).getVal(), 0);
		assertEquals("70.5", text(w, R.id.weight));
		// A trailing point still passes as a number, and the display drops it: "65." shows as
		// "65". The wait reads the same index, month - 1, now holding 65.
		type(w, R.id.edittext_weight, "65.");
		click(w, R.id.submit_weight);
		waitFor("the reloaded year", () -> chart.getData() != null && chart.getData().getDataSets().get(0).getEntries().get(month - 1).getVal() == 65f);
		assertEquals("65", text(w, R.id.weight));

		// Back finishes the weight screen. Its result is then delivered to the indicator screen
		// through the shadow, and the indicator's weight row must show the last saved value.
		click(w, R.id.title_left);
		assertTrue(w.isFinishing());
		shadowOf(ind).receiveResult(req[0].intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("65kg", text(ind, R.id.textview_weight));
	}

	@Test
	public void pickedYearChartsEachOfItsMonthsOnce() {
		WeightActivity w = weight(HealthWayTest.indicator(), new IntentForResult[1]);
		BarChart chart = w.findViewById(R.id.weight_barchart);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		((Spinner) w.findViewById(R.id.weight_spinner)).setSelection(1);
		// Seeded for the last twelve months: last year's run from this month to December.
		waitFor("last year", () -> chart.getData() != null && !chart.getData().getXVals().isEmpty()
				&& chart.getData().getXVals().get(0).equals(month + "月"));
		// After the first label matches, one more second of wall-clock time lets replies still in
		// flight land, so months drawn twice would show in the count.
		long settled = System.currentTimeMillis() + 1000;
		waitFor("every answer", () -> System.currentTimeMillis() > settled);
		// In May, last year's seeded run covers May to December: 13 - 5 = 8 labels.
		assertEquals(13 - month, chart.getData().getXVals().size());
	}

	@Test
	public void weightThatIsNoNumberIsRefusedUnsent() {
		WeightActivity w = weight(HealthWayTest.indicator(), new IntentForResult[1]);
		// "65kg" is not a number, so the screen must toast and make no saveWeight call at all, as
		// the server's call log shows.
		type(w, R.id.edittext_weight, "65kg");
		click(w, R.id.submit_weight);
		assertEquals("请输入正确的体重", ShadowToast.getTextOfLatestToast());
		assertFalse(server.calls.contains("/health!request.action saveWeight"));
	}

	@Test
	public void assessmentScoresTheFormSavesItAndChartsTheHistory() {
		// With a token stored, the assessment entry opens its screen directly rather than the
		// sign-in page.
		HealthWayTest.storeToken();
		HealthAssessmentActivity as = follow(HealthWayTest.healthWay(R.id.healthway_health_assessment),
				HealthAssessmentActivity.class);
		click(as, R.id.assessment_fill);
		IntentForResult req = shadowOf(as).getNextStartedActivityForResult();
		HealthAllowedActivity form = open(HealthAllowedActivity.class, req);
		// Child indexes per group. By the score traced below they weigh 0.9, 1.0, 0.9 and 0.6.
		int[] picks = { 3, 4, 3, 2 };
		for (int i = 0; i < GROUPS.length; i++)
			((RadioGroup) form.findViewById(GROUPS[i])).getChildAt(picks[i]).performClick();
		ArrayList<View> submit = new ArrayList<>();
		// The submit button is found by its visible text "提交", and the first match is clicked.
		form.getWindow().getDecorView().findViewsWithText(submit, "提交", View.FIND_VIEWS_WITH_TEXT);
		submit.get(0).performClick();
		assertTrue(form.isFinishing());
		// The form's result is delivered to the assessment screen, which computes and shows the
		// score from it.
		shadowOf(as).receiveResult(req.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// round(100 * 0.9 * 1.0 * 0.9 * 0.6) = round(48.6)
		assertEquals("49", text(as, R.id.assessment_score));
		// Saving follows the score display, so the test waits for the toast before reading the
		// store.
		waitFor("the saved score", () -> "健康分已保存".equals(ShadowToast.getTextOfLatestToast()));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// User 1 has 30 seeded scores at indexes 0 to 29, so today's saved score lands at index
		// 30.
		JsonElement saved = server.store.seed("healthScores").getAsJsonArray("1").get(30);
		assertEquals(today, saved.getAsJsonObject().get("date").getAsString());
		assertEquals("49", saved.getAsJsonObject().get("score").getAsString());

		// Reopening the form must restore every earlier pick as checked.
		click(as, R.id.assessment_fill);
		HealthAllowedActivity again = open(HealthAllowedActivity.class, shadowOf(as).getNextStartedActivityForResult());
		for (int i = 0; i < GROUPS.length; i++)
			assertTrue(((RadioButton) ((RadioGroup) again.findViewById(GROUPS[i])).getChildAt(picks[i])).isChecked());

		click(as, R.id.assessment_history);
		HistoryScoreActivity history = follow(as, HistoryScoreActivity.class);
		waitFor("the averages", () -> text(history, R.id.txt_average_year).endsWith("分"));
		// Newest first: today's 49 and the 30 seeded scores (2157 in all); the month takes 30 of them.
		assertEquals("70.0分", text(history, R.id.txt_average_month));
		assertEquals("69.58分", text(history, R.id.txt_average_year));
		LineChart month = history.findViewById(R.id.history_linechart_month);
		List<Entry> points = month.getData().getDataSets().get(0).getEntries();
		// The month chart keeps 30 of the 31 scores, newest first, so index 0 holds today's 49,
		// labelled today in MM月dd日 form.
		assertEquals(30, points.size());
		assertEquals(49f, points.get(0).getVal(), 0);
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), month.getData().getXVals().get(0));
		LineChart year = history.findViewById(R.id.history_linechart_year);
		// The year chart keeps all 31 scores.
		assertEquals(31, year.getData().getDataSets().get(0).getEntries().size());
	}

	@Test
	public void historyLeavesOutScoresThatAreNoNumber() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Adds three rows under user key 2: a valid 80 today, a row with no score, and one with an
		// empty score. Only the first may reach the averages and charts.
		server.store.seed("healthScores").add("2", JsonParser.parseString("[{\"date\":\"" + today
				+ "\",\"score\":\"80\"},{\"date\":\"2020-01-02\"},{\"date\":\"2020-01-01\",\"score\":\"\"}]"));
		loginAs("13444444444", "111111");
		// Built directly rather than through navigation; it must load the scores of the logged-in
		// account itself.
		HistoryScoreActivity history = Robolectric.buildActivity(HistoryScoreActivity.class).setup().get();
		waitFor("the averages", () -> text(history, R.id.txt_average_year).endsWith("分"));
		assertEquals("80.0分", text(history, R.id.txt_average_month));
		LineChart year = history.findViewById(R.id.history_linechart_year);
		// Both rows without a usable score are left out, so the year chart has one point.
		assertEquals(1, year.getData().getDataSets().get(0).getEntries().size());
	}
}
