/*
 * Names the game's buildings, units, strikes, terrain types and mission ids as string constants.
 * It also fills textMapping with display text keyed by a constant's value plus a postfix. Many
 * values are display words with spaces; others are upper-case ids. Because keys are built from
 * values, changing a value also changes the text lookup key.
 */
package com.brivofen.gota.storage;

import java.util.HashMap;
import java.util.Map;

public class ArmyConstants {

	/**
	 * Its value "F22 Raptor" is the base of the description key added in the static block.
	 */
	public static final String F22_RAPTOR = "F22 Raptor";
	public static final String BUILDINGS = "BUILDINGS";
	/**
	 * Appended to a constant's value to form a textMapping key: "Barracks" + "_UNITS" gives
	 * "Barracks_UNITS".
	 */
	public static final String UNITS_POSTFIX = "_UNITS";;
	/**
	 * "Power Plant" + "_DESCRIPTION" gives the key "Power Plant_DESCRIPTION", whose value is that
	 * building's description.
	 */
	public static final String DESCRIPTION_POSTFIX = "_DESCRIPTION";
	/**
	 * Unlike the postfixes, these two values are texts stored as textMapping values. FACTORIES
	 * holds "Trainers" and FACILITES holds "Engineers".
	 */
	public static final String FACTORIES = "Trainers";
	public static final String FACILITES = "Engineers";
	
	/**
	 * These two, like HEAD_QUARTES, get no textMapping entries in this class.
	 */
	public static final String PLANE_RUINS = "Plane Ruins";
	public static final String SHIPWRECK = "Shipwreck";

	public static final String HEAD_QUARTES = "Head Quarters";
	public static final String AIR_PORT = "Air port";
	public static final String POWER_PLANT = "Power Plant";
	public static final String SEA_PORT = "Sea Port";
	public static final String RESOURCE_MINE = "Resource Mine";
	public static final String SPECIAL_FORCES_BARRACKS = "Special Forces Center";
	/**
	 * Lookups match exact strings, case and spacing included; WIND_TURBINE, WATER and LAND use
	 * upper-case values while their neighbours use title case.
	 */
	public static final String WIND_TURBINE = "WIND_TURBINE";
	public static final String HIGH_TECH_FACILITY = "High Tech Factory";
	public static final String WATER = "WATER";
	public static final String LAND = "LAND";

	public static final String AIR = "AIR";
	public static final String ROCKS = "ROCKS";
	public static final String BARRACKS = "Barracks";
	public static final String LIGHT_FACTORY = "Light Factory";

	/**
	 * The defence units in this group get only a _DESCRIPTION entry, no _UNITS entry.
	 */
	public static final String SCAN_JAMMER_VEHICLE = "Scan Jammer Vehicle";
	public static final String ANTI_AIRCRAFT = "Anti aircraft";
	public static final String ANTI_MISSILES = "Anti Missiles";
	public static final String BUNKER = "Bunker";

	public static final String HEAVY_FACTORY = "Heavy Factory";

	/**
	 * No textMapping entries are added for these vehicle names.
	 */
	public static final String LIGHT_STRIKE_VEHICLE = "Light Strike Vehicle";
	public static final String ADVANCED_BATTLE_TANK = "Advanced Battle Tank";
	public static final String HEAVY_BATTLE_TANK = "Heavy Battle Tank";
	
	public static final String LIGHT_COMBAT_TANK = "Light Combat Tank";

	/**
	 * RESEARCH_LABS and INTELLIGENCE_CENTER map their _UNITS key to FACILITES, not to FACTORIES.
	 */
	public static final String RESEARCH_LABS = "Research Labs";
	public static final String TECHNOLOGY_FACILITY = "Technology Facility";
	public static final String INTELLIGENCE_CENTER = "Intelligence Center";

	public static final String NATIVES_VILLAGE = "Natives Village";

	public static final String DARK_MARKET = "Dark Market";

	public static final String WATCH_TOWER = "Watch Tower";

	public static final String ANCIENT_MINE = "Ancient Mine";

	public static final String TANK_TRAP = "Tank Trap";

	public static final String GRAVEYARD = "Graveyard";

	public static final String CURSED_VILLAGE = "Cursed Village";

	public static final String STEALTH_TANK = "Stealth Tank";

	public static final String DARK_FOREST = "Dark Forest";

	public static final String WEIRD_CREATURE = "Weird Creature";

	public static final String UFO_LANDING_SITE = "UFO Landing Site";

	public static final String SPY = "Spy";

	public static final String PARACHUTER = "Parachuter";

	public static final String STEALTH_STRIKE = "Stealth Strike";

	/**
	 * The value "Missile Control Center" differs from the field name, and the keys use the value.
	 */
	public static final String MISSILE_CENTER = "Missile Control Center";

	/**
	 * Musudan and H-14 get descriptions; KN_11 has none in the static block.
	 */
	public static final String MUSUDAN_MISSILE = "Musudan Missile";
	public static final String H14_MISSILE = "H-14 Missile";
	public static final String KN_11_MISSILE = "KN_11 Missile";

	public static final String CVN_78_SUPER_CARRIER = "CVN 78 Super Carrier";
	public static final String KIDD_DESTROYER = "Kidd Destroyer";
	public static final String SONIC_STRIKE_VECHICLE = "Sonic Strike Vehicle";
	public static final String RQ4_GLOBAL_HAWK = "RQ4 Global Hawk";
	public static final String MQ9_REAPER = "MQ9 Reaper";
	public static final String SPECIAL_FORCES = "Special Forces";
	/**
	 * In these id constants the value equals the field name; EXPLORE_LOCATIONS below uses
	 * "Explore_locations".
	 */
	public static final String KILL_GENERAL = "KILL_GENERAL";
	public static final String DESTROY_TURBINES = "DESTROY_TURBINES";
	public static final String DESTROY_AIR_FORCES = "DESTROY_AIR_FORCES";
	public static final String FIND_AND_RESCUE = "FIND_AND_RESCUE";
	public static final String DESTROY_TANKS = "DESTROY_TANKS";
	public static final String DISCOVER_ENEMY = "DISCOVER_ENEMY";
	public static final String DESTROY_POWER_PLANTS = "DESTROY_POWER_PLANTS";
	public static final String DESTROY_SEA_PORTS = "DESTROY_SEA_PORTS";
	public static final String SECURE_CONVOY = "SECURE_CONVOY";
	public static final String DESTROY_BUNKERS = "DESTROY_BUNKERS";
	public static final String EXPLORE_LOCATIONS = "Explore_locations";
	public static final String HELICOPTER_STAND = "HELICOPTER_STAND";
	public static final String SEA_COMANDO_STRIKE = "Sea Commando Strike";
	public static final String SQUATTING_FRONT = "SQUATTING_FRONT";
	public static final String SQUATTING_REAR = "SQUATTING_REAR";
	/**
	 * The value is "Amphibic Aircraft Carrier", which does not follow the field name.
	 */
	public static final String UNDERWATER_AIRCRAFT_CARRIER = "Amphibic Aircraft Carrier";
	public static final String JET_STAND = "JET_STAND";
	public static final String EXPLOSION_SMALL = "EXPLOSION_SMALL";
	public static final String EXPLOSION_BIG_1 = "EXPLOSION_BIG_1";
	public static final String EXPLOSION_BIG_2 = "EXPLOSION_BIG_2";
	public static final String EXPLOSION_BIG_3 = "EXPLOSION_BIG_3";
	public static final String ARMOURED_VEHICLE = "Armoured Vehicle";
	public static final String PARACHUTE_VEHICLE = "Parachute Vehicle";
	/**
	 * The value is "Nuclear Bomber", so its description key is "Nuclear Bomber_DESCRIPTION".
	 */
	public static final String NUCLEAR_BOMB = "Nuclear Bomber";
	public static final String ENEMIES = "Enemies";
	public static final String SATELITE_SCAN = "Satelite Scan";

	public static final String AVRON_VULCAN = "Avron Vulcan";
	public static final String FOSTER = "Foster";
	public static final String MARIN_RESEARCH_LAB_FACILITY = "Marin Research Lab";
	public static final String HEAVY_TROOPERS = "Heavy Troopers";
	public static final String SABOTAGE_SOLDIER = "Sabotage Soldier";
	
	public static final String SEA_MINE = "Sea Mine";
	
	public static final String OCEAN_WHIRPOOL = "Ocean Whirpool";
	
	/**
	 * Declared before the static block, so the map already exists when the block fills it; Java
	 * runs static initializers in text order. It is public and mutable, so any later put replaces
	 * an entry.
	 */
	public static Map<String, String> textMapping = new HashMap<String, String>();

	/**
	 * These String constants are compile-time constants, so declaring them below textMapping has
	 * no effect on the static block.
	 */
	public static final String AIRPLANE_HIJACK = "AIRPLANE_HIJACK";
	public static final String FUG1 = "FUG1";
	public static final String FUG2 = "FUG2";

	/**
	 * The value ends with a space, so its description key is "SU-57 Sukhoi _DESCRIPTION"; only
	 * this constant, not a trimmed name, finds it.
	 */
	public static final String SU_57 = "SU-57 Sukhoi ";

	
	static{
		
		// Runs once, when the class is first initialized, for example on the first read of
		// textMapping; reading only the String constants inlines them and does not trigger it.
		textMapping.put(POWER_PLANT+DESCRIPTION_POSTFIX,"Power Plants generate the power used to run all of your defense and production units. \nBuild more Power Plants to produce more power");
		// Power Plant and Resource Mine use the label "Owned:", while the buildings below use
		// FACTORIES or FACILITES.
		textMapping.put(POWER_PLANT+UNITS_POSTFIX,"Owned:");
		// The figures in this text are literal wording; nothing in this class computes them.
		textMapping.put(RESOURCE_MINE+DESCRIPTION_POSTFIX,"Resource Mines generate gold from excavations into the earth.\nEach Resource Mine generates 5 gold every 5 minutes");
		textMapping.put(RESOURCE_MINE+UNITS_POSTFIX,"Owned:");
		textMapping.put(BARRACKS+DESCRIPTION_POSTFIX,"Barracks are used to house and train soldiers. \nSoldiers are an essential part of your army!");
		// The value is FACTORIES's text, "Trainers", not the postfix or a key.
		textMapping.put(BARRACKS+UNITS_POSTFIX,FACTORIES);
		textMapping.put(MISSILE_CENTER+DESCRIPTION_POSTFIX,"The Missile Control Center is necessary for intercontinental ballistic missiles. \nBalistic missiles are vital to striking the heart of the enemy!");
		textMapping.put(MISSILE_CENTER+UNITS_POSTFIX,FACTORIES);
		textMapping.put(SPECIAL_FORCES_BARRACKS+DESCRIPTION_POSTFIX,"Special Forces Barracks train your troops for unconventional missions.");
		textMapping.put(SPECIAL_FORCES_BARRACKS+UNITS_POSTFIX,FACTORIES);
		textMapping.put(LIGHT_FACTORY+DESCRIPTION_POSTFIX,"Light Factories build light vehicles. Though minimally protected, they are essential to success in battle!");
		textMapping.put(LIGHT_FACTORY+UNITS_POSTFIX,FACTORIES);
		textMapping.put(HEAVY_FACTORY+DESCRIPTION_POSTFIX,"Heavy Factories build tanks, the key component of modern armies. \nTanks are protected by armor and fulfill a fire-and-maneuver role.");
		textMapping.put(HEAVY_FACTORY+UNITS_POSTFIX, FACTORIES);
		textMapping.put(AIR_PORT+DESCRIPTION_POSTFIX,"Airports provide planes designed for air-to-air or air-to-ground combat. \nThe hallmarks of a fighter are its speed, maneuverability, and small size!");
		textMapping.put(AIR_PORT+UNITS_POSTFIX,FACTORIES);
		textMapping.put(SEA_PORT+DESCRIPTION_POSTFIX,"The Seaport builds light boats and destroyers. \nWield superior firepower and guided missiles in deep waters!");
		textMapping.put(SEA_PORT+UNITS_POSTFIX,FACTORIES);
		textMapping.put(INTELLIGENCE_CENTER+DESCRIPTION_POSTFIX,"The Intelligence Center allows you to gather intelligence on enemies. \nUse it to know your enemy.");
		// The label here comes from FACILITES, so it reads "Engineers".
		textMapping.put(INTELLIGENCE_CENTER+UNITS_POSTFIX, FACILITES);
		textMapping.put(RESEARCH_LABS+DESCRIPTION_POSTFIX,"Research Labs can develop new and futuristic attack units. \nThis will give you a huge advantage in battle.");
		textMapping.put(RESEARCH_LABS+UNITS_POSTFIX,FACILITES);
		// From here on only descriptions are added; a get on BUNKER + UNITS_POSTFIX finds no key
		// and HashMap returns null.
		textMapping.put(BUNKER+DESCRIPTION_POSTFIX,"Bunkers defend your base from spies and parachuters. \nEquipped with heavy machine guns that can shoot parachuters as they descend.");
		textMapping.put(WATCH_TOWER+DESCRIPTION_POSTFIX, "Watch Towers defend your base from spies and parachuters. Vigilant guards can detect any threat from their elevated position.");
		textMapping.put(SEA_MINE+DESCRIPTION_POSTFIX,"Sea Mines are a great way to defend yourself from attack by sea. They are lethal, and will explode once a unit is placed on their exact location.");
		textMapping.put(ANTI_AIRCRAFT+DESCRIPTION_POSTFIX,"Anti Aircraft provide defense against all manner of enemy attack planes. Position them wisely to get efficient coverage.");
		textMapping.put(ANTI_MISSILES+DESCRIPTION_POSTFIX,"Anti Missiles protect your base from ballistic and destroyer missiles. These units are a must in any defense.");
		textMapping.put(SCAN_JAMMER_VEHICLE+DESCRIPTION_POSTFIX,"Scan Jammer Vehicles have the ability to shoot down high-altitude intelligence airplanes. Use them in strategic areas.");
		textMapping.put(PARACHUTER+DESCRIPTION_POSTFIX,"Parachuters can deploy anywhere on the battlefield. They will strike hard and effectively.");
		textMapping.put(SPY+DESCRIPTION_POSTFIX,"One of the most effective ways to gather data and information about the enemy.");

		// The missile, plane and ship descriptions below all use DESCRIPTION_POSTFIX keys.
		textMapping.put(MUSUDAN_MISSILE+DESCRIPTION_POSTFIX,"A single-stage intermediate-range ballistic missile.");
		textMapping.put(H14_MISSILE+DESCRIPTION_POSTFIX,"A two-stage intercontinental ballistic missile. Accurate and powerful.");
		textMapping.put(SU_57+DESCRIPTION_POSTFIX,"A single-seat, multirole fighter jet. Designed for air superiority and attack operations.");
		textMapping.put(F22_RAPTOR+DESCRIPTION_POSTFIX,"All-weather stealth tactical fighter aircraft. Has ground attack, electronic warfare, and intel-op capabilities.");

		textMapping.put(AVRON_VULCAN+DESCRIPTION_POSTFIX,"A jet-powered delta wing high-altitude strategic bomber. Relies upon high-speed, high-altitude flight to evade interception.");
		textMapping.put(MQ9_REAPER+DESCRIPTION_POSTFIX,"An unmanned aerial vehicle capable of remotely-controlled or autonomous flight operations. Will help to reveal enemy territory.");
		textMapping.put(RQ4_GLOBAL_HAWK+DESCRIPTION_POSTFIX,"An unmanned surveillance aircraft. Will help you shine a light on enemy secrets.");

		textMapping.put(FOSTER+DESCRIPTION_POSTFIX,"A Spruance-class destroyer. Capable of firing accurate missiles at land targets");
		textMapping.put(KIDD_DESTROYER+DESCRIPTION_POSTFIX,"An advanced multipurpose ship. Capable of shooting ballistic missiles at land targets.");
		textMapping.put(CVN_78_SUPER_CARRIER+DESCRIPTION_POSTFIX,"The  largest warship ever built. Can supply heavy air support.");
		
		
		// Satellite scan, strikes and bombs also get only a description key each.
		textMapping.put(SATELITE_SCAN+DESCRIPTION_POSTFIX,"An Earth Observation Satellite that provides continuous surveillance and a clear view of enemy units.");
		
		
		textMapping.put(PARACHUTE_VEHICLE+DESCRIPTION_POSTFIX,"An Armoured vehicle deployed from a stealth jet with heavy destruction capabilities.");
		textMapping.put(STEALTH_STRIKE+DESCRIPTION_POSTFIX,"Stealth aircraft are designed to avoid detection using a variety of technologies. Bombs will fall like rain drops.");
		textMapping.put(NUCLEAR_BOMB+DESCRIPTION_POSTFIX,"Derives its destructive force from nuclear reactions, in efficient weapon for destroying a large number of units.");
		// Sea Commando Strike is the last entry; the map holds nothing for any constant not put in
		// this block.
		textMapping.put(SEA_COMANDO_STRIKE+DESCRIPTION_POSTFIX,"A stealth commando weapon that can destroy multiple targets accurately.");
	}
}
