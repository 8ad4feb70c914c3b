/*
 * Keeps a process-wide list of LiveUpdate objects in the static liveUpdates field and persists it
 * as a Gson JSON array under the LIVE_UPDATE key of the APP_LOCAL preferences file. init must run
 * before isContainsLiveUpdate, which iterates the field directly. addLiveUpdate reloads the stored
 * list, appends the update when it is not already present, and writes the whole list back.
 * loadFromLocal overwrites the field, so a load discards any change in memory that was not saved.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.LiveUpdate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveUpdateManager {
	
	
	/**
	 * Null until init or loadFromLocal runs; loadFromLocal sets it back to null when nothing has
	 * been stored.
	 */
	public static List<LiveUpdate> liveUpdates;


	/**
	 * With isOverrideWithEmptyArmy true the stored list is still read but replaced in memory by an
	 * empty list, and the preferences keep the old value until the next save.
	 */
	public static void init(Context context,Boolean isOverrideWithEmptyArmy){
		liveUpdates=loadFromLocal(context);
		if(liveUpdates==null||isOverrideWithEmptyArmy){
			liveUpdates=new ArrayList<LiveUpdate>();
		}
	}
	
	
	public static void addLiveUpdate(LiveUpdate liveUpdate,Context context){
		loadFromLocal(context);
		init(context, false);
		// The duplicate check relies on LiveUpdate.equals, whereas isContainsLiveUpdate compares
		// ids only.
		if(!liveUpdates.contains(liveUpdate)){
			liveUpdates.add(liveUpdate);
		}
		saveOnLocal(context);
	}
	
	
	/**
	 * Load live updates from local shared preferences
	 * @param context
	 * @return
	 */
	public static List<LiveUpdate> loadFromLocal(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
		String objectAsString=prefs.getString(SharedPreferencesManager.LIVE_UPDATE, null);
		liveUpdates= create(objectAsString);
		return liveUpdates;
	}
	
	/**
	 * Save live updates as string on local prefs
	 * @param context
	 */
	public static void saveOnLocal(Context context){
		try{
			SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SharedPreferencesManager.LIVE_UPDATE, serialize());
			editor.commit();
		}catch(Exception e){
			Log.i("ON_TARGET_MANAGER", "Create on target on local failed!"+e.getMessage());
		}
	}
	
	
	
	public static String serialize(){
		Gson gson = new Gson();
		return gson.toJson(liveUpdates);
	}
	
	public static List<LiveUpdate> create(String objAsString) {
		if(objAsString==null){
			return null;
		}
		Gson gson = new Gson();
		Type objectType = new TypeToken<List<LiveUpdate>>(){}.getType();
		List<LiveUpdate> obj= gson.fromJson(objAsString, objectType);
		return  obj;
	}
	
	
	/**
	 * Returns true when any held update has the same id as the given one; the context argument is
	 * not read.
	 */
	public static boolean isContainsLiveUpdate(Context ctx,LiveUpdate liveUpdateToCheck){
		for(LiveUpdate l:liveUpdates){
			if(l.getId().equals(liveUpdateToCheck.getId())){
				return true;
			}
		}
		return false;
	}
}
