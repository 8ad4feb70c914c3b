/*
 * Tracks which tutorial sections have been shown as a map from section name to flag, persisted as
 * Gson JSON under the TUTORIAL key in a preferences file also named TUTORIAL rather than
 * APP_LOCAL. init loads that map. On a first run nothing is stored, so init builds a map with
 * every section set to false, saves it and leaves isFirstTime true; any later run sets isFirstTime
 * false. onBoardingStep is static shared state that RewardManager reads and advances.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TutorialManager {
	
	public static final String HOME_BASE = "HOME_BASE";
	public static final String HQ = "HQ";
	public static final String PRODUCTION = "PRODUCTION";
	public static final String DEFENCE = "DEFENCE";
	public static final String ATTACK_FORCES = "ATTACK_FORCES";
	public static final String ATTACK = "ATTACK";
	public static final String INTRO = "INTRO";
	public static final String BONUS_AND_FB = "BONUS_AND_FB";
	/**
	 * Null until init or loadFromLocal runs.
	 */
	public static Map<String, Boolean> tutorialMap;
	public static Boolean isFirstTime=true;
	public static Boolean isStopTOuchAnimation =false;
	/**
	 * Onboarding progress counter, held only in memory and not part of the saved map.
	 */
	public static int onBoardingStep=0;

	public static void init(Context context){
		loadFromLocal(context);
		// A null map means no tutorial entry has ever been saved, which is how a first run is
		// detected.
		if(tutorialMap==null){
			tutorialMap=new HashMap<String,Boolean>();
			tutorialMap.put(HOME_BASE,false);
			tutorialMap.put(HQ,false);
			tutorialMap.put(PRODUCTION,false);
			tutorialMap.put(DEFENCE,false);
			tutorialMap.put(ATTACK_FORCES,false);
			tutorialMap.put(ATTACK,false);
			tutorialMap.put(INTRO,false);
			tutorialMap.put(BONUS_AND_FB,false);
			// Saving right away lets the next init find a map and treat that run as not the first.
			saveOnLocal(context);
		}else{
			isFirstTime=false;
		}
	}
	
	/**
	 * Load tutorial from local shared preferences
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, Boolean> loadFromLocal(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SharedPreferencesManager.TUTORIAL, Context.MODE_PRIVATE);
		String objectAsString = prefs.getString(SharedPreferencesManager.TUTORIAL, null);
		tutorialMap = create(objectAsString);
		return tutorialMap;
	}

	/**
	 * Save tutorial as string on local prefs
	 * 
	 * @param context
	 */
	public static void saveOnLocal(Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					SharedPreferencesManager.TUTORIAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SharedPreferencesManager.TUTORIAL, serialize());
			editor.commit();
		} catch (Exception e) {
			Log.i("TUTORIAL", "Create tutorial on local failed!" + e.getMessage());
		}
	}

	
	/**
	 * Serialize the tutorial map
	 * 
	 * @return
	 */
	public static String serialize() {
		Gson gson = new Gson();
		return gson.toJson(tutorialMap);
	}

	
	/**
	 * Create tutorial map from string
	 * 
	 * @param objAsString
	 * @return
	 */
	public static Map<String, Boolean> create(String objAsString) {
		// A missing key yields null here, which init treats as a first run.
		if (objAsString == null) {
			return null;
		}
		Gson gson = new Gson();
		Type objectType = new TypeToken<Map<String, Boolean>>() {
		}.getType();
		Map<String, Boolean> obj = gson.fromJson(objAsString, objectType);
		return obj;
	}
}
