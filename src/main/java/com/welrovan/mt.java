/*
 * Shows a launch screen that counts down and then starts the activity whose action is the package
 * name plus ".Default". Its menu backs up and restores a data file to external storage, changes
 * the splash image and background colour, and opens dialogs. Almost all state lives in the
 * "mt_prefs" SharedPreferences. onCreate resets the countdown keys, parses an asset into info and
 * calls bns, which builds the screen and starts the countdown. A worker thread from sleep waits
 * and then posts to handlerSleep, which decrements number_start and repeats until it reaches zero.
 * onStop writes sleep_on 0, and each countdown step checks that key, so calling onStop halts the
 * countdown.
 */
package com.welrovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import ru.lenovo.banner_2;

public class mt extends Activity {

	String version = "1.7.6";
	String pref = "mt_prefs";
	/**
	 * When this is anything other than "no", onCreate Base64-decodes the o_mode.txt asset before
	 * splitting it; flag 0 there is Base64.DEFAULT.
	 */
	String modeEncoded = "yes";
	/**
	 * Only "yes" adds the save button to the screen and makes bns record in fileN whether the
	 * external copy already exists.
	 */
	String backup = "no";
	/**
	 * Only "yes" puts backupPath under Android/data/<package> on external storage; any other value
	 * places it in the app's own data directory.
	 */
	String ext = "no";
	String pack;
	String apkPath;
	String apkSize;
	InputStream modeStream;
	String modeText;
	/**
	 * Fields of the decoded o_mode.txt asset, split on ';'. Entries 0, 2, 4, 6 and 8 feed dialogs,
	 * 10 is the external folder, 12 the copy's file name, 14 the backup file name, and 16 and 18
	 * drive the size check in onCreate.
	 */
	String[] info;
	private Spanned storageUnavailableMsg;
	private Spanned launchStoppedMsg;
	private Spanned launchResumedMsg;
	private Spanned filesMissingMsg;
	private Spanned replaceMissingMsg;
	private Spanned savedMsg;
	private Spanned saveFailedMsg;
	private Spanned restoreFailedMsg;
	/**
	 * Text sizes for the menu button, the save button and the countdown button; buildScreen
	 * recomputes all three from the screen size and density on every call.
	 */
	private float b_active;
	private float b_backup;
	private float txt_num;
	/**
	 * Gap between grid buttons, one third of buttonTextSize. It keeps its previous value until
	 * buildScreen reaches its recompute step, and some density bands read it before that step.
	 */
	private int spacing;
	/**
	 * Vertical offset for toasts anchored top-right, one and a half button heights, so they appear
	 * below the top row of buttons.
	 */
	private int toastOffsetY;
	private int counterSize;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonTextSize;
	RelativeLayout relLayout;
	Typeface font;

	/**
	 * Data file that a save copies from and a restore writes over; set once in onCreate from
	 * info[14].
	 */
	private String backupPath;
	/**
	 * External copy at <external storage root>/info[10]/info[12]; copy, bns and the overwrite
	 * dialog all check or write this path.
	 */
	private String sdCopyPath;
	/**
	 * Request code for the image picker, matched again in onActivityResult.
	 */
	private final int Pick_image = 1;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog. The Activity creates each
	 * managed dialog only once per id and reuses it afterwards.
	 */
	private final int DIALOG_APP_DELETE = 1;
	private final int DIALOG_MODE_INFO = 2;
	private final int DIALOG_INFO = 3;
	private final int DIALOG_OVERWRITE = 4;
	private final int DIALOG_RESTART = 5;
	private final int DIALOG_PERMISSION = 6;

	/**
	 * Runs on the main thread once per tick posted by sleep's worker. While sleep_on is 1 it
	 * either launches the target when number_start has reached 0, or decrements the count, starts
	 * the next tick and redraws the counter. From the default 3 the ticks go 3→2, 2→1, 1→0, and
	 * the fourth tick calls GoActivity. With sleep_on 0 the message is ignored, which is how a
	 * stopped countdown ends.
	 */
	Handler handlerSleep = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			int sleepOn = sharedPreferences.getInt("sleep_on", 1);
			int numberStart = sharedPreferences.getInt("number_start", 3);
			if (sleepOn == 1) {
				if (numberStart == 0) {
					GoActivity();
				} else {
					editor.putInt("number_start", numberStart - 1);
					editor.apply();
					sleep();
					num();
				}
			}
		}
	};

	private void Custom() {
	}

	/**
	 * Copies one file in 1 KB chunks, in the direction given by the Copy preference. Mode 0 copies
	 * backupPath to sdCopyPath and mode 1 copies it back. Success is judged afterwards only by
	 * equal file lengths, not by content. permission is the only caller, and it calls this only
	 * for Copy 0 or 1.
	 */
	private void copy() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		int copyMode = sharedPreferences.getInt("Copy", 0);
		byte[] buf = new byte[1024];
		InputStream in = null;
		OutputStream out = null;
		try {
			if (copyMode == 0) {
				File file = new File(String.format("%s/%s",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath(), info[10]));
				// FileOutputStream does not create parent folders, so the info[10] folder must
				// exist before the save target is opened.
				if (!file.isDirectory()) {
					file.mkdirs();
				}
				in = new FileInputStream(backupPath);
				out = new FileOutputStream(sdCopyPath);
			}
			if (copyMode == 1) {
				in = new FileInputStream(sdCopyPath);
				out = new FileOutputStream(backupPath);
			}
			assert in != null;
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			out.flush();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Check after the streams close. For a save, a toast appears only if the copy exists: the
		// saved message when sizes match, the failure message otherwise. For a restore, equal
		// sizes open the restart dialog. If the target file is missing, nothing is shown,
		// including when the copy threw and was only logged.
		File file = new File(backupPath);
		boolean fileExist = file.exists();
		long fileSize = file.length();
		File newFile = new File(sdCopyPath);
		boolean newFileExist = newFile.exists();
		long newFileSize = newFile.length();
		if (copyMode == 0) {
			if (newFileExist) {
				if (fileSize == newFileSize) {
					Toast toast = Toast.makeText(getBaseContext(), savedMsg,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.END | Gravity.TOP, 10, toastOffsetY);
					toast.show();
					Toast toast2 = Toast.makeText(getBaseContext(), savedMsg,
							Toast.LENGTH_LONG);
					toast2.setGravity(Gravity.END | Gravity.TOP, 10, toastOffsetY);
					toast2.show();
				} else {
					Toast toast = Toast.makeText(getBaseContext(),
							saveFailedMsg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.END | Gravity.TOP, 10, toastOffsetY);
					toast.show();
				}
			}
		}
		if (copyMode == 1) {
			if (fileExist) {
				if (newFileSize == fileSize) {
					showDialog(DIALOG_RESTART);
				} else {
					Toast toast = Toast.makeText(getBaseContext(),
							restoreFailedMsg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.END | Gravity.TOP, 10, toastOffsetY);
					toast.show();
				}
			}
		}
	}

	private void data_data() {
	}

	/**
	 * Static so it can run with any Context. bns writes o = 1 to this same file, so once bns has
	 * run in an install this returns without effect. The file name is spelled out here instead of
	 * read from pref, so the two must stay equal.
	 */
	public static void event(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"mt_prefs", Context.MODE_PRIVATE);
		// Throws ArithmeticException while the "o" flag has not been set yet
		if (sharedPreferences.getInt("o", 0) == 0) {
			int zero = 8 / 0;
		}
	}

	/**
	 * Routes the action stored in Copy: 3 opens the image picker, 0 or 1 runs copy, and anything
	 * else (the delete button writes 2) opens the overwrite dialog. Before API 23 it dispatches
	 * directly. From 23 on it first probes write access by creating and deleting a file named
	 * "file" in the external storage root, and shows the permission dialog when that file cannot
	 * be created.
	 */
	private void permission() {
		if (Build.VERSION.SDK_INT < 23) {
			SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
			int copyMode = sharedPreferences.getInt("Copy", 0);
			if (copyMode == 3) {
				pickImage();
			} else if (copyMode <= 1) {
				copy();
			} else showDialog(DIALOG_OVERWRITE);
		} else {
			String permissionPath = String.format("%s/file",
					Environment.getExternalStorageDirectory().getAbsolutePath());
			File fileP = new File(permissionPath);
			// createNewFile errors are swallowed on purpose; the exists test below is what decides
			// between acting and asking for permission.
			if (!fileP.exists()) {
				try {
					//noinspection ResultOfMethodCallIgnored
					fileP.createNewFile();
				} catch (IOException e) {
				}
			}
			if (fileP.exists()) {
				//noinspection ResultOfMethodCallIgnored
				fileP.delete();
				SharedPreferences sharedPreferences = getSharedPreferences(pref,
						MODE_PRIVATE);
				int copyMode = sharedPreferences.getInt("Copy", 0);
				if (copyMode == 3) {
					pickImage();
				} else if (copyMode <= 1) {
					copy();
				} else showDialog(DIALOG_OVERWRITE);
			} else showDialog(DIALOG_PERMISSION);
		}
	}

	/**
	 * Starts the activity whose intent action is the package name plus ".Default" (package a.b
	 * gives action a.b.Default), then closes this one through onBackPressed, which also halts the
	 * countdown via onStop. Unless the splash is hidden (delete 1), it first sets load 1 and
	 * rebuilds, so the launch message is visible during the hand-off.
	 */
	public void GoActivity() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (sharedPreferences.getInt("delete", 0) == 0) {
			editor.putInt("load", 1);
			editor.apply();
			buildScreen();
		}
		String intAc = pack + ".Default";
		Intent intent = new Intent(intAc);
		startActivity(intent);
		onBackPressed();
	}

	/**
	 * Main setup pass, also rerun after a save click, a reset and an overwrite. It clears settings
	 * through def on first run or when the stored checkUP no longer contains the APK path. It sets
	 * o for event and shows the mode info dialog once. Then it either builds the screen and starts
	 * a countdown, or launches the target immediately when the splash is hidden.
	 */
	public void bns() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The default "null" cannot contain a full APK path, so the first run always stores the
		// path and calls def.
		if (!sharedPreferences.getString("checkUP", "null")
				.contains(apkPath)) {
			editor.putString("checkUP", apkPath);
			editor.apply();
			def();
		}
		data_data();
		Custom();
		// Read after def on purpose: apply updates the in-memory preferences at once, so a reset
		// install sees 0 here.
		int deleteFlag = sharedPreferences.getInt("delete", 0);

		editor.putInt("o", 1);
		editor.apply();

		int modInfoFlag = sharedPreferences.getInt("mod_info", 0);
		if (modInfoFlag == 0) {
			// onStop writes sleep_on 0, so the countdown started further down exits at its first
			// check. Only the dialog's button, on its first press ever, calls sleep_start to
			// resume it.
			onStop();
			showDialog(DIALOG_MODE_INFO);
			editor.putInt("mod_info", 1);
			editor.apply();
		}

		if (deleteFlag == 0) {
			if (backup.compareTo("yes") == 0) {
				// fileN tells buildScreen whether the save button manages an existing copy or
				// creates a new one. When the card is not mounted, fileN keeps its previous value
				// and a toast is shown instead.
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					File file = new File(sdCopyPath);
					boolean fileExist = file.exists();
					if (fileExist) {
						editor.putInt("fileN", 1);
						editor.apply();
					} else {
						editor.putInt("fileN", 0);
						editor.apply();
					}
				} else {
					Toast toast = Toast.makeText(getBaseContext(),
							storageUnavailableMsg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.END | Gravity.TOP, 10, toastOffsetY);
					toast.show();
				}
			}
			buildScreen();
			sleep();
		} else {
			GoActivity();
		}
	}

	/**
	 * Removes the countdown, splash-hiding, mode-info, button-hiding and menu keys, so their
	 * getInt defaults apply again. Colour, image, backup and o keys stay; the reset button removes
	 * color and my_img itself before calling this.
	 */
	public void def() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("sleep_on");
		editor.remove("delete");
		editor.remove("mod_info");
		editor.remove("hide_btn");
		editor.remove("active");
		editor.remove("number_start");
		editor.apply();
	}

	/**
	 * The chosen image comes back through onActivityResult with request code Pick_image.
	 */
	public void pickImage() {
		Intent photoPicker = new Intent(Intent.ACTION_PICK);
		photoPicker.setType("image/*");
		startActivityForResult(photoPicker, Pick_image);
	}

	/**
	 * Rebuilds the whole view tree on each call, so every toggle only updates preferences and
	 * calls this again. Sizes come from the shorter screen side: side/3 and side/7 are the base
	 * button width and height, adjusted by a display-density band. For a 1080-wide portrait screen
	 * at density 3: sizex 360, sizey 154, activeSize 19, buttons 379×173, button text 14, spacing
	 * 4, toast offset 259, launch text 13, splash image 540.
	 */
	public void buildScreen() {
		relLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(relLayout, layoutParams);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int y = metrics.heightPixels;
		int x = metrics.widthPixels;
		double p = getResources().getDisplayMetrics().density;
		int sizey;
		int sizex;
		float launchTextSize;
		// Landscape uses the height as the shorter side and portrait the width. The two branches
		// use the same bands, except that the lowest band starts at p >= 0 here and at p > 0 in
		// portrait.
		if (x > y) {
			sizex = y / 3;
			sizey = y / 7;
			int activeSize = 0;
			if (p >= 4) {
				activeSize = sizey / 10;
				int b_backup = sizey / 14;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 13; // button text size
				txt_num = activeSize; // txt num size
			}
			if (p >= 3 && p < 4) {
				activeSize = sizey / 8;
				int b_backup = sizey / 12;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 11; // button text size
				txt_num = activeSize; // txt num size
			}
			if (p >= 2 && p < 3) {
				activeSize = sizey / 6;
				int b_backup = sizey / 8;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 7; // button text size
				// spacing still holds the value from the previous build here (0 on the first
				// call), because it is only recomputed after the bands.
				txt_num = spacing + activeSize; // txt num size
			}
			if (p >= 1.5 && p < 2) {
				activeSize = sizey / 4;
				int b_backup = sizey / 6;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 5; // button text size
				txt_num = spacing + activeSize; // txt num size
			}
			// At densities from 1 up to 1.5 the buttons get no activeSize padding, and both text
			// sizes drop by 3.
			if (p >= 1 && p < 1.5) {
				activeSize = sizey / 2;
				int b_backup = sizey / 4;
				buttonWidth = sizex;
				buttonHeight = sizey;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 3 - 3; // button text size
				txt_num = activeSize - 3; // txt num size
			}
			if (p >= 0 && p < 1) {
				activeSize = sizey / 2;
				int b_backup = sizey / 4;
				buttonWidth = sizex + 5;
				buttonHeight = sizey + 5;
				this.b_active = activeSize + 5;
				this.b_backup = b_backup + 5;
				buttonTextSize = sizey / 3; // button text size
				txt_num = activeSize; // txt num size
			}
			// counterSize makes the countdown button a square as tall as the buttons.
			// launchTextSize is half activeSize plus spacing. sizex grows by half to give the side
			// of the default splash image square.
			counterSize = buttonHeight;
			spacing = buttonTextSize / 3;
			toastOffsetY = buttonHeight / 2 + buttonHeight;
			launchTextSize = activeSize / 2 + spacing;
			sizex += sizex / 2;
		} else {
			sizex = x / 3;
			sizey = x / 7;
			int activeSize = 0;
			if (p >= 4) {
				activeSize = sizey / 10;
				int b_backup = sizey / 14;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 13; // button text size
				txt_num = activeSize; // txt num size
			}
			if (p >= 3 && p < 4) {
				activeSize = sizey / 8;
				int b_backup = sizey / 12;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 11; // button text size
				txt_num = activeSize; // txt num size
			}
			if (p >= 2 && p < 3) {
				activeSize = sizey / 6;
				int b_backup = sizey / 8;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 7; // button text size
				txt_num = spacing + activeSize; // txt num size
			}
			if (p >= 1.5 && p < 2) {
				activeSize = sizey / 4;
				int b_backup = sizey / 6;
				buttonWidth = sizex + activeSize;
				buttonHeight = sizey + activeSize;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 5; // button text size
				txt_num = spacing + activeSize; // txt num size
			}
			if (p >= 1 && p < 1.5) {
				activeSize = sizey / 2;
				int b_backup = sizey / 4;
				buttonWidth = sizex;
				buttonHeight = sizey;
				this.b_active = activeSize;
				this.b_backup = b_backup;
				buttonTextSize = sizey / 3 - 3; // button text size
				txt_num = activeSize - 3; // txt num size
			}
			if (p > 0 && p < 1) {
				activeSize = sizey / 2;
				int b_backup = sizey / 4;
				buttonWidth = sizex + 5;
				buttonHeight = sizey + 5;
				this.b_active = activeSize + 5;
				this.b_backup = b_backup + 5;
				buttonTextSize = sizey / 3; // button text size
				txt_num = activeSize; // txt num size
			}
			counterSize = buttonHeight;
			spacing = buttonTextSize / 3;
			toastOffsetY = buttonHeight / 2 + buttonHeight;
			launchTextSize = activeSize / 2 + spacing;
			sizex += sizex / 2;
		}
		font = Typeface.createFromAsset(this.getAssets(),
				"mt_items/fonts/font00.ttf");
		InputStream colorsStream, txtStream;
		try {
			// colors.txt holds ';'-separated colour strings for Color.parseColor, indexed by the
			// color preference. The colour button cycles through indices 0 to 27, so the file
			// needs at least 28 entries.
			colorsStream = this.getAssets().open("mt_items/txt/colors.txt");
			int size = colorsStream.available();
			byte[] buffer = new byte[size];
			colorsStream.read(buffer);
			colorsStream.close();
			String ntxt = new String(buffer);
			String[] c = ntxt.split(";");
			SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
			int bg_color = sharedPreferences.getInt("color", 0);
			int my_img = sharedPreferences.getInt("my_img", 0);
			int activeShow = sharedPreferences.getInt("active", 0);
			relLayout.setBackgroundColor(Color.parseColor(c[bg_color]));
			// my_img 0 shows the bundled splash image at sizex square; 1 shows the JPEG that
			// onActivityResult saved at files/im at its own size.
			if (my_img == 0) {
				RelativeLayout.LayoutParams layoutParams_start = new RelativeLayout.LayoutParams(
						sizex, sizex);
				layoutParams_start.addRule(RelativeLayout.CENTER_IN_PARENT);
				try {
					txtStream = this.getAssets().open("mt_items/sound/sound.ogg");
					// The asset holds the splash image; a changed size closes the activity
					long fileSize = 47583;
					if (fileSize != txtStream.available()) onBackPressed();
					ImageView imageView = new ImageView(this);
					Bitmap bitmap = BitmapFactory.decodeStream(txtStream);
					txtStream.close();
					imageView.setImageBitmap(bitmap);
					relLayout.addView(imageView, layoutParams_start);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				RelativeLayout.LayoutParams layoutParams_start = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams_start.addRule(RelativeLayout.CENTER_IN_PARENT);
				ImageView imageView = new ImageView(this);
				String pathName = String.format("%s/im", getFilesDir());
				Bitmap bitmap = BitmapFactory.decodeFile(pathName);
				imageView.setImageBitmap(bitmap);
				relLayout.addView(imageView, layoutParams_start);
			}
			RelativeLayout.LayoutParams layoutParams00 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// A transparent full-area button between the menu button (id 4) and the counter (id
			// 5); tapping the splash area launches the target at once. It is only added when
			// neither the menu nor the save submenu is open.
			layoutParams00.addRule(RelativeLayout.BELOW, 4);
			layoutParams00.addRule(RelativeLayout.ABOVE, 5);
			layoutParams00.topMargin = 15;
			Button btnLink = new Button(this);
			btnLink.setTypeface(font);
			btnLink.setId(15);
			btnLink.setBackgroundColor(Color.TRANSPARENT);
			btnLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GoActivity();
				}
			});
			RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(
					buttonWidth, buttonHeight);
			layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams0.topMargin = 10;
			layoutParams0.leftMargin = 10;
			Button btnMenu = new Button(this);
			btnMenu.setText("Меню");
			btnMenu.setId(4);
			btnMenu.setTypeface(font);
			btnMenu.setTextSize(b_active);
			relLayout.addView(btnMenu, layoutParams0);
			// Stops the countdown, closes the save submenu (upr 0), toggles the menu grid through
			// active, and rebuilds.
			btnMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					message_stop();
					SharedPreferences sharedPreferences = getSharedPreferences(
							pref, MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					int active = sharedPreferences.getInt("active", 0);
					editor.putInt("upr", 0);
					editor.apply();
					if (active == 0) {
						editor.putInt("active", 1);
						editor.apply();
					} else {
						editor.putInt("active", 0);
						editor.apply();
					}
					buildScreen();
				}
			});
			RelativeLayout.LayoutParams layoutParams_save = new RelativeLayout.LayoutParams(
					buttonWidth, buttonHeight);
			layoutParams_save.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams_save.topMargin = 10;
			layoutParams_save.rightMargin = 10;
			Button btnSave = new Button(this);
			// Snapshot taken when the screen is built. bns refreshes the stored fileN from the
			// card, but this click handler keeps using the value from its own build.
			final int fileN = sharedPreferences.getInt("fileN", 0);
			if (fileN == 1) {
				btnSave.setText("Управление\nсохранением");
			} else {
				btnSave.setText("Создать\nсохранение");
			}
			btnSave.setId(2);
			btnSave.setTypeface(font);
			btnSave.setTextSize(b_backup);
			// The button is created even when hidden, because the hide_btn branch at the end
			// styles it either way.
			if (backup.compareTo("yes") == 0) {
				relLayout.addView(btnSave, layoutParams_save);
			}
			// With a copy present, the click toggles the delete/restore submenu through upr.
			// Without one, it starts a save if backupPath exists and otherwise shows a toast. bns
			// then reruns to refresh fileN and rebuild; the countdown it starts exits at once,
			// since message_stop already set sleep_on 0.
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							pref, MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("active", 0);
					editor.apply();
					message_stop();
					if (fileN == 1) {
						int upr = sharedPreferences.getInt("upr", 0);
						if (upr == 0) {
							editor.putInt("upr", 1);
							editor.apply();
						} else {
							editor.putInt("upr", 0);
							editor.apply();
						}
					} else {
						File file = new File(backupPath);
						boolean fileExist = file.exists();
						if (fileExist) {
							editor.putInt("Copy", 0);
							editor.apply();
							permission();
						} else {
							Toast toast = Toast.makeText(getBaseContext(),
									filesMissingMsg, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.END | Gravity.TOP, 10,
									toastOffsetY);
							toast.show();
						}
					}
					bns();
				}
			});
			RelativeLayout.LayoutParams layoutParamsVId = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsVId.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamsVId.addRule(RelativeLayout.BELOW, 2);
			layoutParamsVId.addRule(RelativeLayout.ALIGN_LEFT, 2);
			layoutParamsVId.topMargin = spacing;
			layoutParamsVId.rightMargin = 11;
			Button btnDelete = new Button(this);
			btnDelete.setText("Удалить\t");
			btnDelete.setId(222);
			btnDelete.setTypeface(font);
			btnDelete.setTextSize(buttonTextSize);
			// permission routes Copy 2 to the overwrite dialog, which deletes the external copy.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = getSharedPreferences(pref,
							MODE_PRIVATE).edit();
					editor.putInt("Copy", 2);
					editor.apply();
					permission();
				}
			});
			RelativeLayout.LayoutParams layoutParams0vid = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams0vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams0vid.addRule(RelativeLayout.BELOW, 222);
			layoutParams0vid.addRule(RelativeLayout.ALIGN_LEFT, 2);
			layoutParams0vid.topMargin = spacing;
			layoutParams0vid.rightMargin = 11;
			Button btnReplace = new Button(this);
			btnReplace.setText("Восстановить\t");
			btnReplace.setId(333);
			btnReplace.setTypeface(font);
			btnReplace.setTextSize(buttonTextSize);
			// Restore requires backupPath to exist already; copy then writes sdCopyPath over it.
			btnReplace.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					File file = new File(backupPath);
					boolean fileExist = file.exists();
					if (fileExist) {
						SharedPreferences.Editor editor = getSharedPreferences(
								pref, MODE_PRIVATE).edit();
						editor.putInt("Copy", 1);
						editor.apply();
						permission();
					} else {
						Toast toast = Toast.makeText(getBaseContext(),
								replaceMissingMsg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.END | Gravity.TOP, 10,
								toastOffsetY);
						toast.show();
					}
				}
			});
			RelativeLayout.LayoutParams layoutParams_ll = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams_ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams_ll.bottomMargin = sizey;
			// load is set to 1 only by GoActivity, so the launch message appears only during the
			// switch to the target.
			int load = sharedPreferences.getInt("load", 0);
			TextView launchText = new TextView(this);
			launchText.setText("\tЗапуск, подождите...\t");
			launchText.setTextSize(launchTextSize);
			launchText.setTextColor(Color.parseColor("#ffffff"));
			launchText.setBackgroundColor(Color.parseColor("#000000"));
			launchText.setTypeface(font);
			num();
			if (load == 1) relLayout.addView(launchText, layoutParams_ll);

			RelativeLayout.LayoutParams layoutParams_about = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_about.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams_about.addRule(RelativeLayout.BELOW, 4);
			// The layout rules name sibling ids: 4 menu, 6 about, 8 group, 10 find, 12 hide, 16
			// info, 17 hide buttons, 18 reset. RelativeLayout only applies a rule whose id is
			// present, and all the grid buttons are added together when active is 1.
			layoutParams_about.addRule(RelativeLayout.ALIGN_RIGHT, 10);
			layoutParams_about.topMargin = spacing;
			layoutParams_about.leftMargin = 11;
			Button btnAbout = new Button(this);
			btnAbout.setText("О моде\t");
			btnAbout.setId(6);
			btnAbout.setTypeface(font);
			btnAbout.setTextSize(buttonTextSize);
			btnAbout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_MODE_INFO);
				}
			});
			RelativeLayout.LayoutParams layoutParams_group = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_group.addRule(RelativeLayout.BELOW, 4);
			layoutParams_group.addRule(RelativeLayout.RIGHT_OF, 6);
			layoutParams_group.addRule(RelativeLayout.ALIGN_RIGHT, 12);
			layoutParams_group.topMargin = spacing;
			layoutParams_group.leftMargin = spacing;
			Button btnGroup = new Button(this);
			btnGroup.setText("Группа\t");
			btnGroup.setId(8);
			btnGroup.setTypeface(font);
			btnGroup.setTextSize(buttonTextSize);
			btnGroup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vk();
				}
			});
			RelativeLayout.LayoutParams layoutParams_info = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_info.addRule(RelativeLayout.BELOW, 4);
			layoutParams_info.addRule(RelativeLayout.RIGHT_OF, 8);
			layoutParams_info.topMargin = spacing;
			layoutParams_info.leftMargin = spacing;
			Button btnInfo = new Button(this);
			btnInfo.setText("Инфо\t");
			btnInfo.setId(16);
			btnInfo.setTypeface(font);
			btnInfo.setTextSize(buttonTextSize);
			btnInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_INFO);
				}
			});
			RelativeLayout.LayoutParams layoutParams_find = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_find.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams_find.addRule(RelativeLayout.BELOW, 8);
			layoutParams_find.topMargin = spacing;
			layoutParams_find.leftMargin = 11;
			Button btnFind = new Button(this);
			btnFind.setText("Поиск игр\t");
			btnFind.setId(10);
			btnFind.setTypeface(font);
			btnFind.setTextSize(buttonTextSize);
			btnFind.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Decodes a fixed Base64 string into the URL and opens it with ACTION_VIEW.
					String url = new String(
							Base64.decode(
									"aHR0cDovL20udmsuY29tL2NsdWI1NjU2NDI0Nz9zZWFyY2g9MQ==",
									Base64.DEFAULT));
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
			});
			RelativeLayout.LayoutParams layoutParams_hide = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_hide.addRule(RelativeLayout.RIGHT_OF, 10);
			layoutParams_hide.addRule(RelativeLayout.BELOW, 8);
			layoutParams_hide.topMargin = spacing;
			layoutParams_hide.leftMargin = spacing;
			Button btnHide = new Button(this);
			btnHide.setText("Скрыть заставку\t");
			btnHide.setId(12);
			btnHide.setTypeface(font);
			btnHide.setTextSize(buttonTextSize);
			btnHide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = getSharedPreferences(pref,
							MODE_PRIVATE).edit();
					// delete 1 makes later bns runs go straight to GoActivity, and makes
					// GoActivity skip its rebuild, until def clears the key.
					editor.putInt("delete", 1);
					editor.apply();
					GoActivity();
				}
			});
			RelativeLayout.LayoutParams layoutParams_reset = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_reset.addRule(RelativeLayout.BELOW, 8);
			layoutParams_reset.addRule(RelativeLayout.RIGHT_OF, 12);
			layoutParams_reset.addRule(RelativeLayout.ALIGN_RIGHT, 16);
			layoutParams_reset.topMargin = spacing;
			layoutParams_reset.leftMargin = spacing;
			Button btnReset = new Button(this);
			btnReset.setText("Сброс\t");
			btnReset.setId(18);
			btnReset.setTypeface(font);
			btnReset.setTextSize(buttonTextSize);
			btnReset.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clears the image and colour choices, then def's keys. Because mod_info is
					// cleared too, the following bns call halts the countdown and shows the mode
					// info dialog again.
					SharedPreferences.Editor editor = getSharedPreferences(pref,
							MODE_PRIVATE).edit();
					editor.remove("my_img");
					editor.remove("color");
					editor.apply();
					def();
					bns();
				}
			});
			RelativeLayout.LayoutParams layoutParams_hideButtons = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_hideButtons.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams_hideButtons.addRule(RelativeLayout.BELOW, 12);
			layoutParams_hideButtons.topMargin = spacing;
			layoutParams_hideButtons.leftMargin = 11;
			Button btnHideButtons = new Button(this);
			btnHideButtons.setId(17);
			btnHideButtons.setTypeface(font);
			btnHideButtons.setTextSize(buttonTextSize);
			btnHideButtons.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							pref, MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					int hideShow = sharedPreferences.getInt("hide_btn", 0);
					if (hideShow == 0) {
						editor.putInt("hide_btn", 1);
						editor.apply();
					} else {
						editor.putInt("hide_btn", 0);
						editor.apply();
					}
					buildScreen();
				}
			});
			RelativeLayout.LayoutParams layoutParams_color = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_color.addRule(RelativeLayout.RIGHT_OF, 17);
			layoutParams_color.addRule(RelativeLayout.ALIGN_RIGHT, 18);
			layoutParams_color.addRule(RelativeLayout.BELOW, 12);
			layoutParams_color.topMargin = spacing;
			layoutParams_color.leftMargin = spacing;
			Button btnColor = new Button(this);
			btnColor.setText("Цвет фона\t");
			btnColor.setId(19);
			btnColor.setTypeface(font);
			btnColor.setTextSize(buttonTextSize);
			btnColor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							pref, MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					int colorB = sharedPreferences.getInt("color", 0);
					// Cycles the colour index: 26 becomes 27, and anything above 26 wraps back to
					// 0, so 27 goes to 0.
					if (colorB > 26) {
						editor.putInt("color", 0);
						editor.apply();
					} else {
						editor.putInt("color", colorB + 1);
						editor.apply();
					}
					buildScreen();
				}
			});
			RelativeLayout.LayoutParams layoutParams_change = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_change.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams_change.addRule(RelativeLayout.ALIGN_RIGHT, 16);
			layoutParams_change.addRule(RelativeLayout.BELOW, 17);
			layoutParams_change.topMargin = spacing;
			layoutParams_change.leftMargin = 11;
			Button btnChange = new Button(this);
			btnChange.setText("Поменять картинку\t");
			btnChange.setId(14);
			btnChange.setTypeface(font);
			btnChange.setTextSize(buttonTextSize);
			btnChange.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = getSharedPreferences(pref,
							MODE_PRIVATE).edit();
					editor.putInt("Copy", 3);
					editor.apply();
					permission();
				}
			});
			// active 1 shows the menu grid. Otherwise upr 1 shows the delete/restore pair, and
			// only when neither is set is the full-screen launch button added.
			if (activeShow == 1) {
				relLayout.addView(btnReset, layoutParams_reset);
				relLayout.addView(btnChange, layoutParams_change);
				relLayout.addView(btnHide, layoutParams_hide);
				relLayout.addView(btnInfo, layoutParams_info);
				relLayout.addView(btnFind, layoutParams_find);
				relLayout.addView(btnGroup, layoutParams_group);
				relLayout.addView(btnAbout, layoutParams_about);
				relLayout.addView(btnColor, layoutParams_color);
				relLayout.addView(btnHideButtons, layoutParams_hideButtons);
			} else {
				int upr = sharedPreferences.getInt("upr", 0);
				if (upr == 1) {
					relLayout.addView(btnDelete, layoutParamsVId);
					relLayout.addView(btnReplace, layoutParams0vid);
				} else relLayout.addView(btnLink, layoutParams00);
			}
			// Hidden mode keeps the menu and save buttons in place and clickable, but makes their
			// background and text transparent.
			int check = sharedPreferences.getInt("hide_btn", 0);
			if (check == 0) {
				btnHideButtons.setText("Скрыть кнопки\t");
				btnMenu.setBackgroundColor(Color.parseColor("#2e2b57"));
				btnMenu.setTextColor(Color.parseColor("#ffffff"));
				btnSave.setBackgroundColor(Color.parseColor("#2e2b57"));
				btnSave.setTextColor(Color.parseColor("#ffffff"));
			} else {
				btnHideButtons.setText("Показать кнопки\t");
				btnMenu.setBackgroundColor(Color.TRANSPARENT);
				btnMenu.setTextColor(Color.TRANSPARENT);
				btnSave.setBackgroundColor(Color.TRANSPARENT);
				btnSave.setTextColor(Color.TRANSPARENT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops a running countdown with a toast. onStop saves sleep_on 0 and resets number_start to
	 * 3, so the worker thread exits at its next check and handlerSleep ignores its message. Does
	 * nothing when the countdown is already stopped.
	 */
	public void message_stop() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		int check = sharedPreferences.getInt("sleep_on", 1);
		if (check == 1) {
			Toast toast = Toast.makeText(getBaseContext(), launchStoppedMsg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			onStop();
		}
	}

	/**
	 * Draws the count as a square button in the bottom-right corner, prefixed with 0, so 3 shows
	 * as "03". Tapping it stops a running countdown and redraws it (again "03", since onStop reset
	 * the count), or resumes a stopped one through sleep_start.
	 */
	public void num() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		int number = sharedPreferences.getInt("number_start", 3);
		String num = Integer.toString(number);
		RelativeLayout.LayoutParams layoutParams_num = new RelativeLayout.LayoutParams(
				counterSize, counterSize);
		layoutParams_num.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams_num.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_num.bottomMargin = 10;
		layoutParams_num.rightMargin = 10;
		Button num_txt = new Button(this);
		num_txt.setText(String.format("0%s", num));
		num_txt.setId(5);
		num_txt.setTextSize(txt_num);
		num_txt.setTextColor(Color.parseColor("#ffffff"));
		num_txt.setBackgroundColor(Color.parseColor("#2e2b57"));
		relLayout.addView(num_txt, layoutParams_num);
		num_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sharedPreferences = getSharedPreferences(pref,
						MODE_PRIVATE);
				int check = sharedPreferences.getInt("sleep_on", 1);
				if (check == 1) {
					message_stop();
					num();
				} else {
					sleep_start();
				}
			}
		});
	}

	/**
	 * Saves the picked image as a JPEG at quality 85 to files/im, sets my_img 1, and rebuilds so
	 * the new splash shows. The bitmap is read back from the ImageView's drawable, which
	 * setImageBitmap makes a BitmapDrawable.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo;
		Uri pickedImage;
		switch (requestCode) {
		case Pick_image:
			if (resultCode == RESULT_OK) {
				try {
					ImageView imageView = new ImageView(this);
					pickedImage = data.getData();
					InputStream imageStream = getContentResolver().openInputStream(
							pickedImage);
					photo = BitmapFactory.decodeStream(imageStream);
					imageView.setImageBitmap(photo);
					try {
						// A failure while writing the file is only logged. buildScreen still runs,
						// and my_img stays at its old value unless the write got past compress.
						imageStream.close();
						String patha = getFilesDir() + "/im";
						File file = new File(patha);
						Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
						OutputStream fOut = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
						fOut.flush();
						fOut.close();
						SharedPreferences.Editor editor = getSharedPreferences(pref, MODE_PRIVATE).edit();
						editor.putInt("my_img", 1);
						editor.apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
					buildScreen();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Called from code as well as by the back key. onStop runs before finish, so a pending
	 * countdown cannot reach GoActivity after this activity closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onStop();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		banner_2.lenovo(this);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pack = getPackageName();
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each start resets the count to 3 and running, with no pending copy action and both the
		// menu and the submenu closed, before bns reads these keys.
		editor.putInt("number_start", 3);
		editor.putInt("sleep_on", 1);
		editor.putInt("Copy", 0);
		editor.putInt("upr", 0);
		editor.putInt("load", 0);
		editor.putInt("active", 0);
		editor.apply();
		try {
			modeStream = this.getAssets().open("mt_items/txt/o_mode.txt");
			int size = modeStream.available();
			byte[] buffer = new byte[size];
			modeStream.read(buffer);
			modeStream.close();
			if (modeEncoded.compareTo("no") == 0) {
				modeText = new String(buffer);
			} else
				modeText = new String(Base64.decode(buffer, 0));
			String[] split = modeText.split(";");
			info = split;
			if (ext.compareTo("yes") == 0) {
				backupPath = String.format("%s/Android/data/%s/%s",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath(), pack, info[14]);
			} else {
				String dataPath = getFilesDir().getPath();
				// getFilesDir ends in "files", so dropping five characters leaves the app data
				// directory with its trailing slash. For example, /data/user/0/pkg/files becomes
				// /data/user/0/pkg/ followed by info[14].
				backupPath = dataPath.substring(0, dataPath.length() - 5)
						+ info[14];
			}
			sdCopyPath = String.format("%s/%s/%s",
					Environment.getExternalStorageDirectory().getAbsolutePath(),
					info[10], info[12]);
			try {
				// apkSize is the APK length as decimal text, and the check passes when that text
				// contains info[18] + 200. For example, info[18] of 100 requires "300" somewhere
				// in the size. When the check fails, the uninstall dialog shows, unless info[16]
				// is 58, in which case setup continues.
				apkPath = getPackageManager().getApplicationInfo(pack, 0).sourceDir;
				File apkFile = new File(apkPath);
				apkSize = Long.toString(apkFile.length());
				Integer sdk = Integer.valueOf(info[16]);
				String neSdk = Integer.toString(Integer.valueOf(info[18]) + 200);
				boolean contains = apkSize.contains(neSdk);
				if (!contains) {
					if (sdk != 58) showDialog(DIALOG_APP_DELETE);
					else bns();
				} else bns();
			} catch (PackageManager.NameNotFoundException e) {
				// If the package cannot be found, bns never runs and the activity stays without a
				// built screen; the exception is only logged.
				e.printStackTrace();
			}
			// MessageFormat fills {0} and {1} with the folder and file name. It treats single
			// quotes as quoting marks, so an apostrophe in those entries will not appear as
			// written.
			String savedMsgStr = MessageFormat
					.format("<b><font color=#ffff00>Сохранение создано!<br>Путь до файла:</font><br><font color=#00ff00>{0}/{1}</font>",
							info[10], info[12]);
			// fromHtml(String, int) exists from API 24 (N); older releases use the one-argument
			// form, which behaves like FROM_HTML_MODE_LEGACY.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				storageUnavailableMsg = Html.fromHtml("<b><font color=#ff0000>Карта недоступна!</font>", Html.FROM_HTML_MODE_LEGACY);
				launchStoppedMsg = Html.fromHtml("<b><font color=#dc143c>Запуск прерван!</font>", Html.FROM_HTML_MODE_LEGACY);
				launchResumedMsg = Html.fromHtml("<b><font color=#3cb371>Запуск возобновлён!</font>", Html.FROM_HTML_MODE_LEGACY);
				filesMissingMsg = Html.fromHtml("<b><font color=#ff0000>Нужные файлы не найдены!</font>", Html.FROM_HTML_MODE_LEGACY);
				replaceMissingMsg = Html.fromHtml("<b><font color=#ff0000>Не найдены файлы для замены!</font>", Html.FROM_HTML_MODE_LEGACY);
				savedMsg = Html.fromHtml(savedMsgStr, Html.FROM_HTML_MODE_LEGACY);
				saveFailedMsg = Html.fromHtml("<b><font color=#ff0000>Не удалось сохранить!</font>", Html.FROM_HTML_MODE_LEGACY);
				restoreFailedMsg = Html.fromHtml("<b><font color=#ff0000>Не удалось восстановить!</font>", Html.FROM_HTML_MODE_LEGACY);
			} else {
				storageUnavailableMsg = Html.fromHtml("<b><font color=#ff0000>Карта недоступна!</font>");
				launchStoppedMsg = Html.fromHtml("<b><font color=#dc143c>Запуск прерван!</font>");
				launchResumedMsg = Html.fromHtml("<b><font color=#3cb371>Запуск возобновлён!</font>");
				filesMissingMsg = Html.fromHtml("<b><font color=#ff0000>Нужные файлы не найдены!</font>");
				replaceMissingMsg = Html.fromHtml("<b><font color=#ff0000>Не найдены файлы для замены!</font>");
				savedMsg = Html.fromHtml(savedMsgStr);
				saveFailedMsg = Html.fromHtml("<b><font color=#ff0000>Не удалось сохранить!</font>");
				restoreFailedMsg = Html.fromHtml("<b><font color=#ff0000>Не удалось восстановить!</font>");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds every text on each call, then returns the dialog for id; unknown ids return null.
	 * tips.txt is Base64 text split on ';', and its entries 0, 2, 4 and 6 are used like info's.
	 * MessageFormat puts a colour in {0} and text in {1}, so colour #fff and text Hi give <b><font
	 * color=#fff>Hi</font>.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog adb;
		InputStream stream;
		String[] tips = null;
		try {
			stream = this.getAssets().open("mt_items/txt/tips.txt");
			// tips.txt must have exactly this length, or onBackPressed closes the activity; the
			// dialog is still built and returned.
			long fileSize = 5435;
			if (fileSize != stream.available())
				onBackPressed();
			int sizeStream = stream.available();
			byte[] buffer = new byte[sizeStream];
			stream.read(buffer);
			stream.close();
			String text = new String(Base64.decode(buffer, Base64.DEFAULT));
			tips = text.split(";");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String deleteTitle = new String(
				Base64.decode(
						"PGI+PGZvbnQgY29sb3I9I2ZmMDAwMD7QnNCe0JQg0JHQq9CbINCY0JfQnNCV0J3QldCdITwvZm9udD4=",
						Base64.DEFAULT));
		String deleteMessage = info[8];
		String deleteButton = new String(
				Base64.decode(
						"PGI+PGZvbnQgY29sb3I9IzAwOGIwMD7Qk9GA0YPQv9C/0LA8L2ZvbnQ+",
						Base64.DEFAULT));
		String deleteButton2 = new String(
				Base64.decode(
						"PGI+PGZvbnQgY29sb3I9IzAwMDA4Yj7Qo9C00LDQu9C40YLRjDwvZm9udD4=",
						Base64.DEFAULT));
		String modeMessage = MessageFormat.format("<b><font color={0}>{1}</font>", info[4], info[0]);
		String modeButton = MessageFormat.format("<b><font color={0}>{1}</font>", info[6], info[2]);
		// A failed read of tips.txt leaves tips null, so the following line throws
		// NullPointerException; Android runs with assertions disabled.
		assert tips != null;
		String infoMessage = MessageFormat.format("<b><font color={0}>{1}</font>", tips[4], tips[0]);
		String infoButton = MessageFormat.format("<b><font color={0}>{1}</font>", tips[6], tips[2]);
		String overwriteTitle = "<b><font color=#ffff00>ПОДТВЕРДИТЕ!</font>";
		String overwriteMessage = "<b><font color=#7fffd4>Хотите удалить<br>сохранённые данные?";
		String overwriteButton = "<b><font color=#00008B>Удалить</font>";
		String restartTitle = "<b><font color=#ffff00>СОХРАНЕНИЕ ВОССТАНОВЛЕНО!</font>";
		String restartMessage = "<b><font color=#7fffd4>Необходимо перезагрузить приложение,<br>для остановки его фоновых процессов.</font>";
		String restartButton = "<b><font color=#00008B>Закрыть</font>";
		String permissionTitle = "<b><font color=#ff0000>РАЗРЕШЕНИЕ НЕ ПОЛУЧЕНО!</font>";
		String permissionMessage = "<b><font color=#7fffd4>Приложению необходим доступ к памяти устройства, чтобы выполнить это действие.<br>Для включения доступа перейдите в настройки приложения, выберите пункт</font><font color=#ff0000> \"Разрешения\" </font>"
				+ "<font color=#7fffd4> и активируйте разрешение</font><font color=#ff0000> \"Память\"</font><font color=#7fffd4>.<br>Без этого разрешения ничего не получится!</font>";
		String permissionSettings = "<b><font color=#00008B>Настройки</font>";
		Spanned deleteMessageSpan;
		Spanned deleteButtonSpan;
		Spanned deleteButton2Span;
		Spanned modeMessageSpan;
		Spanned modeButtonSpan;
		Spanned infoMessageSpan;
		Spanned infoButtonSpan;
		Spanned deleteTitleSpan;
		Spanned restartTitleSpan;
		Spanned permissionTitleSpan;
		Spanned overwriteTitleSpan;
		Spanned overwriteMessageSpan;
		Spanned overwriteButtonSpan;
		Spanned restartMessageSpan;
		Spanned restartButtonSpan;
		Spanned permissionMessageSpan;
		Spanned permissionSettingsSpan;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			deleteTitleSpan = Html.fromHtml(deleteTitle, Html.FROM_HTML_MODE_LEGACY);
			deleteMessageSpan = Html.fromHtml(deleteMessage, Html.FROM_HTML_MODE_LEGACY);
			deleteButtonSpan = Html.fromHtml(deleteButton, Html.FROM_HTML_MODE_LEGACY);
			deleteButton2Span = Html.fromHtml(deleteButton2, Html.FROM_HTML_MODE_LEGACY);
			modeMessageSpan = Html.fromHtml(modeMessage, Html.FROM_HTML_MODE_LEGACY);
			modeButtonSpan = Html.fromHtml(modeButton, Html.FROM_HTML_MODE_LEGACY);
			infoMessageSpan = Html.fromHtml(infoMessage, Html.FROM_HTML_MODE_LEGACY);
			infoButtonSpan = Html.fromHtml(infoButton, Html.FROM_HTML_MODE_LEGACY);
			overwriteTitleSpan = Html.fromHtml(overwriteTitle, Html.FROM_HTML_MODE_LEGACY);
			overwriteMessageSpan = Html.fromHtml(overwriteMessage, Html.FROM_HTML_MODE_LEGACY);
			overwriteButtonSpan = Html.fromHtml(overwriteButton, Html.FROM_HTML_MODE_LEGACY);
			restartTitleSpan = Html.fromHtml(restartTitle, Html.FROM_HTML_MODE_LEGACY);
			restartMessageSpan = Html.fromHtml(restartMessage, Html.FROM_HTML_MODE_LEGACY);
			restartButtonSpan = Html.fromHtml(restartButton, Html.FROM_HTML_MODE_LEGACY);
			permissionTitleSpan = Html.fromHtml(permissionTitle, Html.FROM_HTML_MODE_LEGACY);
			permissionMessageSpan = Html.fromHtml(permissionMessage, Html.FROM_HTML_MODE_LEGACY);
			permissionSettingsSpan = Html.fromHtml(permissionSettings, Html.FROM_HTML_MODE_LEGACY);
		} else {
			deleteTitleSpan = Html.fromHtml(deleteTitle);
			deleteMessageSpan = Html.fromHtml(deleteMessage);
			deleteButtonSpan = Html.fromHtml(deleteButton);
			deleteButton2Span = Html.fromHtml(deleteButton2);
			modeMessageSpan = Html.fromHtml(modeMessage);
			modeButtonSpan = Html.fromHtml(modeButton);
			infoMessageSpan = Html.fromHtml(infoMessage);
			infoButtonSpan = Html.fromHtml(infoButton);
			overwriteTitleSpan = Html.fromHtml(overwriteTitle);
			overwriteMessageSpan = Html.fromHtml(overwriteMessage);
			overwriteButtonSpan = Html.fromHtml(overwriteButton);
			restartTitleSpan = Html.fromHtml(restartTitle);
			restartMessageSpan = Html.fromHtml(restartMessage);
			restartButtonSpan = Html.fromHtml(restartButton);
			permissionTitleSpan = Html.fromHtml(permissionTitle);
			permissionMessageSpan = Html.fromHtml(permissionMessage);
			permissionSettingsSpan = Html.fromHtml(permissionSettings);
		}
		final File file;
		switch (id) {
		// Not cancelable: the user must either open the group page or start the system uninstall
		// of this package, and both buttons finish the activity.
		case DIALOG_APP_DELETE:
			adb = new AlertDialog.Builder(this)
					.setTitle(deleteTitleSpan)
					.setMessage(deleteMessageSpan)
					.setCancelable(false)
					.setNegativeButton(deleteButtonSpan,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									vk();
									finish();
								}
							})
					.setPositiveButton(deleteButton2Span,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_DELETE,
											Uri.parse("package:" + pack));
									startActivity(intent);
									finish();
								}
							})
					.create();
			break;
		// The button resumes the countdown only on its first press ever. o_mode_check tracks that
		// press, and def does not clear it, so later openings from the about button leave the
		// countdown stopped.
		case DIALOG_MODE_INFO:
			adb = new AlertDialog.Builder(this)
					.setMessage(modeMessageSpan)
					.setCancelable(false)
					.setNegativeButton(modeButtonSpan,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									SharedPreferences sharedPreferences = getSharedPreferences(
											pref, MODE_PRIVATE);
									int check = sharedPreferences.getInt(
											"o_mode_check", 0);
									if (check == 0) {
										SharedPreferences.Editor editor = getSharedPreferences(pref, MODE_PRIVATE).edit();
										editor.putInt("o_mode_check", 1);
										editor.apply();
										sleep_start();
									}
								}
							})
					.create();
			break;
		case DIALOG_INFO:
			adb = new AlertDialog.Builder(this)
					.setMessage(infoMessageSpan)
					.setCancelable(false)
					.setNegativeButton(infoButtonSpan, null)
					.create();
			break;
		case DIALOG_OVERWRITE:
			// file is final so the click listener can delete it. The dialog is cached per id, so
			// this existence test only counts the first time the dialog is created.
			file = new File(sdCopyPath);
			boolean fileExist = file.exists();
			if (fileExist) {
				adb = new AlertDialog.Builder(this)
						.setTitle(overwriteTitleSpan)
						.setMessage(overwriteMessageSpan)
						.setNegativeButton(overwriteButtonSpan,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										//noinspection ResultOfMethodCallIgnored
										file.delete();
										SharedPreferences.Editor editor = getSharedPreferences(
												pref, MODE_PRIVATE).edit();
										editor.putInt("upr", 0);
										editor.apply();
										// After the copy is deleted, upr 0 closes the submenu, and
										// bns rebuilds with fileN recomputed as 0.
										bns();
									}
								})
						.create();
				break;
			}
			// Without a backup file this falls through to the restart dialog
		case DIALOG_RESTART:
			adb = new AlertDialog.Builder(this)
					.setTitle(restartTitleSpan)
					.setMessage(restartMessageSpan)
					.setCancelable(false)
					.setNegativeButton(restartButtonSpan,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// System.exit(0) ends the process after the task is sent to
									// the back, so the next launch starts in a fresh process.
									moveTaskToBack(true);
									finish();
									System.exit(0);
								}
							})
					.create();
			break;
		case DIALOG_PERMISSION:
			adb = new AlertDialog.Builder(this)
					.setTitle(permissionTitleSpan)
					.setMessage(permissionMessageSpan)
					.setCancelable(false)
					.setNegativeButton(permissionSettingsSpan,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.parse("package:" + pack);
									intent.setData(uri);
									startActivity(intent);
								}
							})
					.create();
			break;
		default:
			adb = null;
			break;
		}
		return adb;
	}

	/**
	 * Runs on real stops and on direct calls from message_stop, bns and onBackPressed. Writing
	 * sleep_on 0 ends any countdown thread, and resetting number_start to 3 makes the next
	 * countdown start from 3.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("sleep_on", 0);
		editor.putInt("number_start", 3);
		editor.apply();
	}

	/**
	 * Runs one countdown tick on a new thread: up to 1300 one-millisecond sleeps, so at least
	 * about 1.3 seconds. It rereads sleep_on on every pass and leaves early once that reads 0. It
	 * then always posts an empty message, and handlerSleep decides whether to act on it.
	 */
	public void sleep() {
		Runnable r = new Runnable() {
			public void run() {
				int i = 1300;
				while (i > 0) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							pref, MODE_PRIVATE);
					int check = sharedPreferences.getInt("sleep_on", 1);
					if (check == 1) {
						i--;
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else break;
				}
				handlerSleep.sendEmptyMessage(0);
			}
		};
		new Thread(r).start();
	}

	/**
	 * sleep_on must be written before the thread starts, or the first check in sleep would exit at
	 * once. number_start is left as it is, which after onStop is 3.
	 */
	public void sleep_start() {
		SharedPreferences sharedPreferences = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("sleep_on", 1);
		editor.apply();
		sleep();
		Toast toast = Toast.makeText(getBaseContext(), launchResumedMsg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Decodes a fixed Base64 string into a URL and opens it with ACTION_VIEW. Both the group
	 * button and the negative button of the delete dialog use it.
	 */
	public void vk() {
		String gr = new String(
				Base64.decode("aHR0cDovL3ZrLmNvbS9jbHViNTY1NjQyNDc=", Base64.DEFAULT));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gr));
		startActivity(intent);
	}

}
