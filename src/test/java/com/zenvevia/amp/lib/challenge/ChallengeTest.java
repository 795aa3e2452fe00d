/*
 * Walks a challenge from its instructions through the objective list and trivia answers to the
 * completion screen. It checks statuses that ChallengeObjectiveDBManager stores for objectives 15,
 * 16 and 17. Each screen is opened from the intent the previous one started, so the tests follow
 * the app's real navigation. ChallengeObjectiveManager keeps static state, which reset clears
 * before each test. Completion-screen tests seed rows directly and set the objective array
 * themselves. Page tasks run synchronously, and the looper is idled after each setup so their
 * posted results are applied before any check.
 */
package com.zenvevia.amp.lib.challenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormActivity;
import com.zenvevia.amp.lib.item.ItemManager;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@Before
	public void reset() {
		// The page tasks run at once; their results are posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The objective array and position are static, so without this a test would start from the
		// previous test's state.
		ChallengeObjectiveManager.setObjectivesItemArray(null);
		ChallengeObjectiveManager.setPosition(0);
	}

	private static Intent nav(int id) {
		return LibraryApplication.getNavigationManager().getIntentForItem(id);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		// Asserting the target class checks that navigation routes to this screen, not just that
		// the screen works.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static Intent next(Activity a) {
		// Each call removes one recorded intent and returns null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String page(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private static String status(int id) {
		return ChallengeObjectiveDBManager.getObjectiveStatusValue(id);
	}

	@Test
	public void instructionsShowContentAndStartOpensObjectives() {
		Activity a = open(ChallengeInstructionsActivity.class, nav(14)).get();
		assertTrue(page(a, R.id.challenge_instructions_wv).contains("Answer three questions about the festival."));
		assertEquals("Let's go", text(a, R.id.challenge_instructions_btn));
		a.findViewById(R.id.challenge_instructions_btn).performClick();
		assertEquals(ChallengeObjectiveTriviaListActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// After the start button, navigating to item 14 goes straight to the objective list.
		assertEquals(ChallengeObjectiveTriviaListActivity.class.getName(), nav(14).getComponent().getClassName());
	}

	@Test
	public void emptyStartTextReadsStartAndFormOnStartOpensFirst() {
		TestContent.setExtra(14, "StartButtonText", "");
		TestContent.setExtra(14, "DisplayUserDataCollection", "true");
		TestContent.setExtra(14, "UserDataCollectionFormId", "12");
		Activity a = open(ChallengeInstructionsActivity.class, nav(14)).get();
		// An empty StartButtonText is replaced by "Start!".
		assertEquals("Start!", text(a, R.id.challenge_instructions_btn));
		a.findViewById(R.id.challenge_instructions_btn).performClick();
		// Started intents come back newest first.
		assertEquals(ChallengeObjectiveTriviaListActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(DataCollectionFormActivity.class.getName(), next(a).getComponent().getClassName());
	}

	private static Intent list() {
		// Marks item 14's instructions as seen, so nav(14) resolves to the objective list.
		ChallengeObjectiveDBManager.insertIntoInstructionsTable(14, true);
		return nav(14);
	}

	@Test
	public void orderedListLocksAllButFirstAndOpensIt() {
		Activity a = open(ChallengeObjectiveTriviaListActivity.class, list()).get();
		// With ordering required, only the first objective is unlocked, and the list opens it at
		// once.
		assertEquals("UNLOCKED LOCKED LOCKED", status(15) + " " + status(16) + " " + status(17));
		Intent objective = next(a);
		assertEquals(TriviaObjectiveActivity.class.getName(), objective.getComponent().getClassName());
		assertEquals(15, objective.getIntExtra("Id", 0));
		assertTrue(objective.getBooleanExtra("fromList", false) && objective.getBooleanExtra("fromTriviaType", false));
	}

	@Test
	public void unorderedListUnlocksAllAndKeepsRows() {
		TestContent.setExtra(14, "ObjectiveCompletionOrderingRequired", "false");
		// Seeds objective 15 as already passed, so the list must keep that row.
		ChallengeObjectiveDBManager.insertIntoObjectivesTable(15, 14, "PASSED", 1, -1, false);
		Activity a = open(ChallengeObjectiveTriviaListActivity.class, list()).get();
		assertEquals("PASSED UNLOCKED UNLOCKED", status(15) + " " + status(16) + " " + status(17));
		// The list opens 16, the first objective not yet passed.
		assertEquals(16, next(a).getIntExtra("Id", 0));
	}

	/** Opens the objective the list opened and picks the given (1-based) answer. */
	private static Activity answer(Activity list, int answer) {
		Activity trivia = open(TriviaObjectiveActivity.class, next(list)).get();
		((ViewGroup) trivia.findViewById(R.id.trivia_answers)).getChildAt(answer - 1).performClick();
		assertTrue(trivia.isFinishing());
		return trivia;
	}

	@Test
	public void answersStoreStatusesAndCompletionReplacesList() {
		Activity list = open(ChallengeObjectiveTriviaListActivity.class, list()).get();
		Activity trivia = answer(list, 1);
		assertEquals("Which river runs past the site?", text(trivia, R.id.trivia_question));
		// Answer 1 is right for objective 15, which passes it and unlocks 16.
		assertEquals("PASSED UNLOCKED", status(15) + " " + status(16));
		trivia = answer(open(ChallengeObjectiveTriviaListActivity.class, next(trivia)).get(), 1);
		assertEquals("FAILED UNLOCKED", status(16) + " " + status(17));
		ActivityController<ChallengeObjectiveTriviaListActivity> last = open(ChallengeObjectiveTriviaListActivity.class, next(trivia));
		// After the last objective the trivia screen starts nothing more.
		assertNull(next(answer(last.get(), 1)));
		assertEquals("PASSED", status(17));
		// It is the list's resume after the last answer that finishes it and starts the completion
		// screen.
		last.pause().resume();
		assertTrue(last.get().isFinishing());
		Activity done = open(ChallengeCompletionActivity.class, next(last.get())).get();
		// Objectives 15 and 17 passed and 16 failed, which gives 2 out of 3.
		assertEquals("2 out of 3", text(done, R.id.challenge_status_summary_count_tv));
		assertEquals("Challenge complete!", text(done, R.id.challenge_status_summary_title_tv));
	}

	private static ActivityController<ChallengeCompletionActivity> completion(String... statuses) {
		for (int i = 0; i < statuses.length; i++) {
			// Seeds consecutive rows from 15 onward under challenge 14. With no arguments nothing
			// is written, and only rows already stored are counted.
			ChallengeObjectiveDBManager.insertIntoObjectivesTable(15 + i, 14, statuses[i], 1, -1, false);
		}
		// The completion screen reads the objectives from this static array, which the list would
		// otherwise set.
		ChallengeObjectiveManager.setObjectivesItemArray(ItemManager.getChallengeMenuItem(14));
		Intent intent = new Intent(LibraryApplication.context, ChallengeCompletionActivity.class)
				.putExtra("Item", ItemManager.getItemForId(14)).putExtra("Id", 14);
		return open(ChallengeCompletionActivity.class, intent);
	}

	@Test
	public void summaryPassesFromRequiredShare() {
		TestContent.setExtra(14, "CompletionPercentageRequirement", "66");
		// 2 of 3 passed is about 66.7 percent, which meets a requirement of 66.
		Activity a = completion("PASSED", "FAILED", "PASSED").get();
		assertEquals("Challenge complete!", text(a, R.id.challenge_status_summary_title_tv));
		assertTrue(page(a, R.id.challenge_status__wv).contains("Well done!"));
		// A requirement of 67 is above 2 out of 3, and this completion() adds no rows, so the
		// title reads not passed.
		TestContent.setExtra(14, "CompletionPercentageRequirement", "67");
		a = completion().get();
		assertEquals("Challenge not passed", text(a, R.id.challenge_status_summary_title_tv));
		assertTrue(page(a, R.id.challenge_status__wv).contains("Try again next year."));
		TestContent.setExtra(14, "CompletionPercentageRequirement", null);
		// With no requirement set, even 0 out of 3 counts as complete.
		a = completion("FAILED", "FAILED", "FAILED").get();
		assertEquals("0 out of 3", text(a, R.id.challenge_status_summary_count_tv));
		assertEquals("Challenge complete!", text(a, R.id.challenge_status_summary_title_tv));
	}

	@Test
	public void detailShowsCountAndObjectivesWithStatus() {
		TestContent.setExtra(14, "DisplayResultsInformation", "Detail");
		Activity a = completion("PASSED", "FAILED", "FAILED").get();
		assertEquals(View.GONE, a.findViewById(R.id.challenge_status_summary_layout).getVisibility());
		// Detail mode hides the summary and shows a sentence with the count instead.
		assertEquals("Keep trying! You got 1 out of 3", text(a, R.id.challenge_status_detail_good_job_text));
		ListView lv = (ListView) a.findViewById(R.id.challenge_status_detail_lv);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Question 2", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Each row shows the objective's name and its stored status, so row 1 is the failed second
		// question.
		assertEquals("FAILED", ((TextView) row.findViewById(R.id.link)).getText().toString());
	}

	@Test
	public void noneShowsOnlyTheContent() {
		TestContent.setExtra(14, "DisplayResultsInformation", "None");
		Activity a = completion("PASSED", "PASSED", "PASSED").get();
		assertEquals(View.GONE, a.findViewById(R.id.challenge_status_summary_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.challenge_status_detail_layout).getVisibility());
		assertTrue(page(a, R.id.challenge_status__wv).contains("Well done!"));
	}

	@Test
	public void pageScriptPlaysMediaThroughTheAmpBridge() throws Exception {
		assertPlaysMediaThroughTheAmpBridge(completion().get(), R.id.challenge_status__wv);
	}

	@Test
	public void instructionsPageScriptPlaysMediaThroughTheAmpBridge() throws Exception {
		assertPlaysMediaThroughTheAmpBridge(open(ChallengeInstructionsActivity.class, nav(14)).get(), R.id.challenge_instructions_wv);
	}

	private static void assertPlaysMediaThroughTheAmpBridge(Activity a, int webViewId) throws Exception {
		Object amp = shadowOf((WebView) a.findViewById(webViewId)).getJavascriptInterface("amp");
		// Page scripts reach only the methods that carry the platform's annotation.
		Method play = amp.getClass().getMethod("playMedia", String.class);
		assertTrue(play.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		play.invoke(amp, "https://example.org/talk.mp3");
		Intent player = next(a);
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		// The bridge opens the URL in an external player as audio/mpeg.
		assertEquals("audio/mpeg", player.getType());
		assertEquals("https://example.org/talk.mp3", player.getDataString());
	}

	@Test
	public void retakeClearsRowsAndReopensFirstObjective() {
		Activity a = completion("PASSED", "FAILED", "PASSED").get();
		assertEquals("Retake", text(a, R.id.challenge_status_done_btn));
		a.findViewById(R.id.challenge_status_done_btn).performClick();
		assertTrue(a.isFinishing());
		// Retake deletes the stored rows and resets the completed count.
		assertNull(status(15));
		assertEquals(0, ChallengeObjectiveManager.getCompletedObjectives());
		Activity list = open(ChallengeObjectiveTriviaListActivity.class, next(a)).get();
		// The list opened after a retake starts again at objective 15.
		assertEquals(15, next(list).getIntExtra("Id", 0));
	}

	@Test
	public void continueOpensFormThenReadsRetake() {
		TestContent.setExtra(14, "DisplayUserDataCollection", "true");
		TestContent.setExtra(14, "UserDataCollectionFormId", "12");
		TestContent.setExtra(14, "DisplayUserDataCollectionOnStart", "false");
		ActivityController<ChallengeCompletionActivity> c = completion("PASSED", "PASSED", "PASSED");
		Activity a = c.get();
		// With the form set to show on completion and not on start, the button first reads
		// Continue.
		assertEquals("Continue", text(a, R.id.challenge_status_done_btn));
		a.findViewById(R.id.challenge_status_done_btn).performClick();
		Activity form = open(DataCollectionFormActivity.class, next(a)).get();
		c.pause().resume();
		// Returning from the form makes the button read Retake.
		assertEquals("Retake", text(a, R.id.challenge_status_done_btn));
		form.findViewById(R.id.data_collection_form_submit).performClick();
		// After the form is submitted, a new completion screen shows Retake straight away.
		assertEquals("Retake", text(completion().get(), R.id.challenge_status_done_btn));
	}
}
