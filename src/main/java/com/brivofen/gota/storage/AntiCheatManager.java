/*
 * Stores an encrypted snapshot of key army stats and checks it against the live ArmyManager.army.
 * getEncryptionString joins eight stats with "-" and isKeyAlignedWithArmy splits the decrypted key
 * and compares the fields in that same order. localKey persists as Gson JSON under "antiCheat" in
 * the "appLocal" preferences. init loads it, and setLocalKey replaces it and saves at once.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.utils.Encryptor;
import com.brivofen.gota.vo.server.Army;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class AntiCheatManager {

	/**
	 * Holds the key in its encrypted form; it is decrypted only inside isValidLocalKey.
	 */
	public static String localKey; 
	public static final String SEPERATOR ="-";

	public static void init(Context context, Boolean networkAccess) {
		loadFromLocal(context);
	}

	public static void setLocalKey(String encryptedKey, Context context) {
		localKey = encryptedKey;
		saveOnLocal(context);
	}

	public static boolean isValidLocalKey(Context context) {
		if (localKey == null) {
			// With no stored key there is nothing to compare, so the check passes.
			return true;
		}
		String key = null;
		try {
			Encryptor encryptor = Encryptor.getInstance();
			key = encryptor.decrypt(localKey);
			// Passes only when decryption yields text and all eight fields match the current army.
			if (key != null && isKeyAlignedWithArmy(key)) {
				return true;
			}
		} catch (NoSuchPaddingException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached on a mismatch, a null decryption, or either caught crypto exception.
		return false;
	}

	public static String getEncryptionString(Army army) {
		// Field order is resources, black coins, attack, defence and production unit totals,
		// successful attacks, aggressive rank, power; e.g. 100, 2, 5, 3, 4, 7, 1, 50 give
		// "100-2-5-3-4-7-1-50".
		return String.valueOf(army
				.getResources()
				+ SEPERATOR
				+ army.getBlackCoins()
				+ SEPERATOR
				+ ArmyManager.getTotalAttackUnits(army)
				+ SEPERATOR
				+ ArmyManager.getTotalDefenceUnits(army)
				+ SEPERATOR
				+ ArmyManager.getTotalProductionUnits(army)
				+ SEPERATOR
				+ army.getTotalSuccessfullAttacks()
				+ SEPERATOR
				+ army.getAggressiveRank()
				+ SEPERATOR
				+ army.getPower());

	}

	public static boolean isKeyAlignedWithArmy(String keyDescription) {
		// Indexes 0 to 7 must follow the order used in getEncryptionString; a key with fewer than
		// eight parts throws ArrayIndexOutOfBoundsException.
		String[] props = keyDescription.split(SEPERATOR);
		return props[0].equals(String.valueOf(ArmyManager.army
				.getResources()))
				&& props[1].equals(String.valueOf(ArmyManager.army
						.getBlackCoins()))
				&& props[2]
						.equals(String.valueOf(ArmyManager
								.getTotalAttackUnits(ArmyManager.army)))
				&& props[3]
						.equals(String.valueOf(ArmyManager
								.getTotalDefenceUnits(ArmyManager.army)))
				&& props[4]
						.equals(String.valueOf(ArmyManager
								.getTotalProductionUnits(ArmyManager.army)))
				&& props[5].equals(String.valueOf(ArmyManager.army
						.getTotalSuccessfullAttacks()))
				&& props[6].equals(String.valueOf(ArmyManager.army
						.getAggressiveRank()))
				&& props[7]
						.equals(String.valueOf(ArmyManager.army.getPower()));

	}

	public static String loadFromLocal(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("appLocal",
				Context.MODE_PRIVATE);
		// Shares the "appLocal" file with CountersManager but uses its own "antiCheat" key.
		localKey = create(myPrefs.getString("antiCheat", null));
		return localKey;
	}

	public static void saveOnLocal(Context context) {
		try {
			SharedPreferences myPrefs = context.getSharedPreferences(
					"appLocal", Context.MODE_PRIVATE);
			SharedPreferences.Editor myEditor = myPrefs.edit();
			// When localKey is null, serialize returns null, and putString with null removes the
			// "antiCheat" entry.
			myEditor.putString("antiCheat", serialize());
			myEditor.commit();
		} catch (Exception e) {
			Log.i("ANTI_CHEAT_MANAGER",
					"Create on target on local failed!" + e.getMessage());
		}
	}

	public static String serialize() {
		String antiCheatMap = null;
		if (localKey == null) {
			return antiCheatMap;
		}
		Gson gson = new Gson();
		// Gson writes a String as a quoted JSON string, so create must read it back as JSON, not
		// as raw text.
		return antiCheatMap = gson.toJson(localKey);
	}

	public static String create(String json) {
		if (json == null) {
			return null;
		}
		Gson gson = new Gson();
		// The TypeToken turns the quoted JSON back into a plain String.
		Type type = new TypeToken<String>() {
		}.getType();
		return gson.fromJson(json, type);

	}

}
