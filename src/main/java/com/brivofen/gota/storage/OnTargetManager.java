/*
 * Stores the on-target army items in a static list and persists them as a Gson JSON array under
 * the ON_TARGET key of the APP_LOCAL preferences file. init loads the list and falls back to an
 * empty one. setArmy does not append: it replaces the whole list with the single given item and
 * saves it at once.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.ArmyItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OnTargetManager {
	
	public static List<ArmyItem> armyItems;

	/**
	 * The override flag discards the loaded items in memory only; storage changes with the next
	 * save.
	 */
	public static void init(Context context,Boolean isOverrideWithEmptyArmy){
		armyItems=loadFromLocal(context);
		if(armyItems==null||isOverrideWithEmptyArmy){
			armyItems=new ArrayList<ArmyItem>();
		}
	}

	
	/**
	 * Replace the on-target list with the given item and save it
	 * 
	 * @param item
	 * @param context
	 */
	public static void setArmy(ArmyItem item, Context context) {
		// A fresh list is built, so any earlier items, loaded or set, are dropped before the save.
		armyItems=new ArrayList<ArmyItem>();
		armyItems.add(item);
		saveOnLocal(context);
	}
	
	
	
	
	/**
	 * Load on-target army items from local shared preferences
	 * @param context
	 * @return
	 */
	public static List<ArmyItem> loadFromLocal(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
		String objectAsString=prefs.getString(SharedPreferencesManager.ON_TARGET, null);
		armyItems= create(objectAsString);
		return armyItems;
	}
	
	/**
	 * Save on-target army items as string on local prefs
	 * @param context
	 */
	public static void saveOnLocal(Context context){
		try{
			SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SharedPreferencesManager.ON_TARGET, serialize());
			editor.commit();
		}catch(Exception e){
			Log.i("ON_TARGET_MANAGER", "Create on target on local failed!"+e.getMessage());
		}
	}
	
	
	public static String serialize(){
		Gson gson = new Gson();
		return gson.toJson(armyItems);
	}
	
	/**
	 * A null string means nothing was stored and is passed back as null; the TypeToken keeps the
	 * element type so that Gson builds ArmyItem objects.
	 */
	public static List<ArmyItem> create(String objAsString) {
		if(objAsString==null){
			return null;
		}
		Gson gson = new Gson();
		Type objectType = new TypeToken<List<ArmyItem>>(){}.getType();
		List<ArmyItem> obj= gson.fromJson(objAsString, objectType);
		return  obj;
	}
}
