/*
 * Keeps one action-log session in static fields and persists it on the device as Gson JSON in its
 * own "actionsLog" preferences file. A new session carries its creation time in epoch milliseconds
 * and starts with an empty list. The server path stops when the army has no access token and
 * otherwise only writes a log line.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.server.ActionLogSession;

import java.util.ArrayList;
import java.util.Date;

public class ActionsLogManager {
	

	static ActionLogSession actionLogSession;
	/**
	 * Starts true.
	 */
	static Boolean isLastSessionSaved = true;

    public static void init(Context context) {
    }

	private static void saveActionLogSessionMapOnLocal(Context context) {
		try {
			// The "actionsLog" file is separate from the "appLocal" file used by the other storage
			// classes, so these entries never share keys with them.
			SharedPreferences myPrefs = context.getSharedPreferences("actionsLog",
			           context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = myPrefs.edit();
			myEditor.putString("actionsLog", serialize(actionLogSession));
			// commit writes synchronously, so the JSON is on disk when this returns; any failure
			// is caught and only logged.
			myEditor.commit();
			Log.i("ActionsLogManager","save action LogSession On Local !" + actionLogSession);
		} catch (Exception e) {
			Log.i("ActionsLogManager","save action LogSession on Local failed!" + e.getMessage());
		}
	}
	
	private static ActionLogSession loadActionLogFromLocal(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("actionsLog",
		           context.MODE_PRIVATE);
		// Passes null to ActionLogSession.create when nothing was ever saved.
		return ActionLogSession.create(myPrefs.getString("actionsLog", null));
	}
	
	private static String serialize(ActionLogSession actionLogSession){
		Gson gson = new Gson();
		return gson.toJson(actionLogSession);
	}
	
	private static ActionLogSession createSession() {
		// Timestamps the session with the current time in epoch milliseconds.
		ActionLogSession actionsLog = new ActionLogSession(new Date().getTime());
		actionsLog.setActionLogList(new ArrayList<ActionLog>());
		return actionsLog;
	}
	
public static void addActionLog(ActionLog actionLog, Context context) {
}

	private static void saveActionLogSessionOnServer(ActionLogSession session) {
		// Reads ArmyManager.army directly, so that army must already be set.
		if (ArmyManager.army.getAccessToken() == null) {
			return;
		}
		Log.i("ActionsLogManager","save action LogSession On Server !" + session);
	}

	
}
