/*
 * Holds one public static refresh flag per screen area; each starts false and updateAll sets all
 * eight to true.
 */
package com.brivofen.gota.storage;

public class DirtyManager {

	
	public static boolean updateProduction = false;
	public static boolean updateDefence = false;
	public static boolean updateAttackForces = false;
	public static boolean updateSpecialForces = false;
	public static boolean updateRanks = false;
	public static boolean updateClans = false;
	public static boolean updateMyClan = false;
	public static boolean updateHq = false;

	/**
	 * Marks every area for refresh in one call.
	 */
	public static void updateAll() {
		updateProduction =true;
		updateDefence =true;
		updateAttackForces =true;
		updateSpecialForces =true;
		updateRanks =true;
		updateClans =true;
		updateMyClan =true;
		updateHq =true;
	}

	
}
