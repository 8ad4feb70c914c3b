/*
 * Holds the player's army and related game data in static fields, and provides the rules that act
 * on them: starting unit catalogues, unlock requirements, power, worth, level and rank
 * calculations, attack requirements and damage, and local persistence. Most methods read or change
 * the shared static army, so initMissions must run before initArmy, and army must be set by
 * initArmy or loadArmyFromLocal before the other calls. Unit definitions live in the army's
 * production, defence and attack lists and are looked up by exact name. Map items placed on the
 * army refer to those definitions by the same names. Changes meant to survive a restart go through
 * saveArmyOnLocal, which writes the serialized army and an encrypted anti-cheat key together.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ls.widgets.map.model.MapObject;
import com.brivofen.gota.R;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.utils.Encryptor;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.client.InAppPurchase;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.client.Mission;
import com.brivofen.gota.vo.client.Mission.DIFFICULTY;
import com.brivofen.gota.vo.client.Mission.MISSION_TYPE;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Army.OfflineMode;
import com.brivofen.gota.vo.server.Army.UnitCategory;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.Attack.AttackResult;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.ClanItem;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.ProductionUnit;
import com.brivofen.gota.vo.server.Unit;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.NoSuchPaddingException;

public class ArmyManager {

	public static final int REPAIR_COST = 10;
	/**
	 * Starting resources given to a new army by initArmy.
	 */
	public static final int INITIAL_RESOURCES = 350;
	/**
	 * 450000 ms is 7.5 minutes.
	 */
	public static final int PRODUCTION_CYCLE_MS = 450000;
	public static final int RESOURCES_PER_CYCLE = 5;
	/**
	 * Multiplied by the army level in getBuildCapacity, so level 3 allows 15.
	 */
	public static final int BUILD_CAPACITY_MULTIPLIER = 5;
	/**
	 * Starting black coins given to a new army by initArmy.
	 */
	public static final int BLACK_COINS = 15;
	public static final int MAX_BLACK_MARKET_UNITS = 1;
	/**
	 * Health points each unit sent into an attack loses, as used by calculateNewHealth.
	 */
	public static final long UNIT_ATTACK_DAMAGE = 25;
	public static final int FINISH_NOW_COST = 1;
	public static final int ARMIES_RANGE = 10;

	/**
	 * Millisecond multipliers used for the build times in the unit catalogues, so 2 * MINUTE is
	 * 120000 ms.
	 */
	public static int MINUTE = 1000 * 60;
	public static int SECOND = 1000;

	/**
	 * The current player's army, shared by nearly every method here; it is replaced by initArmy
	 * and loadArmyFromLocal.
	 */
	public static Army army;
	public static Army beforeArmy;

	/**
	 * Filled by initMissions; initArmy and the mission lookups iterate it, so it must be set
	 * before they run.
	 */
	public static List<Mission> missions;

	/**
	 * Shared by initAttacksDescriptors and initExploreLocationsDescriptors, so whichever runs
	 * first creates the one list both return.
	 */
	public static List<AttackDescriptor> attackDescriptors;

	public static Attack lastAttack;
	/**
	 * Returned by getAttackResultMesssage for any result other than SUCCESS, so it should be set
	 * before a failed attack is reported.
	 */
	public static String failedMessage;
	/**
	 * Read by checkIfTooDamaged to pick which required units to check; it must be non-null when
	 * that runs.
	 */
	public static AttackDescriptor selectedAttack;

	public static int lastAttackMyUnitsLostPrecentage;
	public static ArmyItem selectedArmyToAttack;

	public static List<ArmyItem> armyItemsAroundMe;

	/**
	 * Filled by initInAppPurchases and searched by getInAppPurchaseById.
	 */
	public static List<InAppPurchase> inAppPurchases;

	public static String lastInAppCategory;

	public static List<ClanItem> clanItems;
	/**
	 * Ordered army list searched by findPositionOfMe to find the player's 1-based place.
	 */
	public static List<ArmyItem> armyItems;

	public static Clan clan;

	public static long totalMessagesCount = 0;

	/**
	 * Builds a fresh level 1 army with the starting resources, coins, full unit catalogues and
	 * zero mission progress, and makes it the shared army. It does not save it; saveArmyOnLocal
	 * must be called to keep it.
	 */
	public static void initArmy(String name) {
		army = new Army();
		army.setName(name);
		army.setLevel(1);
		army.setPower(100);
		army.setRank(-1);
		army.setWorth(0);
		army.setAggressiveRank(1);
		army.setResources(INITIAL_RESOURCES);
		army.setBlackCoins(BLACK_COINS);

		army.setOfflineMode(OfflineMode.PRODUCTION);
		army.setProductionUnits(getInitProductionUnits());
		army.setDefenceUnits(getInitDefenceUnits());
		army.setAttackUnits(getInitAttackUnits());
		army.setTotalSuccessfullAttacks(0);

		// Initialize missions progress
		Map<Integer, Integer> groupProgress = getInitMissionsProgress();
		army.setMissionsProgress(groupProgress);
	}

	/**
	 * Maps each mission id to 0. With the seven missions from initMissions this gives keys 1 to 5,
	 * 100 and 101.
	 */
	private static Map<Integer, Integer> getInitMissionsProgress() {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		for (Mission mission : missions) {
			result.put(mission.getId(), 0);
		}
		return result;
	}

	/**
	 * Starting production catalogue. Each call builds new unit objects, so each army gets its own
	 * copies. Other methods find these by exact name, so renaming one here also needs the matching
	 * strings below changed.
	 */
	private static List<ProductionUnit> getInitProductionUnits() {
		List<ProductionUnit> result = new ArrayList<ProductionUnit>();
		result.add(new ProductionUnit("Power Plant", 20, 15, 10 * SECOND, 10, R.drawable.factory_big, 1));
		result.add(new ProductionUnit("Resource Mine", 20, 25, 2 * MINUTE, 2, R.drawable.pump_jack_big_00000, 1));
		result.add(new ProductionUnit("Barracks", 25, 50, 2 * MINUTE, 2, R.drawable.barracks_big, 1));
		result.add(new ProductionUnit("Missile Control Center", 30, 75, 2 * MINUTE, 3, R.drawable.missile_center_big, 1));
		result.add(new ProductionUnit("Light Factory", 50, 100, 3 * MINUTE, 6, R.drawable.hanger_jeep_big, 2));

		result.add(new ProductionUnit("Research Labs", 80, 1000, 30 * MINUTE, 15, R.drawable.skyscraper_1_big, 7));
		result.add(new ProductionUnit("Heavy Factory", 60, 150, 3 * MINUTE, 8, R.drawable.hanger_tank_big, 3));
		result.add(new ProductionUnit("Air port", 120, 250, 6 * MINUTE, 10, R.drawable.hangar_planes_big, 4));
		result.add(new ProductionUnit("Intelligence Center", 170, 270, 5 * MINUTE, 12, R.drawable.intel_center_big, 5));
		result.add(new ProductionUnit("Sea Port", 250, 300, 12 * MINUTE, 15, R.drawable.sea_port_big, 6));

		return result;
	}

	/**
	 * Starting defence catalogue. Names such as "Anti aircraft" and "Scan Jammer Vehicle" are also
	 * looked up by getProductionAttackUnits and the unlock checks.
	 */
	private static List<DefenceUnit> getInitDefenceUnits() {
		List<DefenceUnit> result = new ArrayList<DefenceUnit>();
		result.add(new DefenceUnit("Bunker", 10, UnitCategory.SOLDIERS, 10, 1 * MINUTE, R.drawable.bunker_left_big, 2, -5, 20, 5));
		result.add(new DefenceUnit("Watch Tower", 14, UnitCategory.VEHICLES, 15, 2 * MINUTE, R.drawable.watchtower_soldiers_big, 5, -5, 20, 5));
		result.add(new DefenceUnit("Sea Mine", 17, UnitCategory.SEA, 15, 2 * MINUTE, R.drawable.sea_mine_big, 5, -5, 20, 5));
		result.add(new DefenceUnit("Anti aircraft", 20, UnitCategory.AIR, 25, 3 * MINUTE, R.drawable.anti_air_big, 7, -5, 20, 5));
		result.add(new DefenceUnit("Anti Missiles", 24, UnitCategory.MISSILE, 35, 3 * MINUTE, R.drawable.anti_missiles_big, 10, -5, 20, 5));
		result.add(new DefenceUnit("Scan Jammer Vehicle", 30, UnitCategory.VEHICLES, 35, 3 * MINUTE, R.drawable.anti_radar_big, 10, -5, 20, 5));

		return result;
	}

	/**
	 * Starting attack catalogue, with a black-market group at the end. The name "SU-57 Sukhoi "
	 * ends with a space, and every lookup of it below includes that space, so both must change
	 * together.
	 */
	private static List<AttackUnit> getInitAttackUnits() {
		List<AttackUnit> result = new ArrayList<AttackUnit>();
		result.add(new AttackUnit("Parachuter", 2, UnitCategory.SOLDIERS, 0, 15, 15 * SECOND, R.drawable.parachuter_big, 0, 1, 10, 30, -2, 10, 2));
		result.add(new AttackUnit("Spy", 1, UnitCategory.SOLDIERS, 0, 10, 15 * SECOND, R.drawable.spy_big, 0, 1, 10, 30, -2, 10, 2));
		result.add(new AttackUnit("SU-57 Sukhoi ", 4, UnitCategory.AIR, 0, 30, 60 * SECOND, R.drawable.su_57_shukhoi_big, 0, 4, 2, 40, -7, 20, 3));
		result.add(new AttackUnit("F22 Raptor", 6, UnitCategory.AIR, 0, 40, 90 * SECOND, R.drawable.f22_raptor_big, 0, 4, 5, 50, -8, 25, 3));
		result.add(new AttackUnit("Avron Vulcan", 7, UnitCategory.AIR, 0, 50, 120 * SECOND, R.drawable.avron_vulcan_big, 0, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("MQ9 Reaper", 7, UnitCategory.AIR, 0, 50, 60 * SECOND, R.drawable.mq9_reaper_big, 0, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("RQ4 Global Hawk", 7, UnitCategory.AIR, 0, 60, 90 * SECOND, R.drawable.rq4_globalhawk_big, 0, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("Musudan Missile", 7, UnitCategory.MISSILE, 0, 60, 60 * SECOND, R.drawable.musudan, 0, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("H-14 Missile", 7, UnitCategory.MISSILE, 0, 80, 90 * SECOND, R.drawable.h14, 0, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("Foster", 4, UnitCategory.SEA, 0, 70, 120 * SECOND, R.drawable.foster_big, 0, 5, 10, 40, -5, 20, 4));
		result.add(new AttackUnit("Kidd Destroyer", 10, UnitCategory.SEA, 0, 90, 180 * SECOND, R.drawable.kidd_destroyer_big, 0, 5, 20, 50, -10, 25, 5));
		result.add(new AttackUnit("CVN 78 Super Carrier", 12, UnitCategory.AIR, 0, 120, 240 * SECOND, R.drawable.cvn_78_super_carrier_big, 0, 5, 15, 60, -10, 40, 5));

		//Black Market
		result.add(new AttackUnit("Parachute Vehicle", 7, UnitCategory.SOLDIERS, 0, 100, 60 * MINUTE, R.drawable.musudan, 3, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("Nuclear Bomber", 7, UnitCategory.AIR, 0, 125, 60 * MINUTE, R.drawable.musudan, 4, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("Satelite Scan", 7, UnitCategory.AIR, 0, 150, 60 * MINUTE, R.drawable.musudan, 5, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("Stealth Strike", 7, UnitCategory.AIR, 0, 200, 60 * MINUTE, R.drawable.musudan, 6, 4, 10, 50, -12, 30, 3));
		result.add(new AttackUnit("Sea Commando Strike", 7, UnitCategory.SEA, 0, 250, 60 * MINUTE, R.drawable.musudan, 7, 4, 10, 50, -12, 30, 3));

		return result;

	}

	/**
	 * Counts map items whose type is "PRODUCTION", including destroyed ones; an army with no map
	 * items gives 0.
	 */
	public static long getTotalProductionUnits(Army a) {
		if (a.getMapItems() == null) {
			return 0;
		} else {
			long result = 0;
			for (MapItem u : a.getMapItems()) {
				if (u.getType().equals("PRODUCTION")) {
					result++;
				}
			}

			return result;
		}
	}

	/**
	 * Same count as getTotalProductionUnits for items whose type is "DEFENCE", destroyed ones
	 * included.
	 */
	public static long getTotalDefenceUnits(Army a) {
		if (a.getMapItems() == null) {
			return 0;
		} else {
			long result = 0;
			for (MapItem u : a.getMapItems()) {
				if (u.getType().equals("DEFENCE")) {
					result++;
				}
			}

			return result;
		}
	}

	/**
	 * Sums the amount of each attack unit type, so 10 Parachuters plus 3 Spies gives 13. It reads
	 * the attack unit list with no null check.
	 */
	public static long getTotalAttackUnits(Army a) {
		long result = 0;

		for (AttackUnit u : a.getAttackUnits()) {
			result += u.getAmount();
		}

		return result;
	}

	/**
	 * Writes the serialized army and the anti-cheat key. If anything throws before commit, the
	 * failure is only logged and the serialized army is not committed.
	 */
	public static void saveArmyOnLocal(Context context) {
		try {
			// The file name and the "army" key must match loadArmyFromLocal.
			SharedPreferences settings = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString("army", army.serialize());

			String sha = null;
			// Encrypt the anti-cheat string and store it as the local key.
			try {
				// If encryption throws one of these two exceptions, sha stays null and null is
				// passed on as the local key. Any other exception jumps to the outer catch, so
				// setLocalKey and commit are both skipped.
				sha = Encryptor.getInstance().encrypt(AntiCheatManager.getEncryptionString(army));
			} catch (NoSuchPaddingException e) {
			} catch (NoSuchAlgorithmException e) {
			}
			AntiCheatManager.setLocalKey(sha, context);
			// commit writes synchronously, after the local key has been set.
			editor.commit();
		} catch (Exception e) {
			Log.i("WELCOME", "Create army failed!" + e.getMessage());
		}
	}

	/**
	 * Reads the army saved by saveArmyOnLocal and replaces the shared army with the result. When
	 * nothing was saved, Army.create receives null.
	 */
	public static Army loadArmyFromLocal(Context context) {
		SharedPreferences settings = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
		String localArmy = settings.getString("army", null);
		army = Army.create(localArmy);
		return army;
	}

	public static long getBuildCapacity() {
		return army.getLevel() * BUILD_CAPACITY_MULTIPLIER;
	}

	/**
	 * Three times the mine limit times 9 times 15, which is (level + 2) * 135. Level 1 gives 3 *
	 * 135 = 405.
	 */
	public static long getMaxResourcesAllowed() {
		return getMaxResourcesMines() * 9 * 15;
	}

	/**
	 * Level plus 2, so a level 1 army may have 3 mines.
	 */
	public static long getMaxResourcesMines() {
		return army.getLevel() + 2;
	}

	/**
	 * Works out the rank that the current count of successful attacks supports. Fewer than 5
	 * attacks gives rank 1, and 5 to 17 gives rank 2. From 18 on, the result is one step above the
	 * stored rank once the threshold is met, and 1 otherwise. checkArmyRank only acts on a higher
	 * value, so a result of 1 never lowers a stored rank. The context is not used.
	 */
	public static int calculateAggressiveRank(Context context) {
		if (army.getTotalSuccessfullAttacks() < 5) {
			return 1;
		} else if (army.getTotalSuccessfullAttacks() >= 5 && army.getTotalSuccessfullAttacks() < 18) {
			return 2;
		}
		// The next rank is reached at (3 * rank + 1) * (rank + 1) successful attacks
		int step_rank = (3 * army.getAggressiveRank() + 1) * (army.getAggressiveRank() + 1);
		if (army.getTotalSuccessfullAttacks() >= step_rank) {
			return army.getAggressiveRank() + 1;
		}

		return 1;
	}

	/**
	 * Attack count shown as the next rank target: 5 below 5 attacks, 21 from 5 to 17, and
	 * otherwise the same (3r + 1)(r + 1) threshold for the stored rank r, so rank 3 gives 40.
	 */
	public static int getNextAggressiveRankValue() {
		if (army.getTotalSuccessfullAttacks() < 5) {
			return 5;
		} else if (army.getTotalSuccessfullAttacks() >= 5 && army.getTotalSuccessfullAttacks() < 18) {
			return 21;
		}

		int step_rank = (3 * army.getAggressiveRank() + 1) * (army.getAggressiveRank() + 1);
		return step_rank;
	}

	/**
	 * Returns the string "TRUE" when the building may be built, or else the first unmet
	 * requirement as a message. Level is checked before buildings, so a Light Factory at level 1
	 * gives "Requires Level 2" whatever is built. Only undestroyed buildings count, and names not
	 * listed here always give "TRUE". Callers must compare against "TRUE" rather than test a
	 * boolean.
	 */
	public static String isProductionUnitEnabled(ProductionUnit unit) {
		if (unit.getName().equals("Resource Mine")) {
			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}
		} else if (unit.getName().equals("Barracks")) {
			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}

			if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
				return "Requires Resource Mine";
			}

		} else if (unit.getName().equals("Missile Control Center")) {
			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}

			if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
				return "Requires Resource Mine";
			}
		} else if (unit.getName().equals("Special Forces Center")) {
			if (ArmyManager.getMapItemAmountByName("Barracks", true) == 0) {
				return "Requires Barracks";
			}

		} else if (unit.getName().equals("Light Factory")) {
			if (army.getLevel() < 2) {
				return "Requires Level 2";
			}

			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}

			if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
				return "Requires Resource Mine";
			}

		} else if (unit.getName().equals("Heavy Factory")) {
			if (army.getLevel() < 3) {
				return "Requires Level 3";
			}

			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}

			if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
				return "Requires Resource Mine";
			}

		} else if (unit.getName().equals("Technology Facility")) {
			if (army.getLevel() < 3) {
				return "Requires Level 3";
			}

			if (ArmyManager.getMapItemAmountByName("Heavy Factory", true) == 0) {
				return "Requires Heavy Factory";
			}
		} else if (unit.getName().equals("Air port")) {
			if (army.getLevel() < 4) {
				return "Requires Level 4";
			}

			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}

			if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
				return "Requires Resource Mine";
			}

		} else if (unit.getName().equals("Intelligence Center")) {
			if (army.getLevel() < 5) {
				return "Requires Level 5";
			}

			if (ArmyManager.getMapItemAmountByName("Light Factory", true) == 0) {
				return "Requires Air port";
			}

		} else if (unit.getName().equals("High Tech Factory")) {
			if (army.getLevel() < 4) {
				return "Requires Level 4";
			}

			if (ArmyManager.getMapItemAmountByName("Air port", true) == 0) {
				return "Requires Air port";
			}
		} else if (unit.getName().equals("Sea Port")) {
			if (army.getLevel() < 6) {
				return "Requires Level 6";
			}

			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}

			if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
				return "Requires Resource Mine";
			}
		} else if (unit.getName().equals("Research Labs")) {
			if (army.getLevel() < 3) {
				return "Requires Level 3";
			}

			if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
				return "Requires Power Plant";
			}
		}

		return "TRUE";
	}

	/**
	 * Every defence unit first needs a live Power Plant and Resource Mine, and only then are the
	 * per-unit level and factory checks made. The result is "TRUE" or the first message that
	 * applies.
	 */
	public static String isDefenceUnitEnabled(DefenceUnit unit) {
		if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
			return "Requires Power Plant";
		}

		if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
			return "Requires Resource Mine";
		}

		if (unit.getName().equals("Anti aircraft")) {
			if (army.getLevel() < 2) {
				return "Requires Level 2";
			}

			if (ArmyManager.getMapItemAmountByName("Light Factory", true) == 0) {
				return "Requires Light Factory";
			}
		}

		if (unit.getName().equals("Anti Missiles")) {
			if (army.getLevel() < 2) {
				return "Requires Level 2";
			}

			if (ArmyManager.getMapItemAmountByName("Heavy Factory", true) == 0) {
				return "Requires Heavy Factory";
			}
		}

		if (unit.getName().equals("Scan Jammer Vehicle")) {
			if (army.getLevel() < 4) {
				return "Requires Level 2";
			}

			if (ArmyManager.getMapItemAmountByName("Heavy Factory", true) == 0) {
				return "Requires Heavy Factory";
			}
		}

		return "TRUE";
	}

	/**
	 * Works like isDefenceUnitEnabled: the Power Plant and Resource Mine checks apply to every
	 * attack unit, then the single branch whose name matches adds its level and building checks.
	 * Names must match exactly, including the trailing space in "SU-57 Sukhoi ".
	 */
	public static String isAttackUnitEnabled(AttackUnit unit) {
		if (ArmyManager.getMapItemAmountByName("Power Plant", true) == 0) {
			return "Requires Power Plant";
		}

		if (ArmyManager.getMapItemAmountByName("Resource Mine", true) == 0) {
			return "Requires Resource Mine";
		}

		if (unit.getName().equals("Parachuter") || unit.getName().equals("Spy")) {
			if (ArmyManager.getMapItemAmountByName("Barracks", true) == 0) {
				return "Requires Barracks";
			}
		} else if (unit.getName().equals("Special Forces")) {
			if (ArmyManager.getMapItemAmountByName("Special Forces Center", true) == 0) {
				return "Requires Special Forces Center";
			}
		} else if (unit.getName().equals("Armoured Vehicle")) {
			if (army.getLevel() < 2) {
				return "Requires Level 2";
			}

			if (ArmyManager.getMapItemAmountByName("Intelligence Center", true) == 0) {
				return "Requires Intelligence Center";
			}
		} else if (unit.getName().equals("Anti Missiles") || unit.getName().equals("Scan Jammer Vehicle")) {
			if (army.getLevel() < 3) {
				return "Requires Level 3";
			}

			if (ArmyManager.getMapItemAmountByName("Heavy Factory", true) == 0) {
				return "Requires Heavy Factory";
			}
		} else if (unit.getName().equals("Advanced Battle Tank")) {
			if (army.getLevel() < 3) {
				return "Requires Level 3";
			}

			if (ArmyManager.getMapItemAmountByName("Technology Facility", true) == 0) {
				return "Requires Technology Facility";
			}
		} else if (unit.getName().equals("SU-57 Sukhoi ") || unit.getName().equals("F22 Raptor")) {
			if (army.getLevel() < 4) {
				return "Requires Level 4";
			}

			if (ArmyManager.getMapItemAmountByName("Air port", true) == 0) {
				return "Requires Air port";
			}
		} else if (unit.getName().equals("Avron Vulcan")) {
			if (army.getLevel() < 4) {
				return "Requires Level 4";
			}

			if (ArmyManager.getMapItemAmountByName("Air port", true) == 0) {
				return "Requires Air port";
			}
		} else if (unit.getName().equals("Foster") || unit.getName().equals("Kidd Destroyer")) {
			if (army.getLevel() < 5) {
				return "Requires Level 5";
			}

			if (ArmyManager.getMapItemAmountByName("Sea Port", true) == 0) {
				return "Requires Sea Port";
			}
		} else if (unit.getName().equals("CVN 78 Super Carrier")) {
			if (army.getLevel() < 5) {
				return "Requires Level 5";
			}

			if (ArmyManager.getMapItemAmountByName("Sea Port", true) == 0) {
				return "Requires Sea Port";
			}
		}
		return "TRUE";
	}

	/**
	 * Stores calculateWorth in the army; the context is not used.
	 */
	public static void updateWorth(Context context) {
		army.setWorth(calculateWorth());
	}

	/**
	 * Worth is the summed production power of live production items, plus the power of live
	 * defence items, plus battle experience, with the "Head Quarters" item skipped. Every other
	 * item name must match a unit in the army's lists, or the null lookup throws when its value is
	 * read. An army with no map items is worth 0, which also leaves out battle experience.
	 */
	private static long calculateWorth() {
		if (army.getMapItems() == null) {
			return 0;
		}

		// PRODUCTION
		long productionWorth = 0;
		for (MapItem item : army.getMapItems()) {
			if (item.getName().equals("Head Quarters")) {
				// Avoid header quarter
				continue;
			}

			if (item.getType().equals("PRODUCTION") && item.getIsDestroyed() == false) {
				ProductionUnit u = getProductionUnitByName(item.getName());
				productionWorth += u.getProductionPower();
			}
		}

		long defenceWorth = 0;
		// DEFENCE
		for (MapItem item : army.getMapItems()) {
			if (item.getName().equals("Head Quarters")) {
				// Avoid header quarter
				continue;
			}

			if (item.getType().equals("DEFENCE") && item.getIsDestroyed() == false) {
				DefenceUnit u = getDefenceUnitByName(item.getName());
				defenceWorth += u.getPower();
			}
		}

		long worth = productionWorth + defenceWorth + army.getBattleExperience();

		return worth;
	}

	/**
	 * Stores calculatePower in the army; the context is not used.
	 */
	public static void updatePower(Context context) {
		army.setPower(calculatePower());
	}

	/**
	 * Raises the stored rank when calculateAggressiveRank returns a higher value than the stored
	 * one, above 1 and at most 25. It then opens the rank dialog and logs a war-log entry. The
	 * rank is set before the log entry is built, so the log shows the name and image of the new
	 * rank. The army is not saved here.
	 */
	public static void checkArmyRank(FragmentActivity a, LayoutInflater inflater, View viewToTransition, GeneralDialogCallBack callback) {
		int newRank = calculateAggressiveRank(a);
		if (newRank > 25) {
			return;
		}

		if (newRank > army.getAggressiveRank() && newRank > 1) {
			army.setAggressiveRank(newRank);

			DialogManager.openArmyRankDialog(inflater, a, viewToTransition, "Army Rank Upgrade", callback);

			LogItem item = new LogItem(a.getResources().getString(R.string.army_rank_up), a.getResources().getString(R.string.army_rank_up_message) + " "
					+ getNameForArmyRank(), System.currentTimeMillis(), getImageForArmyRank());
			WarLogManager.addLog(item, a);
		}
	}

	/**
	 * Counts destroyed map items with exactly this name. The map item list is not null-checked
	 * here, unlike getMapItemAmountByName.
	 */
	public static int getDestroyedUnits(String name) {
		int result = 0;
		for (MapItem item : ArmyManager.army.getMapItems()) {
			if (item.getName().equals(name) && item.getIsDestroyed()) {
				result++;
			}
		}

		return result;
	}

	/**
	 * Gives a 0 to 100 power level from how much of the Power Plant supply the other buildings
	 * use. Consumption counts every non-Power Plant production item and every defence item,
	 * destroyed or not, while supply counts only live Power Plants. With no live Power Plant the
	 * result is 0, which also avoids a division by a zero supply.
	 */
	private static long calculatePower() {
		if (army.getMapItems() == null) {
			return 0;
		}

		long unitsConsumption = 0;
		long productionSupply = 0;

		for (MapItem item : army.getMapItems()) {
			if (item.getName().equals("Head Quarters")) {
				// Avoid header quarter
				continue;
			}

			if (item.getType().equals("PRODUCTION") && !item.getName().equals("Power Plant")) {
				ProductionUnit u = getProductionUnitByName(item.getName());
				unitsConsumption += u.getPower();
			} else if (item.getType().equals("DEFENCE")) {
				DefenceUnit u = getDefenceUnitByName(item.getName());
				unitsConsumption += u.getPower();
			}
		}

		// PRODUCTION
		productionSupply = getMapItemAmountByName("Power Plant", true) * getProductionUnitByName("Power Plant").getPower();
		if (productionSupply == 0) {
			return 0;
		}

		// A consumption percentage of 40 gives power 60. Demand above supply would give a negative
		// value, which is raised to 0 below.
		long power = 100 - MathUtils.getPercentage(unitsConsumption, productionSupply);
		if (power < 0) {
			power = 0;
		}
		return power;
	}

	/**
	 * Builds the same supply and consumption totals as calculatePower for display, such as "30 KW.
	 * Consuming: 12 KW". It does not guard against a null map item list or zero supply before
	 * calling getPercentage.
	 */
	public static String getPowerCalculationString() {
		long unitsConsumption = 0;
		long productionSupply = 0;

		for (MapItem item : army.getMapItems()) {
			if (item.getName().equals("Head Quarters")) {
				// Avoid header quarter
				continue;
			}

			if (item.getType().equals("PRODUCTION") && !item.getName().equals("Power Plant")) {
				ProductionUnit u = getProductionUnitByName(item.getName());
				unitsConsumption += u.getPower();
			} else if (item.getType().equals("DEFENCE")) {
				DefenceUnit u = getDefenceUnitByName(item.getName());
				unitsConsumption += u.getPower();
			}
		}

		// PRODUCTION
		productionSupply = getMapItemAmountByName("Power Plant", true) * getProductionUnitByName("Power Plant").getPower();
		long power = 100 - MathUtils.getPercentage(unitsConsumption, productionSupply);

		String sign = power < 0 ? "-" : (power == 0 ? "=" : "+");

		return productionSupply + " KW. Consuming: " + unitsConsumption + " KW";
	}

	/**
	 * Levels the army up either by one step (isImprovement) or to the level its worth supports,
	 * and only when the new level is higher. Worth can jump several levels at once: worth 900 at
	 * level 1 gives ceil(900 / 2 / 100) = 5. On a level up it opens the dialog, logs the event and
	 * saves the army, and it returns whether the level changed.
	 */
	public static boolean checkLevel(FragmentActivity a, LayoutInflater inflater, View viewToTransition, boolean isImprovement, GeneralDialogCallBack callback) {
		int newLevel = getLevel();
		if (isImprovement) {
			newLevel = (int) army.getLevel() + 1;
		}

		if (newLevel > army.getLevel()) {
			army.setLevel(newLevel);
			DialogManager.openLevelDialog(inflater, a, viewToTransition, "Level Up", callback);

			LogItem item = new LogItem(a.getResources().getString(R.string.level_up_title), a.getResources().getString(R.string.level_up_message) + " " + newLevel,
					System.currentTimeMillis(), getImageForLevel());
			WarLogManager.addLog(item, a);

			saveArmyOnLocal(a);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 200 * level squared, so level 1 needs 200 and level 2 needs 800. getLevel returns a value
	 * above the current level exactly when worth exceeds this.
	 */
	public static long getNextLevelWorth() {
		return army.getLevel() * (2 * army.getLevel()) * 100;
	}

	/**
	 * Divides worth by 200 times the current level and rounds up. At level 1, worth 350 gives 350
	 * / 2 / 100 = 1.75, which rounds up to 2.
	 */
	private static int getLevel() {
		int lev = (int) Math.ceil((double) army.getWorth() / (2 * army.getLevel()) / 100.0);
		return lev;
	}

	/**
	 * Exact, case-sensitive name match against the army's production catalogue; returns null when
	 * no unit matches.
	 */
	public static ProductionUnit getProductionUnitByName(String productionUnitName) {
		for (ProductionUnit u : army.getProductionUnits()) {
			if (u.getName().equals(productionUnitName)) {
				return u;
			}
		}

		return null;
	}

	/**
	 * Counts map items with exactly this name. With excludeDestroyed set, destroyed ones are
	 * skipped, which the unlock checks use so that only standing buildings satisfy a requirement.
	 */
	public static int getMapItemAmountByName(String mapItemName, boolean excludeDestroyed) {
		if (army.getMapItems() == null) {
			return 0;
		}

		int result = 0;
		for (MapItem item : army.getMapItems()) {
			if (item.getName().equals(mapItemName)) {
				if (excludeDestroyed && item.getIsDestroyed()) {
					continue;
				}

				result++;
			}
		}

		return result;
	}

	public static DefenceUnit getDefenceUnitByName(String defenceUnitName) {
		for (DefenceUnit u : army.getDefenceUnits()) {
			if (u.getName().equals(defenceUnitName)) {
				return u;
			}
		}

		return null;
	}

	/**
	 * Returns the army's own unit object, so changes to its amount or health change the army
	 * directly; returns null for an unknown name.
	 */
	public static AttackUnit getAttackUnitByName(String attackName) {
		for (AttackUnit unit : army.getAttackUnits()) {
			if (unit.getName().equals(attackName)) {
				return unit;
			}
		}

		return null;
	}

	/**
	 * The checks run from weakest to strongest, so later ones override: 0 gives "No Production!",
	 * 100 or more gives "Excellent", 1 to 30 gives "Warning!", and anything else gives "Stable".
	 */
	public static String getPowerMessage() {
		String result = army.getPower() <= 30 ? "Warning!" : "Stable";
		result = army.getPower() >= 100 ? "Excellent" : result;
		result = army.getPower() == 0 ? "No Production!" : result;

		return result;
	}

	/**
	 * Uses the same override order as getPowerMessage, so power 0 gets the low colour even though
	 * it also passes the 30 check.
	 */
	public static int getPowerMessageColor() {
		int result = army.getPower() <= 30 ? R.color.medium : R.color.high;
		result = army.getPower() >= 100 ? R.color.high : result;
		result = army.getPower() == 0 ? R.color.low : result;

		return result;
	}

	/**
	 * Builds the mission list only once and then returns the same list. Ids 1 to 5 are ordinary
	 * missions and ids 100 and 101 are clan missions. initArmy depends on this list for its
	 * progress keys.
	 */
	public static List<Mission> initMissions() {
		if (missions != null) {
			return missions;
		}

		missions = new ArrayList<Mission>();
		missions.add(new Mission(1, MISSION_TYPE.MISSION, "Find & Rescue",
				"Find and rescue soldiers left in battle. Destroy all enemy forces. Be careful not to hit the survivors.", "FIND_AND_RESCUE", DIFFICULTY.EASY, 100, 2));
		missions.add(new Mission(2, MISSION_TYPE.MISSION, "Destroy Power Turbines", "Destroy all enemy turbines. Keep it quick and efficient!", "DESTROY_TURBINES",
				DIFFICULTY.EASY, 150, 2));
		missions.add(new Mission(3, MISSION_TYPE.MISSION, "Power Plants Punch", "Destroy enemy Power Plants and stop all enemy production.", "DESTROY_POWER_PLANTS",
				DIFFICULTY.EASY, 150, 2));
		missions.add(new Mission(4, MISSION_TYPE.MISSION, "Operation Thunder Storm", "Destroy all enemy airports and air forces. Strike so hard they never forget!",
				"DESTROY_AIR_FORCES", DIFFICULTY.MEDIUM, 200, 3));
		missions.add(new Mission(5, MISSION_TYPE.MISSION, "Spring Tides", "Destroy enemy seaports and all sea forces.", "DESTROY_SEA_PORTS", DIFFICULTY.MEDIUM, 200, 3));
		missions.add(new Mission(100, MISSION_TYPE.CLAN_MISSION, "Daily Clan Challenge", "Carry out 50 successful attacks in 24 hours", "DISCOVER_ENEMY", DIFFICULTY.HARD, 500, 20));
		missions.add(new Mission(101, MISSION_TYPE.CLAN_MISSION, "Weekly Clan Challenge", "Carry out 300 successful attacks in 7 days", "DISCOVER_ENEMY", DIFFICULTY.HARD, 500, 20));
		return missions;
	}

	/**
	 * Lazily creates an empty list and returns the same one on later calls; nothing is added here.
	 */
	public static List<AttackDescriptor> initAttacksDescriptors() {
		if (attackDescriptors != null) {
			return attackDescriptors;
		}

		attackDescriptors = new ArrayList<AttackDescriptor>();
		return attackDescriptors;
	}

	/**
	 * Linear search of attackDescriptors by type; returns null if none matches, and the list must
	 * already exist.
	 */
	public static AttackDescriptor getAttackDescriptorByType(int type) {
		for (AttackDescriptor a : attackDescriptors) {
			if (a.getType() == type) {
				return a;
			}
		}

		return null;
	}

	public static List<AttackDescriptor> initExploreLocationsDescriptors() {
		if (attackDescriptors != null) {
			return attackDescriptors;
		}

		attackDescriptors = new ArrayList<AttackDescriptor>();

		return attackDescriptors;
	}

	/**
	 * Lazily builds the purchase catalogue once. getInAppPurchaseById searches this list, so this
	 * must run before it.
	 */
	public static List<InAppPurchase> initInAppPurchases() {
		if (inAppPurchases != null) {
			return inAppPurchases;
		}

		inAppPurchases = new ArrayList<InAppPurchase>();
		inAppPurchases.add(new InAppPurchase("crystals_10", "10 Crystals", "Receive 10 crystals", 10, R.drawable.crystals_10, 0.99));
		inAppPurchases.add(new InAppPurchase("crystals_25", "25 Crystals", "Receive 25 crystals", 25, R.drawable.crystals_25, 4.99));
		inAppPurchases.add(new InAppPurchase("crystals_100", "100 Crystals", "Receive 100 crystals", 100, R.drawable.crystals_100, 9.99));
		inAppPurchases.add(new InAppPurchase("crystals_300", "300 Crystals", "Receive 300 crystals", 300, R.drawable.crystals_300, 19.99));

		inAppPurchases.add(new InAppPurchase("internal_gold_max", "Fill gold bar", "Fill your gold storage to maximum", 0, R.drawable.internal_gold_max, 5.00));
		inAppPurchases.add(new InAppPurchase("internal_research_crate", "Research Crate", "Receive a research crate", 0, R.drawable.reward3, 5.00));

		inAppPurchases.add(new InAppPurchase("promotion_watch_video", "Watch promotional video", "Receive 50 gold", 50, R.drawable.watch_video, 0.00));

		return inAppPurchases;
	}

	public static InAppPurchase getInAppPurchaseById(String productId) {
		for (InAppPurchase p : inAppPurchases) {
			if (p.getId().equals(productId)) {
				return p;
			}
		}

		return null;
	}

	/**
	 * Maps an attack descriptor number to the unit names and counts it needs, in insertion order.
	 * Numbers outside 1 to 17 give an empty map. Names with no matching unit in the army's attack
	 * list are skipped by every caller here, so they do not count against the player.
	 */
	public static LinkedHashMap<String, Integer> getRequiredUnits(int attackDescriptor) {
		LinkedHashMap<String, Integer> result = new LinkedHashMap<String, Integer>();

		if (attackDescriptor == 1) {
			result.put("Parachuter", 10);
			result.put("Heavy Troopers", 5);
		} else if (attackDescriptor == 2) {
			result.put("Parachuter", 10);
			result.put("Heavy Troopers", 10);
			result.put("Special Forces", 2);
		} else if (attackDescriptor == 3) {
			result.put("Parachuter", 10);
			result.put("Heavy Troopers", 10);
			result.put("Special Forces", 2);
			result.put("Anti aircraft", 5);
			result.put("Light Strike Vehicle", 5);
		} else if (attackDescriptor == 4) {
			result.put("Parachuter", 10);
			result.put("Heavy Troopers", 10);
			result.put("Special Forces", 2);
			result.put("Anti aircraft", 5);
			result.put("Light Strike Vehicle", 5);
			result.put("Armoured Vehicle", 1);
			result.put("Light Combat Tank", 3);
			result.put("Heavy Battle Tank", 3);
		} else if (attackDescriptor == 5) {
			result.put("SU-57 Sukhoi ", 10);
			result.put("F22 Raptor", 10);
			result.put("Avron Vulcan", 2);
		} else if (attackDescriptor == 6) {
			result.put("Parachuter", 10);
			result.put("Heavy Troopers", 10);
			result.put("Special Forces", 2);
			result.put("Anti aircraft", 5);
			result.put("Light Strike Vehicle", 5);
			result.put("Armoured Vehicle", 1);
			result.put("Light Combat Tank", 3);
			result.put("Heavy Battle Tank", 3);
			result.put("Advanced Battle Tank", 1);
		} else if (attackDescriptor == 7) {
			result.put("Special Forces", 10);
			result.put("SU-57 Sukhoi ", 3);
			result.put("F22 Raptor", 3);
			result.put("Avron Vulcan", 1);
		} else if (attackDescriptor == 8) {
			result.put("Special Forces", 10);
			result.put("Light Combat Tank", 5);
			result.put("Heavy Battle Tank", 5);
			result.put("Advanced Battle Tank", 5);
		} else if (attackDescriptor == 9) {
			result.put("Parachuter", 10);
			result.put("Heavy Troopers", 10);
			result.put("Special Forces", 2);
			result.put("Anti aircraft", 5);
			result.put("Light Strike Vehicle", 5);
			result.put("Armoured Vehicle", 1);
			result.put("Light Combat Tank", 3);
			result.put("Heavy Battle Tank", 3);
			result.put("Advanced Battle Tank", 1);
			result.put("SU-57 Sukhoi ", 3);
			result.put("F22 Raptor", 3);

		} else if (attackDescriptor == 10) {
			result.put("Special Forces", 10);
			result.put("Armoured Vehicle", 10);
			result.put("CVN 78 Super Carrier", 10);
		} else if (attackDescriptor == 11) {
			result.put("SU-57 Sukhoi ", 10);
			result.put("F22 Raptor", 10);
			result.put("Avron Vulcan", 10);

		} else if (attackDescriptor == 12) {
			result.put("Parachuter", 5);
			result.put("Heavy Troopers", 5);
			result.put("Special Forces", 5);

			result.put("Anti aircraft", 5);
			result.put("Light Strike Vehicle", 5);
			result.put("Armoured Vehicle", 5);

			result.put("Light Combat Tank", 5);
			result.put("Heavy Battle Tank", 5);
			result.put("Advanced Battle Tank", 5);

			result.put("SU-57 Sukhoi ", 5);
			result.put("F22 Raptor", 5);
			result.put("Avron Vulcan", 5);

			result.put("Foster", 5);
			result.put("Kidd Destroyer", 5);
			result.put("CVN 78 Super Carrier", 5);
		} else if (attackDescriptor == 13) {
			result.put("Sabotage Soldier", 1);
		} else if (attackDescriptor == 14) {
			result.put("Sonic Strike Vehicle", 1);
		} else if (attackDescriptor == 15) {
			result.put("Stealth Tank", 1);
		} else if (attackDescriptor == 16) {
			result.put("Nuclear Bomber", 1);
		} else if (attackDescriptor == 17) {
			result.put("Amphibic Aircraft Carrier", 1);
		}

		return result;
	}

	/**
	 * Draws one random threshold per call and applies it to every required unit of the selected
	 * attack. It returns the name of the first unit, in required-unit order, whose health is below
	 * it, or null when none is. A unit at health 20 is too damaged when the draw is 25 but not
	 * when it is 10.
	 */
	public static String checkIfTooDamaged() {
		// A required unit whose health is below a random threshold (0 - 30) is too damaged
		int random = MathUtils.getRandom(0, 30);

		for (Map.Entry<String, Integer> requiredUnit : getRequiredUnits(selectedAttack.getType()).entrySet()) {
			AttackUnit u = getAttackUnitByName(requiredUnit.getKey());
			if (u == null) {
				continue;
			}
			if (u.getHealth() < random) {
				return u.getName();
			}
		}

		return null;
	}

	/**
	 * Maps an attack descriptor to the defence strength in each category that the attack should
	 * stay away from. Descriptors 13 and above all give NONE, and 0 or negative descriptors give
	 * an empty map.
	 */
	public static LinkedHashMap<UnitCategory, String> getDefenceLevelsToAvoid(int attackDescriptor) {
		LinkedHashMap<UnitCategory, String> result = new LinkedHashMap<UnitCategory, String>();

		if (attackDescriptor == 1) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.VEHICLES, "MEDIUM");
		} else if (attackDescriptor == 2) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.VEHICLES, "MEDIUM");
		} else if (attackDescriptor == 3) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.VEHICLES, "LOW");
			result.put(UnitCategory.TANKS, "LOW");
		} else if (attackDescriptor == 4) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.VEHICLES, "LOW");
			result.put(UnitCategory.TANKS, "MEDIUM");
			result.put(UnitCategory.AIR, "HIGH");
		} else if (attackDescriptor == 5) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.AIR, "MEDIUM");
		} else if (attackDescriptor == 6) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.VEHICLES, "MEDIUM");
			result.put(UnitCategory.TANKS, "LOW");
		} else if (attackDescriptor == 7) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.AIR, "HIGH");
		} else if (attackDescriptor == 8) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.TANKS, "HIGH");
		} else if (attackDescriptor == 9) {
			result.put(UnitCategory.SOLDIERS, "HIGH");
			result.put(UnitCategory.VEHICLES, "MEDIUM");
			result.put(UnitCategory.TANKS, "MEDIUM");
			result.put(UnitCategory.AIR, "MEDIUM");

		} else if (attackDescriptor == 10) {
			result.put(UnitCategory.SOLDIERS, "LOW");
			result.put(UnitCategory.VEHICLES, "LOW");
			result.put(UnitCategory.TANKS, "LOW");
			result.put(UnitCategory.AIR, "LOW");
			result.put(UnitCategory.SEA, "HIGH");
		} else if (attackDescriptor == 11) {
			result.put(UnitCategory.SOLDIERS, "LOW");
			result.put(UnitCategory.VEHICLES, "LOW");
			result.put(UnitCategory.TANKS, "LOW");
			result.put(UnitCategory.AIR, "HIGH");
		} else if (attackDescriptor == 12) {
			result.put(UnitCategory.SOLDIERS, "MEDIUM");
			result.put(UnitCategory.VEHICLES, "MEDIUM");
			result.put(UnitCategory.TANKS, "MEDIUM");
			result.put(UnitCategory.AIR, "MEDIUM");
			result.put(UnitCategory.SEA, "MEDIUM");
		} else if (attackDescriptor >= 13) {
			result.put(UnitCategory.NONE, "NONE");
		}
		return result;
	}

	/**
	 * Returns a new list holding the same unit objects as the army, so adding to or removing from
	 * the list leaves the army alone, while changes to a unit do not.
	 */
	public static List<ProductionUnit> getCurrentLevelProductionUnits() {
		List<ProductionUnit> result = new ArrayList<ProductionUnit>();
		for (ProductionUnit u : army.getProductionUnits()) {
			result.add(u);
		}

		return result;
	}

	public static List<AttackUnit> getCurrentLevelAttackUnits() {
		List<AttackUnit> result = new ArrayList<AttackUnit>();
		for (AttackUnit u : army.getAttackUnits()) {
			result.add(u);
		}

		return result;
	}

	/**
	 * Lists the attack units a building produces. Barracks uses its own if and does not match the
	 * else-if chain, so it adds only its two units. Light and Heavy Factory return new copies
	 * built from defence units, not army objects. A name missing from the attack catalogue adds a
	 * null entry to the list.
	 */
	public static List<AttackUnit> getProductionAttackUnits(String productionUnitName) {
		List<AttackUnit> result = new ArrayList<AttackUnit>();

		if (productionUnitName.equals("Barracks")) {
			result.add(getAttackUnitByName("Parachuter"));
			result.add(getAttackUnitByName("Spy"));
		}
		if (productionUnitName.equals("Missile Control Center")) {
			result.add(getAttackUnitByName("H-14 Missile"));
			result.add(getAttackUnitByName("Musudan Missile"));
		} else if (productionUnitName.equals("Special Forces Center")) {
			result.add(getAttackUnitByName("Special Forces"));
		} else if (productionUnitName.equals("Light Factory")) {
			result.add(convertDefenceToAttack(getDefenceUnitByName("Anti aircraft")));
			result.add(convertDefenceToAttack(getDefenceUnitByName("Anti Missiles")));
		} else if (productionUnitName.equals("Intelligence Center")) {
			result.add(getAttackUnitByName("MQ9 Reaper"));
			result.add(getAttackUnitByName("RQ4 Global Hawk"));
		} else if (productionUnitName.equals("Heavy Factory")) {
			result.add(convertDefenceToAttack(getDefenceUnitByName("Scan Jammer Vehicle")));
		} else if (productionUnitName.equals("Technology Facility")) {
			result.add(getAttackUnitByName("Advanced Battle Tank"));
		} else if (productionUnitName.equals("Air port")) {
			result.add(getAttackUnitByName("SU-57 Sukhoi "));
			result.add(getAttackUnitByName("F22 Raptor"));
			result.add(getAttackUnitByName("Avron Vulcan"));
		} else if (productionUnitName.equals("High Tech Factory")) {
			result.add(getAttackUnitByName("Avron Vulcan"));
		} else if (productionUnitName.equals("Sea Port")) {
			result.add(getAttackUnitByName("Foster"));
			result.add(getAttackUnitByName("Kidd Destroyer"));
			result.add(getAttackUnitByName("CVN 78 Super Carrier"));
		} else if (productionUnitName.equals("Research Labs")) {
			// BLACK MARKET
			result.add(getAttackUnitByName("Parachute Vehicle"));
			result.add(getAttackUnitByName("Nuclear Bomber"));
			result.add(getAttackUnitByName("Stealth Strike"));
			result.add(getAttackUnitByName("Satelite Scan"));
			result.add(getAttackUnitByName("Sea Commando Strike"));
		}

		return result;
	}

	/**
	 * Copies only the name and resource cost into a new attack unit, marks its category NONE and
	 * disables building it, so it can be shown in a production list without being trained.
	 */
	private static AttackUnit convertDefenceToAttack(DefenceUnit defenceUnit) {
		AttackUnit u = new AttackUnit();
		u.setName(defenceUnit.getName());
		u.setResourcesCost(defenceUnit.getResourcesCost());
		u.setUnitCategory(UnitCategory.NONE);
		u.setUnitsBuildDisabled(true);

		return u;
	}

	/**
	 * Keeps only attack units whose black-coin cost is above zero.
	 */
	public static List<AttackUnit> getCurrentLevelSpecialAttackUnits() {
		List<AttackUnit> result = new ArrayList<AttackUnit>();
		for (AttackUnit u : army.getAttackUnits()) {
			if (u.getBlackCoinsCost() <= 0) {
				continue;
			}

			result.add(u);
		}

		return result;
	}

	/**
	 * Returns every production unit in a new list; no level filter is applied.
	 */
	public static List<ProductionUnit> getCurrentLevelNewProductionUnits() {
		List<ProductionUnit> result = new ArrayList<ProductionUnit>();
		for (ProductionUnit u : army.getProductionUnits()) {
			result.add(u);
		}

		return result;
	}

	/**
	 * Keeps attack units whose unlock level equals the current level exactly, so units unlocked at
	 * earlier levels are left out.
	 */
	public static List<AttackUnit> getCurrentLevelNewAttackUnits() {
		List<AttackUnit> result = new ArrayList<AttackUnit>();
		for (AttackUnit u : army.getAttackUnits()) {
			if (army.getLevel() == u.getAvailableAtLevel()) {
				result.add(u);
			}
		}

		return result;
	}

	/**
	 * Name to image resource, in list order. A repeated name keeps its first position and takes
	 * the last image.
	 */
	public static LinkedHashMap<String, Integer> convertProductionsToMap(List<ProductionUnit> newProductionUnits) {
		LinkedHashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
		for (ProductionUnit p : newProductionUnits) {
			result.put(p.getName(), p.getImage());
		}

		return result;
	}

	public static LinkedHashMap<String, Integer> convertAttacksToMap(List<AttackUnit> newAttackUnits) {
		LinkedHashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
		for (AttackUnit p : newAttackUnits) {
			result.put(p.getName(), p.getImage());
		}

		return result;
	}

	public static int getImageForLevel() {
		return getImageForLevel((int) army.getLevel());
	}

	/**
	 * Ranks 1 to 23 map to the image one number higher (rank 1 to r2), rank 24 and above to r25,
	 * and 0 or less to r1.
	 */
	public static int getImageForArmyRank() {
		if (army.getAggressiveRank() >= 24) {
			return R.drawable.r25;
		}

		int image = 0;
		switch (army.getAggressiveRank()) {
		case 1:
			image = R.drawable.r2;
			break;

		case 2:
			image = R.drawable.r3;
			break;

		case 3:
			image = R.drawable.r4;
			break;

		case 4:
			image = R.drawable.r5;
			break;

		case 5:
			image = R.drawable.r6;
			break;

		case 6:
			image = R.drawable.r7;
			break;

		case 7:
			image = R.drawable.r8;
			break;

		case 8:
			image = R.drawable.r9;
			break;

		case 9:
			image = R.drawable.r10;
			break;

		case 10:
			image = R.drawable.r11;
			break;

		case 11:
			image = R.drawable.r12;
			break;

		case 12:
			image = R.drawable.r13;
			break;

		case 13:
			image = R.drawable.r14;
			break;

		case 14:
			image = R.drawable.r15;
			break;

		case 15:
			image = R.drawable.r16;
			break;

		case 16:
			image = R.drawable.r17;
			break;

		case 17:
			image = R.drawable.r18;
			break;

		case 18:
			image = R.drawable.r19;
			break;

		case 19:
			image = R.drawable.r20;
			break;

		case 20:
			image = R.drawable.r21;
			break;

		case 21:
			image = R.drawable.r22;
			break;

		case 22:
			image = R.drawable.r23;
			break;

		case 23:
			image = R.drawable.r24;
			break;

		case 24:
			image = R.drawable.r25;
			break;

		default:
			image = R.drawable.r1;
		}

		return image;
	}

	/**
	 * Ranks of 24 and above all return "General of the Armies" through the early return, and any
	 * value below 1 falls to the default.
	 */
	public static String getNameForArmyRank() {
		if (army.getAggressiveRank() >= 24) {
			return "General of the Armies";
		}

		String name = "";
		switch (army.getAggressiveRank()) {
		case 1:
			name = "Private";
			break;
		case 2:
			name = "Private First Class";
			break;
		case 3:
			name = "Specialist";
			break;
		case 4:
			name = "Corporal";
			break;
		case 5:
			name = "Sergeant";
			break;
		case 6:
			name = "Staff Sergeant";
			break;
		case 7:
			name = "Sergeant First Class";
			break;
		case 8:
			name = "Master Sergeant";
			break;
		case 9:
			name = "First Sergeant";
			break;
		case 10:
			name = "Sergeant Major";
			break;
		case 11:
			name = "Command Sergeant Major";
			break;
		case 12:
			name = "Sergeant Major of the Army";
			break;
		case 13:
			name = "Second Lieutenant";
			break;
		case 14:
			name = "First Lieutenant";
			break;
		case 15:
			name = "Captain";
			break;
		case 16:
			name = "Major";
			break;
		case 17:
			name = "Lieutenant Colonel";
			break;
		case 18:
			name = "Colonel";
			break;
		case 19:
			name = "Brigadier General";
			break;
		case 20:
			name = "Major General";
			break;
		case 21:
			name = "Lieutenant General";
			break;
		case 22:
			name = "General";
			break;
		case 23:
			name = "3rd General of the Army";
			break;
		case 24:
			name = "General of the Army";
			break;
		case 25:
			name = "General of the Armies";
			break;
		default:
			name = "Sergeant";
		}

		return name;
	}

	/**
	 * Levels 10 and above use the level 10 image, and 0 or negative levels fall back to the level
	 * 1 image.
	 */
	public static int getImageForLevel(int level) {
		if (level >= 10) {
			return R.drawable.level_10_hq;
		}

		int image = 0;
		switch (level) {
		case 1:
			image = R.drawable.level_1_hq;
			break;
		case 2:
			image = R.drawable.level_2_hq;
			break;
		case 3:
			image = R.drawable.level_3_hq;
			break;
		case 4:
			image = R.drawable.level_4_hq;
			break;
		case 5:
			image = R.drawable.level_5_hq;
			break;
		case 6:
			image = R.drawable.level_6_hq;
			break;
		case 7:
			image = R.drawable.level_7_hq;
			break;
		case 8:
			image = R.drawable.level_8_hq;
			break;
		case 9:
			image = R.drawable.level_9_hq;
			break;
		case 10:
			image = R.drawable.level_10_hq;
			break;
		default:
			image = R.drawable.level_1_hq;
		}

		return image;
	}

	/**
	 * Returns 5 for every building name; the argument is not read.
	 */
	public static int getProductionAttackUnitsInProgress(String productionUnitName) {
		int unitsInPorgress = 5;
		return unitsInPorgress;
	}

	/**
	 * Any result other than SUCCESS returns the shared failedMessage, which is null if nothing has
	 * set it.
	 */
	public static String getAttackResultMesssage(AttackResult attackResult) {
		String attackResultMessage = "Epic Victory!";

		if (!attackResult.equals(AttackResult.SUCCESS)) {
			attackResultMessage = ArmyManager.failedMessage;
		}
		return attackResultMessage;
	}

	/**
	 * For each required unit of the attack, recomputes the unit's average health as if that many
	 * of its units each lost UNIT_ATTACK_DAMAGE. The amount owned is left unchanged.
	 */
	public static void applyDamageOnUnits(int attackDescriptor) {
		for (Map.Entry<String, Integer> requiredUnit : getRequiredUnits(attackDescriptor).entrySet()) {
			AttackUnit u = ArmyManager.getAttackUnitByName(requiredUnit.getKey());
			if (u == null) {
				continue;
			}
			u.setHealth((int) calculateNewHealth(u.getAmount(), requiredUnit.getValue(), u.getHealth()));
		}
	}

	/**
	 * Blends existing health with new units at full health. 10 units at health 50 plus 10 new
	 * gives 10 * 50 + 10 * 100 = 1500 against (10 + 10) * 100 = 2000 for getPercentage. The amount
	 * itself is not added here, so callers change it separately.
	 */
	public static void applyHealthWithNewUnits(AttackUnit unit, long amount) {
		long newHealth = (unit.getAmount() * unit.getHealth()) + (amount * 100);
		newHealth = MathUtils.getPercentage(newHealth, (unit.getAmount() + amount) * 100);
		unit.setHealth((int) newHealth);
	}

	/**
	 * Lowers the amount of each required unit, either by the given percentage of its required
	 * count or, when isMaxToDestroy is set, by exactly 1 whatever the percentage.
	 */
	public static void applyDestruction(int attackType, int percentage, boolean isMaxToDestroy) {
		// Applies destruction on all components the army has
		for (Map.Entry<String, Integer> requiredUnit : getRequiredUnits(attackType).entrySet()) {
			AttackUnit u = ArmyManager.getAttackUnitByName(requiredUnit.getKey());
			if (u == null) {
				continue;
			}
			if (!isMaxToDestroy) {
				u.setAmount(u.getAmount() - MathUtils.getValue(percentage, requiredUnit.getValue()));
			} else {
				u.setAmount (u.getAmount() -1);
			}
		}
	}

	/**
	 * Returns the player's 1-based place in armyItems by id, or -1 when the list is unset or the
	 * player is not in it.
	 */
	public static int findPositionOfMe() {
		int result = 1;
		if (armyItems == null) {
			return -1;
		}

		for (ArmyItem item : armyItems) {
			if (item.getId().equals(army.getId())) {
				return result;
			}

			result++;
		}

		return -1;
	}

	/**
	 * Weighted health of a unit group after unitsToRemove of them take UNIT_ATTACK_DAMAGE. 20
	 * units at health 100 with 10 hit gives 10 * 100 + 10 * 75 = 1750, measured by getPercentage
	 * against 20 * 100 = 2000.
	 */
	private static long calculateNewHealth(long totalUnits, Integer unitsToRemove, int health) {
		long newHealth = (totalUnits - unitsToRemove) * health + (unitsToRemove * (health - UNIT_ATTACK_DAMAGE));
		newHealth = MathUtils.getPercentage(newHealth, totalUnits * 100);
		return newHealth;
	}

	/**
	 * Subtracts one reported loss from the given army, not from the shared one, and ignores
	 * whether a unit matched.
	 */
	public static void updateAttackOnUnit(Entry<String, Long> entry, Army overallDiedUnits) {
		updateAttackUnit(entry, overallDiedUnits);
	}

	/**
	 * Matches the name without regard to case, subtracts the loss and floors the amount at 0. It
	 * returns true on the first match and false when no unit has that name.
	 */
	private static Boolean updateAttackUnit(Entry<String, Long> entry, Army overallDiedUnits) {
		for (AttackUnit u : overallDiedUnits.getAttackUnits()) {
			if (u.getName().toUpperCase().equals(entry.getKey().toUpperCase())) {
				u.setAmount((int) (u.getAmount() - entry.getValue()));
				if (u.getAmount() < 0) {
					u.setAmount(0);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Gives the worth lost as a negative or zero sum. Each name is looked up as production, then
	 * attack, then defence, and the first match is used. Two lost production units with production
	 * power 3 give -6, and unknown names add nothing.
	 */
	public static long getWorthDamage(Map<String, Long> overallDied) {
		long result = 0;
		if (overallDied == null || overallDied.size() == 0) {
			return 0;
		}

		for (Map.Entry<String, Long> entry : overallDied.entrySet()) {
			ProductionUnit p = getProductionUnitByName(entry.getKey());
			if (p != null) {
				result -= p.getProductionPower() * entry.getValue();
				continue;
			}

			AttackUnit a = getAttackUnitByName(entry.getKey());
			if (a != null) {
				result -= a.getAttackPower() * entry.getValue();
				continue;
			}

			DefenceUnit d = getDefenceUnitByName(entry.getKey());
			if (d != null) {
				result -= d.getDefencePower() * entry.getValue();
				continue;
			}
		}

		return result;
	}

	/**
	 * Levels 1 to 10 allow 13 per level, so level 10 allows 130. Other levels use 25 plus 2 for
	 * each level above 5, so level 11 gives 37 and level 0 gives 15.
	 */
	public static int getMaxDeployLimit() {
		if (army.getLevel() >= 1 && army.getLevel() <= 10) {
			return (int) army.getLevel() * 13;
		} else {
			return 25 + ((int) army.getLevel() - 5) * 2;
		}
	}

	public static void fillMapObjectUnitProperties(MapObject o) {
	}

	/**
	 * Completes a build of count units. Defence definitions are checked first, then production,
	 * then the passed unit is used. A production building also gains 1 production power, whatever
	 * count is. Costs are deducted before the save, so the saved army already reflects the
	 * spending. The war log and refresh follow.
	 */
	public static void finishBuilding(Unit unit, Context context, int count) {
		if (unit == null) {
			return;
		}

		Unit u = ArmyManager.getDefenceUnitByName(unit.getName());

		if (u == null) {
			ProductionUnit productionUnit = ArmyManager.getProductionUnitByName(unit.getName());
			u = productionUnit;
			if (productionUnit != null) {
				productionUnit.setProductionPower(productionUnit.getProductionPower() + 1);
			}
			if (u == null) {
				u = unit;
			}
		}

		// Resource and coin costs are both multiplied by count, so 3 units costing 20 take 60
		// resources.
		ArmyManager.army.setResources(ArmyManager.army.getResources() - (count * u.getResourcesCost()));
		ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - (count * u.getBlackCoinsCost()));

		ArmyManager.saveArmyOnLocal(context);
		CountersManager.saveCountersOnLocal(context);

		LogItem item = new LogItem(count + " " + u.getName(), context.getString(R.string.production_ready), System.currentTimeMillis(), u.getImage());
		WarLogManager.addLog(item, context);
		DirtyManager.updateAll();
	}

	/**
	 * Filters the static missions by type, keeping their list order.
	 */
	public static List<Mission> getMissionsByType(MISSION_TYPE missionEventType) {
		List<Mission> result = new ArrayList<Mission>();
		for (Mission m : missions) {
			if (m.getMission_type().equals(missionEventType)) {
				result.add(m);
			}
		}

		return result;
	}

	/**
	 * The long id is compared with each mission's id; returns null when none matches.
	 */
	public static Mission getMissionById(long id) {
		for (Mission mission : missions) {
			if (mission.getId() == id) {
				return mission;
			}
		}

		return null;
	}

	/**
	 * Adds to the first attack unit with exactly this name and does nothing when none matches. A
	 * negative amount lowers the count with no floor.
	 */
	public static void addAttackUnitsToArmy(String unitName, int amount) {
		for (AttackUnit u : army.getAttackUnits()) {
			if (u.getName().equals(unitName)) {
				u.setAmount(u.getAmount() + amount);
				break;
			}
		}
	}

	/**
	 * Levels map to colour strings in bands: 0 on its own, 1 to 32 (negatives too), 33 to 66, and
	 * above 66. The bands are the same as in getDefenceLevelText.
	 */
	public static String getDefenceLevelColor(int level) {
		String color = "#96ff0007";
		if (level == 0) {
			color = "#66000000";
		} else if (level < 33) {
			color = "#96ff0007";
		} else if (level >= 33 && level <= 66) {
			color = "#bdff851c";
		} else if (level > 66) {
			color = "#a027dc10";
		}

		return color;
	}

	/**
	 * 0 is "NONE", below 33 is "LOW" (negatives included), 33 to 66 is "MEDIUM" and above 66 is
	 * "HIGH". These match the strings used in getDefenceLevelsToAvoid.
	 */
	public static String getDefenceLevelText(int level) {
		String result = "NONE";

		if (level == 0) {
			result = "NONE";
		} else if (level < 33) {
			result = "LOW";
		} else if (level >= 33 && level <= 66) {
			result = "MEDIUM";
		} else if (level > 66) {
			result = "HIGH";
		}

		return result;
	}

	/**
	 * Same mapping as the no-argument version, but for any given rank: 1 to 23 map to the next
	 * image up, 24 and above to r25, and the rest to r1.
	 */
	public static int getImageForArmyRank(int armyRank) {
		if (armyRank >= 24) {
			return R.drawable.r25;
		}

		int image = 0;
		switch (armyRank) {
		case 1:
			image = R.drawable.r2;
			break;

		case 2:
			image = R.drawable.r3;
			break;

		case 3:
			image = R.drawable.r4;
			break;

		case 4:
			image = R.drawable.r5;
			break;

		case 5:
			image = R.drawable.r6;
			break;

		case 6:
			image = R.drawable.r7;
			break;

		case 7:
			image = R.drawable.r8;
			break;

		case 8:
			image = R.drawable.r9;
			break;

		case 9:
			image = R.drawable.r10;
			break;

		case 10:
			image = R.drawable.r11;
			break;

		case 11:
			image = R.drawable.r12;
			break;

		case 12:
			image = R.drawable.r13;
			break;

		case 13:
			image = R.drawable.r14;
			break;

		case 14:
			image = R.drawable.r15;
			break;

		case 15:
			image = R.drawable.r16;
			break;

		case 16:
			image = R.drawable.r17;
			break;

		case 17:
			image = R.drawable.r18;
			break;

		case 18:
			image = R.drawable.r19;
			break;

		case 19:
			image = R.drawable.r20;
			break;

		case 20:
			image = R.drawable.r21;
			break;

		case 21:
			image = R.drawable.r22;
			break;

		case 22:
			image = R.drawable.r23;
			break;

		case 23:
			image = R.drawable.r24;
			break;

		case 24:
			image = R.drawable.r25;
			break;

		default:
			image = R.drawable.r1;
		}

		return image;
	}

	/**
	 * Resource reward for a successful attack of each type: type 3 gives 40, type 13 gives 90, and
	 * unlisted types give 0.
	 */
	public static int getSuccessAttackResources(int attackType) {

		switch (attackType) {
		case 1:
			return 20;

		case 2:
			return 25;

		case 3:
			return 40;

		case 4:
			return 40;

		case 5:
			return 50;

		case 6:
			return 50;

		case 7:
			return 50;

		case 8:
			return 50;

		case 9:
			return 50;

		case 10:
			return 60;

		case 11:
			return 70;

		case 12:
			return 80;

		case 13:
			return 90;

		default:
			return 0;
		}

	}
}
