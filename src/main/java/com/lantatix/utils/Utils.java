package com.lantatix.utils;

import java.util.ArrayList;

public class Utils {
	/**
	 * The cart of this run. NavigationMain.setcartlist loads it from preferences and addcartlist
	 * saves it there.
	 */
	public static ArrayList<CartItem> cartlist = new ArrayList<CartItem>();
}
