/*
 * Robolectric tests of the boarding parent's screens, signing in through LoginNew, where AppTest
 * picks Borsad, and expecting the hostel items in the menu. They check three things. First, that
 * the hostel routine switches days and highlights the picked button. Second, that the exeat and
 * hostel food lists show the server rows. Third, that album grids filter by category and open
 * ImageGrid2 for the tapped album. Images are identified by the colour of their top-left pixel.
 * Emptying server tables must lead to "No Data Available." and no rows.
 */
package com.miterix.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BoardingScreensTest extends AppTest {

	static Activity boarder() {
		return signIn(LoginNew.class, "boarder", "boarder123");
	}

	/** The colour of each button's background: which day is picked. */
	static List<Integer> buttons(View screen) {
		List<Integer> colors = new ArrayList<>();
		for (int id : new int[] { R.id.btn_normal, R.id.btn_saturday, R.id.btn_sunday }) {
			// The cast assumes each button's background is a plain ColorDrawable; the test
			// compares its colour value.
			colors.add(((ColorDrawable) screen.findViewById(id).getBackground()).getColor());
		}
		return colors;
	}

	/** The colour of each image that a grid's cells show, once loaded. */
	static List<Integer> images(GridView grid) {
		List<Integer> colors = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh cell, so loadImage runs for it. It clears the
			// drawable first, so the wait lasts until the download is shown.
			ImageView img = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.img);
			waitFor("image " + i, () -> img.getDrawable() != null);
			colors.add(((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0));
		}
		return colors;
	}

	static void pick(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).equals(item)) {
				spinner.setSelection(i);
				// Lets the spinner's selection listener run before the caller checks the grid.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Taps a cell of the grid and returns the ImageGrid2 it opens, once its photos are there. */
	static ImageGrid2 tap(Activity main, GridView grid, int position) {
		grid.performItemClick(null, position, position);
		// The grid lives in a fragment of main, so the activity it starts is recorded on main.
		ImageGrid2 photos = (ImageGrid2) next(main);
		// ImageGrid2 sets the adapter only after photos with a true validation arrive.
		waitFor("photos", () -> ((GridView) photos.findViewById(R.id.gd)).getAdapter() != null);
		return photos;
	}

	@Test
	public void hostelRoutineShowsTheDayPickedWithItsButtonHighlighted() {
		Activity main = boarder();
		View screen = open(main, "Hostel Routine");
		ListView list = (ListView) screen.findViewById(R.id.listitem);
		int on = main.getColor(R.color.color1), off = main.getColor(R.color.desible_blue);
		assertTrue(texts(screen).contains("Weekdays\nSaturday\nSunday\n5.30 AM\n(Long Bell) WAKE-UP BELL\n"));
		// Weekdays have 17 rows; the Sunday check below expects 18.
		assertEquals(17, list.getAdapter().getCount());
		assertEquals(Arrays.asList(on, off, off), buttons(screen));

		click(screen, R.id.btn_saturday);
		assertTrue(texts(screen).contains("4.30 pm to 5.00 pm\nCanteen.\n"));
		assertEquals(Arrays.asList(off, on, off), buttons(screen));

		click(screen, R.id.btn_sunday);
		assertTrue(texts(screen).endsWith("8.30 pm to 9.30 pm\nSelf Study\n9.30 pm\nWind-Up\n"));
		assertEquals(18, list.getAdapter().getCount());
		assertEquals(Arrays.asList(off, off, on), buttons(screen));
	}

	@Test
	public void exeatBoardersShowsTheExeatDates() {
		View screen = open(boarder(), "Exeat Boarders");
		waitFor("exeat dates", () -> texts(screen).contains("2014-12-24"));
		assertEquals("Exeat Dates\n"
				+ "2014-08-15\nIndependence Day exeat: boarders may go home from Thursday 4 pm\n"
				+ "2014-10-20\nDiwali vacation: boarders leave after school, back on 9 November\n"
				+ "2014-12-24\nChristmas weekend exeat, back by Sunday 7 pm\n", texts(screen));
	}

	@Test
	public void hostelFoodMenuShowsLunchAndDinner() {
		View screen = open(boarder(), "Hostel Food Menu");
		waitFor("menu", () -> texts(screen).contains("Wednesday"));
		assertEquals("2014-08-04\nMonday\nLunch\nDal, rice, roti, cabbage sabzi\nDinner\nKhichdi, kadhi, papad\n"
				+ "2014-08-05\nTuesday\nLunch\nRajma, rice, roti, salad\nDinner\nPav bhaji, buttermilk\n"
				+ "2014-08-06\nWednesday\nLunch\nChole, puri, jeera rice\nDinner\nDal fry, roti, aloo gobi\n",
				texts(screen));
	}

	@Test
	public void activitiesFilterTheAlbumsByCategoryAndOpenTheAlbumTapped() {
		Activity main = boarder();
		View screen = open(main, "Activities");
		Spinner category = (Spinner) screen.findViewById(R.id.sp_category);
		GridView grid = (GridView) screen.findViewById(R.id.gd);
		waitFor("albums", () -> category.getAdapter() != null);
		assertEquals(2, category.getAdapter().getCount());

		pick(category, "Sports");
		assertEquals("Sports Day\n2014-08-29\nInter-house Cricket\n2014-09-12\n", texts(grid));
		pick(category, "Cultural");
		assertEquals("Independence Day\n2014-08-15\nNavratri Garba\n2014-09-30\n", texts(grid));
		// These are the covers of the two Cultural albums, so position 1 in the tap below is
		// Navratri Garba.
		assertEquals(Arrays.asList(0xFF1976D2, 0xFFC2185B), images(grid));

		ImageGrid2 photos = tap(main, grid, 1);
		assertEquals("Navratri Garba\n", texts(photos.findViewById(R.id.txt_title)));
		// The album's first photo has the same colour as its cover in the grid.
		assertEquals(Arrays.asList(0xFFC2185B, 0xFF5D4037), images((GridView) photos.findViewById(R.id.gd)));
	}

	@Test
	public void photoAlbumsShowEveryAlbumAndOpenTheAlbumTapped() {
		Activity main = boarder();
		View screen = open(main, "Photo Albums");
		GridView grid = (GridView) screen.findViewById(R.id.gd);
		waitFor("albums", () -> grid.getAdapter() != null);
		assertEquals("Photo Albums\nSports Day\n2014-08-29\nInter-house Cricket\n2014-09-12\n"
				+ "Independence Day\n2014-08-15\nNavratri Garba\n2014-09-30\n", texts(screen));
		// Four covers, in the same order as the album titles above.
		assertEquals(Arrays.asList(0xFFD32F2F, 0xFF388E3C, 0xFF1976D2, 0xFFC2185B), images(grid));

		ImageGrid2 photos = tap(main, grid, 0);
		assertEquals("Sports Day\n", texts(photos.findViewById(R.id.txt_title)));
		assertEquals(Arrays.asList(0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D),
				images((GridView) photos.findViewById(R.id.gd)));
	}

	@Test
	public void screensWithoutRowsSayNoDataAvailable() {
		// Emptying event_photo keeps the albums but leaves each one without photos. The event
		// table is cleared later, for the Activities case.
		for (String table : new String[] { "hostel_exeat", "hostel_food_menu", "event_photo" }) {
			server.table(table).clear();
		}
		Activity main = boarder();
		for (String title : new String[] { "Exeat Boarders", "Hostel Food Menu" }) {
			// The reset makes each wait see only this screen's toast, not the one left by the
			// previous screen.
			ShadowToast.reset();
			View screen = open(main, title);
			waitFor(title, () -> "No Data Available.".equals(toast()));
			assertEquals(0, ((ListView) screen.findViewById(R.id.listitem)).getCount());
		}

		// an album without photos (tapping it toasts its code first)
		GridView grid = (GridView) open(main, "Photo Albums").findViewById(R.id.gd);
		waitFor("albums", () -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		ImageGrid2 photos = (ImageGrid2) next(main);
		waitFor("no photos", () -> "No Data Available.".equals(toast()));
		// With no rows, ImageGrid2 never attaches an adapter and only shows the toast.
		assertEquals(null, ((AdapterView<?>) photos.findViewById(R.id.gd)).getAdapter());

		// no albums at all
		server.table("event").clear();
		ShadowToast.reset();
		View activities = open(main, "Activities");
		waitFor("no albums", () -> "No Data Available.".equals(toast()));
		// Only the label is left: the spinner and grid have no adapter and show no rows.
		assertEquals("Category\n", texts(activities));
	}

	@Test
	public void hostelScreensLeftWhileLoadingDoNotCrash() {
		Activity main = boarder();
		for (String title : new String[] { "Exeat Boarders", "Hostel Food Menu" }) {
			// Each hostel screen is left for Hostel Routine before its request runs; the request
			// must then finish without a crash.
			leaveWhileLoading(main, title, "Hostel Routine");
		}
	}
}
