/*
 * Robolectric tests for the parent's per-child screens: profile, attendance, timetable, homework,
 * exam schedule, results and fee status. They also cover what these screens do with empty replies,
 * rows marked invalid, failed requests, and being left while loading. Helpers pick a spinner item
 * by its shown text, set a homework date through the date dialog, and fill and submit the
 * change-password dialog. mixed builds scripted server replies that place one valid row between
 * two rows marked "false". Tests that toggle the network turn it back up before opening the next
 * screen they need loaded.
 */
package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ParentsScreensTest extends AppTest {

	/**
	 * Signs in through the parent sign-in screen with the parent account's credentials.
	 */
	static Activity parent() {
		return signIn(LoginNew.class, "parent", "parent123");
	}

	/** Picks the spinner's item that shows the given text, as a user's tap would. */
	private static void pick(View root, int spinner, String item) {
		Spinner s = (Spinner) root.findViewById(spinner);
		// This is a linear search comparing each adapter item with equals. A label that is absent
		// ends in an AssertionError, so the test fails instead of picking nothing.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (s.getAdapter().getItem(i).equals(item)) {
				s.setSelection(i);
				// Idling runs the selection listener before the method returns, so callers can
				// check the screen right after.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	private static boolean listed(View root, int list) {
		// AdapterView covers both the list and spinner widgets that tests pass in.
		return ((AdapterView<?>) root.findViewById(list)).getAdapter() != null;
	}

	/** Opens the homework date dialog and sets the date given (month 1-12). */
	private static void pickDate(View homework, int year, int month, int day) {
		click(homework, R.id.btn_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 7 becomes 6, which is July.
		dialog.updateDate(year, month - 1, day);
		// The positive button confirms the date, and the screen loads homework for it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Dialog changePassword(View profile, String old, String changed) {
		click(profile, R.id.btn_change_pwd);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txt_old_pwd)).setText(old);
		((EditText) dialog.findViewById(R.id.txt_new_pwd)).setText(changed);
		// The dialog is returned so the caller can check whether it closed.
		dialog.findViewById(R.id.btn_submit).performClick();
		return dialog;
	}

	@Test
	public void profileShowsParentAndChildWithPhotoAndChangesThePassword() {
		View profile = open(parent(), "Profile");
		ImageView photo = (ImageView) profile.findViewById(R.id.img_dp);
		// the placeholder art shows until the 64-pixel photo has loaded
		waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
		assertTrue(texts(profile).contains("Child\nRiya\nStd / Div / GR No.\nStd 5/A/GR101\nParent\nKiran Desai\n"
				+ "Address\n12 Station Road\nMobile\n9825000004\nEmail\nkiran@school.example\n"));

		Dialog dialog = changePassword(profile, "parent123", "secret9");
		// The expected text matches the app's message exactly, including its spelling. On success
		// the dialog must close.
		waitFor("password change", () -> "Password chnged successfully.".equals(toast()));
		assertFalse(dialog.isShowing());
		// After a new install, signing in with the new password reaches MainActivity, which shows
		// the change was accepted.
		newInstall();
		assertTrue(signIn(LoginNew.class, "parent", "secret9") instanceof MainActivity);
	}

	@Test
	public void attendanceShowsTheChildsDaysOfTheMonthPicked() {
		View attendance = open(parent(), "Attendance");
		// The month spinner starts at January, which has no rows, so the first result is the
		// no-data toast.
		waitFor("January, which has no rows", () -> "No data found".equals(toast()));
		pick(attendance, R.id.sp_month, "July");
		waitFor("July", () -> listed(attendance, R.id.listitem));
		assertEquals("2014-07-01\nPresent\n2014-07-02\nPresent\n2014-07-03\nAbsent\n",
				texts(attendance.findViewById(R.id.listitem)));
	}

	@Test
	public void timetableShowsThePeriodsOfTheDayPicked() {
		View timetable = open(parent(), "Timetable");
		// The prompt to pick a day shows straight away, before any request.
		assertEquals("Select Day.", toast());
		pick(timetable, R.id.sp_day, "Monday");
		waitFor("Monday", () -> texts(timetable).endsWith("Period \n1\nEnglish\nMeena Patel\n08:00 - 08:40\n"
				+ "Period \n2\nMathematics\nMeena Patel\n08:40 - 09:20\nRecess\n09:20 - 09:40\n"
				+ "Period \n3\nScience\nRavi Shah\n09:40 - 10:20\n"));
	}

	@Test
	public void homeworkShowsTheStandardsHomeworkOfTheDatePicked() {
		View homework = open(parent(), "Homework");
		pickDate(homework, 2014, 7, 14);
		waitFor("homework", () -> listed(homework, R.id.listitems));
		assertTrue(texts(homework).endsWith("2014-07-14\nEnglish: write ten sentences about the monsoon\n"
				+ "2014-07-14\nMathematics: exercise 3.2, sums 1 to 10\n"));
	}

	@Test
	public void examScheduleShowsTheExamPicked() {
		View exams = open(parent(), "Exam Schedule");
		waitFor("exams", () -> ((Spinner) exams.findViewById(R.id.sp_exam_name)).getAdapter() != null);
		// The list is checked right after the pick, with no further wait.
		pick(exams, R.id.sp_exam_name, "Second Term");
		assertEquals("2015-03-10\nEnglish\n10:00 - 12:00\n2015-03-11\nMathematics\n10:00 - 12:00\n",
				texts(exams.findViewById(R.id.listitems)));
	}

	@Test
	public void resultsShowTheMarksOfTheTermPicked() {
		View results = open(parent(), "Results");
		waitFor("results", () -> listed(results, R.id.listitems));
		assertTrue(texts(results).contains("English\nFA1\n18\nFA2\n17\nSA1\n72\nMathematics\nFA1\n16\n"));
		pick(results, R.id.sp_term, "Term-2");
		assertTrue(texts(results).contains("English\nFA3\n19\nFA4\n18\nSA2\n75\nMathematics\nFA3\n17\n"));
		// Switching terms must replace the placeholder message, not add to it.
		assertFalse(texts(results).contains("No results are available yet."));
	}

	@Test
	public void feeStatusShowsTheChildsFeesPerTerm() {
		View fees = open(parent(), "Fee Status");
		TextView total = (TextView) fees.findViewById(R.id.txt_tot_amt);
		waitFor("fees", () -> total.getText().length() > 0);
		// Worked fees: Term 1 has 12000 paid and 0 due, Term 2 has 5000 paid and 7000 due. That
		// gives 17000 paid and 7000 due in total, and a total fee of 17000 + 7000 = 24000.
		assertTrue(texts(fees).endsWith("Student\nRiya Desai\nStandard\nStd 5\nDivision\nA\nGR No.\nGR101\n"
				+ "Term 1\nTerm 2\nTotal\nPaid\n12000\n5000\n17000\nDue\n0\n7000\n7000\nTotal Fee\n24000\n"));
	}

	@Test
	public void noRowsForTheDayOrDatePickedAndAWrongExistingPassword() {
		Activity main = parent();
		View timetable = open(main, "Timetable");
		pick(timetable, R.id.sp_day, "Saturday");
		// Saturday has no periods, so along with the toast the period list must be hidden.
		waitFor("Saturday", () -> "No Data Available.".equals(toast())
				&& !timetable.findViewById(R.id.listitems).isShown());

		View homework = open(main, "Homework");
		pickDate(homework, 2014, 7, 16);
		// 2014-07-16 has no homework, so the list must be hidden.
		waitFor("no homework", () -> "No Data Available.".equals(toast())
				&& !homework.findViewById(R.id.listitems).isShown());

		changePassword(open(main, "Profile"), "wrong", "secret9");
		assertEquals("Enter Correct Existing Password.", toast());
	}

	/** One valid row between two rows marked "false". */
	private static String mixed(String fields) {
		// Single quotes are swapped for double quotes so the JSON can be written without escapes.
		// For example, mixed("'a':'1'") gives
		// [{"validation":"false"},{"validation":"true","a":"1"},{"validation":"false"}].
		return ("[{'validation':'false'},{'validation':'true'," + fields + "},{'validation':'false'}]").replace('\'', '"');
	}

	@Test
	public void validRowsShowAmongRowsMarkedFalse() throws IOException {
		Activity main = parent();
		serverAnswers(mixed("'exam_title':'Unit Test','subject_name':'Science','exam_date':'2014-08-01','exam_time':'09:00'"));
		View exams = open(main, "Exam Schedule");
		waitFor("exams", () -> "2014-08-01\nScience\n09:00\n".equals(texts(exams.findViewById(R.id.listitems))));

		serverAnswers(mixed("'subject_name':'Science','fa1':'15','fa2':'14','fa3':'16','fa4':'17','sa1':'60','sa2':'65'"));
		View results = open(main, "Results");
		waitFor("results", () -> texts(results).contains("Science\nFA1\n15\nFA2\n14\nSA1\n60\n"));

		serverAnswers(mixed("'lecture':'1','staff_name':'Ravi Shah','subject_name':'Science','time':'08:00 - 08:40','recess':'-'"));
		View timetable = open(main, "Timetable");
		pick(timetable, R.id.sp_day, "Monday");
		waitFor("Monday", () -> texts(timetable).endsWith("Period \n1\nScience\nRavi Shah\n08:00 - 08:40\n"));

		serverAnswers(mixed("'homework_date':'2014-07-15','homework':'Science: draw a leaf'"));
		View homework = open(main, "Homework");
		pickDate(homework, 2014, 7, 15);
		waitFor("homework", () -> texts(homework).contains("2014-07-15\nScience: draw a leaf\n"));

		serverAnswers(mixed("'attendance_date':'2014-08-01','attendance':'Present'"));
		View attendance = open(main, "Attendance");
		pick(attendance, R.id.sp_month, "August");
		waitFor("August", () -> texts(attendance).contains("2014-08-01\nPresent\n"));

		// The syllabus opens with normal replies so its spinners fill. The scripted reply is set
		// only afterwards, for the subject pick.
		networkUp();
		View syllabus = open(main, "Syllabus");
		waitFor("Q1 English", () -> texts(syllabus).contains("Stories around us"));
		serverAnswers(mixed("'value':'Care','theme':'Plants','syllabus':'Leaves and roots'"));
		pick(syllabus, R.id.sp_subject, "Science");
		waitFor("Q1 Science", () -> texts(syllabus).endsWith("Plants\nValue\nCare\nSyllabus\nLeaves and roots\n"));
	}

	@Test
	public void aFailedRequestAfterALoadShowsNoneOfTheOldData() throws IOException {
		Activity main = parent();
		View attendance = open(main, "Attendance");
		// Settling lets the first load finish before July is picked.
		settle();
		pick(attendance, R.id.sp_month, "July");
		waitFor("July", () -> listed(attendance, R.id.listitem));
		networkDown();
		pick(attendance, R.id.sp_month, "August");
		// Both conditions are needed: the failed August load shows a toast and also removes July's
		// list.
		waitFor("no August", () -> "No data found".equals(toast()) && !listed(attendance, R.id.listitem));

		networkUp();
		View timetable = open(main, "Timetable");
		pick(timetable, R.id.sp_day, "Monday");
		waitFor("Monday", () -> listed(timetable, R.id.listitems));
		networkDown();
		pick(timetable, R.id.sp_day, "Tuesday");
		waitFor("no Tuesday", () -> !timetable.findViewById(R.id.listitems).isShown());

		networkUp();
		View homework = open(main, "Homework");
		pickDate(homework, 2014, 7, 14);
		waitFor("homework", () -> listed(homework, R.id.listitems));
		networkDown();
		pickDate(homework, 2014, 7, 15);
		waitFor("no homework", () -> !homework.findViewById(R.id.listitems).isShown());

		networkUp();
		View syllabus = open(main, "Syllabus");
		waitFor("Q1 English", () -> texts(syllabus).contains("Stories around us"));
		networkDown();
		pick(syllabus, R.id.sp_qtr, "Quarter-2");
		// The failed Quarter-2 load empties the theme instead of keeping Quarter-1's.
		waitFor("no Q2", () -> ((TextView) syllabus.findViewById(R.id.txt_theme)).getText().length() == 0);
	}

	@Test
	public void progressAndSyllabusListNothingWhenTheServerIsDown() throws IOException {
		Activity main = parent();
		View progress = open(main, "Progress");
		waitFor("children", () -> texts(progress).contains("Aarav"));
		networkDown();
		pick(progress, R.id.sp_student, "Riya");
		settle();
		// Without subjects from the server, the subject spinner holds only its placeholder.
		assertEquals("Select Subject\n", texts(progress.findViewById(R.id.sp_subject)));
		networkUp();
		pick(progress, R.id.sp_student, "Aarav");
		waitFor("subjects", () -> texts(progress).contains("Mathematics"));
		networkDown();
		pick(progress, R.id.sp_subject, "Mathematics");
		// The failed tests load still sets an adapter, so the wait ends and the count below must
		// be 0.
		waitFor("no tests", () -> listed(progress, R.id.listitem));
		assertEquals(0, ((AdapterView<?>) progress.findViewById(R.id.listitem)).getCount());

		View again = open(main, "Progress");
		settle();
		// A Progress screen opened while the server is down lists no children.
		assertEquals("Select Student\n", texts(again.findViewById(R.id.sp_student)));
		View syllabus = open(main, "Syllabus");
		settle();
		assertEquals(0, ((AdapterView<?>) syllabus.findViewById(R.id.sp_subject)).getCount());
	}

	@Test
	public void progressListsTheChildrenForAPasswordWithAnAmpersandAndASpace() {
		// The account's stored password is changed to one with an ampersand and a space, which
		// must be encoded when sent as form fields.
		server.first("account", "username", "parent").put("password", "p&ss 1");
		View progress = open(signIn(LoginNew.class, "parent", "p&ss 1"), "Progress");
		waitFor("children", () -> texts(progress).contains("Select Student\nRiya\nAarav\n"));
	}

	@Test
	public void leavingAScreenWhileItLoadsKeepsTheAppRunning() {
		Activity main = parent();
		for (String title : new String[] { "Attendance", "Exam Schedule", "Results", "Progress", "Syllabus" }) {
			leaveWhileLoading(main, title, "Homework");
		}
		View timetable = open(main, "Timetable");
		// Each leaveAfter call starts a request from an already open screen and then goes to
		// another screen. Nothing may throw.
		leaveAfter(main, "Homework", () -> pick(timetable, R.id.sp_day, "Monday"));
		View homework = open(main, "Homework");
		leaveAfter(main, "Timetable", () -> pickDate(homework, 2014, 7, 14));
		View syllabus = open(main, "Syllabus");
		settle();
		leaveAfter(main, "Homework", () -> pick(syllabus, R.id.sp_subject, "Science"));
		View progress = open(main, "Progress");
		settle();
		leaveAfter(main, "Homework", () -> pick(progress, R.id.sp_student, "Riya"));
		// A second Progress screen first loads Riya's subjects, so that only the tests request is
		// pending when it is left.
		View progress2 = open(main, "Progress");
		settle();
		pick(progress2, R.id.sp_student, "Riya");
		settle();
		leaveAfter(main, "Homework", () -> pick(progress2, R.id.sp_subject, "Science"));
	}
}
