/*
 * Holds string keys for a saved position and three fragment kinds; each key's value equals its own
 * name.
 */
package com.lantatix.utils;

public class Constant {

	public static final String LAST_POSITION = "LAST_POSITION";

	public static final String FRAGMENT_MYAPPS = "FRAGMENT_MYAPPS";

	public static final String FRAGMENT_SHOPAPPS = "FRAGMENT_SHOPAPPS";

	public static final String FRAGMENT_VIEWPAGER = "FRAGMENT_VIEWPAGER";

}
