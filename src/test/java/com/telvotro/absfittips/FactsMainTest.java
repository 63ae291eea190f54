/*
 * Drives FactsMain under Robolectric by tapping its buttons and checking what each page of the
 * ViewFlipper shows. seed writes the saved state (fact order, position, favourites) to the app's
 * shared preferences before start builds the activity, so each test begins at a known fact. tap,
 * shown and image read whichever of the three pages is on screen. fact reads a row straight from
 * the database copy the app makes and undoes its storage encoding, so expected text comes from the
 * data rather than from the activity.
 */
package com.telvotro.absfittips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.inmobi.androidsdk.IMAdView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, through FactsMain and its buttons as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class FactsMainTest {

	/**
	 * The database copy the app makes on first start; the first test deletes it to force the copy,
	 * and fact() opens it read-only.
	 */
	private static final String DB_FILE = "/data/data/com.telvotro.absfittips/databases/mydb2";
	/**
	 * Each array holds one view per ViewFlipper page and is indexed by the displayed child, 0 to
	 * 2, since every page carries its own copy of each button.
	 */
	private static final int[] SCREENS = {R.id.screen1, R.id.screen2, R.id.screen3};
	private static final int[] TEXTS = {R.id.text1, R.id.text2, R.id.text3};
	private static final int[] NEXT = {R.id.nextButton1, R.id.nextButton2, R.id.nextButton3};
	private static final int[] PREV = {R.id.prevButton1, R.id.prevButton2, R.id.prevButton3};
	private static final int[] MODE = {R.id.modeButton1, R.id.modeButton2, R.id.modeButton3};
	private static final int[] SHARE = {R.id.shareButton1, R.id.shareButton2, R.id.shareButton3};
	private static final int[] FAV = {R.id.favButton1, R.id.favButton2, R.id.favButton3};

	/**
	 * The same preference store the app uses: tests read sortOrderPref2 from it after a start and
	 * write it through seed.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(DatabaseHelper.PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Saves the state that a stop leaves: facts in _id order, at the given position. */
	private static void seed(int index, String favorites) {
		// Builds "0,1,...,49," so the fact order equals _id order; String.split drops the trailing
		// empty entry, giving 50 ids.
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			order.append(i).append(',');
		}
		// The screen shows the fact one past the stored index: seed(48) shows id 49 and seed(4)
		// shares id 5. commit writes synchronously, so the values are in place before start()
		// reads them.
		prefs().edit().putString("sortOrderPref2", order.toString()).putLong("currentIndexPref2", index)
				.putString("favoritesPref2", favorites).commit();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the first fact is already on
	 * screen.
	 */
	private static FactsMain start() {
		return Robolectric.buildActivity(FactsMain.class).setup().get();
	}

	/** The fact as the app shows it: stored doubled quotes and "---" breaks undone. */
	static String fact(String id) {
		// Opening read-only does not create the file, so a start must have copied the database
		// before this runs.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_FILE, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select Fact from android_data where _id = ?", new String[] {id})) {
			c.moveToFirst();
			// A stored `Think ""ribs down""` comes back as `Think "ribs down"`, and "---" becomes
			// a blank line between paragraphs.
			return c.getString(0).replace("\"\"", "\"").replace("---", "\n\n");
		} finally {
			db.close();
		}
	}

	private static int page(FactsMain a) {
		return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	/** Taps the button of the given kind on the page on screen. */
	private static void tap(FactsMain a, int[] button) {
		// The page is read at tap time, so a tap after NEXT hits the copy on the newly displayed
		// page.
		a.findViewById(button[page(a)]).performClick();
	}

	private static String shown(FactsMain a) {
		return ((TextView) a.findViewById(TEXTS[page(a)])).getText().toString();
	}

	/** Asserts that the buttons of one kind show the same image on all three pages, and returns it. */
	private static int image(FactsMain a, int[] button) {
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			// The shadow gives the resource id the drawable was loaded from, so images are
			// compared by resource rather than by pixels.
			ids[i] = shadowOf(((ImageView) a.findViewById(button[i])).getDrawable()).getCreatedFromResId();
		}
		// Passes only when all three pages agree with page 0.
		assertArrayEquals(new int[] {ids[0], ids[0], ids[0]}, ids);
		return ids[0];
	}

	private static void assertPage(FactsMain a, int expectedPage, String fact, int background, int textColor) {
		assertEquals(expectedPage, page(a));
		assertEquals(fact, shown(a));
		// Cast to ColorDrawable because the page background is a plain colour.
		assertEquals(background, ((ColorDrawable) a.findViewById(SCREENS[expectedPage]).getBackground()).getColor());
		assertEquals(textColor, ((TextView) a.findViewById(TEXTS[expectedPage])).getCurrentTextColor());
	}

	@Test
	public void startCopiesTheDatabaseAndShowsAShuffledFactInSerifItalic() {
		// Deleting the copy makes the start below copy the database again.
		new File(DB_FILE).delete();
		FactsMain a = start();

		assertTrue(new File(DB_FILE).exists());
		String[] order = prefs().getString("sortOrderPref2", "").split(",");
		Set<String> ids = new HashSet<String>(Arrays.asList(order));
		assertEquals(50, order.length);
		assertEquals(50, ids.size());
		for (int i = 0; i < 50; i++) {
			assertTrue(ids.contains(String.valueOf(i)));
		}
		// A fresh start shows the second entry of the shuffled order, matching the
		// one-past-the-index rule that seed relies on.
		assertEquals(fact(order[1]), shown(a));
		Typeface typeface = ((TextView) a.findViewById(R.id.text1)).getTypeface();
		assertEquals(Typeface.ITALIC, typeface.getStyle());
		assertEquals(R.drawable.bgmain_new, shadowOf(((ImageView) a.findViewById(R.id.bgmain1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void storedQuotesAndParagraphBreaksAreShownPlain() {
		seed(1, "");
		assertEquals("Abdominal muscles are revealed by low body fat, not built by crunches alone.\n\n"
				+ "Pair your core work with sensible eating.", shown(start()));
		seed(9, "");
		assertEquals("Think \"ribs down\" when you press overhead: it stops your lower back from arching.",
				shown(start()));
	}

	@Test
	public void screenClassesSizeTheButtonsAndOneBannerPerPage() {
		// Qualifiers set the screen size in dp; each class expects its own button height and
		// banner size.
		String[] qualifiers = {"w320dp-h470dp", "w600dp-h960dp", "w800dp-h1280dp"};
		int[] buttonHeights = {42, 54, 63};
		int[][] banners = {{320, 50}, {468, 60}, {728, 90}};
		for (int s = 0; s < 3; s++) {
			RuntimeEnvironment.setQualifiers(qualifiers[s]);
			FactsMain a = start();
			for (int p = 0; p < 3; p++) {
				LinearLayout screen = a.findViewById(SCREENS[p]);
				// The banner is the last of five children on every page.
				View banner = screen.getChildAt(screen.getChildCount() - 1);
				assertTrue(banner instanceof IMAdView);
				assertEquals(banners[s][0], banner.getLayoutParams().width);
				assertEquals(banners[s][1], banner.getLayoutParams().height);
				assertEquals(5, screen.getChildCount());
			}
			assertEquals(buttonHeights[s], a.findViewById(R.id.buttons2).getLayoutParams().height);
			// The cast truncates: 1.15 × 42 = 48.3 gives 48, 54 gives 62, 63 gives 72.
			assertEquals((int) (1.15 * buttonHeights[s]), a.findViewById(R.id.adFreeButtonBar3).getLayoutParams().height);
		}
	}

	@Test
	public void nextFillsTheFollowingPageInTheNextColourAndWrapsAfterTheLastFact() {
		// Index 48 shows id 49, so the first NEXT wraps to id 0.
		seed(48, "");
		FactsMain a = start();
		assertEquals(fact("49"), shown(a));
		tap(a, NEXT);
		assertPage(a, 1, fact("0"), Color.CYAN, Color.BLACK);
		tap(a, NEXT);
		assertPage(a, 2, fact("1"), Color.YELLOW, Color.BLACK);
		// The colour cycle continues after cyan and yellow. Dark backgrounds get white text, light
		// ones black. Every third NEXT lands on page 0 again, hence i % 3.
		int[] colors = {Color.MAGENTA, 0xffff8000, 0xff800080, 0xff9a6633, Color.RED, Color.GREEN};
		int[] textColors = {Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK};
		for (int i = 0; i < colors.length; i++) {
			tap(a, NEXT);
			assertPage(a, i % 3, fact(String.valueOf(i + 2)), colors[i], textColors[i]);
		}
	}

	@Test
	public void previousFillsTheEarlierPageInThePreviousColourAndWrapsBeforeTheFirstFact() {
		// Index 0 shows id 1. PREV goes to id 0 on page 2, then wraps to 49, and walks the colour
		// cycle backwards: green, red, brown.
		seed(0, "");
		FactsMain a = start();
		tap(a, PREV);
		assertPage(a, 2, fact("0"), Color.GREEN, Color.BLACK);
		tap(a, PREV);
		assertPage(a, 1, fact("49"), Color.RED, Color.WHITE);
		tap(a, PREV);
		assertPage(a, 0, fact("48"), 0xff9a6633, Color.WHITE);
	}

	@Test
	public void starAddsAndRemovesTheFactOnScreenOnAllPages() {
		seed(0, "");
		FactsMain a = start();
		// The star reflects whether the fact now on screen is a favourite, and it is set on all
		// three pages together.
		assertEquals(R.drawable.star_off_ipad, image(a, FAV));
		tap(a, FAV);
		assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_on_ipad, image(a, FAV));
		tap(a, NEXT);
		assertEquals(R.drawable.star_off_ipad, image(a, FAV));
		tap(a, PREV);
		assertEquals(R.drawable.star_on_ipad, image(a, FAV));
		tap(a, FAV);
		assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_off_ipad, image(a, FAV));
	}

	@Test
	public void modeSwitchesToFavoritesOnlyWhenThereAreSome() {
		seed(0, "");
		FactsMain a = start();
		tap(a, MODE);
		assertEquals("Favorites Empty; Add Favorites First", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.all_ipad, image(a, MODE));
		// Stars ids 1 and 3 and leaves all-mode at id 4, which the final MODE returns to.
		tap(a, FAV);
		tap(a, NEXT);
		tap(a, NEXT);
		tap(a, FAV);
		tap(a, NEXT);
		tap(a, MODE);
		assertEquals("Showing Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.fav_ipad, image(a, MODE));
		assertEquals(fact("1"), shown(a));
		tap(a, NEXT);
		// In favourites mode NEXT and PREV move only among the starred facts and wrap: 1, 3, 1.
		assertEquals(fact("3"), shown(a));
		tap(a, NEXT);
		assertEquals(fact("1"), shown(a));
		tap(a, PREV);
		assertEquals(fact("3"), shown(a));
		tap(a, MODE);
		assertEquals("Showing All", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.all_ipad, image(a, MODE));
		assertEquals(fact("4"), shown(a));
	}

	@Test
	public void removingTheLastFavoriteFallsBackToAllFacts() {
		seed(0, "");
		FactsMain a = start();
		// Stars id 1, steps to 2, then shows favourites (id 1) and unstars it, emptying the list.
		tap(a, FAV);
		tap(a, NEXT);
		tap(a, MODE);
		tap(a, FAV);
		assertEquals("Last Favorite Removed; Showing All", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.all_ipad, image(a, MODE));
		assertEquals(R.drawable.star_off_ipad, image(a, FAV));
		tap(a, MODE);
		assertEquals("Favorites Empty; Add Favorites First", ShadowToast.getTextOfLatestToast());
		tap(a, FAV);
		// The star re-adds id 1, the fact still on screen after the fallback.
		assertEquals(fact("1"), shown(a));
		assertEquals(R.drawable.star_on_ipad, image(a, FAV));
	}

	/** Taps share and picks an item of the dialog; returns the intent that the chooser was given. */
	private static Intent share(FactsMain a, int item) {
		tap(a, SHARE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("More...", shadowOf(dialog).getTitle());
		assertArrayEquals(new CharSequence[] {"Share Abs Fitness Tip", "Cancel"}, shadowOf(dialog).getItems());
		// Item 0 shares and item 1 cancels; either choice dismisses the dialog.
		shadowOf(dialog).clickOnItem(item);
		assertFalse(dialog.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT. Cancel starts nothing, so this
		// returns null.
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareSendsTheFactOnScreenAsPlainTextAndCancelSendsNothing() {
		seed(4, "");
		FactsMain a = start();
		Intent sent = share(a, 0);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Abs Fitness Tip", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(fact("5"), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(share(a, 1));
	}

	@Test
	public void aStopSavesThePositionAndFavoritesAndTheNextStartGoesOn() {
		// A fresh start shows ids[1]; NEXT moves to ids[2], which is then starred.
		ActivityController<FactsMain> first = Robolectric.buildActivity(FactsMain.class).setup();
		String order = prefs().getString("sortOrderPref2", null);
		String[] ids = order.split(",");
		tap(first.get(), NEXT);
		tap(first.get(), FAV);
		first.pause().stop().destroy();

		FactsMain a = start();
		assertEquals(order, prefs().getString("sortOrderPref2", null));
		// After the stop, the next start shows ids[3], one past the saved position, and PREV
		// returns to the starred ids[2].
		assertEquals(fact(ids[3]), shown(a));
		assertEquals(R.drawable.star_off_ipad, image(a, FAV));
		tap(a, PREV);
		assertEquals(fact(ids[2]), shown(a));
		assertEquals(R.drawable.star_on_ipad, image(a, FAV));
	}

	// The sequences below remove a favourite in favourites mode while it is still on screen.

	@Test
	public void stepsAfterARemovalInFavoritesModeGoOnFromItsPlace() {
		// Favourites are stored as ids with a trailing comma. Each restart below repeats a
		// sequence from the first favourite shown.
		seed(0, "4,9,12,");
		FactsMain a = start();
		tap(a, MODE);
		tap(a, NEXT);
		tap(a, FAV);
		tap(a, NEXT);
		// With 9 unstarred but still on screen, NEXT goes on to 12 rather than restarting the
		// list.
		assertEquals(fact("12"), shown(a));
		a = start();
		tap(a, MODE);
		tap(a, NEXT);
		tap(a, FAV);
		tap(a, PREV);
		assertEquals(fact("4"), shown(a));
		a = start();
		tap(a, MODE);
		// PREV wraps to 12, which is then unstarred. Leaving and re-entering favourites shows 4.
		tap(a, PREV);
		tap(a, FAV);
		tap(a, MODE);
		tap(a, MODE);
		assertEquals(fact("4"), shown(a));
	}

	@Test
	public void leavingFavoritesWithARemovalPendingShowsAndStarsTheFactOnScreen() {
		seed(0, "");
		FactsMain a = start();
		tap(a, FAV);
		tap(a, NEXT);
		// Favourites become 1 and 2, and all-mode moves on to id 3 before MODE switches to
		// favourites.
		tap(a, FAV);
		tap(a, NEXT);
		tap(a, MODE);
		tap(a, FAV);
		tap(a, MODE);
		// Leaving favourites with id 1 just removed returns to the all-mode place, id 3.
		assertEquals(fact("3"), shown(a));
		tap(a, FAV);
		tap(a, MODE);
		// Now starred, 3 joins 2 in favourites; NEXT from 2 gives 3, and the second NEXT wraps to
		// 2, which is unstarred.
		assertEquals(fact("2"), shown(a));
		tap(a, NEXT);
		assertEquals(fact("3"), shown(a));
		tap(a, NEXT);
		tap(a, FAV);
		tap(a, MODE);
		// No steps were taken in all mode, so it still shows 3, which stays starred.
		assertEquals(fact("3"), shown(a));
		assertEquals(R.drawable.star_on_ipad, image(a, FAV));
		tap(a, NEXT);
		tap(a, MODE);
		assertEquals(fact("3"), shown(a));
	}

	@Test
	public void theRemovedFavoriteStaysTheFactOnScreenUntilTheNextStep() {
		seed(0, "");
		FactsMain a = start();
		tap(a, FAV);
		tap(a, NEXT);
		tap(a, FAV);
		tap(a, MODE);
		tap(a, NEXT);
		tap(a, FAV);
		// Unstarring 2 leaves 1 as a favourite, so the mode stays on favourites while 2 stays on
		// screen for share.
		assertEquals(R.drawable.fav_ipad, image(a, MODE));
		assertEquals(R.drawable.star_off_ipad, image(a, FAV));
		assertEquals(fact("2"), share(a, 0).getStringExtra(Intent.EXTRA_TEXT));
		tap(a, NEXT);
		assertEquals(fact("1"), shown(a));
		tap(a, NEXT);
		// Only 1 is left, so NEXT keeps showing it.
		assertEquals(fact("1"), shown(a));

		// Starred again, it stays the fact that the star and share act on.
		seed(0, "4,9,12,");
		a = start();
		tap(a, MODE);
		tap(a, NEXT);
		tap(a, FAV);
		// Unstarring and starring 9 again leaves it the fact on screen, starred, and the one share
		// sends.
		tap(a, FAV);
		assertEquals(R.drawable.star_on_ipad, image(a, FAV));
		assertEquals(fact("9"), share(a, 0).getStringExtra(Intent.EXTRA_TEXT));
		tap(a, FAV);
		tap(a, NEXT);
		// Unstarring 9 once more, NEXT still goes on from its place to 12.
		assertEquals(fact("12"), shown(a));
	}
}
