/*
 * Robolectric tests of the admin screens. Each test signs in through Login with the admin account,
 * opens a menu screen with AppTest's helpers, and checks what the screen shows or what the server
 * stored. The expected figures come from the rows the SchoolServer holds after the reset in
 * AppTest's @Before. Screens load on AsyncTask threads, so every check first waits with waitFor or
 * settle. Some tests reroute a server path or cut the network to check the credentials sent, the
 * failure toasts, and that broken or stale rows are not shown.
 */
package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

import standin.SchoolServer;

public class AdminScreensTest extends AppTest {

	/** Opens the activity that a tap on the screen's view starts. */
	private static Activity tap(Activity main, View screen, int id) {
		click(screen, id);
		// The screen is a fragment inside main, so the activity its tap starts is recorded on
		// main, not on a separate screen activity.
		return next(main);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void feeReportShowsTheTotalsOfThePickedStandard() {
		Activity main = signIn(Login.class, "admin", "admin123");
		Activity report = tap(main, open(main, "Finance"), R.id.txt_feereport);
		Spinner standards = (Spinner) report.findViewById(R.id.sp_standard);
		// The spinner gets its adapter only once the standards have loaded.
		waitFor("standards", () -> standards.getAdapter() != null);
		// endsWith allows the spinner to show other rows before the three standards.
		assertTrue(texts(standards).endsWith("Std 5\nStd 6\nStd 7\n"));

		standards.setSelection(1);
		// Runs the selection listener on the main looper, which starts the report's request.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("fee report", () -> text(report, R.id.txt_total).length() > 0);
		// 4 students of Std 5 at 30000 each, 95000 collected
		assertEquals("120000", text(report, R.id.txt_total));
		assertEquals("95000", text(report, R.id.txt_collectedfee));
		// Due is 120000 minus 95000, so 25000. It is shown with a decimal part, unlike the total
		// and collected figures.
		assertEquals("25000.0", text(report, R.id.txt_duefee));
	}

	@Test
	public void expenseReportShowsTheCurrentMonthOnTopAndNoBlankRow() {
		Activity main = signIn(Login.class, "admin", "admin123");
		Activity report = tap(main, open(main, "Finance"), R.id.txt_expensereport);
		ListView list = (ListView) report.findViewById(R.id.listoptions);
		waitFor("expenses", () -> list.getAdapter() != null);
		assertEquals("August", text(report, R.id.txt_curmon));
		assertEquals("47500", text(report, R.id.txt_total));
		// Exactly four rows, so an extra blank row would make this 5 and fail.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("April\n45000\nMay\n38000\nJune\n52000\nJuly\n61000\n", texts(list));
	}

	@Test
	public void staffDetailsOpenTheFacilitatorsAndTheAdministrators() {
		Activity main = signIn(Login.class, "admin", "admin123");
		View screen = open(main, "Staff Details");
		Activity teaching = tap(main, screen, R.id.txt_teaching);
		// The tap must open these particular classes, not just any activity.
		assertTrue(teaching instanceof AdminTeachingStaffNew);
		ListView list = (ListView) teaching.findViewById(R.id.listoptions);
		waitFor("teaching staff", () -> list.getAdapter() != null);
		assertEquals("Meena Patel\nRohan Verma\nPriti Nair\n", texts(list));

		Activity other = tap(main, screen, R.id.txt_nonteaching);
		assertTrue(other instanceof AdminNonTeachingStaffNew);
		ListView others = (ListView) other.findViewById(R.id.listoptions);
		waitFor("non-teaching staff", () -> others.getAdapter() != null);
		assertEquals("Anil Shah\nJayesh Parmar\nKomal Trivedi\n", texts(others));
	}

	@Test
	public void studentStrengthShowsEachStandardAndTheTotal() {
		View screen = open(signIn(Login.class, "admin", "admin123"), "Student Strength");
		ListView list = (ListView) screen.findViewById(R.id.listoptions);
		waitFor("strength", () -> list.getAdapter() != null);
		// The total is the sum of the standards: 4 + 2 + 2 = 8.
		assertEquals("Std 5\n4\nStd 6\n2\nStd 7\n2\n", texts(list));
		assertEquals("8", ((TextView) screen.findViewById(R.id.txt_total)).getText().toString());
	}

	@Test
	public void notificationIsStoredForTheGroupsTicked() {
		View screen = open(signIn(Login.class, "admin", "admin123"), "Notification");
		type(screen, R.id.txt_tittle, "Sports Day");
		type(screen, R.id.txt_feedback1, "Sports day on Friday & Saturday");
		((CheckBox) screen.findViewById(R.id.ck_student)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.ck_teacher)).setChecked(true);
		click(screen, R.id.btn_submit);
		// String.valueOf turns a null toast, before any has appeared, into "null" so the check
		// cannot throw.
		waitFor("sent", () -> String.valueOf(toast()).contains("ID is"));

		Map<String, String> sent = server.first("notification", "Title", "Sports Day");
		assertTrue(toast().endsWith("ID is : " + sent.get("id")));
		assertEquals("Sports day on Friday & Saturday", sent.get("Desc"));
		// The order is student, parent, teacher, so ticking student and teacher gives "1|0|1".
		assertEquals("1|0|1", sent.get("student") + "|" + sent.get("parent") + "|" + sent.get("teacher"));
	}

	@Test
	public void feedbackShowsTheIdItGets() {
		View screen = open(signIn(Login.class, "admin", "admin123"), "Feedback");
		type(screen, R.id.txt_feedback1, "More buses please");
		click(screen, R.id.btn_submit);
		waitFor("feedback id", () -> String.valueOf(toast()).endsWith("Your Feedback ID is : 2"));
	}

	@Test
	public void missingInputsShowTheScreensMessages() {
		Activity main = signIn(Login.class, "admin", "admin123");
		// No wait is needed because these messages appear on the click itself, before any request.
		// The checks run in order: description, then title, then group.
		click(open(main, "Feedback"), R.id.btn_submit);
		assertEquals("Please enter Feedback.", toast());

		View screen = open(main, "Notification");
		click(screen, R.id.btn_submit);
		assertEquals("Please enter Description.", toast());
		type(screen, R.id.txt_feedback1, "Holiday");
		click(screen, R.id.btn_submit);
		assertEquals("Please enter Title.", toast());
		type(screen, R.id.txt_tittle, "Diwali");
		click(screen, R.id.btn_submit);
		assertEquals("Select Group to Send.", toast());
		// With no group ticked, nothing is sent, so the server has no row with this title.
		assertEquals(null, server.first("notification", "Title", "Diwali"));
	}

	/** Answers the route as the stand-in does, keeping the credentials of each request in seen. */
	private static void keep(String route, List<String> seen, String table, String... fields) {
		// Answers with the same rows the route normally returns, but first records the username
		// and password of each request.
		server.route(route, q -> {
			seen.add(q.get("username") + "|" + q.get("password"));
			return SchoolServer.rows(server.table(table), fields);
		});
	}

	@Test
	public void reportAndStaffListsSendTheStoredLogin() {
		Activity main = signIn(Login.class, "admin", "admin123");
		// The stored password includes a space, '&' and '#', which change a query string unless
		// encoded. Screens read the password from LoginData when they build a request.
		main.getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit().putString("Password", "ad min&1#2").commit();
		List<String> seen = new ArrayList<>();
		keep("jaxrs/expence", seen, "expense", "Month", "expence");
		keep("jaxrs/staff", seen, "staff", "Name", "staff_category", "Id");
		ListView expenses = (ListView) tap(main, open(main, "Finance"), R.id.txt_expensereport)
				.findViewById(R.id.listoptions);
		waitFor("expenses", () -> expenses.getAdapter() != null);
		View screen = open(main, "Staff Details");
		ListView teaching = (ListView) tap(main, screen, R.id.txt_teaching).findViewById(R.id.listoptions);
		waitFor("teaching staff", () -> teaching.getAdapter() != null);
		ListView others = (ListView) tap(main, screen, R.id.txt_nonteaching).findViewById(R.id.listoptions);
		waitFor("non-teaching staff", () -> others.getAdapter() != null);
		// One entry each for the expense list, the teaching staff and the non-teaching staff. Each
		// must carry the stored user and the exact password.
		assertEquals("[admin|ad min&1#2, admin|ad min&1#2, admin|ad min&1#2]", seen.toString());
	}

	private static void sendNotification(View screen, String title) {
		type(screen, R.id.txt_tittle, title);
		type(screen, R.id.txt_feedback1, "On Friday");
		((CheckBox) screen.findViewById(R.id.ck_student)).setChecked(true);
		click(screen, R.id.btn_submit);
	}

	@Test
	public void aSendThatFailsAfterOneThatWorkedShowsTheFailure() throws Exception {
		Activity main = signIn(Login.class, "admin", "admin123");
		View screen = open(main, "Feedback");
		type(screen, R.id.txt_feedback1, "More buses please");
		click(screen, R.id.btn_submit);
		waitFor("feedback id", () -> String.valueOf(toast()).contains("ID is"));
		// The feedback request already sent finishes first; every later request gets a 503.
		networkDown();
		type(screen, R.id.txt_feedback1, "A bigger library");
		click(screen, R.id.btn_submit);
		waitFor("feedback failure", () -> "Feedback is not submitted.".equals(toast()));

		networkUp();
		screen = open(main, "Notification");
		sendNotification(screen, "Sports Day");
		waitFor("notification id", () -> String.valueOf(toast()).contains("ID is"));
		networkDown();
		sendNotification(screen, "Prize Day");
		// The notification screen's failure toast uses the same "Feedback is not submitted." text.
		waitFor("notification failure", () -> "Feedback is not submitted.".equals(toast()));
	}

	@Test
	public void leavingAScreenWhileItLoadsOrSendsDoesNotCrash() {
		Activity main = signIn(Login.class, "admin", "admin123");
		// Switches to Finance before the Student Strength request can run, then lets it finish
		// with its screen gone.
		leaveWhileLoading(main, "Student Strength", "Finance");
		View screen = open(main, "Notification");
		leaveAfter(main, "Finance", () -> sendNotification(screen, "Sports Day"));
		View feedback = open(main, "Feedback");
		type(feedback, R.id.txt_feedback1, "More buses please");
		leaveAfter(main, "Finance", () -> click(feedback, R.id.btn_submit));
		// The notification sent just before leaving is still stored in full.
		assertEquals("On Friday", server.first("notification", "Title", "Sports Day").get("Desc"));
	}

	@Test
	public void reportsAndStaffListsShowNoOldOrBrokenRows() throws Exception {
		Activity main = signIn(Login.class, "admin", "admin123");
		server.route("jaxrs/staff", q -> {
			JSONArray rows = SchoolServer.rows(server.table("staff"), "Name", "staff_category", "Id");
			// The third staff row loses its category; each list is then expected to show just one
			// name and nothing for the broken row.
			rows.getJSONObject(2).remove("staff_category");
			return rows;
		});
		View staff = open(main, "Staff Details");
		ListView teaching = (ListView) tap(main, staff, R.id.txt_teaching).findViewById(R.id.listoptions);
		waitFor("teaching staff", () -> teaching.getAdapter() != null);
		assertEquals("Meena Patel\n", texts(teaching));
		ListView others = (ListView) tap(main, staff, R.id.txt_nonteaching).findViewById(R.id.listoptions);
		waitFor("non-teaching staff", () -> others.getAdapter() != null);
		assertEquals("Anil Shah\n", texts(others));

		View finance = open(main, "Finance");
		Activity report = tap(main, finance, R.id.txt_feereport);
		Spinner standards = (Spinner) report.findViewById(R.id.sp_standard);
		waitFor("standards", () -> standards.getAdapter() != null);
		standards.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("fee report", () -> text(report, R.id.txt_total).length() > 0);
		networkDown();
		standards.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		// A failed load for another standard must clear the figures, not leave the Std 5 totals on
		// screen.
		assertEquals("", text(report, R.id.txt_total) + text(report, R.id.txt_duefee));

		// Both reports opened while the network is down must stay without an adapter, so no old or
		// empty rows appear.
		Activity again = tap(main, finance, R.id.txt_feereport);
		Activity expenses = tap(main, finance, R.id.txt_expensereport);
		settle();
		assertEquals(null, ((Spinner) again.findViewById(R.id.sp_standard)).getAdapter());
		assertEquals(null, ((ListView) expenses.findViewById(R.id.listoptions)).getAdapter());
	}
}
