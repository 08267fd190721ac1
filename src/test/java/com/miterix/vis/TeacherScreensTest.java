package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeacherScreensTest extends AppTest {

	/** Waits for the spinner's rows, then picks row i. */
	private static void pick(Spinner spinner, int i) {
		// setSelection needs rows to select, so this waits for the adapter the screen sets once
		// its data comes.
		waitFor("spinner rows", () -> spinner.getAdapter() != null);
		spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(AdapterView<?> list, int i) {
		// getChildAt counts the rows on screen, so i matches the row position only while the list
		// shows from its top. The same i serves as both position and id.
		View row = list.getChildAt(i);
		list.performItemClick(row, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity teacher() {
		return signIn(Login.class, "teacher", "teacher123");
	}

	@Test
	public void attendanceShowsACellPerStudentOfTheStandardPickedAndListsTheAbsent() {
		View root = open(teacher(), "Attendance");
		Spinner std = root.findViewById(R.id.sp_std);
		// Position 2 is Std 6, after the placeholder. Its two students give two grid cells
		// labelled 1 and 2.
		pick(std, 2);
		assertEquals("Select Standard\nStd 5\nStd 6\n", texts(std));
		GridView grid = root.findViewById(R.id.gridView1);
		waitFor("cells", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("1\n2\n", texts(grid));

		// Tapping the second cell marks it, and the toast lists the marked cells by label. Submit
		// then lists the absent ones as abs string :2.
		tap(grid, 1);
		assertEquals("Selected cells :[2]", toast());
		click(root, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("abs string :2"));
	}

	@Test
	public void circularsListTheTeachersAndOpenOne() {
		Activity main = teacher();
		ListView list = open(main, "Circulars").findViewById(R.id.listoptions);
		waitFor("circulars", () -> list.getAdapter() != null);
		// Three circulars show as number, title, date and text. Tapping position 1 opens the
		// second one in a new activity, and its back image finishes that activity.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(texts(list).startsWith("1\nStaff meeting\n2014-06-16\nAll staff meet"));

		tap(list, 1);
		Activity details = next(main);
		assertTrue(texts(details.getWindow().getDecorView()).startsWith(
				"Circular\nUnit test timetable\n2014-07-01\nUnit tests of Std 5"));
		click(details.getWindow().getDecorView(), R.id.img_back);
		assertTrue(details.isFinishing());
	}

	@Test
	public void surpriseTestIsRecorded() {
		View root = open(teacher(), "Surprise Test");
		pick(root.findViewById(R.id.sp_std), 2);
		Spinner sub = root.findViewById(R.id.sp_sub);
		// Std 6, then position 2, Mathematics; the server stores these as standard_code 2 and
		// subject_code 5.
		pick(sub, 2);
		assertEquals("Select Subject\nEnglish\nMathematics\n", texts(sub));
		click(root, R.id.radio_test);
		((EditText) root.findViewById(R.id.txt_marks)).setText("25");
		click(root, R.id.txt_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from 0, so SEPTEMBER is 8. The saved date still reads 2014/9/5:
		// the month is counted from 1 and has no zero padding.
		date.updateDate(2014, Calendar.SEPTEMBER, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		click(root, R.id.btn_submit);
		waitFor("answer", () -> ShadowToast.showedToast("Test submitted Successfully."));
		assertEquals(1, server.where("surprise_test", "surprise_test_name", "Test", "standard_code", "2",
				"subject_code", "5", "total_mark", "25", "surprise_test_date", "2014/9/5").size());
	}

	@Test
	public void healthListsTheStudentsOfTheStandardPickedAndSavesARecord() {
		View root = open(teacher(), "Health");
		Spinner std = root.findViewById(R.id.sp_class);
		ListView list = root.findViewById(R.id.listitem);
		pick(std, 1);
		waitFor("students", () -> list.getAdapter() != null);
		// Std 5 lists four students as number and name; picking Std 6 must replace them with its
		// two.
		assertEquals("1\nRiya Desai\n2\nDev Joshi\n3\nKabir Mehta\n4\nSara Khan\n", texts(list));
		pick(std, 2);
		// This compares text rather than checking for an adapter, because the Std 5 adapter is
		// already set while Std 6 loads.
		waitFor("students of Std 6", () -> texts(list).equals("1\nAarav Desai\n2\nNeel Shah\n"));

		// Row 1 is Neel Shah. The saved record is found by student_code 107, and the joined fields
		// must read 4.8 33 12.5 2: height, weight and HB as typed, plus the teacher's usercode.
		tap(list, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txt_height)).setText("4.8");
		((EditText) dialog.findViewById(R.id.txt_weight)).setText("33");
		((EditText) dialog.findViewById(R.id.txt_hb)).setText("12.5");
		click(dialog.getWindow().getDecorView(), R.id.btn_save);
		// The Health save answers with the same Feedback submitted successfully. text that
		// feedback uses, ending with the new record's id.
		waitFor("saved", () -> toast().startsWith("Feedback submitted successfully."));
		Map<String, String> saved = server.first("health", "student_code", "107");
		assertEquals("4.8 33 12.5 2", String.join(" ", saved.get("Height"), saved.get("weight"),
				saved.get("HB"), saved.get("usercode")));
		assertTrue(toast().endsWith("ID is : " + saved.get("id")));
	}

	@Test
	public void feedbackIsSentAndGetsItsId() {
		View root = open(teacher(), "Feedback");
		((EditText) root.findViewById(R.id.txt_feedback1)).setText("More lab time, please");
		click(root, R.id.btn_submit);
		waitFor("answer", () -> String.valueOf(toast()).startsWith("Feedback submitted"));
		// The id is read back from the stored row matched by usercode 2 and the text, and the
		// whole toast must then match exactly.
		String id = server.first("feedback", "usercode", "2", "feedback", "More lab time, please").get("id");
		assertEquals("Feedback submitted successfully. \n Your Feedback ID is : " + id, toast());
	}

	@Test
	public void emptyInputMissingFieldsAndNoCircularsShowTheScreensMessages() {
		Activity main = teacher();
		View feedback = open(main, "Feedback");
		// Empty feedback is refused with a toast at once, without waiting.
		click(feedback, R.id.btn_submit);
		assertEquals("Please enter Feedback.", toast());

		View exam = open(main, "Surprise Test");
		((EditText) exam.findViewById(R.id.txt_marks)).setText("10");
		// Marks alone, with no standard, subject or date picked, give the refusal toast.
		click(exam, R.id.btn_submit);
		waitFor("refusal", () -> ShadowToast.showedToast("Test is not submitted."));

		// With the circular table empty, the screen shows the No Data Found toast and the No
		// circulars. text.
		server.table("circular").clear();
		View circulars = open(main, "Circulars");
		waitFor("no data", () -> "No Data Found".equals(toast()));
		assertEquals("No circulars.\n", texts(circulars));
	}

	/** Waits for a toast shown since the last ShadowToast.reset(). */
	private static void expect(String text) {
		// showedToast matches any toast shown since the last reset, so callers reset first;
		// otherwise an earlier toast with the same text would satisfy this.
		waitFor(text, () -> ShadowToast.showedToast(text));
	}

	/** Opens a screen, lets it load and returns its standard spinner. */
	private static Spinner standards(Activity main, String title) {
		// Health's standard spinner has the id sp_class; the other screens use sp_std.
		Spinner std = open(main, title).findViewById(title.equals("Health") ? R.id.sp_class : R.id.sp_std);
		reloaded(std, null);
		return std;
	}

	/** Waits until the view gets rows other than the ones it had. */
	private static void reloaded(AdapterView<?> view, Object old) {
		// Compares adapters by identity: a load counts as done only when the screen sets a new
		// adapter object, so refilling the old adapter would never satisfy this wait.
		waitFor("new rows", () -> view.getAdapter() != null && view.getAdapter() != old);
	}

	private static void pickSubject(View exam) {
		Spinner sub = exam.findViewById(R.id.sp_sub);
		// The subject adapter is noted before the standard is picked, so reloaded waits for the
		// list that standard brings rather than accepting the one already set.
		Object old = sub.getAdapter();
		pick(exam.findViewById(R.id.sp_std), 1);
		reloaded(sub, old);
		pick(sub, 1);
	}

	private static void pickDate(View exam) {
		click(exam, R.id.txt_date);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(Dialog dialog, String height, String weight, String hb) {
		((EditText) dialog.findViewById(R.id.txt_height)).setText(height);
		((EditText) dialog.findViewById(R.id.txt_weight)).setText(weight);
		((EditText) dialog.findViewById(R.id.txt_hb)).setText(hb);
		// Only clicks save; callers wait for or check the toast themselves.
		click(dialog.getWindow().getDecorView(), R.id.btn_save);
	}

	@Test
	public void leavingAScreenWhileItLoadsOrSendsDoesNotCrash() {
		Activity main = teacher();
		// Each screen is left for Feedback while it loads. Then a Feedback submit is left for
		// Circulars and must still reach the server.
		for (String title : new String[] { "Attendance", "Circulars", "Surprise Test", "Health" }) {
			leaveWhileLoading(main, title, "Feedback");
		}
		View feedback = open(main, "Feedback");
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("Later");
		leaveAfter(main, "Circulars", () -> click(feedback, R.id.btn_submit));
		assertNotNull(server.first("feedback", "feedback", "Later"));
	}

	@Test
	public void noStandardsNoSubjectsOrAFailedLoadLeaveTheSpinnersPlaceholder() throws Exception {
		Activity main = teacher();
		String[] screens = { "Attendance", "Surprise Test", "Health" };
		// With no staff_standard rows, each screen's standard spinner holds only its placeholder.
		server.table("staff_standard").clear();
		for (String title : screens) {
			assertEquals(title, "Select Standard\n", texts(standards(main, title)));
		}
		server.reset();
		View exam = standards(main, "Surprise Test").getRootView();
		Spinner sub = exam.findViewById(R.id.sp_sub);
		networkDown();
		pick(exam.findViewById(R.id.sp_std), 1);
		// The failed subject request still sets an adapter, holding just the placeholder.
		reloaded(sub, null);
		assertEquals("Select Subject\n", texts(sub));
		networkUp();
		server.table("subject").clear();
		// An empty subject table, with the network up, gives the same single row. old lets
		// reloaded tell the new adapter from the one the failed load set.
		Object old = sub.getAdapter();
		pick(exam.findViewById(R.id.sp_std), 2);
		reloaded(sub, old);
		assertEquals("Select Subject\n", texts(sub));

		Spinner std = standards(main, "Health");
		networkDown();
		pick(std, 1);
		ListView list = std.getRootView().findViewById(R.id.listitem);
		// With the network down, the Health list still gets an adapter, with no rows.
		reloaded(list, null);
		assertEquals("", texts(list));
		// The network is still down here, so each screen's standards load fails and leaves the
		// placeholder.
		for (String title : screens) {
			assertEquals(title, "Select Standard\n", texts(standards(main, title)));
		}
	}

	@Test
	public void badNumbersAndRequestsFailingAfterOneThatWorkedShowAFailure() throws Exception {
		Activity main = teacher();
		View feedback = open(main, "Feedback");
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("One");
		click(feedback, R.id.btn_submit);
		waitFor("sent", () -> String.valueOf(toast()).startsWith("Feedback submitted"));
		networkDown();
		ShadowToast.reset();
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("Two");
		click(feedback, R.id.btn_submit);
		expect("Feedback is not submitted.");
		networkUp();

		View exam = open(main, "Surprise Test");
		EditText marks = exam.findViewById(R.id.txt_marks);
		click(exam, R.id.btn_submit);
		// Submitting with no marks is refused at once with Please enter Marks.
		assertEquals("Please enter Marks.", toast());
		pickSubject(exam);
		// A subject, marks 20 and the dialog's date give a stored test. The three later submits
		// with marks 30 must each be refused, and the last assertion checks that none of them
		// reached the server.
		marks.setText("20");
		pickDate(exam);
		click(exam, R.id.btn_submit);
		expect("Test submitted Successfully.");
		networkDown();
		ShadowToast.reset();
		marks.setText("30");
		click(exam, R.id.btn_submit);
		expect("Test is not submitted.");
		networkUp();
		// These two attempts run with the network up and must still be refused.
		pickSubject(exam);
		marks.setText("30");
		ShadowToast.reset();
		click(exam, R.id.btn_submit);
		expect("Test is not submitted.");
		marks.setText("30");
		pickDate(exam);
		ShadowToast.reset();
		click(exam, R.id.btn_submit);
		expect("Test is not submitted.");
		assertTrue(server.where("surprise_test", "total_mark", "30").isEmpty());

		View health = open(main, "Health");
		Spinner std = health.findViewById(R.id.sp_class);
		ListView list = health.findViewById(R.id.listitem);
		pick(std, 1);
		waitFor("students", () -> list.getAdapter() != null);
		tap(list, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty weight is refused with a toast that names both weight and HB, even though HB is
		// filled.
		save(dialog, "4.8", "", "12.5");
		assertEquals("Please enter Weight and HB.", toast());
		save(dialog, "4.8", "33", "12.5");
		waitFor("saved", () -> toast().startsWith("Feedback submitted successfully."));
		networkDown();
		ShadowToast.reset();
		tap(list, 0);
		save(ShadowDialog.getLatestDialog(), "4.9", "34", "12.6");
		expect("Feedback is not submitted.");
		// After the failed save, switching to Std 6 with the network down must give a new adapter
		// with no rows.
		Object old = list.getAdapter();
		pick(std, 2);
		reloaded(list, old);
		assertEquals("", texts(list));
		networkUp();

		View attendance = open(main, "Attendance");
		GridView grid = attendance.findViewById(R.id.gridView1);
		pick(attendance.findViewById(R.id.sp_std), 1);
		// Std 5 gives four cells, one per student. With the network down, Std 6 gets a new adapter
		// with no cells.
		waitFor("cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		networkDown();
		old = grid.getAdapter();
		pick(attendance.findViewById(R.id.sp_std), 2);
		reloaded(grid, old);
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void attendanceCellsShowTheirOwnDayAndMarkAndANewStandardStartsUnmarked() {
		View root = open(teacher(), "Attendance");
		Spinner std = root.findViewById(R.id.sp_std);
		GridView grid = root.findViewById(R.id.gridView1);
		pick(std, 1);
		waitFor("cells", () -> grid.getAdapter() != null);
		tap(grid, 1);
		// Cell 0 is drawn into the view made for the marked cell 1, so the adapter must reset text
		// and background on a reused view. It must read 1 on the unmarked grid_shell background,
		// while cell 1 drawn again shows grid_shell_select.
		TextView cell = (TextView) grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid);
		assertEquals("1", cell.getText().toString());
		assertEquals(R.drawable.grid_shell, shadowOf(cell.getBackground()).getCreatedFromResId());
		cell = (TextView) grid.getAdapter().getView(1, cell, grid);
		assertEquals(R.drawable.grid_shell_select, shadowOf(cell.getBackground()).getCreatedFromResId());
		click(root, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("abs string :2"));

		pick(std, 2);
		// A new standard starts with no cell marked: submit gives an empty abs string, and the
		// last toast lists both cells as |1|2.
		waitFor("cells of Std 6", () -> grid.getAdapter().getCount() == 2);
		click(root, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("abs string :"));
		assertEquals("total students :|1|2", toast());
	}

	@Test
	public void aPasswordWithReservedCharactersReachesTheServerWhole() {
		// The new password holds a space, #, & and +, which query strings treat specially.
		// Sign-in, the standards loads and the feedback send with usercode 2 all need the server
		// to receive it whole.
		server.first("account", "username", "teacher").put("password", "te a#ch&er+1");
		Activity main = signIn(Login.class, "teacher", "te a#ch&er+1");
		for (String title : new String[] { "Attendance", "Surprise Test", "Health" }) {
			assertEquals(title, "Select Standard\nStd 5\nStd 6\n", texts(standards(main, title)));
		}
		View feedback = open(main, "Feedback");
		((EditText) feedback.findViewById(R.id.txt_feedback1)).setText("Hello");
		click(feedback, R.id.btn_submit);
		waitFor("sent", () -> server.first("feedback", "feedback", "Hello") != null);
		assertEquals("2", server.first("feedback", "feedback", "Hello").get("usercode"));
	}
}
