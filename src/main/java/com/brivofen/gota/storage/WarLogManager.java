/*
 * Keeps a bounded, sorted list of LogItem entries in memory and persists it as a Gson JSON array
 * under the WAR_LOG key of the APP_LOCAL preferences file. init loads the list or starts an empty
 * one, and must run before addLog, which reads the list size. addLog caps the size, appends, sorts
 * with LogItem's own ordering and saves the whole list on every call.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.client.LogItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WarLogManager {
	
	/**
	 * Upper bound on the entries addLog keeps.
	 */
	public static  final int LOG_MAX_SIZE=40;
	public static List<LogItem> warLog;

	/**
	 * With the flag true the stored log is read but replaced in memory by an empty list until the
	 * next save.
	 */
	public static void init(Context context,Boolean isOverrideWithEmptyArmy){
		warLog=loadWarLogFromLocal(context);
		if(warLog==null||isOverrideWithEmptyArmy){
			warLog=new ArrayList<LogItem>();
		}
	}

	/**
	 * Insert log into the warLog list in storage
	 * 
	 * @param item
	 * @param context
	 */
	public static void addLog(LogItem item, Context context) {
		// Removing before adding holds the size at LOG_MAX_SIZE: with 40 entries the last is
		// removed and the new one added, leaving 40. The entry removed is the last one by
		// LogItem's ordering as of the previous sort.
		if(warLog.size()>=LOG_MAX_SIZE){
			//drop last item
			warLog.remove(warLog.size()-1);
		}
		warLog.add(item);
		// Sorting after the append places the new item by LogItem's compareTo rather than at the
		// end.
		Collections.sort(warLog);
		saveWarLogOnLocal(context);
	}
	
	
	
	
	/**
	 * Load war log from local shared preferences
	 * @param context
	 * @return
	 */
	public static List<LogItem> loadWarLogFromLocal(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
		String objectAsString=prefs.getString(SharedPreferencesManager.WAR_LOG, null);
		warLog= create(objectAsString);
		return warLog;
	}
	
	/**
	 * Save war log as string on local prefs
	 * @param context
	 */
	public static void saveWarLogOnLocal(Context context){
		try{
			SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SharedPreferencesManager.WAR_LOG, serialize());
			editor.commit();
		}catch(Exception e){
			Log.i("WAR_LOG_MANAGER", "Create war log on local failed!"+e.getMessage());
		}
	}
	
	
	
	public static String serialize(){
		Gson gson = new Gson();
		return gson.toJson(warLog);
	}
	
	/**
	 * Returns null when nothing was stored; the TypeToken lets Gson build LogItem elements.
	 */
	public static List<LogItem> create(String objAsString) {
		if(objAsString==null){
			return null;
		}
		Gson gson = new Gson();
		Type objectType = new TypeToken<List<LogItem>>(){}.getType();
		List<LogItem> obj= gson.fromJson(objAsString, objectType);
		return  obj;
	}
	
}
