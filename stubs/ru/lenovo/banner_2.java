/*
 * Stand-in for an outside banner (ad) library that can't be had here.
 * mt.onCreate calls banner_2.lenovo(this); this stand-in shows no banner.
 */
package ru.lenovo;

import android.app.Activity;

public class banner_2 {

	public static void lenovo(Activity activity) {
	}

}
