/*
 * Builds mt through its whole create, start and resume lifecycle under Robolectric, runs the work
 * queued on the main looper, then prints the visible text of the latest dialog, if one is showing,
 * and then of the activity's window. print walks each view tree depth first and prints the class
 * name and text of every visible TextView with text.
 */
package com.welrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/* The start: runs mt as Android starts a launcher activity and prints what the screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		mt activity = Robolectric.buildActivity(mt.class).setup().get();
		// Runs tasks queued on the main thread that are due now, so views and dialogs posted
		// during start-up exist before printing.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog is null when no dialog was made, and it still returns a dismissed one,
		// hence both checks.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView());
		}
		System.out.println("== activity ==");
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		// A view that is not VISIBLE cuts off its whole subtree, even children marked visible.
		if (view.getVisibility() != View.VISIBLE) return;
		// Button extends TextView, so button labels print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

}
