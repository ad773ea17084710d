/*
 * Drives the life book tabs and the personal-centre screens built on the same data: the sample
 * box's progress, binding a sample by scanning its QR code, the health questionnaire, gene risk
 * regions, lists and details, and the downloaded gene report. Helpers reach dialogs and popups
 * through Robolectric shadows and idle the main looper after clicks that post work. Private view
 * state is read by reflection. The scan helper renders a real QR code into a camera preview frame
 * so the scanner's own decoding runs. The report test performs the download itself and then
 * broadcasts completion. Several tests change shared state before logging in: the server's seeded
 * users and boxes, Global.SERVER_ADDRESS and Global.SD_PATH.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.percent.PercentRelativeLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torsarex.ehealth.activity.*;
import com.torsarex.ehealth.bean.FdBean;
import com.torsarex.ehealth.view.BodypointListDialog;
import com.torsarex.ehealth.view.ProgressWheel2;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Life book: sample box tracking, QR binding, questionnaire, gene risk results and report. */
public class LifeBookTest extends AppTest {

	/** The fragment dialog showing last, or null. */
	static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was shown and then dismissed counts as none, so waits on its text see null
		// rather than stale text.
		return d != null && d.isShowing() ? d : null;
	}

	static String alertText() {
		return alert() == null ? null : shadowOf(alert()).getMessage().toString();
	}

	/** Presses a button of the fragment dialog showing last. */
	static void press(int which) {
		alert().getButton(which).performClick();
		// Idling runs the work the click posted, so the caller can assert on its outcome at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int drawn(Activity a, int id) {
		// The resource the drawable was created from, compared with R.drawable ids to tell which
		// stage image a slot shows.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs the scanner the activity started last: the shadow camera delivers one 640x480 NV21
	 * preview frame holding the QR code, and the scanner's result goes back to the activity.
	 */
	static void scan(Activity from, String code) throws Exception {
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), request.getComponent().getClassName());
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
		SurfaceView preview = (SurfaceView) cap.findViewById(R.id.capture_preview);
		var holder = shadowOf(preview).getFakeSurfaceHolder();
		// No real surface exists, so each registered callback is told it was created, as the
		// preview would be.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The capture activity's private camera is reached by reflection to feed its shadow a
		// frame.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		// A 300 × 300 matrix where true marks a dark module.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame of 640 × 480 is a 307200-byte luma plane followed by interleaved chroma at
		// half that size, 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Luma 255 is a white background. Chroma 128 carries no colour, so the frame is plain
		// grey-scale.
		Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (qr.get(x, y)) {
					// Dark modules get luma 0. The code is centred at (170, 90), since (640 - 300)
					// / 2 = 170 and (480 - 300) / 2 = 90.
					nv21[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		shadowOf((Camera) f.get(cap)).invokePreviewCallback(nv21);
		waitFor("the scanner to return", cap::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
		// The same request intent is passed back, so the activity handles the scan as the answer
		// to its own request.
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(cap).getResultIntent());
	}

	/** Logs in as user 1 with no sample bound, as seeded (other tests bind one). */
	static MainActivity unboundUser() {
		// Both the user's code and box B0001's code are cleared, so the user appears unbound and
		// the box free to bind again.
		server.store.userById("1").addProperty("fqrcode", "");
		server.store.seed("reagentboxes").getAsJsonObject("B0001").addProperty("fqrcode", "");
		return loginAs("13333333333", "111111");
	}

	@Test
	public void collectTabAndCaiJiHeDrawTheStoredBox() {
		MainActivity main = loginAs("13555555555", "111111");
		// The box view becomes visible only after the box reply is drawn.
		waitFor("the box", () -> main.findViewById(R.id.book_tcode_ID).getVisibility() == View.VISIBLE);
		View v = main.getWindow().getDecorView();
		assertEquals("样本编号：EH2016000003", text(v, R.id.book_tcode_ID));
		assertEquals("样本\n已接收", text(v, R.id.book_noarr));
		assertEquals("样本\n合格", text(v, R.id.book_samp));
		// This box's sample is received and qualified: the third slot shows the sample image, the
		// fourth not yet the gene analysis one.
		assertEquals(R.drawable.book_yangben, drawn(main, R.id.book_iv3));
		assertNotEquals(R.drawable.book_jiyinfenxi, drawn(main, R.id.book_iv4));

		// A second account whose box has finished analysis, shown from the personal centre instead
		// of the tab.
		MainActivity main2 = loginAs("13444444444", "111111");
		click(main2, R.id.menu_personcenter);
		click(main2, R.id.person_caijihe);
		CaiJiHeActivity box = follow(main2, CaiJiHeActivity.class);
		waitFor("the box", () -> box.findViewById(R.id.book_tcode_ID).getVisibility() == View.VISIBLE);
		v = box.getWindow().getDecorView();
		assertEquals("样本编号：EH2016000002", text(v, R.id.book_tcode_ID));
		assertEquals("分析\n已完成", text(v, R.id.book_willcomp));
		assertEquals("2016-04-02 11:20:00", text(v, R.id.book_jiyinbaogao_time));
		assertEquals(R.drawable.book_jiyinbaogao, drawn(box, R.id.book_iv5));
	}

	@Test
	public void userWithoutBoxScansAndBindsASample() throws Exception {
		MainActivity main = unboundUser();
		waitFor("请绑定样本", () -> "请绑定样本".equals(alertText()));
		// The positive button of the prompt starts the scanner, which scan() then runs.
		press(AlertDialog.BUTTON_POSITIVE);
		scan(main, "EH2016000001");
		waitFor("the bind dialog", () -> "EH2016000001".equals(alertText()));
		// In this dialog the negative button binds, as the stored code then shows.
		press(AlertDialog.BUTTON_NEGATIVE);
		waitFor("the bound code", () -> "样本编号：EH2016000001".equals(text(main.getWindow().getDecorView(), R.id.book_tcode_ID)));
		assertEquals("EH2016000001", server.store.userById("1").get("fqrcode").getAsString());
	}

	@Test
	public void scanIconOfABoxBackWithoutSampleStateOpensNothing() {
		loginAs("13555555555", "111111");
		server.action("/nostate/reagentbox!request.action", "get", r -> {
			// The handler answers only under the /nostate prefix, so the login made before uses
			// the normal routes.
			JsonObject box = new JsonObject(); // back at the lab (stage 2), no sample state yet
			box.addProperty("fqrcode", "EH2016000003");
			box.addProperty("freagentboxstate", "1");
			box.addProperty("boxtype", 2);
			return box;
		});
		// Repointed after login, so the main screen built next fetches its box from the prefixed
		// route.
		Global.SERVER_ADDRESS = server.base() + "/nostate";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the box", () -> main.findViewById(R.id.book_tcode_ID).getVisibility() == View.VISIBLE);
		click(main, R.id.book_iv1);
		// With no sample state, the scan icon starts no scanner.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void caiJiHeBindsTheScannedSample() throws Exception {
		MainActivity main = unboundUser();
		click(main, R.id.menu_personcenter);
		click(main, R.id.person_caijihe);
		CaiJiHeActivity box = follow(main, CaiJiHeActivity.class);
		waitFor("the box", () -> box.findViewById(R.id.book_tcode).getVisibility() == View.VISIBLE);
		click(box, R.id.book_iv1);
		scan(box, "EH2016000009");
		waitFor("the bind dialog", () -> "EH2016000009".equals(dialogText()));
		// Clearing the log makes the count at the end cover only this bind.
		server.calls.clear();
		Dialog bind = dialog();
		// dialog_ok closes the bind dialog without binding, so the scan must be repeated.
		bind.findViewById(R.id.dialog_ok).performClick();
		assertFalse(bind.isShowing());
		click(box, R.id.book_iv1);
		scan(box, "EH2016000009");
		waitFor("the bind dialog", () -> "EH2016000009".equals(dialogText()));
		Dialog submit = dialog();
		// In this dialog dialog_cencal submits the bind.
		submit.findViewById(R.id.dialog_cencal).performClick();
		assertFalse(submit.isShowing());
		waitFor("the bound code", () -> server.store.userById("1").get("fqrcode").getAsString().equals("EH2016000009"));
		// Exactly one saveCode call: dismissing the first dialog sent none.
		assertEquals(1, java.util.Collections.frequency(server.calls, "/reagentbox!request.action saveCode"));
	}

	@Test
	public void caiJiHeBoxWithoutSampleStateKeepsTheScanner() {
		StubServer own = StubServer.start(0);
		// The app is repointed at a second server, which answers the box request with a received
		// box lacking sample state.
		Global.SERVER_ADDRESS = own.base();
		try {
			JsonObject received = new JsonObject();
			received.addProperty("fqrcode", "EH2016000003");
			received.addProperty("freagentboxstate", "1");
			received.addProperty("boxtype", 2);
			own.action("/reagentbox!request.action", "get", r -> received);
			MainActivity main = loginAs("13555555555", "111111");
			click(main, R.id.menu_personcenter);
			click(main, R.id.person_caijihe);
			CaiJiHeActivity box = follow(main, CaiJiHeActivity.class);
			waitFor("the box", () -> box.findViewById(R.id.book_tcode_ID).getVisibility() == View.VISIBLE);
			click(box, R.id.book_iv1);
			assertNull(started(box));
		} finally {
			// Stopped in finally, whatever the test's outcome.
			own.stop();
		}
	}

	@Test
	public void wrongOrTakenCodesAreNotBound() throws Exception {
		MainActivity main = unboundUser();
		waitFor("the box", () -> main.findViewById(R.id.book_tcode).getVisibility() == View.VISIBLE);
		click(main, R.id.book_iv1);
		// A code two digits shorter than the twelve-character codes used elsewhere, which must be
		// refused with a toast and never stored.
		scan(main, "EH20160001");
		waitFor("the bind dialog", () -> "EH20160001".equals(alertText()));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("你扫描的二维码有误！", ShadowToast.getTextOfLatestToast());
		assertNotEquals("EH20160001", server.store.userById("1").get("fqrcode").getAsString());

		click(main, R.id.book_iv1);
		// This code is already bound to the account 13444444444, whose box shows it, so the server
		// refuses it.
		scan(main, "EH2016000002");
		waitFor("the bind dialog", () -> "EH2016000002".equals(alertText()));
		press(AlertDialog.BUTTON_NEGATIVE);
		waitFor("the refusal", () -> "该样本已被其他用户绑定".equals(alertText()));
	}

	/** Turns a picker wheel to the value, as a scroll ending there does (listeners notified). */
	static void pick(View popup, int id, int value) throws Exception {
		// NumberPicker.setValue does not notify the value-change listener, so the private method
		// is invoked with notify set to true.
		Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		m.setAccessible(true);
		m.invoke(popup.findViewById(id), value, true);
	}

	/** Taps a field that opens a picker popup, turns its wheels and confirms. */
	static void choose(Activity a, int field, int confirm, int... wheels) throws Exception {
		click(a, field);
		// The picker is the application's latest popup window, so the field click must open one.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Wheels come in pairs of view id and value; an odd count reads past the end and throws.
		for (int i = 0; i < wheels.length; i += 2) {
			pick(popup, wheels[i], wheels[i + 1]);
		}
		popup.findViewById(confirm).performClick();
	}

	/** The choice at the index of a group: a radio or check box, or the box of an "other" row. */
	static CompoundButton box(Activity a, int group, int child) {
		View c = ((ViewGroup) a.findViewById(group)).getChildAt(child);
		// A child that is not a CompoundButton is taken as an "other" row whose first child is its
		// box; any other layout fails the cast.
		return (CompoundButton) (c instanceof CompoundButton ? c : ((ViewGroup) c).getChildAt(0));
	}

	/** The text field of a group's "other" row (its last child). */
	static EditText other(Activity a, int group) {
		ViewGroup g = (ViewGroup) a.findViewById(group);
		// The "other" row's second child is its text field.
		return (EditText) ((ViewGroup) g.getChildAt(g.getChildCount() - 1)).getChildAt(1);
	}

	/** Ticks the choices of a question, then goes to the next one. */
	static void step(Activity a, int group, int... children) {
		for (int i : children) {
			box(a, group, i).performClick();
		}
		click(a, R.id.below);
	}

	static MainActivity questionnaire(String phone) {
		MainActivity main = loginAs(phone, "111111");
		click(main, R.id.book_button2);
		// The click listener on exingzhongliu marks the questionnaire as fully wired, not just
		// inflated.
		waitFor("the questionnaire", () -> main.findViewById(R.id.parent_layout) != null && main.findViewById(R.id.exingzhongliu).hasOnClickListeners());
		return main;
	}

	@Test
	public void questionnaireIsFilledSubmittedAndFilledBack() throws Exception {
		MainActivity m = questionnaire("13333333333");
		click(m, R.id.question_welcome_bt);
		// This choice is saved as answer "1", 回族.
		choose(m, R.id.edittext_nation, R.id.pop_nation_confirm, R.id.numpic_nation, 2);
		// Native place: province and city wheels together give 深圳, saved as answer "2".
		choose(m, R.id.edittext_native, R.id.pop_address_confirm, R.id.city_picker_province, 4, R.id.city_picker_city, 1);
		choose(m, R.id.edittext_birthplace, R.id.pop_address_confirm, R.id.city_picker_city, 0);
		choose(m, R.id.edittext_residence, R.id.pop_address_confirm, R.id.city_picker_province, 1);
		click(m, R.id.below);
		step(m, R.id.rg_marriage, 1);
		step(m, R.id.rg_culture, 4);
		step(m, R.id.rg_job, 1);
		other(m, R.id.cb_layout_family).setText("胃病");
		// The "other" text is set before ticking. Answer "8" is saved as the ticked indexes joined
		// by "|" with that text last: "1|14|15|胃病", where 15 is the "other" row's box.
		step(m, R.id.cb_layout_family, 1, 14, 15);
		// The tumour follow-up question appears only after the family choices above.
		assertEquals(View.VISIBLE, m.findViewById(R.id.qusetion_item_exingzhongliu).getVisibility());
		step(m, R.id.cb_layout_exingzhongliu, 0, 2);
		step(m, R.id.rg_family_danxuan, 0);
		step(m, R.id.cb_layout_illness, 1, 26);
		step(m, R.id.cb_layout_exingzhongliu2, 1, 2);
		type(m, R.id.illness_tiankong, "45");
		click(m, R.id.below);
		step(m, R.id.cb_layout_allergies, 1);
		step(m, R.id.cb_layout_medicine, 0);
		step(m, R.id.rg_surgery_danxuan, 0);
		step(m, R.id.cb_layout_surgery, 6);
		type(m, R.id.edittext_xiyanliang, "0");
		type(m, R.id.edittext_xiyanshijian, "0");
		box(m, R.id.radiogroup_yinjiuliang, 0).performClick();
		// On the last question the next button reads 提交 and submits.
		assertEquals("提交", text(m.getWindow().getDecorView(), R.id.below));
		click(m, R.id.below);
		waitFor("提交成功", () -> "提交成功".equals(alertText()));
		// After a successful submit the collect tab is selected.
		assertTrue(((CompoundButton) m.findViewById(R.id.book_button1)).isChecked()); // the collect tab
		JsonObject saved = server.store.seed("questionAnswers").getAsJsonObject("1");
		assertEquals("回族", saved.get("1").getAsString());
		assertEquals("深圳", saved.get("2").getAsString());
		assertEquals("1|14|15|胃病", saved.get("8").getAsString());

		// Reopening loads the saved answers back into every field, including the "other" text and
		// the number typed for illness.
		MainActivity again = questionnaire("13333333333");
		waitFor("the answers", () -> "回族".equals(text(again.getWindow().getDecorView(), R.id.edittext_nation)));
		View v = again.getWindow().getDecorView();
		assertEquals("广州", text(v, R.id.edittext_birthplace));
		assertEquals("上海", text(v, R.id.edittext_residence));
		assertEquals("胃病", other(again, R.id.cb_layout_family).getText().toString());
		assertTrue(box(again, R.id.rg_job, 1).isChecked() && box(again, R.id.cb_layout_family, 15).isChecked());
		assertTrue(box(again, R.id.cb_layout_exingzhongliu, 0).isChecked() && box(again, R.id.cb_layout_exingzhongliu, 2).isChecked());
		assertTrue(box(again, R.id.cb_layout_exingzhongliu2, 1).isChecked() && box(again, R.id.cb_layout_exingzhongliu2, 2).isChecked());
		assertEquals("45", text(v, R.id.illness_tiankong));
	}

	@Test
	public void questionnaireWithEmptyAnswersIsRefused() {
		MainActivity m = questionnaire("13555555555");
		// Jumps to a later question, leaving the earlier ones empty.
		click(m, R.id.question_rb_6);
		click(m, R.id.below);
		waitFor("8769", () -> "问卷务必填写完整，请检查后再提交".equals(alertText()));
		// Account 13555555555's answers sit under key 3, which must stay empty after the refusal.
		assertNull(server.store.seed("questionAnswers").get("3"));
	}

	@Test
	public void stateZeroUserReadsTheQuestionnaire() {
		MainActivity main = loginAs("13444444444", "111111");
		click(main, R.id.menu_personcenter);
		click(main, R.id.person_jiankangwenjuan);
		QuestionnaireActivity q = follow(main, QuestionnaireActivity.class);
		waitFor("the answers", () -> "汉族".equals(text(q.getWindow().getDecorView(), R.id.edittext_nation)));
		assertTrue(box(q, R.id.rg_culture, 4).isChecked() && box(q, R.id.cb_layout_illness, 24).isChecked());
		// This account only reads: fields open no pickers, and the next button is gone.
		assertFalse(q.findViewById(R.id.edittext_native).hasOnClickListeners());
		click(q, R.id.question_rb_6);
		assertEquals(View.GONE, q.findViewById(R.id.below).getVisibility());
	}

	static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		// Starts after the header views, so adapter positions map to items.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			b.append(((FdBean) list.getItemAtPosition(i)).getFdname()).append(' ');
		}
		return b.toString().trim();
	}

	/** The colour of a risk row's own ring. */
	static int bar(View row) throws Exception {
		// Reads the ring's private paint by reflection to get its colour.
		Field f = ProgressWheel2.class.getDeclaredField("barPaint");
		f.setAccessible(true);
		return ((Paint) f.get(row.findViewById(R.id.risk_wheel2))).getColor();
	}

	static float percent(Activity a, int id) {
		// The width as a fraction of the parent, from PercentRelativeLayout's layout info.
		return ((PercentRelativeLayout.LayoutParams) a.findViewById(id).getLayoutParams()).getPercentLayoutInfo().widthPercent;
	}

	@Test
	public void geneRiskRegionsListsAndDetails() throws Exception {
		MainActivity main = loginAs("13444444444", "111111");
		waitFor("the marked regions", () -> ((ImageView) main.findViewById(R.id.man_toubu)).getDrawable() != null
				&& ((ImageView) main.findViewById(R.id.man_yaobu)).getDrawable() != null);
		assertNotNull(((ImageView) main.findViewById(R.id.man_xiongbu)).getDrawable());
		// Regions without a risk get no mark drawable.
		assertNull(((ImageView) main.findViewById(R.id.man_xiabu)).getDrawable());
		click(main, R.id.man_xiongbu);
		// Advances the main looper one second, so delayed work from the click has run before the
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog points = ShadowDialog.getLatestDialog();
		assertTrue(points instanceof BodypointListDialog && points.isShowing());
		assertEquals("哮喘 肺癌", names((ListView) points.findViewById(R.id.bodypoint_list)));
		points.dismiss();
		// A row without a risk value, drawn into a recycled row, shows no risk line.
		FdBean[] rows = new Gson().fromJson("[{fdname:'哮喘',frr:'1.86'},{fdname:'白化病',frr:''}]", FdBean[].class);
		ListAdapter dialogRows = ((ListView) new BodypointListDialog(main, "", Arrays.asList(rows), R.style.Buwei_dialog)
				.findViewById(R.id.bodypoint_list)).getAdapter();
		// Row 0 has a risk value, so its view gets a risk line; reused for row 1, whose value is
		// empty, the line must be cleared.
		View row = dialogRows.getView(0, null, null);
		assertEquals("", text(dialogRows.getView(1, row, null), R.id.body_dialog_tv2));

		click(main, R.id.look_risklist_ll);
		RiskDiseasesActivity risks = follow(main, RiskDiseasesActivity.class);
		ListView high = (ListView) risks.findViewById(R.id.risk_list1);
		assertEquals("遗传性耳聋 哮喘 肺癌 2型糖尿病", names(high));
		ListView others = (ListView) risks.findViewById(R.id.risk_list2);
		assertEquals("骨质疏松 脑卒中 心血管疾病 肝癌 鼻咽癌 痛风 胃癌 阿尔茨海默病 乳腺癌 结直肠癌", names(others));
		// A medium-risk row drawn into a recycled low-risk row has the ring of a fresh one.
		ListAdapter a = others.getAdapter();
		// Index 5 is a low-risk row. Reused for the medium-risk index 1, it must get the same ring
		// colour as a fresh view.
		assertEquals(bar(a.getView(1, null, others)), bar(a.getView(1, a.getView(5, null, others), others)));
		// The high list has one header, since names() puts 遗传性耳聋 first, so position 2 is 哮喘, as
		// the title check confirms.
		high.performItemClick(null, 2, 2);
		HighRDActivity detail = follow(risks, HighRDActivity.class);
		waitFor("the values", () -> "1.86".equals(text(detail.getWindow().getDecorView(), R.id.relative_myvalue)));
		View v = detail.getWindow().getDecorView();
		assertEquals("哮喘", text(v, R.id.title_text));
		assertEquals("高风险", text(v, R.id.high_risk_type));
		assertEquals("11.2%", text(v, R.id.all_self));
		assertEquals("6.0%", text(v, R.id.all_average));
		assertEquals("25%", text(v, R.id.renqun_ll_tv));
		// The three population bars share the full width: 0.65 + 0.25 + 0.10 = 1.0.
		assertEquals(0.65f, percent(detail, R.id.renqun_bar_1), 1e-6);
		assertEquals(0.25f, percent(detail, R.id.renqun_bar_2), 1e-6);
		assertEquals(0.10f, percent(detail, R.id.renqun_bar_3), 1e-6);
	}

	/** Robolectric's SDK 35 request takes only standard public directories, kept apart from external
	 * storage; the app targets SDK 22, whose legacy storage puts "/ehealth/<phone>" under it, as here. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Override
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String path) {
			// The directory named by type is created under external storage, and the file path is
			// resolved inside it.
			File dir = new File(Environment.getExternalStorageDirectory(), type);
			dir.mkdirs();
			setDestinationFromBase(dir, path);
			return request;
		}
	}

	static void completed(Activity a, long id) {
		// Idling lets the app's completion receiver run before the caller asserts.
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = LegacyRequest.class)
	public void geneReportIsDownloadedThenOpened() throws Exception {
		// Set before login, since the report's destination is built from it.
		Global.SD_PATH = Environment.getExternalStorageDirectory() + "/ehealth/"; // as at the app's start
		MainActivity main = loginAs("13444444444", "111111");
		// A completion for an unrelated id must open nothing.
		completed(main, 99); // another app's download, before and after the report's
		click(main, R.id.look_zhuanyeban_ll);
		// The app keeps the id of its report download in the default preferences under
		// "downloadId".
		long id = PreferenceManager.getDefaultSharedPreferences(main).getLong("downloadId", -1);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		File dest = new File(request.getDestination().getPath());
		// The test performs the download itself: the request's URI is copied to its destination.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			dest.getParentFile().mkdirs();
			Files.copy(in, dest.toPath());
		}
		// Marked successful first, so the completion broadcast finds a finished download.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		completed(main, id);
		// Each click after the download opens the saved PDF again with a VIEW intent, with no new
		// request, so the loop's last click leaves one more intent, consumed below.
		for (int i = 0; i < 2; i++) {
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("application/pdf", open.getType());
			assertEquals(dest.getAbsolutePath(), open.getData().getPath());
			click(main, R.id.look_zhuanyeban_ll);
		}
		shadowOf(main).getNextStartedActivity();
		completed(main, 99);
		// A later unrelated completion still opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("基因报告.pdf", dest.getName());
		// Only one download request was made across all the clicks.
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	@Test
	public void userWithoutGeneResultsIsTold() {
		MainActivity main = loginAs("13333333333", "111111");
		click(main, R.id.book_button3);
		waitFor("the message", () -> "您的基因检测结果尚未生成".equals(alertText()));
		click(main, R.id.look_risklist_ll);
		// The risk list is refused while no results are loaded.
		assertEquals("请等待数据加载完成", alertText());
		click(main, R.id.look_zhuanyeban_ll);
		// The report click makes no download request.
		assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}
}
