package com.dalvolia.acts;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.MarketScreens.awaitRows;
import static com.dalvolia.acts.MarketScreens.list;
import static com.dalvolia.acts.MarketScreens.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.Host;
import com.dalvolia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.MarketServer;

/** App details from a list row, rating and commenting, reporting a problem. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MarketDetailTest {
	/**
	 * The category list that every detail is opened from.
	 */
	CatApp office;

	@Before
	public void setUp() {
		MarketScreens.launch();
		office = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class)
				.putExtra("url", "http://www.appmarket.example/static/cat3/wash/nav/appoffice/appoffice0.json").putExtra("title", "Office"));
		// Waits for all three rows so open() can tap any of them.
		awaitRows(list(office.getWindow().getDecorView()), "Quick Notes", "Month Calendar", "智能闹钟");
	}

	@After
	public void tearDown() {
		// Clears the server's recorded posts and its unavailable switch so one test's state does
		// not reach the next.
		MarketServer.reset();
		Host.reset();
	}

	private AppDetailActivity open(String app) {
		tapRow(list(office.getWindow().getDecorView()), app);
		AppDetailActivity detail = (AppDetailActivity) Host.follow(office);
		String waiting = detail.getString(R.string.appdetail_waiting);
		// The details have loaded once no text on screen still contains the waiting message.
		await("details of " + app, () -> Host.texts(detail).stream().noneMatch(t -> t.contains(waiting)));
		return detail;
	}

	@Test
	public void detailsShowTheAppItsScreenshotsPermissionsIconAndComments() {
		AppDetailActivity detail = open("Quick Notes");
		// Comments load separately from the details, so they get their own wait.
		await("comments", () -> comments(detail).size() >= 3);
		List<String> texts = Host.texts(detail);
		for (String shown : new String[] { "Quick Notes", "1.2MB", "Category: Office", "Version: 2.1", "Downloads: 5500",
				"Updated: 2012-10-20", "Requires: Android 2.1 or later", "Source: Example Studio", "Very good",
				"Write notes fast and find them again.", "Download" })
			assertTrue(shown + " in " + texts, texts.contains(shown));
		String[] permissions = detail.getResources().getStringArray(R.array.permission_desc);
		LinearLayout shown = (LinearLayout) detail.findViewById(R.id.permission_list);
		assertEquals(3, shown.getChildCount());
		// Permission ids index into permission_desc; this app lists ids 1, 3 and 5, so the list
		// has exactly three rows.
		for (String id : new String[] { "1", "3", "5" })
			assertTrue(Host.texts(shown).contains(permissions[Integer.parseInt(id)]));
		assertEquals(2, detail.screenshots.size());
		// One indicator view for each screenshot.
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.gallerySelected)).getChildCount());
		// The icon must be a bitmap that differs from the default icon, which shows the downloaded
		// icon replaced the placeholder.
		await("icon", () -> ((ImageView) detail.findViewById(R.id.icon)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& detail.getResources().getDrawable(R.drawable.icon).getConstantState()
						!= ((ImageView) detail.findViewById(R.id.icon)).getDrawable().getConstantState());

		// comments: the first page, then the next, and no "more" after the last
		assertEquals(List.of("10.0.0.7", "10.0.0.8", "10.0.0.9"), comments(detail));
		// The "more" button is the list's last child; after the second page adds one comment, for
		// 4 in all, it is gone.
		View more = moreComments(detail);
		more.performClick();
		await("second comment page", () -> comments(detail).size() == 4);
		assertTrue(Host.texts(detail).contains("The first version I tried."));
		assertNull(moreComments(detail));

		// an app without comments: an empty comment page
		detail.finish();
		AppDetailActivity calendar = open("Month Calendar");
		// An empty comment page gives nothing to wait for, so the test idles before checking that
		// nothing was added.
		Host.idle(500);
		assertEquals(0, comments(calendar).size());
		assertNull(moreComments(calendar));
	}

	@Test
	public void rateAndCommentPostsAndShowsTheComment() {
		AppDetailActivity detail = open("Quick Notes");
		// The star index is zero-based and the posted score is index + 1, so star 3 posts "4".
		comment(detail, 3, "Nice and quick");
		await("comment posted", () -> detail.getString(R.string.commentsuccessful).equals(ShadowToast.getTextOfLatestToast()));
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.netdesc_list);
		// The new comment is shown at once as the first row, with "Me" as the author.
		assertEquals(List.of("Me", "Nice and quick"), List.of(text(list.getChildAt(0), R.id.netdesc_auth), text(list.getChildAt(0), R.id.netdesc_content)));
		Map<String, String> posted = MarketServer.comments.get(0);
		assertEquals("E_1001", posted.get("apkid"));
		assertEquals("4", posted.get("score"));
		assertEquals("Nice and quick", posted.get("paracomment"));

		// the next time the comment pages show it
		detail.finish();
		Host.idle(100);
		AppDetailActivity again = open("Quick Notes");
		await("posted comment listed", () -> comments(again).size() >= 3);
		// When the list is reloaded, the posted comment comes first with the server's author
		// 127.0.0.1.
		assertEquals("127.0.0.1", comments(again).get(0));
		assertTrue(Host.texts(again).contains("Nice and quick"));

		// the server refuses an empty comment (code 101), and can't be reached (code 12): both say so
		comment(again, 0, "");
		// Star 0 with empty text reaches the server, which refuses it.
		await("refused", () -> again.getString(R.string.submitneterror).equals(ShadowToast.getTextOfLatestToast()));
		// Both failures show the same toast, so the first one is cleared; otherwise the next wait
		// would pass at once.
		ShadowToast.reset();
		MarketServer.unavailable = true;
		comment(again, 4, "Again");
		await("failed", () -> again.getString(R.string.submitneterror).equals(ShadowToast.getTextOfLatestToast()));
		// Two posts reached the server, the accepted one and the refused one; the post made while
		// the server was unreachable never arrived.
		assertEquals(2, MarketServer.comments.size());
	}

	@Test
	public void reportAProblemNeedsAChoiceAndIsSubmitted() {
		AppDetailActivity detail = open("Month Calendar");
		detail.findViewById(R.id.report).performClick();
		Intent intent = Host.nextStarted(detail);
		assertEquals("E_1002", intent.getStringExtra("APKID"));
		QuestionActy question = Host.start(QuestionActy.class, intent);

		question.findViewById(R.id.submit).performClick();
		// With nothing chosen, the submit shows an error and starts no screen.
		assertEquals(question.getString(R.string.suberror), ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted(question));

		ListView choices = (ListView) question.findViewById(R.id.questionview);
		((CheckBox) choices.getChildAt(1).findViewById(R.id.quesitem)).performClick();
		((TextView) question.findViewById(R.id.otherquestion)).setText("It shows the wrong month");
		question.findViewById(R.id.submit).performClick();
		Intent forResult = Host.nextStarted(question);
		// The checkbox at position 1 becomes SELECTID {1}, is sent as quesIdAry "1", and is
		// summarised as question_list[1].
		assertArrayEquals(new int[] { 1 }, forResult.getIntArrayExtra("SELECTID"));
		SubmitQuestionActy submit = Host.start(SubmitQuestionActy.class, forResult);
		String chosen = question.getResources().getStringArray(R.array.question_list)[1];
		assertTrue(Host.texts(submit).contains(chosen));

		// the market can't be reached: it says so and the screen stays
		MarketServer.unavailable = true;
		// While the server is unreachable, the submit screen reports the failure and stays open so
		// the user can retry.
		submit.findViewById(R.id.submit).performClick();
		await("failure told", () -> submit.getString(R.string.submitneterror).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());

		MarketServer.unavailable = false;
		submit.findViewById(R.id.submit).performClick();
		await("submitted", submit::isFinishing);
		assertEquals(submit.getString(R.string.submitsuccessful), ShadowToast.getTextOfLatestToast());
		// The report that is checked is the last one recorded.
		Map<String, String> report = MarketServer.reports.get(MarketServer.reports.size() - 1);
		assertEquals("E_1002", report.get("apkid"));
		assertEquals("1", report.get("quesIdAry"));
		assertEquals("It shows the wrong month", report.get("otherQues"));
		// Hands the submit screen's result back to the question screen, which then finishes too.
		shadowOf(question).receiveResult(forResult, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
		assertTrue(question.isFinishing());
	}

	@Test
	public void eachDetailShowsTheStarsAndLabelOfItsOwnScore() {
		office = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class)
				.putExtra("url", "http://www.appmarket.example/static/cat3/wash/nav/appsocial/appsocial0.json"));
		awaitRows(list(office.getWindow().getDecorView()), "Pocket Chat", "Photo Share");
		// A score of 90 shows four full stars and a half, with the step-5 label.
		AppDetailActivity chat = open("Pocket Chat"); // 90: four and a half stars
		assertScore(chat, R.string.appdetail_score_step5, chat.starFull, chat.starFull, chat.starFull, chat.starFull, chat.starHalf);
		// A score of 5 still shows one half star, with the step-1 label.
		AppDetailActivity photos = open("Photo Share"); // 5: half a star
		assertScore(photos, R.string.appdetail_score_step1, photos.starHalf, photos.starEmpty, photos.starEmpty, photos.starEmpty, photos.starEmpty);
	}

	private static void assertScore(AppDetailActivity detail, int label, Object... stars) {
		await("label", () -> Host.texts(detail).contains(detail.getString(label)));
		for (int i = 0; i < stars.length; i++)
			assertEquals(stars[i], ((ImageView) detail.findViewById(detail.scoreViewIds[i])).getDrawable());
	}

	/** Opens the rating dialog, taps a star (0-4), types the text and confirms. */
	private static void comment(AppDetailActivity detail, int star, String text) {
		// The star argument indexes scoreViewIds, so only 0 to 4 are valid.
		detail.findViewById(R.id.netdesc_up).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(detail.scoreViewIds[star]).performClick();
		((TextView) dialog.findViewById(R.id.descript)).setText(text);
		dialog.findViewById(R.id.yesButton).performClick();
	}

	/** The authors of the comments shown. */
	private static List<String> comments(Activity detail) {
		// Rows without an author view, such as the "more" button, are not comments and are
		// skipped.
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.netdesc_list);
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.netdesc_auth) != null)
				out.add(text(list.getChildAt(i), R.id.netdesc_auth));
		return out;
	}

	private static View moreComments(Activity detail) {
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.netdesc_list);
		// Returns null for an empty list, or when the last row is a comment and not the "more"
		// button.
		if (list.getChildCount() == 0)
			return null;
		View last = list.getChildAt(list.getChildCount() - 1);
		return last.findViewById(R.id.netdesc_auth) == null ? MarketScreens.find(last, android.widget.Button.class) : null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
