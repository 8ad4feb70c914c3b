/*
 * Holds the current MessageCount in a static field and persists it as Gson JSON under the
 * MESSAGES_COUNT key of the APP_LOCAL preferences file. init loads the stored value and falls back
 * to a zero count. setMessagesCount replaces the value and saves it immediately, while
 * getMessagesCount only reads memory.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.MessageCount;

import java.lang.reflect.Type;

public class MessagesManager {
	private static MessageCount messagesCount;
	
	public static Boolean fromMessages=false;
	public static Boolean isClan=false;
	public static String toId;
	public static String to;
	
	/**
	 * With the flag true a stored count is read but ignored; memory then holds a zero count until
	 * the next save writes it.
	 */
	public static void init(Context context,Boolean isOverrideWithEmptyMessagesCount){
		loadFromLocal(context);
		if(messagesCount==null||isOverrideWithEmptyMessagesCount){
			messagesCount=new MessageCount(0l);
		}
	}
	
	/**
	 * Set messageCount on Manager
	 * @param newMessagessCount
	 * @param context
	 */
	public static void setMessagesCount(MessageCount newMessagessCount,Context context){
		// The caller's object is stored as given and then written in full.
		messagesCount=newMessagessCount;
		saveOnLocal(context);
	}
	
	/**
	 * Return MessageCount
	 * @return
	 */
	public static MessageCount getMessagesCount(){
		return messagesCount;
	}
	
	
	
	/**
	 * Load messages count from local shared preferences
	 * @param context
	 * @return
	 */
	public static MessageCount loadFromLocal(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
		String objectAsString=prefs.getString(SharedPreferencesManager.MESSAGES_COUNT, null);
		// Assigns the field as well as returning it, so a missing key leaves messagesCount null
		// until init substitutes a zero count.
		messagesCount= create(objectAsString);
		return messagesCount;
	}
	
	/**
	 * Save messages count as string on local prefs
	 * @param context
	 */
	public static void saveOnLocal(Context context){
		try{
			SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesManager.APP_LOCAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SharedPreferencesManager.MESSAGES_COUNT, serialize());
			editor.commit();
		}catch(Exception e){
			Log.i("MESSAGES_MANAGER", "Create messages count on local failed!"+e.getMessage());
		}
	}
	
	
	
	public static String serialize(){
		Gson gson = new Gson();
		return gson.toJson(messagesCount);
	}
	
	/**
	 * Returns null only when no value has been stored; otherwise Gson builds the count from the
	 * JSON.
	 */
	public static MessageCount create(String objAsString) {
		if(objAsString==null){
			return null;
		}
		Gson gson = new Gson();
		Type objectType = new TypeToken<MessageCount>(){}.getType();
		MessageCount obj= gson.fromJson(objAsString, objectType);
		return  obj;
	}
	

	
}
