/*
 * Gives menu item ids short names: two come from the app's resources and one from the platform.
 */
package com.lantatix.utils;

import android.annotation.SuppressLint;

import com.lantatix.R;

public class Menus {
	public static final int SEARCH = R.id.search;

	public static final int ADD = R.id.add;

	@SuppressLint("InlinedApi")
	public static final int HOME = android.R.id.home;
}
