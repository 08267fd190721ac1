/*
 * Robolectric tests for sign-in through the parent screen LoginNew and the staff screen Login.
 * They check which slider menu each account gets, refusals for wrong credentials or missing
 * fields, a forced password change, and password changes with reserved characters on both the
 * change screen and the profile dialog. menu reads the slider list's text. storedPassword reads
 * the "Password" entry of the "LoginData" shared preferences, so tests can check what a change
 * left on the device. newInstall separates sign-ins that must not share state.
 */
package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

	static String menu(Activity main) {
		return texts(main.findViewById(R.id.list_slidermenu));
	}

	@Test
	public void parentSignsInAndGetsTheParentsMenu() {
		Activity main = signIn(LoginNew.class, "parent", "parent123");
		assertTrue(main instanceof MainActivity);
		assertTrue(menu(main).startsWith("Profile\nAttendance\n"));
		assertTrue(menu(main).endsWith("Messages\nFeedback\n"));
		// The parent menu has 16 entries, from Profile through Feedback.
		assertEquals(16, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
	}

	@Test
	public void boardingParentGetsTheHostelScreensToo() {
		Activity main = signIn(LoginNew.class, "boarder", "boarder123");
		// A boarding parent's menu adds three hostel entries after Feedback.
		assertTrue(menu(main).endsWith("Feedback\nHostel Routine\nExeat Boarders\nHostel Food Menu\n"));
	}

	@Test
	public void staffSignInsGetTheMenuOfTheirType() {
		assertEquals("Finance\nStaff Details\nStudent Strength\nNotification\nFeedback\n",
				menu(signIn(Login.class, "admin", "admin123")));
		// A new install between the staff sign-ins makes each one start without the previous
		// account's data.
		newInstall();
		assertEquals("Attendance\nCirculars\nSurprise Test\nHealth\nFeedback\n",
				menu(signIn(Login.class, "teacher", "teacher123")));
		newInstall();
		assertTrue(menu(signIn(Login.class, "student", "student123")).startsWith("Attendance\nEvent Schedule\n"));
	}

	@Test
	public void parentSigningInAfterStaffOnTheSameInstallGetsTheParentsMenu() {
		// No new install here: a teacher left signed in on the same install must not change what
		// the parent gets.
		signIn(Login.class, "teacher", "teacher123");
		assertTrue(menu(signIn(LoginNew.class, "parent", "parent123")).startsWith("Profile\nAttendance\n"));
	}

	@Test
	public void pickingAMenuItemShowsItsScreenAndHidesTheMenu() {
		Activity main = signIn(Login.class, "admin", "admin123");
		assertEquals("Fee Report\nExpense Report\n", texts(open(main, "Finance")));
		assertFalse(main.findViewById(R.id.list_slidermenu).isShown());
		// The home button brings the hidden menu back.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.findViewById(R.id.list_slidermenu).isShown());
	}

	@Test
	public void wrongPasswordOrKindOfAccountIsRefused() {
		Activity login = launch(LoginNew.class);
		// The parent screen takes a school, Borsad here, while the staff screen is given null. The
		// staff screen refuses the parent account even with the right password.
		fillSignIn(login, "parent", "wrong", "Borsad");
		waitFor("refusal", () -> "Invalid Username or Password.".equals(toast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		Activity staff = launch(Login.class);
		fillSignIn(staff, "parent", "parent123", null);
		waitFor("refusal", () -> "Invalid Username or Password.".equals(toast()));
		assertEquals(null, shadowOf(staff).getNextStartedActivity());
	}

	@Test
	public void missingFieldsShowTheirMessages() {
		Activity login = launch(LoginNew.class);
		fillSignIn(login, "", "parent123", "Borsad");
		assertEquals("Please enter Username.", toast());
		fillSignIn(login, "parent", "", "Borsad");
		assertEquals("Please enter Password.", toast());
		// A fresh launch is used so the missing-school check starts from empty fields.
		fillSignIn(launch(LoginNew.class), "parent", "parent123", null);
		assertEquals("Please select School.", toast());
	}

	@Test
	public void requiredPasswordChangeThenSignsInWithTheNewPassword() {
		Activity change = signIn(LoginNew.class, "newparent", "welcome1");
		assertTrue(change instanceof ChangePassword);
		((EditText) change.findViewById(R.id.txt_old_pwd)).setText("nope");
		((EditText) change.findViewById(R.id.txt_new_pwd)).setText("secret9");
		click(change.getWindow().getDecorView(), R.id.btn_submit);
		assertEquals("Enter Correct Existing Password.", toast());

		((EditText) change.findViewById(R.id.txt_old_pwd)).setText("welcome1");
		click(change.getWindow().getDecorView(), R.id.btn_submit);
		// The wait ends once the change screen has started its next activity.
		waitFor("password change", () -> shadowOf(change).peekNextStartedActivity() != null);
		assertTrue(next(change) instanceof MainActivity);
		assertEquals("secret9", RuntimeEnvironment.getApplication()
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("Password", ""));

		// a new install signs in with the new password and no longer has to change it
		newInstall();
		assertTrue(signIn(LoginNew.class, "newparent", "secret9") instanceof MainActivity);
	}

	static String storedPassword() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LoginData", Context.MODE_PRIVATE)
				.getString("Password", "");
	}

	static void changePassword(View form, String old, String changed) {
		((EditText) form.findViewById(R.id.txt_old_pwd)).setText(old);
		((EditText) form.findViewById(R.id.txt_new_pwd)).setText(changed);
		click(form, R.id.btn_submit);
		// Settling lets the request finish before the caller asserts on toasts or preferences.
		settle();
	}

	@Test
	public void refusedOrUnansweredSignInsOpenNothing() throws Exception {
		// a refused staff sign-in leaves nobody signed in: the next start shows the sign-in again
		Activity staff = launch(Login.class);
		fillSignIn(staff, "admin", "wrong", null);
		settle();
		assertEquals("Invalid Username or Password.", toast());
		// Launching Login again starts nothing, so the refused sign-in stored no session.
		assertEquals(null, shadowOf(launch(Login.class)).getNextStartedActivity());

		// after sign-ins that worked, one that the server doesn't answer is no success
		signIn(Login.class, "admin", "admin123");
		Activity parent = launch(LoginNew.class);
		fillSignIn(parent, "parent", "parent123", "Borsad");
		settle();
		assertTrue(shadowOf(parent).getNextStartedActivity() != null);
		newInstall();
		// With the network down, neither staff nor parent sign-in may start an activity, even
		// though the parent screen signed in a moment earlier.
		networkDown();
		Activity again = launch(Login.class);
		fillSignIn(again, "admin", "admin123", null);
		settle();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		fillSignIn(parent, "parent", "parent123", "Borsad");
		settle();
		assertEquals(null, shadowOf(parent).getNextStartedActivity());
		assertEquals("Invalid Username or Password.", toast());
	}

	@Test
	public void passwordsWithReservedCharactersChangeOnBothScreens() throws Exception {
		Activity change = signIn(LoginNew.class, "newparent", "welcome1");
		View form = change.getWindow().getDecorView();
		// The ampersand must reach the server intact, as the later sign-in with new&pass1 shows.
		changePassword(form, "welcome1", "new&pass1");
		assertTrue(shadowOf(change).getNextStartedActivity() != null);
		networkDown();
		// This failed change must leave the stored password as new&pass1.
		changePassword(form, "welcome1", "other9");
		assertEquals("Error to change Password", toast());
		assertEquals("new&pass1", storedPassword());

		networkUp();
		newInstall();
		Activity main = signIn(LoginNew.class, "newparent", "new&pass1");
		assertTrue(main instanceof MainActivity);
		View profile = open(main, "Profile");
		settle();
		click(profile, R.id.btn_change_pwd);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A space and a hash are the reserved characters tested on the profile dialog.
		changePassword(dialog.getWindow().getDecorView(), "new&pass1", "plain #2");
		assertEquals("Password chnged successfully.", toast());
		assertEquals("plain #2", storedPassword());
		networkDown();
		click(profile, R.id.btn_change_pwd);
		dialog = ShadowDialog.getLatestDialog();
		changePassword(dialog.getWindow().getDecorView(), "plain #2", "other9");
		// When the change fails, the dialog stays open and the stored password is unchanged.
		assertTrue(dialog.isShowing());
		assertEquals("plain #2", storedPassword());
	}

	@Test
	public void leavingTheProfileWhileItLoadsIsNoCrash() {
		Activity main = signIn(LoginNew.class, "parent", "parent123");
		// The profile screen is left for Attendance while it loads, and nothing may throw.
		leaveWhileLoading(main, "Profile", "Attendance");
	}
}
