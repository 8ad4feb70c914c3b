/*
 * Holds the preference file names and keys shared by the storage managers. It also reads and
 * writes the first-time flag as the string form of a boolean, in its own preferences file named by
 * the same IS_FIRST_TIME constant as its key.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
	
	public static final String IS_FIRST_TIME="isFirstTime";
	public static final String ARMY="army";
	public static final String ACTIONS_LOG="actionsLog";
	public static final String RESOURCES_COUNTER="resourcesCounters";
	public static final String ANTI_CHEAT="antiCheat";
	public static final String WAR_LOG="warLog";
	public static final String MESSAGES_COUNT="messagesCount";
	public static final String IN_APP="inApp";
	public static final String COUNTERS="counters";
	public static final String APP_LOCAL="appLocal";
	public static final String TUTORIAL="tutorial";
	public static final String ON_TARGET="onTarget";
	public static final String LIVE_UPDATE="liveUpdate";
	
	public static void setFirstTime(Context ctx,boolean isFirstTime){
		SharedPreferences prefs=ctx.getSharedPreferences(SharedPreferencesManager.IS_FIRST_TIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as the text true or false, which isFirstTime parses back.
		editor.putString(SharedPreferencesManager.IS_FIRST_TIME, String.valueOf(isFirstTime));
		editor.commit();
	}
	
	public static boolean isFirstTime(Context ctx){
		SharedPreferences prefs=ctx.getSharedPreferences(SharedPreferencesManager.IS_FIRST_TIME, Context.MODE_PRIVATE);
		// Boolean.parseBoolean returns false for null, so the result stays false until
		// setFirstTime has stored true.
		boolean isFirstTime=Boolean.parseBoolean(prefs.getString(SharedPreferencesManager.IS_FIRST_TIME, null));
		return isFirstTime;
	}
}
