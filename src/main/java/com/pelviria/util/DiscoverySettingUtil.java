/*
 * Persists discovery filters (gender choice and age range) in the package-named SharedPreferences.
 * Defaults are GENDER_ALL, 18 and 60 when nothing is stored.
 */
package com.pelviria.util;

import android.content.SharedPreferences;

import com.pelviria.MekaApplication;

public class DiscoverySettingUtil {
	private static final String KEY_GENDER = "discovery_gender";
	private static final String KEY_FROM_AGE = "discovery_from_age";
	private static final String KEY_TO_AGE = "discovery_to_age";

	/**
	 * 0 and 1 follow the same male and female encoding that AdsUtil.getAdRequest reads from user
	 * gender; 2 means both.
	 */
	public static final int GENDER_ONLY_MALE = 0;
	public static final int GENDER_ONLY_FEMALE = 1;
	public static final int GENDER_ALL = 2;

	public static void setGender(int gender) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(KEY_GENDER, gender);
		editor.commit();
	}
	public static int getGender() {
		SharedPreferences sharedPref = getPreference();
		return sharedPref.getInt(KEY_GENDER, GENDER_ALL);
	}

	/**
	 * Each age setter stores its value as given, with no comparison against the other bound.
	 */
	public static void setAgeFrom(int age) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(KEY_FROM_AGE, age);
		editor.commit();
	}

	public static void setAgeTo(int age) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(KEY_TO_AGE, age);
		editor.commit();
	}

	public static int getAgeFrom() {
		SharedPreferences sharedPref = getPreference();
		return sharedPref.getInt(KEY_FROM_AGE, 18);
	}

	public static int getAgeTo() {
		SharedPreferences sharedPref = getPreference();
		return sharedPref.getInt(KEY_TO_AGE, 60);
	}

	/**
	 * Same preferences file as AdsUtil; commit writes synchronously.
	 */
	private static SharedPreferences getPreference(){
		SharedPreferences sharedPref = MekaApplication.getContext().getSharedPreferences(
				MekaApplication.getContext().getPackageName(), 0);
		return sharedPref;
	}
}
