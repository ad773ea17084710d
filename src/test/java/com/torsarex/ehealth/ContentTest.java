/*
 * Exercises the content pages of the main screen's side menu: gene course lists with
 * pull-to-refresh, PDF download and open, the subscribed topics and their paged article list, and
 * failure paths such as a refused topic list, no subscriptions, no PDF viewer and a cancelled
 * download. Each test logs in through AppTest.loginAs, opens a page with page(), and drives lists
 * with synthetic touch events. Expected content is read from server.store seeds. Seeds a test
 * changes are put back in finally blocks so later tests see the original data. geneCourses holds
 * the shared download-and-open sequence and is used from both the health board and the gene
 * science page.
 */
package com.torsarex.ehealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torsarex.ehealth.activity.CourseActivity;
import com.torsarex.ehealth.activity.InformationDetailsActivity;
import com.torsarex.ehealth.activity.MainActivity;
import com.torsarex.ehealth.activity.SubscriptionActivity;
import com.torsarex.ehealth.adapter.SubscriptionAdapter;
import com.torsarex.ehealth.bean.Information;
import com.torsarex.ehealth.view.CustomDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fail;
import stubserver.StubServer;

public class ContentTest extends AppTest {

	/**
	 * An activity that exists only in Robolectric's package manager, registered by pdfViewer as
	 * the handler for file PDFs.
	 */
	private static final ComponentName VIEWER = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");

	@Test
	public void healthBoardGeneCoursesDownloadAndOpen() throws Exception {
		MainActivity main = loginAs("13333333333", "111111");
		View page = page(main, R.id.menu_healthmessage, "page2");
		// The first button switches the health board to its gene course list.
		page.findViewById(R.id.message_button1).performClick();
		// geneCourses downloads the first course and returns its row, which is then clicked as
		// position 0.
		View row = geneCourses(main, page);
		((ListView) page.findViewById(R.id.genes_listview)).performItemClick(row, 0, 0);
		// Clicking a row opens the course in a web view whose URL is the course's file on the
		// server.
		CourseActivity course = follow(main, CourseActivity.class);
		assertEquals("基因是什么", text(course.getWindow().getDecorView(), R.id.title_text));
		assertEquals(server.fileUrl("gene-course-1.pdf"), shadowOf((WebView) course.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void geneSciencePageDownloadsAndOpens() throws Exception {
		MainActivity main = loginAs("13333333333", "111111");
		// The same download-and-open sequence on the gene science page, tagged "page3".
		geneCourses(main, page(main, R.id.menu_genesciences, "page3"));
	}

	@Test
	public void subscriptionsReplaceTopicsAndReloadArticles() {
		MainActivity main = loginAs("13333333333", "111111");
		View page = page(main, R.id.menu_healthmessage, "page2");
		ListView articles = (ListView) page.findViewById(R.id.message_listview);
		// The first page of articles for the user's subscribed topics holds 10 items.
		waitFor("the articles", () -> articles.getCount() == 10);
		page.findViewById(R.id.title_right).performClick();
		SubscriptionActivity sub = follow(main, SubscriptionActivity.class);
		ListView topics = (ListView) sub.findViewById(R.id.subscription_listview);
		waitFor("the topics", () -> topics.getChildCount() == 5);
		try {
			for (int i = 0; i < 5; i++)
				assertEquals(i < 2, checkBox(topics, i).isChecked());
			// Unchecking position 0 and checking position 2 turns topics 1,2 into 2,3, which the
			// save must write to the store.
			topics.performItemClick(topics.getChildAt(0), 0, 0);
			topics.performItemClick(topics.getChildAt(2), 2, 2);
			click(sub, R.id.title_right);
			waitFor("the save", sub::isFinishing);
			assertEquals("2,3", server.store.seed("subscriptions").get("1").getAsString());
			// The result is handed back by hand, as Robolectric does not deliver it.
			shadowOf(main).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), null);
			// After the reload the article list holds only articles of topics 2 and 3.
			waitFor("the reload", () -> articles.getCount() == 10 && topicNames("2", "3").containsAll(names(articles)));
		} finally {
			// Restores the seed so other tests still find this user subscribed to topics 1 and 2.
			server.store.seed("subscriptions").addProperty("1", "1,2");
		}
	}

	@Test
	public void refusedTopicListIsShownWithoutTheSpinner() {
		// A separate server on which only listByLetter fails; logging in still works on it.
		StubServer own = StubServer.start(0);
		Global.SERVER_ADDRESS = own.base();
		try {
			own.action("/letter!request.action", "listByLetter", r -> {
				throw new Fail(500, "服务器繁忙");
			});
			MainActivity main = loginAs("13333333333", "111111");
			page(main, R.id.menu_healthmessage, "page2").findViewById(R.id.title_right).performClick();
			SubscriptionActivity sub = follow(main, SubscriptionActivity.class);
			// Waits for a CustomDialog specifically, since the loading dialog is also a dialog and
			// shows first.
			waitFor("the refusal", () -> dialog() instanceof CustomDialog);
			assertEquals("服务器繁忙", dialogText());
			// The refusal must also dismiss the activity's loading spinner.
			assertFalse(sub.getLoadingDialog().isShowing());
		} finally {
			own.stop();
		}
	}

	@Test
	public void articlesPageOnScrollAndOpen() {
		MainActivity main = loginAs("13333333333", "111111");
		View page = page(main, R.id.menu_healthmessage, "page2");
		ListView list = (ListView) page.findViewById(R.id.message_listview);
		waitFor("the first page", () -> list.getCount() == 10);
		// Dragging to the end of the list loads the next page, which here adds 5 articles for 15
		// in total.
		drag(list);
		waitFor("the second page", () -> list.getCount() == 15);
		// Both pages together hold every article of topics 1 and 2.
		assertEquals(topicNames("1", "2"), names(list));
		drag(list);
		// A further drag finds nothing more: it shows a toast and the count stays at 15.
		assertEquals("没有更多内容", ShadowToast.getTextOfLatestToast());
		assertEquals(15, list.getCount());

		int first = list.getFirstVisiblePosition();
		Information item = (Information) list.getItemAtPosition(first);
		// The clicked position must be the first visible one so that the item read above is the
		// one opened.
		list.performItemClick(list.getChildAt(0), first, first);
		View details = follow(main, InformationDetailsActivity.class).getWindow().getDecorView();
		assertEquals(item.getName(), text(details, R.id.title_text));
		// The article body is HTML, so the expected text is its rendering through Html.fromHtml.
		assertEquals(Html.fromHtml(item.getContent()).toString(), text(details, R.id.information_content));
	}

	@Test
	public void noTopicsNoReaderAndCancelledDownload() throws Exception {
		// This user has no subscriptions, so the page shows an alert dialog and an empty article
		// list.
		MainActivity main = loginAs("13444444444", "111111");
		View page = page(main, R.id.menu_healthmessage, "page2");
		waitFor("the no-topics dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您没有订阅任何资讯", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ((ListView) page.findViewById(R.id.message_listview)).getCount());

		// No PDF reader installed: the finished download asks for one.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		page.findViewById(R.id.message_button1).performClick();
		ListView genes = (ListView) page.findViewById(R.id.genes_listview);
		// At least two course rows are needed, since the second row is used for the cancelled
		// download.
		waitFor("the gene courses", () -> genes.getChildCount() > 1);
		genes.getChildAt(0).findViewById(R.id.genes_download).performClick();
		waitFor("the reader dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("请安装PDF阅读软件"));

		// Cancel while the server is still sending: the connection is dropped and nothing completes.
		byte[] pdf = (byte[]) server.store.file("gene-course-2.pdf")[0];
		CountDownLatch cancelled = new CountDownLatch(1);
		AtomicBoolean dropped = new AtomicBoolean();
		// Replaces the file's handler: the headers promise the full length, half the bytes are
		// sent, and the rest waits until the test cancels, then goes out slowly in 64-byte chunks
		// every 50 ms so writing fails once the client has closed.
		server.context("/files/gene-course-2.pdf", ex -> {
			ex.sendResponseHeaders(200, pdf.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(pdf, 0, pdf.length / 2);
				os.flush();
				cancelled.await(10, TimeUnit.SECONDS);
				for (int i = pdf.length / 2; i < pdf.length; i += 64) {
					os.write(pdf, i, Math.min(64, pdf.length - i));
					os.flush();
					Thread.sleep(50);
				}
			} catch (Exception e) {
				// Any failure while writing counts as the connection being dropped.
				dropped.set(true);
			}
		});
		View row = genes.getChildAt(1);
		row.findViewById(R.id.genes_download).performClick();
		ProgressDialog progress = (ProgressDialog) dialog();
		// Integer division: a 1001-byte file gives 500 * 100 / 1001 = 49, an even length gives 50.
		waitFor("half the file", () -> progress.getProgress() == pdf.length / 2 * 100 / pdf.length);
		// The positive button of the progress dialog cancels the download.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Releases the handler only after the cancel, so its remaining writes hit a closed
		// connection.
		cancelled.countDown();
		waitFor("the dropped connection", dropped::get);
		assertTrue(!progress.isShowing());
		// The row keeps its download button and no open button, and no viewer was started.
		assertEquals(View.VISIBLE, row.findViewById(R.id.genes_download).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.genes_open).getVisibility());
		assertNull(started(main));
	}

	/** Loads and refreshes the list, downloads the first course, sees its row switch to "open" and opens it. */
	private View geneCourses(MainActivity main, View page) throws Exception {
		// The viewer is registered first so that the open intents resolve.
		ComponentName viewer = pdfViewer();
		ListView list = (ListView) page.findViewById(R.id.genes_listview);
		// Waits both for the adapter to hold 6 courses and for rows to be laid out, since
		// getChildAt is used below.
		waitFor("the gene courses", () -> list.getChildCount() > 0 && list.getCount() == 6);
		JsonObject added = new JsonObject();
		added.addProperty("fgname", "表观遗传");
		// Adds a seventh course to the seed so the pull-to-refresh has something new to show;
		// finally removes it so other tests still see six.
		server.store.seed("genes").add("7", added);
		try {
			pull(page.findViewById(R.id.genes_swipelayout));
			waitFor("the refreshed list", () -> list.getCount() == 7);
		} finally {
			server.store.seed("genes").remove("7");
		}
		// The refresh rebuilds the rows, so the test waits for them again before reading child 0.
		waitFor("the rows", () -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("基因是什么", text(row, R.id.genes_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.genes_download).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.genes_open).getVisibility());
		row.findViewById(R.id.genes_download).performClick();
		ProgressDialog progress = (ProgressDialog) dialog();
		// The download is complete when the progress dialog closes, at 100 percent.
		waitFor("the download", () -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		// The PDF is saved under Global.SD_PATH, named after the course.
		File pdf = new File(Global.SD_PATH + "基因是什么.pdf");
		assertArrayEquals((byte[]) server.store.file("gene-course-1.pdf")[0], Files.readAllBytes(pdf.toPath()));
		assertEquals(View.GONE, row.findViewById(R.id.genes_download).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.genes_open).getVisibility());
		// The finished download opens the PDF at once, and pressing the row's open button opens it
		// again.
		assertOpens(main, pdf, viewer);
		row.findViewById(R.id.genes_open).performClick();
		assertOpens(main, pdf, viewer);
		return row;
	}

	private static void assertOpens(Activity main, File pdf, ComponentName viewer) {
		// getNextStartedActivity removes the intent it returns, so each call checks a separate
		// start.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());
		// The package manager must resolve the intent to the registered viewer.
		assertEquals(viewer.getClassName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
	}

	/** Installs an app that views PDF files. */
	private static ComponentName pdfViewer() throws Exception {
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(VIEWER);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents passed to startActivity only match filters that carry CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Scheme and type match what assertOpens checks: a file URI of type application/pdf.
		filter.addDataScheme("file");
		filter.addDataType("application/pdf");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(VIEWER, filter);
		return VIEWER;
	}

	/** Opens a page from the side menu and returns its view. */
	private static View page(MainActivity main, int menuId, String tag) {
		click(main, menuId);
		// The tag must belong to the page that menuId opens, or the fragment is null.
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** A finger pulling the list down from its top. */
	private static void pull(View swipe) {
		// A downward drag of 390 pixels from near the top of the swipe layout over 200 ms.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** A finger dragging the list up to its end and resting before lifting. */
	private static void drag(ListView list) {
		long t = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
		// 125 moves, 20 pixels and 10 ms apart, from y 480 to -2000; the last one is at 1250 ms.
		for (int y = 480; y >= -2000; y -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		// Lifts 2000 ms after the last move, at the final position.
		list.dispatchTouchEvent(MotionEvent.obtain(0, t + 2000, MotionEvent.ACTION_UP, 50, -2000, 0));
		// Runs the scroll callbacks that ask for the next page.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static android.widget.CheckBox checkBox(ListView list, int position) {
		// The index counts laid-out rows, not adapter positions, so it only reaches rows on
		// screen.
		return ((SubscriptionAdapter.ViewHolder) list.getChildAt(position).getTag()).checkBox;
	}

	private static Set<String> names(ListView list) {
		Set<String> names = new HashSet<>();
		// Reads every adapter item, not only the rows on screen, into a set, so order and
		// duplicates do not count.
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Information) list.getItemAtPosition(i)).getName());
		return names;
	}

	/** Names of the stored articles of the given topics. */
	private static Set<String> topicNames(String... topics) {
		Set<String> names = new HashSet<>();
		// An article belongs to a topic through its "dtid" field.
		for (Map.Entry<String, JsonElement> e : server.store.seed("articles").entrySet())
			if (java.util.Arrays.asList(topics).contains(e.getValue().getAsJsonObject().get("dtid").getAsString()))
				names.add(e.getValue().getAsJsonObject().get("name").getAsString());
		return names;
	}
}
