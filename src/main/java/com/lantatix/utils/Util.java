/*
 * Keeps app-wide static settings: a service base path, a currency symbol and value, a user email
 * and a swipe count. The setters are instance methods but write static fields, so values set
 * through any instance show in the static getters.
 */
package com.lantatix.utils;

@SuppressWarnings("unused")
public class Util {
	/**
	 * The new path replaces the default for every caller of getSrvpath, since the field is static.
	 */
	public void setSrvpath(String path) {
		srvpath = path;
	}

	public static String srvpath = "http://www.shop.example/androidv3/appservices/";
	/**
	 * currencySymbol stays null, and CurrencyValue stays 0, until their setters run.
	 */
	static String currencySymbol;

	public static String getSrvpath() {
		return srvpath;
	}

	public static float CurrencyValue;

	public void setCurrencyValue(float currencyValue) {
		CurrencyValue = currencyValue;
	}

	public static float getCurrencyValue() {
		return CurrencyValue;
	}

	public void setCurrencySymbol(String currencySymbol) {
		Util.currencySymbol = currencySymbol;
	}

	public static String getCurrencySymbol() {
		return currencySymbol;
	}

	public static String userEmail;
	public static int  swipes;
	static String[] abc = {"Home","Cateogry","About Us","Notifications","Contact Us","Facebook","Online Shop"};

}
