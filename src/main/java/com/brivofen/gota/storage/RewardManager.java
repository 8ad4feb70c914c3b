/*
 * Decides the contents of reward crates, and supplies each crate type's display name and drawable.
 * A random roll picks crystals, resources or a random batch of named units, with fixed amounts for
 * each crate type. getUnitsReward uses addUnitsRandomally to count repeated unit draws. It also
 * reads and advances TutorialManager.onBoardingStep, handing out a fixed onboarding set instead of
 * a random supply crate.
 */
package com.brivofen.gota.storage;

import com.brivofen.gota.R;
import com.brivofen.gota.utils.MathUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RewardManager {
	
	public static final String CRYSTALS = "CRYSTALS";
	public static final String RESOURCES = "RESOURCES";
	
	public enum REWARD_TYPE{SUPPLY_CRATE,SPECIAL_CRATE,RESEARCH_CRATE}

	/**
	 * Returns null for a null type, since none of the checks match.
	 */
	public static String gerRewardNameByType(REWARD_TYPE rewardType){
		if(rewardType==REWARD_TYPE.SUPPLY_CRATE){
			return "Supply crate";
		}
		
		if(rewardType==REWARD_TYPE.SPECIAL_CRATE){
			return "Special crate";
		}
		
		if(rewardType==REWARD_TYPE.RESEARCH_CRATE){
			return "Research crate";
		}
		return null;
	}
	
	
	public static int getImageForType(REWARD_TYPE rew){
		// SUPPLY_CRATE keeps this default image.
		int rewardImageId=R.drawable.reward1;
		switch(rew){
			case SPECIAL_CRATE: rewardImageId=R.drawable.reward2 ;break;
			
			case RESEARCH_CRATE: rewardImageId=R.drawable.reward3 ;break;
		}
		return rewardImageId;
	}
	
	/**
	 * Get reward units
	 * @param rewardType
	 * @return
	 */
	public static LinkedHashMap<String, Integer> getUnitsReward(REWARD_TYPE rewardType){
		LinkedHashMap<String, Integer> units=new LinkedHashMap<String, Integer>();
		// One roll decides the branch: 1 gives crystals, 2 gives resources and any other value
		// gives units; research crates ignore it.
		int randomReward=MathUtils.getRandom(1, 7);
		boolean isVipReward=randomReward ==1;
		boolean isResourcesReward=randomReward ==2;
		// Number of unit draws for supply and special crates; repeated draws of one name add up,
		// so the map may hold fewer keys than draws.
		int randomUnitsCount=MathUtils.getRandom(6, 10);
		switch(rewardType){
			case SUPPLY_CRATE: 
					if(isVipReward){
						units.put(CRYSTALS, 3);
					}else if(isResourcesReward){
						units.put(RESOURCES, 200);
					}else{
						// Names are map keys and must match exactly, including the trailing space
						// in the SU-57 Sukhoi entry, which getOnBoardingUnits repeats.
						List<String> unitsName=Arrays.asList("Spy","Musudan Missile","SU-57 Sukhoi ","F22 Raptor","MQ9 Reaper","Foster");
						addUnitsRandomally(units, randomUnitsCount, unitsName);
					}
					break;
			case SPECIAL_CRATE: 
					if(isVipReward){
						units.put(CRYSTALS, 6);
					}else if(isResourcesReward){
						units.put(RESOURCES, 500);
					}else{
						List<String> unitsName=Arrays.asList("Parachuter","H-14 Missile","Avron Vulcan","RQ4 Global Hawk","Kidd Destroyer","CVN 78 Super Carrier");
						addUnitsRandomally(units, randomUnitsCount, unitsName);
					}
					 break;
			case RESEARCH_CRATE: 
						List<String> unitsName=Arrays.asList("Parachute Vehicle","Nuclear Bomber","Sea Commando Strike","Satelite Scan","Stealth Strike");
						// Always one draw, so a research crate holds a single unit with count 1.
						addUnitsRandomally(units, 1, unitsName);
						break;
		}
		// At onboarding step 16 the random result is dropped, the step moves to 17 and the fixed
		// set is returned; the cast holds because getOnBoardingUnits builds a LinkedHashMap.
		if(TutorialManager.onBoardingStep==16&&rewardType==REWARD_TYPE.SUPPLY_CRATE){
			TutorialManager.onBoardingStep=17;
			units=(LinkedHashMap<String, Integer>) getOnBoardingUnits();
		}
		return units;
	}
	
	/**
	 * Each draw adds one to the picked name: draws of Spy, Spy and Foster give Spy 2 and Foster 1,
	 * in first-draw order when the map is a LinkedHashMap.
	 */
	private static void addUnitsRandomally(Map<String, Integer> units,int unitsCount,List<String> unitsName){
		for(int i=0;i<unitsCount;i++){
			int randomUnitIndex=MathUtils.getRandom(0, unitsName.size());
			int unitCount=0;
			if(units.get(unitsName.get(randomUnitIndex))!=null){
				unitCount=units.get(unitsName.get(randomUnitIndex));
			}
			units.put(unitsName.get(randomUnitIndex), ++unitCount);
		}
	}
	
	public static Map<String, Integer> getOnBoardingUnits(){
		Map<String, Integer> units=new LinkedHashMap<String, Integer>();
		units.put("Parachuter", 3);
		units.put("Spy", 3);
		units.put("Musudan Missile", 3);
		units.put("SU-57 Sukhoi ", 1);
		return units;
	}
	
}
