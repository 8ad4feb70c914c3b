/*
 * Tracks work still in progress: a map of build counters keyed by unit name and a long resources
 * counter, both in static fields. Both are stored in the "appLocal" preferences, the map as Gson
 * JSON under "counters" and the counter under "resourcesCounters". init reloads both, and
 * getCountInProgress sums the pending build amounts for a category.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.Unit;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CountersManager {
	
	public static final String PRODUCTION = "PRODUCTION";
	public static final String DEFENCE = "DEFENCE";
	public static final String ATTACK = "ATTACK";

	/**
	 * In memory, this value is replaced on every load or save.
	 */
	public static long resourcesCounter;
	/**
	 * Keyed by unit name, so each unit has at most one pending counter; null until something is
	 * loaded or put.
	 */
	public static Map<String,BuildCounter> buildCounters;

    public static void init(Context context) {
    	loadCountersFromLocal(context);
    	loadResourcesCounterFromLocal(context);
    }

    public static Map<String, BuildCounter> loadCountersFromLocal(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
		// With nothing stored, create gets null and the map stays null.
		buildCounters = create(myPrefs.getString("counters", null));
		return buildCounters;
	}


    public static void saveCountersOnLocal(Context context) {
		try {
			SharedPreferences myPrefs = context.getSharedPreferences(
					"appLocal", Context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = myPrefs.edit();
			myEditor.putString("counters", serialize());
			myEditor.commit();
		} catch (Exception e) {
			Log.i("COUNTERS_MANAGER",
					"Create counters on local failed!" + e.getMessage());
		}
	}
	public static String serialize() {
		Gson gson = new Gson();
		// Gson writes a null map as the text "null", which create turns back into null.
		return gson.toJson(buildCounters);
	}


	public static Map<String, BuildCounter> create(String json) {
		if (json == null) {
			return null;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, BuildCounter>>() {
		}.getType();
		return gson.fromJson(json, type);

	}	
	
	public static long loadResourcesCounterFromLocal(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("appLocal",
				Context.MODE_PRIVATE);
		// Defaults to 0 when never saved.
		resourcesCounter = myPrefs.getLong("resourcesCounters",0);
		return resourcesCounter;
	}

	public static void saveResourcesCounterOnLocal(Context context,long resCounter) {
		// The field is updated before the write, so memory holds the new value even if the commit
		// fails.
		CountersManager.resourcesCounter = resCounter;
		try {
			SharedPreferences myPrefs = context.getSharedPreferences(
					"appLocal", Context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = myPrefs.edit();
			myEditor.putLong("resourcesCounters", CountersManager.resourcesCounter);
			myEditor.commit();
		} catch (Exception e) {
			Log.i("COUNTERS_MANAGER",
					"Create resources counter on local failed!" + e.getMessage());
		}
	}
	
    
	public static void putBuildCounter(BuildCounter build) {
		// Creates the map on first use, since loading may have left it null.
		if (buildCounters == null) {
			buildCounters = new HashMap<String, BuildCounter>();
		}
		
		// A second build for the same unit name replaces the first rather than adding to it.
		buildCounters.put(build.getUnit().getName(),build);

	}
	
	public static void deleteBuildCounter(BuildCounter build) {
		// Call only once the map exists, after a load or a put.
		buildCounters.remove(build.getUnit().getName());
	}
	
	
	/**
	 * productionUnitName matters only for ATTACK, where it selects the producing building. PRODUCTION and
	 * DEFENCE sum every counter of that type, e.g. builds of 3 and 5 give 8. An unknown categoryId
	 * gives 0.
	 */
	public static long getCountInProgress(String categoryId,String productionUnitName) {
		long count =0;
		// No map means no builds, so the count is 0.
		if (buildCounters == null) {
			return 0;
		}
		for (BuildCounter buildCounter : buildCounters.values()) {
			// categoryId must be non-null, since equals is called on it.
			if (categoryId.equals(PRODUCTION) && buildCounter.getType().equals(PRODUCTION)) {
				count = count+ buildCounter.getBuildAmount();
			} else if (categoryId.equals(DEFENCE) && buildCounter.getType().equals(DEFENCE)) {
				count = count+ buildCounter.getBuildAmount();
			} else if (categoryId.equals(ATTACK) && buildCounter.getType().equals(ATTACK)) {
				// Only attack builds check the producing building, through isAttackUnitInType.
				if (isAttackUnitInType(buildCounter.getUnit(),productionUnitName)) {
					count = count+ buildCounter.getBuildAmount();
				}
			}
		}
		return count;
	}
	
	
	/**
	 * True when the building named productionUnitName produces the unit. Matching is by unit name.
	 */
	private static boolean isAttackUnitInType(Unit unit, String productionUnitName) {
		for (AttackUnit attackUnit : ArmyManager.getProductionAttackUnits(productionUnitName)) {
			if (attackUnit.getName().equals(unit.getName())) {
				return true;
			}
		}
		return false;
	}


}
