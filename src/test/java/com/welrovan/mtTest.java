/*
 * Drives mt under Robolectric with native graphics and checks its start-up dialogs, splash
 * counter, menu buttons, the values it keeps in "mt_prefs" and the intents it starts. Nearly every
 * step is a click on a view id followed by idling the main looper, so posted work has run before
 * an assertion. top finds a view by id on relLayout, and next takes the next started intent,
 * consuming it. Most tests begin from started(); those about the first dialog build the activity
 * without bns(). Preferences written by one activity are read by a later one built in the same
 * test.
 */
package com.welrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import game.Default;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class mtTest {

	/**
	 * Ids that one click on view 4 adds as Buttons and a second click removes.
	 */
	static final int[] MENU = {6, 8, 10, 12, 14, 16, 17, 18, 19};

	// The start as Android runs it; the APK check shows its dialog, so a job goes on behind it with bns()
	static mt started() {
		mt activity = Robolectric.buildActivity(mt.class).setup().get();
		activity.bns();
		// Without this idle, work that bns() posts to the main looper would not have run when the
		// test looks at views.
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// mt adds each new counter over the old one: the view on top is the last with that id
	static View top(mt activity, int id) {
		// Scans from the last child down so the top-most view wins; returns null when no child has
		// the id, so click on a missing id throws NullPointerException.
		for (int i = activity.relLayout.getChildCount() - 1; i >= 0; i--)
			if (activity.relLayout.getChildAt(i).getId() == id) return activity.relLayout.getChildAt(i);
		return null;
	}

	static void click(mt activity, int id) {
		top(activity, id).performClick();
		idle();
	}

	static String text(mt activity, int id) {
		return ((TextView) top(activity, id)).getText().toString();
	}

	static SharedPreferences prefs(Activity activity) {
		// Mode 0 is Context.MODE_PRIVATE; the name must match the file mt writes.
		return activity.getSharedPreferences("mt_prefs", 0);
	}

	static AlertDialog dialog() {
		// The last dialog created, even if already dismissed; the cast fails if it is not an
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static int background(View view) {
		// Only valid for views whose background is a plain ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static String[] colors(mt activity) throws Exception {
		// Each piece between semicolons is one colour string for Color.parseColor; String.split
		// drops trailing empty pieces, so a final semicolon adds no entry.
		return new String(activity.getAssets().open("mt_items/txt/colors.txt").readAllBytes()).split(";");
	}

	static Bitmap splash(mt activity) {
		// The first ImageView child is taken as the splash picture; null when none is on the
		// layout.
		for (int i = 0; i < activity.relLayout.getChildCount(); i++)
			if (activity.relLayout.getChildAt(i) instanceof ImageView)
				return ((BitmapDrawable) ((ImageView) activity.relLayout.getChildAt(i)).getDrawable()).getBitmap();
		return null;
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsModChangedDialog() {
		mt activity = Robolectric.buildActivity(mt.class).setup().get();
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		// The message is compared as plain text, with HTML tags of info[8] removed.
		assertEquals(Html.fromHtml(activity.info[8], 0).toString(), message(dialog));
		// The key "o" is still unset while this dialog is shown.
		assertEquals(0, prefs(activity).getInt("o", 0));
	}

	@Test
	public void modChangedDialogButtons() {
		mt activity = Robolectric.buildActivity(mt.class).setup().get();
		// Negative opens an http link and finishes mt; positive asks to delete the package itself.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent group = next(activity);
		assertEquals(Intent.ACTION_VIEW, group.getAction());
		assertEquals("http", group.getData().getScheme());
		assertTrue(activity.isFinishing());

		// A new activity, since the first one is already finishing.
		activity = Robolectric.buildActivity(mt.class).setup().get();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent delete = next(activity);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.welrovan", delete.getDataString());
	}

	@Test
	public void countdownHandsOverToGame() throws Exception {
		mt activity = started();
		// At start the launch is stopped; this click resumes it.
		click(activity, 5);
		List<String> seen = new ArrayList<>(Arrays.asList(text(activity, 5)));
		Intent game = null;
		// Real sleeps, up to 300 × 50 ms = 15 s, idling each time and stopping once a game intent
		// is started.
		for (int i = 0; i < 300 && game == null; i++) {
			Thread.sleep(50);
			idle();
			// Records a text only when it differs from the last one and "00" is not yet recorded,
			// so the list holds each counter value once, in order of appearance.
			if (!seen.get(seen.size() - 1).equals(text(activity, 5)) && !seen.contains("00"))
				seen.add(text(activity, 5));
			game = next(activity);
		}
		assertEquals(Arrays.asList("03", "02", "01", "00"), seen);
		assertEquals("com.welrovan.Default", game.getAction());
		assertTrue(activity.isFinishing());
		// Non-null only if the manifest declares an activity for this action.
		assertNotNull(activity.getPackageManager().resolveActivity(game, 0));
		Default stand = Robolectric.buildActivity(Default.class, game).setup().get();
		// Default calls mt.event, which throws until the splash has run, so a live Default shows
		// the hand-over happened after it.
		assertFalse(stand.isFinishing());
	}

	@Test
	public void tapOnSplashGoesToGame() {
		mt activity = started();
		click(activity, 15);
		assertEquals("com.welrovan.Default", next(activity).getAction());
	}

	@Test
	public void hideSplashSkipsItNextTime() {
		mt activity = started();
		click(activity, 4);
		// View 12 in the menu starts the game and, by the next start, the splash is skipped and no
		// layout is built.
		click(activity, 12);
		assertEquals("com.welrovan.Default", next(activity).getAction());

		mt again = started();
		assertEquals("com.welrovan.Default", next(again).getAction());
		assertNull(again.relLayout);
	}

	@Test
	public void eventThrowsUntilSplashRan() {
		mt activity = Robolectric.buildActivity(mt.class).setup().get();
		// Before bns() has run, event throws ArithmeticException; afterwards the same call returns
		// normally.
		assertThrows(ArithmeticException.class, () -> mt.event(activity));
		activity.bns();
		mt.event(activity);
	}

	@Test
	public void splashScreenAndAboutDialogOnFirstRun() throws Exception {
		mt first = Robolectric.buildActivity(mt.class).setup().get();
		// With "delete" set to 1, the next start shows the info[0] dialog instead of the info[8]
		// one.
		prefs(first).edit().putInt("delete", 1).apply();
		mt activity = started();
		assertEquals(Color.parseColor(colors(activity)[0]), background(activity.relLayout));
		assertNotNull(splash(activity));
		assertEquals("Меню", text(activity, 4));
		assertEquals("03", text(activity, 5));

		AlertDialog about = dialog();
		assertTrue(about.isShowing());
		assertEquals(Html.fromHtml(activity.info[0], 0).toString(), message(about));
		assertEquals(0, prefs(activity).getInt("sleep_on", 1));
		// Negative on the about dialog flips "sleep_on" from 0 to 1; reopening it with view 6 and
		// pressing again sets it back to 0.
		press(about, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, prefs(activity).getInt("sleep_on", 0));

		click(activity, 4);
		click(activity, 6);
		assertTrue(about.isShowing());
		press(about, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, prefs(activity).getInt("sleep_on", 1));
	}

	@Test
	public void counterStopsAndResumesLaunch() {
		mt activity = started();
		click(activity, 5);
		// Each click on the counter flips "sleep_on" and shows a matching toast.
		assertEquals("Запуск возобновлён!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs(activity).getInt("sleep_on", 0));
		click(activity, 5);
		assertEquals("Запуск прерван!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs(activity).getInt("sleep_on", 1));
	}

	@Test
	public void menuShowsAndHidesItsButtons() {
		mt activity = started();
		click(activity, 4);
		for (int id : MENU) assertTrue(top(activity, id) instanceof Button);
		click(activity, 4);
		for (int id : MENU) assertNull(top(activity, id));
	}

	@Test
	public void aboutAndInfoDialogs() {
		mt activity = started();
		// Closes the dialog shown at start so the next dialog checked is the one opened from the
		// menu.
		dialog().dismiss();
		click(activity, 4);
		click(activity, 6);
		AlertDialog about = dialog();
		assertTrue(about.isShowing());
		// The about dialog's negative button is labelled with info[2]; view 16 opens a different
		// dialog with another label.
		assertEquals(Html.fromHtml(activity.info[2], 0).toString(),
				about.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(activity, 16);
		AlertDialog info = dialog();
		assertNotEquals(about, info);
		assertTrue(info.isShowing());
		assertFalse(message(info).isEmpty());
		assertNotEquals(about.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString(),
				info.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void groupAndFindGamesLinks() {
		mt activity = started();
		click(activity, 4);
		// Views 8 and 10 each start an http link.
		for (int id : new int[] {8, 10}) {
			click(activity, id);
			Intent link = next(activity);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http", link.getData().getScheme());
		}
	}

	@Test
	public void resetRestoresDefaultsAndRebuilds() throws Exception {
		mt activity = started();
		// Non-default values that reset (view 18) must remove; the reset also rebuilds the screen
		// with the first colour, closed menu, splash picture and a dialog.
		prefs(activity).edit().putInt("color", 5).putInt("my_img", 1).putInt("hide_btn", 1).apply();
		click(activity, 4);
		click(activity, 18);
		SharedPreferences prefs = prefs(activity);
		assertFalse(prefs.contains("color") || prefs.contains("my_img") || prefs.contains("hide_btn"));
		assertEquals(Color.parseColor(colors(activity)[0]), background(activity.relLayout));
		assertNull(top(activity, 18));
		assertNotNull(splash(activity));
		assertTrue(dialog().isShowing());
	}

	@Test
	public void hideAndShowButtons() {
		mt activity = started();
		click(activity, 4);
		click(activity, 17);
		// View 17 makes the menu button transparent and relabels itself; a second click restores
		// #2e2b57.
		assertEquals(Color.TRANSPARENT, background(top(activity, 4)));
		assertEquals("Показать кнопки\t", text(activity, 17));
		click(activity, 17);
		assertEquals(Color.parseColor("#2e2b57"), background(top(activity, 4)));
	}

	@Test
	public void backgroundColourCyclesAndWraps() throws Exception {
		mt activity = started();
		String[] colors = colors(activity);
		assertEquals(28, colors.length);
		click(activity, 4);
		for (int i = 1; i <= colors.length; i++) {
			click(activity, 19);
			// The i-th click shows colors[i % 28]; the 28th click wraps, 28 % 28 = 0, back to the
			// first colour.
			assertEquals(Color.parseColor(colors[i % colors.length]), background(activity.relLayout));
		}
	}

	@Test
	public void changePicture() throws Exception {
		mt activity = started();
		// File where mt keeps the chosen picture.
		File im = new File(activity.getFilesDir(), "im");
		click(activity, 4);
		click(activity, 14);
		Intent pick = next(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A cancelled pick writes no file and the splash picture stays.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(im.exists());
		click(activity, 4);
		assertNotNull(splash(activity));

		click(activity, 4);
		click(activity, 14);
		Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The 40×30 PNG served at this uri is saved as "im"; JPEG data starts with the bytes FF
		// D8, and the splash picture takes the new width of 40.
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().setData(uri));
		byte[] jpeg = new FileInputStream(im).readAllBytes();
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(40, splash(activity).getWidth());
	}

	// Save/restore is off, but a kept "upr" still shows Restore: a missing copy on the card must not wipe the save
	@Test
	public void restoreFromMissingCopyKeepsTheSave() throws Exception {
		mt activity = started();
		// File in the app's data folder named by info[14], holding the 4 bytes "save".
		File save = new File(activity.getFilesDir().getParent(), activity.info[14]);
		Files.write(save.toPath(), "save".getBytes());
		prefs(activity).edit().putInt("upr", 1).apply();
		// bns() runs again so the screen is built with "upr" set.
		activity.bns();
		idle();
		int toasts = ShadowToast.shownToastCount();
		click(activity, 333);
		// Length still 4: the file is unchanged, and exactly one toast reports the outcome.
		assertEquals(4, save.length());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void storageNotWritableShowsPermissionDialog() {
		mt activity = started();
		// External storage pointed at a folder that does not exist, so it is not writable.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(activity.getCacheDir().getPath(), "missing"));
		click(activity, 4);
		click(activity, 14);
		AlertDialog permission = dialog();
		assertTrue(permission.isShowing());
		// Negative on the permission dialog opens this app's details page in system settings.
		press(permission, AlertDialog.BUTTON_NEGATIVE);
		Intent settings = next(activity);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.welrovan", settings.getDataString());
	}

	@Test
	public void backCloses() {
		mt activity = started();
		// Clears any finishing flag set earlier, so the check reflects only the back press.
		shadowOf(activity).resetIsFinishing();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

}
