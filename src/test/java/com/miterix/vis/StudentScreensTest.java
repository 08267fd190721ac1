package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StudentScreensTest extends AppTest {

	/**
	 * Set anew before each test by signInAsRiya; every screen in a test is opened from it.
	 */
	Activity main;

	@Before
	public void signInAsRiya() {
		main = signIn(Login.class, "student", "student123");
	}

	/** The number of rows the list or spinner shows, or -1 before its data has come. */
	private static int rows(View root, int id) {
		AdapterView<?> list = (AdapterView<?>) root.findViewById(id);
		// Returning -1 for a missing adapter lets tests tell a screen that never set one, as after
		// a submit refused on the spot, from one that got an answer with no rows, which gives 0.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View opened(Activity main, String title, int list, int count) {
		View screen = open(main, title);
		// Waits for an exact count. For example, the Progress subject spinner shows 4 rows, and
		// that count includes its Select Subject row.
		waitFor(title, () -> rows(screen, list) == count);
		return screen;
	}

	private static void pick(View root, int spinner, int position) {
		((Spinner) root.findViewById(spinner)).setSelection(position);
		// Idling the main looper runs whatever the new selection posted there before the test's
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screensLeftWhileLoadingLetTheNextOneShow() {
		for (String title : new String[] { "Attendance", "Exam Schedule", "Fee Status", "Health", "Notifications",
				"Progress" }) {
			leaveWhileLoading(main, title, "Event Schedule");
		}
		View events = open(main, "Event Schedule");
		// Position 0 of each spinner is the placeholder, so month 7 is July and year 1 is the
		// first listed year, 2014, as the event dates in the other tests show.
		pick(events, R.id.sp_month, 7);
		pick(events, R.id.sp_year, 1);
		leaveAfter(main, "Feedback", () -> click(events, R.id.btn_submit));
		View progress = opened(main, "Progress", R.id.sp_subject, 4);
		leaveAfter(main, "Feedback", () -> pick(progress, R.id.sp_subject, 2));
		View feedback = open(main, "Feedback");
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("More library hours, please.");
		leaveAfter(main, "Event Schedule", () -> click(feedback, R.id.btn_submit));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof StudentEventSchedule);
	}

	@Test
	public void screensShowNoRowsThatCouldNotBeRead() throws Exception {
		// With subject 2's name removed on the server, its exams are left out: listitem1 keeps
		// only the English exam, and listitem2 gets an adapter with no rows.
		server.first("subject", "subject_code", "2").remove("subject_name");
		View exams = opened(main, "Exam Schedule", R.id.listitem1, 1);
		assertEquals("2014-08-18\nEnglish\n10:00\n11:00\n", texts(exams.findViewById(R.id.listitem1)));
		assertEquals(0, rows(exams, R.id.listitem2));

		// With no fee payments, the Fee Status list gets no adapter at all, so rows gives -1
		// rather than 0.
		server.table("fee_payment").clear();
		View fees = open(main, "Fee Status");
		settle();
		assertEquals(-1, rows(fees, R.id.listitem));

		networkDown();
		for (String title : new String[] { "Attendance", "Fee Status" }) {
			View screen = open(main, title);
			settle();
			// With the network down, either outcome passes: no adapter (-1) or an empty one (0).
			assertTrue(title, rows(screen, R.id.listitem) <= 0);
		}
	}

	@Test
	public void attendanceShowsDaysAbsentMonthByMonth() {
		View screen = opened(main, "Attendance", R.id.listitem, 3);
		// Each month shows as a row number, the month name and a count, e.g. row 1 June 2, row 2
		// July 1, row 3 August 3.
		assertTrue(texts(screen).contains("1\nJune\n2\n2\nJuly\n1\n3\nAugust\n3\n"));
	}

	@Test
	public void eventScheduleShowsTheEventsOfTheMonthPicked() {
		View screen = open(main, "Event Schedule");
		pick(screen, R.id.sp_month, 7);
		pick(screen, R.id.sp_year, 1);
		click(screen, R.id.btn_submit);
		waitFor("events", () -> rows(screen, R.id.listitem) == 2);
		assertTrue(texts(screen).endsWith("2014-07-04\nSports Day\n2014-07-19\nScience Fair\n"));
	}

	@Test
	public void eventScheduleWantsAPickAndShowsNothingForAMonthWithoutEvents() {
		View screen = open(main, "Event Schedule");
		// Submitting with both spinners on their placeholders is refused with a toast and sets no
		// adapter. Picking May of year 1 then loads an empty list.
		click(screen, R.id.btn_submit);
		assertEquals("Please Select Month/Year", toast());
		assertEquals(-1, rows(screen, R.id.listitem));

		pick(screen, R.id.sp_month, 5);
		pick(screen, R.id.sp_year, 1);
		click(screen, R.id.btn_submit);
		waitFor("no events", () -> rows(screen, R.id.listitem) == 0);
	}

	@Test
	public void eventScheduleWantsBothMonthAndYear() {
		View screen = open(main, "Event Schedule");
		pick(screen, R.id.sp_month, 7);
		// Each spinner left on position 0 is refused on its own: month without year here, year
		// without month below.
		click(screen, R.id.btn_submit);
		assertEquals("Please Select Month/Year", toast());

		pick(screen, R.id.sp_month, 0);
		pick(screen, R.id.sp_year, 1);
		click(screen, R.id.btn_submit);
		assertEquals("Please Select Month/Year", toast());
		assertEquals(-1, rows(screen, R.id.listitem));
	}

	@Test
	public void eventScheduleShowsNoOldEventsWhenTheServerFails() throws Exception {
		View screen = open(main, "Event Schedule");
		pick(screen, R.id.sp_month, 7);
		pick(screen, R.id.sp_year, 1);
		click(screen, R.id.btn_submit);
		waitFor("events", () -> rows(screen, R.id.listitem) == 2);
		// After July's two events have loaded, a failed request for August must empty the list
		// instead of leaving July's rows.
		networkDown();
		pick(screen, R.id.sp_month, 8);
		click(screen, R.id.btn_submit);
		waitFor("no events", () -> rows(screen, R.id.listitem) == 0);
	}

	@Test
	public void examScheduleSplitsInternalOneFromTheOtherExams() {
		// opened waits on listitem2. Each exam shows as date, subject, start time and end time:
		// the August exams go to listitem1 and the October ones to listitem2.
		View screen = opened(main, "Exam Schedule", R.id.listitem2, 2);
		assertEquals("2014-08-18\nEnglish\n10:00\n11:00\n2014-08-19\nMathematics\n10:00\n11:00\n"
				+ "2014-08-20\nScience\n10:00\n11:00\n", texts(screen.findViewById(R.id.listitem1)));
		assertEquals("2014-10-06\nEnglish\n09:00\n12:00\n2014-10-08\nMathematics\n09:00\n12:00\n",
				texts(screen.findViewById(R.id.listitem2)));
	}

	@Test
	public void feeStatusShowsPaymentsAndTotals() {
		View screen = opened(main, "Fee Status", R.id.listitem, 2);
		// The totals trace as follows. The discount 1200 is 5 % of 24000. Net 22800.0 = 24000 −
		// 1200. Paid 14000 = 8000 + 6000 from the two payments listed below. Due 8800.0 = 22800 −
		// 14000. Only net and due carry .0.
		assertTrue(texts(screen).startsWith("Total fee\n24000\nDiscount\n1200\nDiscount %\n5\n"
				+ "Net fee\n22800.0\nPaid\n14000\nDue\n8800.0\n"));
		assertTrue(texts(screen).endsWith("1\n2014-06-10\n8000\n2\n2014-09-12\n6000\n"));
	}

	@Test
	public void healthShowsTheStudentsRecords() {
		View screen = opened(main, "Health", R.id.listitem, 2);
		// Each health record shows as a row number, a date and three measurements.
		assertTrue(texts(screen).endsWith("1\n2014-06-20\n28\n132\n12.1\n2\n2014-12-15\n29\n134\n12.4\n"));
	}

	@Test
	public void notificationsForTheStudentsStandardOpenInTheDialog() {
		View screen = opened(main, "Notifications", R.id.listoptions, 2);
		assertTrue(texts(screen).contains("School reopens"));
		assertFalse(texts(screen).contains("Picnic"));
		ListView list = (ListView) screen.findViewById(R.id.listoptions);
		// Clicking position 1, with id 1 and no row view, opens the second notification in a
		// dialog showing its date, title and text.
		list.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2014-07-01\nScience project\nStd 5 projects are due on 15 July.\n",
				texts(dialog.getWindow().getDecorView()));
	}

	@Test
	public void progressShowsTheTestsOfTheSubjectPicked() {
		View screen = opened(main, "Progress", R.id.sp_subject, 4);
		// Position 2 is the second real subject after the Select Subject row. Its two tests show
		// as row number, date and two numbers each.
		pick(screen, R.id.sp_subject, 2);
		waitFor("marks", () -> rows(screen, R.id.listitem) == 2);
		assertTrue(texts(screen).endsWith("1\n2014-07-17\n20\n18\n2\n2014-09-04\n50\n41\n"));
	}

	@Test
	public void progressOffersOnlySelectSubjectWhenNothingCouldBeRead() throws Exception {
		View screen = opened(main, "Progress", R.id.sp_subject, 4);
		networkDown();
		// The subject spinner loaded while the network was up, so only the marks request fails
		// here, and the failure must empty the list.
		pick(screen, R.id.sp_subject, 2);
		waitFor("no marks", () -> rows(screen, R.id.listitem) == 0);
		// The network is still down, so reopening Progress fails the subject request and the
		// spinner keeps only its placeholder.
		assertEquals("Select Subject\n", texts(opened(main, "Progress", R.id.sp_subject, 1).findViewById(R.id.sp_subject)));

		networkUp();
		// With the network back, an answer with no subjects for standard_code 1 leaves the same
		// single row.
		server.table("subject").removeIf(s -> s.get("standard_code").equals("1"));
		assertEquals("Select Subject\n", texts(opened(main, "Progress", R.id.sp_subject, 1).findViewById(R.id.sp_subject)));
	}

	@Test
	public void feedbackIsSavedAndItsIdShown() {
		View screen = open(main, "Feedback");
		((EditText) screen.findViewById(R.id.txt_feedback1)).setText("More library hours, please.");
		click(screen, R.id.btn_submit);
		// The new id is 2 because the feedback table starts with one row, as
		// emptyFeedbackIsNotSent shows. The stored row carries usercode 3.
		waitFor("feedback id", () -> String.valueOf(toast()).endsWith("Your Feedback ID is : 2"));
		assertEquals("More library hours, please.", server.first("feedback", "id", "2", "usercode", "3").get("feedback"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		View screen = open(main, "Feedback");
		click(screen, R.id.btn_submit);
		assertEquals("Please enter Feedback.", toast());
		// The table still holds only its starting row, so nothing was sent.
		assertEquals(1, server.table("feedback").size());
	}

	@Test
	public void feedbackThatFailsIsNotShownAsSentAndKeepsItsText() throws Exception {
		View screen = open(main, "Feedback");
		EditText text = (EditText) screen.findViewById(R.id.txt_feedback1);
		text.setText("More library hours, please.");
		click(screen, R.id.btn_submit);
		waitFor("feedback id", () -> String.valueOf(toast()).endsWith("Your Feedback ID is : 2"));
		networkDown();
		text.setText("A second bus, please.");
		click(screen, R.id.btn_submit);
		// After one success, the failed second submit shows the failure toast and leaves the new
		// text in the field.
		waitFor("failure", () -> "Feedback is not submitted.".equals(toast()));
		assertEquals("A second bus, please.", text.getText().toString());
	}
}
