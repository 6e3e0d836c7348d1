/*
 * Stand-in for the SharedPreferences compat library, which no registry serves: reads a string
 * set, with only the member the app calls. Like the app's own settings getters, it gives the
 * default while the preferences are not loaded yet.
 */
package com.h6ah4i.android.compat.content;

import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferenceCompat {
	public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defValues) {
		return prefs == null ? defValues : prefs.getStringSet(key, defValues);
	}
}
