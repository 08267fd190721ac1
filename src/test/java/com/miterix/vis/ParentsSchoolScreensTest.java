/*
 * Robolectric tests that sign in with the parent account and drive the school-wide screens through
 * their widgets: syllabus, holidays, event schedule, food menu, messages, feedback and progress.
 * Each test opens a screen by its menu title from the activity that parent() returns. It waits on
 * a labelled condition that holds once the screen has filled in, then checks the text the screen
 * shows. Three small helpers pick a spinner item by position, read one TextView, and tell whether
 * a list has an adapter. The later tests switch the network down and up, or script the server's
 * reply, to cover empty, failed and invalid-row cases.
 */
package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ParentsSchoolScreensTest extends AppTest {

	/**
	 * Signs in through the parent sign-in screen with the parent account. Every test here builds
	 * on the activity returned.
	 */
	static Activity parent() {
		return signIn(LoginNew.class, "parent", "parent123");
	}

	/** Picks a spinner item and runs the looper so that the screen hears of it. */
	private static void pick(View root, int spinner, int position) {
		((Spinner) root.findViewById(spinner)).setSelection(position);
		// Without idling, the selection listener would not yet have run when the caller's next
		// wait or assertion begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A list counts as listed once any adapter is set, even an empty one. The no-tests check
	 * further down depends on this: an adapter with a count of 0 means the screen loaded and found
	 * no rows.
	 */
	private static boolean listed(View root, int list) {
		return ((ListView) root.findViewById(list)).getAdapter() != null;
	}

	@Test
	public void syllabusShowsTheQuarterAndSubjectPicked() {
		View s = open(parent(), "Syllabus");
		// Both spinners start at position 0, so the first content shown is Quarter-1 English.
		waitFor("Q1 English", () -> text(s, R.id.txt_theme).equals("Stories around us"));
		// Position 1 of the quarter spinner is Quarter-2, as the assertion below confirms.
		pick(s, R.id.sp_qtr, 1);
		waitFor("Q2 English", () -> text(s, R.id.txt_theme).equals("Letters and poems"));
		pick(s, R.id.sp_subject, 1);
		waitFor("Q2 Mathematics", () -> text(s, R.id.txt_theme).equals("Shapes"));
		assertEquals("Quarter-2 Mathematics", ((Spinner) s.findViewById(R.id.sp_qtr)).getSelectedItem() + " "
				+ ((Spinner) s.findViewById(R.id.sp_subject)).getSelectedItem());
		// The ending checks the three labelled sections in order: theme, then value, then
		// syllabus.
		assertTrue(texts(s).endsWith("Theme\nShapes\nValue\nPatience\nSyllabus\nLines, angles and triangles\n"));
	}

	@Test
	public void holidaysListAndTappingOneShowsItsDetails() {
		View s = open(parent(), "Holidays");
		waitFor("holidays", () -> listed(s, R.id.listitem));
		assertTrue(texts(s).contains("2014-08-15\nIndependence Day\nFriday\n2014-10-23\nDiwali\nThursday\n"));
		((ListView) s.findViewById(R.id.listitem)).performItemClick(null, 1, 1);
		assertEquals("2014-10-23\nDiwali\nDiwali vacation until 2014-11-06.\n",
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void eventScheduleShowsTheYearThenEachKindOfActivity() {
		View s = open(parent(), "Event Schedule");
		// The full year lists both kinds of activity. Waiting for the co-curricular Annual Sports
		// Day shows the whole list has arrived, not just the curricular part.
		waitFor("the year's activities", () -> texts(s).contains("Annual Sports Day"));
		assertTrue(texts(s).contains("2014-07-05\nScience Fair\n2014-09-12\nMaths Olympiad\n2014-08-02\n"));
		click(s, R.id.btn_cur);
		// The list changing is detected by the co-curricular Drawing Competition disappearing.
		waitFor("curricular", () -> !texts(s).contains("Drawing Competition"));
		assertTrue(texts(s).endsWith("Science Fair\n2014-09-12\nMaths Olympiad\n"));
		click(s, R.id.btn_cocur);
		waitFor("co-curricular", () -> texts(s).endsWith("2014-08-02\nDrawing Competition\n"
				+ "2014-11-20\nAnnual Sports Day\n"));
	}

	@Test
	public void foodMenuShowsTheSchoolsMenu() {
		View s = open(parent(), "Food Menu");
		waitFor("menu", () -> listed(s, R.id.listitem));
		assertEquals("2014-07-07\nMonday\nPoha and fruit\n2014-07-08\nTuesday\nDal, rice and salad\n"
				+ "2014-07-09\nWednesday\nIdli sambar\n", texts(s));
	}

	@Test
	public void aReplyJoinsTheMessageThread() {
		Activity main = parent();
		View s = open(main, "Messages");
		waitFor("threads", () -> listed(s, R.id.listoptions));
		assertTrue(texts(s).contains("1\nBus timing\nThe school bus comes late.\n2014-07-10\n2\nHomework load\n"));
		ListView threads = (ListView) s.findViewById(R.id.listoptions);
		// Opens the first thread, Bus timing. The thread screen is taken as the next activity
		// started from main.
		threads.performItemClick(null, 0, 0);
		Activity thread = next(main);
		waitFor("messages", () -> listed(thread.getWindow().getDecorView(), R.id.listoptions));
		assertTrue(texts(thread.getWindow().getDecorView()).startsWith("Meena\nThe school bus comes late.\n"
				+ "2014-07-10\nWe will check the bus timing.\n2014-07-11\n"));

		((EditText) thread.findViewById(R.id.txt_msg)).setText("Thank you, it is on time now.");
		click(thread.getWindow().getDecorView(), R.id.btn_send);
		waitFor("sent", () -> "Message Sent.".equals(toast()));
		// The same thread is opened again as a fresh activity, so the reply shown comes from the
		// reloaded thread.
		threads.performItemClick(null, 0, 0);
		View again = next(main).getWindow().getDecorView();
		waitFor("messages again", () -> listed(again, R.id.listoptions));
		ListView list = (ListView) again.findViewById(R.id.listoptions);
		// Position 2 is the third message, after the two seeded ones. The reply appears in the
		// sender's field and its received layout is hidden.
		View reply = list.getAdapter().getView(2, null, list);
		assertEquals("Thank you, it is on time now.", text(reply, R.id.txt_sender));
		assertEquals(View.GONE, reply.findViewById(R.id.layout_recive).getVisibility());
	}

	@Test
	public void feedbackShowsTheIdItIsGivenOrAsksForText() {
		View s = open(parent(), "Feedback");
		// An empty submission shows its toast at once, with no waiting.
		click(s, R.id.btn_submit);
		assertEquals("Please enter Feedback.", toast());
		((EditText) s.findViewById(R.id.txt_feedback1)).setText("More sports, please.");
		click(s, R.id.btn_submit);
		waitFor("feedback id", () -> toast().endsWith("Your Feedback ID is : 2"));
	}

	@Test
	public void progressShowsTheTestsOfTheChildAndSubjectPicked() {
		View s = open(parent(), "Progress");
		waitFor("children", () -> texts(s).contains("Select Student\nRiya\nAarav\n"));
		pick(s, R.id.sp_student, 1);
		waitFor("subjects", () -> texts(s).contains("Select Subject\nEnglish\nMathematics\nScience\n"));
		pick(s, R.id.sp_subject, 2);
		// The trailing rows read, for each test, its number, date, maximum and score. For example,
		// test 2 on 2014-09-04 scored 41 out of 50.
		waitFor("tests", () -> texts(s).endsWith("1\n2014-07-17\n20\n18\n2\n2014-09-04\n50\n41\n"));
	}

	@Test
	public void aQuarterOrSubjectWithoutRowsShowsNone() {
		Activity main = parent();
		View syllabus = open(main, "Syllabus");
		waitFor("Q1 English", () -> text(syllabus, R.id.txt_theme).length() > 0);
		// Position 3 is Quarter-4, which has no syllabus rows. The screen shows a toast and clears
		// the syllabus text.
		pick(syllabus, R.id.sp_qtr, 3);
		waitFor("no Q4 syllabus", () -> "No Data Available.".equals(toast()));
		assertEquals("", text(syllabus, R.id.txt_syllabus));

		View progress = open(main, "Progress");
		waitFor("children", () -> texts(progress).contains("Riya"));
		pick(progress, R.id.sp_student, 1);
		waitFor("subjects", () -> texts(progress).contains("Science"));
		// The subject items are Select Subject, English, Mathematics, Science, so position 3 is
		// Science. Riya, the student at position 1, has no Science tests.
		pick(progress, R.id.sp_subject, 3);
		// The wait is for an adapter, not for rows, because the empty result still sets one. The
		// count check then proves it is empty.
		waitFor("no tests", () -> listed(progress, R.id.listitem));
		assertEquals(0, ((ListView) progress.findViewById(R.id.listitem)).getCount());
	}

	@Test
	public void screensLeftWhileLoadingOrSendingDoNotCrash() {
		Activity main = parent();
		// Each screen is opened and left for Feedback while it is still loading. The test passes
		// as long as nothing throws.
		for (String title : new String[] { "Fee Status", "Holidays", "Event Schedule", "Activities", "Photo Albums",
				"Food Menu", "Messages" }) {
			leaveWhileLoading(main, title, "Feedback");
		}
		View s = open(main, "Feedback");
		((EditText) s.findViewById(R.id.txt_feedback1)).setText("More sports, please.");
		// The feedback submission is started and the screen is left for Holidays before the reply
		// arrives.
		leaveAfter(main, "Holidays", () -> click(s, R.id.btn_submit));
	}

	@Test
	public void aRequestThatFailsAfterALoadShowsTheFailure() throws IOException {
		Activity main = parent();
		View events = open(main, "Event Schedule");
		waitFor("the year's activities", () -> texts(events).contains("Science Fair"));
		// The network goes down only after the year list has loaded. The curricular request then
		// fails, and the old Science Fair row must be cleared.
		networkDown();
		click(events, R.id.btn_cur);
		waitFor("no curricular", () -> "No Data Available.".equals(toast()));
		assertFalse(texts(events).contains("Science Fair"));

		networkUp();
		View feedback = open(main, "Feedback");
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("More sports, please.");
		click(feedback, R.id.btn_submit);
		waitFor("feedback id", () -> toast().endsWith("Your Feedback ID is : 2"));
		// The second submission fails and shows its own message instead of a new id.
		networkDown();
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("And music.");
		click(feedback, R.id.btn_submit);
		waitFor("not submitted", () -> "Feedback is not submitted.".equals(toast()));

		networkUp();
		View threads = open(main, "Messages");
		waitFor("threads", () -> listed(threads, R.id.listoptions));
		((ListView) threads.findViewById(R.id.listoptions)).performItemClick(null, 0, 0);
		Activity thread = next(main);
		waitFor("messages", () -> listed(thread.getWindow().getDecorView(), R.id.listoptions));
		networkDown();
		EditText msg = (EditText) thread.findViewById(R.id.txt_msg);
		msg.setText("Thank you.");
		click(thread.getWindow().getDecorView(), R.id.btn_send);
		waitFor("not sent", () -> "No Data Found.".equals(toast()));
		// A failed send leaves the typed text in the box, so the user can try again.
		assertEquals("Thank you.", msg.getText().toString());
	}

	@Test
	public void rowsTheServerMarksInvalidOrHalfFilledAreNotShown() throws IOException {
		Activity main = parent();
		settle();
		// The only row is marked valid but has nothing besides the student name. The fee screen
		// treats it as half-filled and shows no row.
		serverAnswers("[{\"validation\":\"true\",\"student_name\":\"Riya Shah\"}]");
		open(main, "Fee Status");
		waitFor("no fee row", () -> "No Data Found".equals(toast()));

		// One scripted reply serves the Activities, Messages and thread screens. Its first row is
		// marked false and its second carries the fields each of those screens reads, so only the
		// second may appear.
		serverAnswers("[{\"validation\":\"false\"},{\"validation\":\"true\",\"sr_no\":\"1\",\"date\":\"2014-07-10\","
				+ "\"title\":\"Bus timing\",\"description\":\"Late bus\",\"complaint_to\":\"Office\",\"first_name\":\"Meena\","
				+ "\"complaint_code\":\"1\",\"sender_code\":\"0\",\"cover_img\":\"\",\"event_dt\":\"2014-08-29\","
				+ "\"event_name\":\"Sports Day\",\"event_code\":\"1\",\"event_type\":\"1\",\"name\":\"Sports\"}]");
		View activities = open(main, "Activities");
		waitFor("albums", () -> ((Spinner) activities.findViewById(R.id.sp_category)).getAdapter() != null);
		// An extra idle lets the spinner's selection fill the album list before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Category\nSports\nSports Day\n2014-08-29\n", texts(activities));

		View threads = open(main, "Messages");
		waitFor("threads", () -> listed(threads, R.id.listoptions));
		assertEquals("1\nBus timing\nLate bus\n2014-07-10\n", texts(threads.findViewById(R.id.listoptions)));
		((ListView) threads.findViewById(R.id.listoptions)).performItemClick(null, 0, 0);
		View thread = next(main).getWindow().getDecorView();
		waitFor("messages", () -> listed(thread, R.id.listoptions));
		// The thread shows only the description and date of the valid row.
		assertEquals("Late bus\n2014-07-10\n", texts(thread.findViewById(R.id.listoptions)));
	}
}
