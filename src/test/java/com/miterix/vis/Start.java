/*
 * Opens one of the two sign-in activities in Robolectric through a launcher intent and prints the
 * visible widgets of its window to standard output, walking the view tree depth-first in print.
 */
package com.miterix.vis;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start here: opens a launcher entry in Robolectric, with the stand-in school server running, and
 * prints what the screen shows. Run by the README's start command; -Dentry=Login opens "VIS Staff".
 */
public class Start extends AppTest {

	@Test
	public void start() {
		String entry = System.getProperty("entry", "LoginNew");
		// Only the exact value Login picks Login; any other value, including the default, opens
		// LoginNew.
		Class<? extends Activity> cls = entry.equals("Login") ? Login.class : LoginNew.class;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.miterix.vis", cls.getName());
		Activity screen = Robolectric.buildActivity(cls, launcher).setup().get();
		System.out.println("== " + screen.getTitle() + " (" + cls.getSimpleName() + "), stand-in school server on port "
				+ server.port());
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The checks go from the most specific class down: EditText and CompoundButton are
		// TextViews and CompoundButton is a Button, so any other order would print them with the
		// wrong label. An EditText prints its hint, not its typed text.
		if (view instanceof EditText) {
			System.out.println("[text field] " + ((EditText) view).getHint());
		} else if (view instanceof CompoundButton) {
			System.out.println((((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText());
		} else if (view instanceof Button) {
			System.out.println("[button] " + ((Button) view).getText());
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
