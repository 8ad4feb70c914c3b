/*
 * Defines the target layouts and scoring for seven numbered missions. getMissionMapItems builds a
 * fresh list of MapItem objects, each with a label, a map Point, a category string and a false
 * flag. getMissionCurrentScore walks the objects of a map Layer and counts the destroyed ones
 * whose label scores for the mission. Mission 1 instead returns -1 once a friendly soldier is
 * found destroyed. getMissionMaxScore returns the fixed number of scoring items for each mission,
 * so the three methods stay consistent only while their label strings and counts agree. No state
 * is shared between calls, so the methods can be called in any order.
 */
package com.brivofen.gota.storage;

import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.model.MapObject;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static mission data and scoring. It has no instance fields, so every result
 * depends only on the arguments passed in.
 */
public class MissionsManager
{
	/**
	 * Category given to the three soldier items of mission 1. Scoring never reads the category; it
	 * spots friendlies by their SQUATTING_FRONT and SQUATTING_REAR labels, so changing this value
	 * does not change which units fail the mission.
	 */
	public static final String FRIENDLY = "FRIENDLY";

	/**
	 * Returns the items to place for missionId 1 to 7, chosen by an if/else chain on the id. Any
	 * other id, including 0 or a negative number, falls through every branch and gets an empty
	 * list. Each item's label must match, exactly and case-sensitively, the strings tested in
	 * getMissionCurrentScore, or destroying that item will never count.
	 */
	public static List<MapItem> getMissionMapItems(int missionId)
	{
		// A new list and new MapItem objects are built on every call, so a caller can change what
		// it gets back without affecting later calls.
		List<MapItem> list = new ArrayList<>();

		// Mission 1 places 10 defence targets around 3 friendly soldiers. The 10 defences are what
		// getMissionMaxScore(1) counts.
		if(missionId == 1)
		{
		    // Three Anti aircraft sit on a diagonal that steps +100 in x and -100 in y, from
		    // (1200,1100) to (1400,900).
		    MapItem item1 = new MapItem("Anti aircraft", new Point(1200,1100),"DEFENCE", false);
            MapItem item2 = new MapItem("Anti aircraft", new Point(1300,1000),"DEFENCE", false);
            MapItem item3 = new MapItem("Anti aircraft", new Point(1400,900),"DEFENCE", false);

            // Three Anti Missiles mirror that diagonal on the other side, running from (2200,900)
            // down to (2000,1100).
            MapItem item4 = new MapItem("Anti Missiles", new Point(2200,900),"DEFENCE", false);
            MapItem item5 = new MapItem("Anti Missiles", new Point(2100,1000),"DEFENCE", false);
            MapItem item6 = new MapItem("Anti Missiles", new Point(2000,1100),"DEFENCE", false);

            // Four Bunkers sit at the corners x = 1600 or 1800 and y = 700 or 1400. With the 3 + 3
            // items above, this makes the 10 scoring targets.
            MapItem item7 = new MapItem("Bunker", new Point(1600,700),"DEFENCE", false);
            MapItem item8 = new MapItem("Bunker", new Point(1800,700),"DEFENCE", false);
            MapItem item9 = new MapItem("Bunker", new Point(1600,1400),"DEFENCE", false);
            MapItem item10 = new MapItem("Bunker", new Point(1800,1400),"DEFENCE", false);

            //friendly soldiers, destroying any of them fails the mission

            MapItem item11 = new MapItem("SQUATTING_FRONT", new Point(1600,1100),FRIENDLY, false);
            // The soldiers share the row y = 1100 at x = 1600, 1700 and 1800, in the middle of the
            // defences. Scoring treats both the FRONT and the REAR label as friendly.
            MapItem item12 = new MapItem("SQUATTING_REAR", new Point(1700,1100),FRIENDLY, false);
            MapItem item13 = new MapItem("SQUATTING_FRONT", new Point(1800,1100),FRIENDLY, false);

			// Items are added in their numbered order. The counting in getMissionCurrentScore does
			// not depend on this order, because it reads labels and flags only.
			list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);


		}
		else if(missionId == 2)
		{
		    // Mission 2 starts with six Watch Towers in two rows, y = 400 and y = 1400. Towers do
		    // not score in mission 2.
		    MapItem item1 = new MapItem("Watch Tower", new Point(900,400),"DEFENCE", false);
            MapItem item2 = new MapItem("Watch Tower", new Point(1200,400),"DEFENCE", false);
            MapItem item3 = new MapItem("Watch Tower", new Point(1500,400),"DEFENCE", false);
            MapItem item4 = new MapItem("Watch Tower", new Point(1200,1400),"DEFENCE", false);
            MapItem item5 = new MapItem("Watch Tower", new Point(1500,1400),"DEFENCE", false);
            MapItem item6 = new MapItem("Watch Tower", new Point(1800,1400),"DEFENCE", false);

            // Four Anti Missiles step down-right from (600,800) to (900,1200). The next four flank
            // the turbines on the other side, from (2000,500) to (2300,900). Neither group scores.
            MapItem item7 = new MapItem("Anti Missiles", new Point(600,800),"DEFENCE", false);
            MapItem item8 = new MapItem("Anti Missiles", new Point(700,900),"DEFENCE", false);
            MapItem item9 = new MapItem("Anti Missiles", new Point(800,1100),"DEFENCE", false);
            MapItem item10 = new MapItem("Anti Missiles", new Point(900,1200),"DEFENCE", false);

            MapItem item11 = new MapItem("Anti Missiles", new Point(2000,500),"DEFENCE", false);
            MapItem item12 = new MapItem("Anti Missiles", new Point(2100,600),"DEFENCE", false);
            MapItem item13 = new MapItem("Anti Missiles", new Point(2200,800),"DEFENCE", false);
            MapItem item14 = new MapItem("Anti Missiles", new Point(2300,900),"DEFENCE", false);


            // The first cluster holds 11 WIND_TURBINEs in a staircase from (900,800) to
            // (1300,1200).
            MapItem item15 = new MapItem("WIND_TURBINE", new Point(900,800),"PRODUCTION", false);
            MapItem item16 = new MapItem("WIND_TURBINE", new Point(1000,800),"PRODUCTION", false);
            MapItem item17 = new MapItem("WIND_TURBINE", new Point(1000,900),"PRODUCTION", false);
            MapItem item18 = new MapItem("WIND_TURBINE", new Point(1100,900),"PRODUCTION", false);
            MapItem item19 = new MapItem("WIND_TURBINE", new Point(1000,1000),"PRODUCTION", false);
            MapItem item20 = new MapItem("WIND_TURBINE", new Point(1100,1000),"PRODUCTION", false);
            MapItem item21 = new MapItem("WIND_TURBINE", new Point(1200,1000),"PRODUCTION", false);
            MapItem item22 = new MapItem("WIND_TURBINE", new Point(1100,1100),"PRODUCTION", false);
            MapItem item23 = new MapItem("WIND_TURBINE", new Point(1200,1100),"PRODUCTION", false);
            MapItem item24 = new MapItem("WIND_TURBINE", new Point(1200,1200),"PRODUCTION", false);
            MapItem item25 = new MapItem("WIND_TURBINE", new Point(1300,1200),"PRODUCTION", false);

            // A second staircase of 11 turbines runs from (1500,500) to (1900,900). The two
            // clusters make the 22 items that getMissionMaxScore(2) returns.
            MapItem item26 = new MapItem("WIND_TURBINE", new Point(1500,500),"PRODUCTION", false);
            MapItem item27 = new MapItem("WIND_TURBINE", new Point(1600,500),"PRODUCTION", false);
            MapItem item28 = new MapItem("WIND_TURBINE", new Point(1600,600),"PRODUCTION", false);
            MapItem item29 = new MapItem("WIND_TURBINE", new Point(1700,600),"PRODUCTION", false);
            MapItem item30 = new MapItem("WIND_TURBINE", new Point(1600,700),"PRODUCTION", false);
            MapItem item31 = new MapItem("WIND_TURBINE", new Point(1700,700),"PRODUCTION", false);
            MapItem item32 = new MapItem("WIND_TURBINE", new Point(1800,700),"PRODUCTION", false);
            MapItem item33 = new MapItem("WIND_TURBINE", new Point(1700,800),"PRODUCTION", false);
            MapItem item34 = new MapItem("WIND_TURBINE", new Point(1800,800),"PRODUCTION", false);
            MapItem item35 = new MapItem("WIND_TURBINE", new Point(1800,900),"PRODUCTION", false);
            MapItem item36 = new MapItem("WIND_TURBINE", new Point(1900,900),"PRODUCTION", false);

            // The list ends with 36 items in total, of which only the 22 turbines score.
            list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);
            list.add(item14);
            list.add(item15);
            list.add(item16);
            list.add(item17);
            list.add(item18);
            list.add(item19);
            list.add(item20);
            list.add(item21);
            list.add(item22);
            list.add(item23);
            list.add(item24);
            list.add(item25);
            list.add(item26);
            list.add(item27);
            list.add(item28);
            list.add(item29);
            list.add(item30);
            list.add(item31);
            list.add(item32);
            list.add(item33);
            list.add(item34);
            list.add(item35);
            list.add(item36);
		}
		else if(missionId == 3)
		{
		    // Mission 3 places six Watch Towers at x = 1200, 1600 and 2000, on rows y = 400 and y
		    // = 1300. They do not score.
		    MapItem item1 = new MapItem("Watch Tower", new Point(1200,400),"DEFENCE", false);
            MapItem item2 = new MapItem("Watch Tower", new Point(1600,400),"DEFENCE", false);
            MapItem item3 = new MapItem("Watch Tower", new Point(2000,400),"DEFENCE", false);
            MapItem item4 = new MapItem("Watch Tower", new Point(1200,1300),"DEFENCE", false);
            MapItem item5 = new MapItem("Watch Tower", new Point(1600,1300),"DEFENCE", false);
            MapItem item6 = new MapItem("Watch Tower", new Point(2000,1300),"DEFENCE", false);

            // Two columns of four Anti Missiles stand at x = 600 and x = 2700, each at y = 600,
            // 800, 900 and 1100. They do not score.
            MapItem item7 = new MapItem("Anti Missiles", new Point(600,600),"DEFENCE", false);
            MapItem item8 = new MapItem("Anti Missiles", new Point(600,800),"DEFENCE", false);
            MapItem item9 = new MapItem("Anti Missiles", new Point(600,900),"DEFENCE", false);
            MapItem item10 = new MapItem("Anti Missiles", new Point(600,1100),"DEFENCE", false);

            MapItem item11 = new MapItem("Anti Missiles", new Point(2700,600),"DEFENCE", false);
            MapItem item12 = new MapItem("Anti Missiles", new Point(2700,800),"DEFENCE", false);
            MapItem item13 = new MapItem("Anti Missiles", new Point(2700,900),"DEFENCE", false);
            MapItem item14 = new MapItem("Anti Missiles", new Point(2700,1100),"DEFENCE", false);



            // The Power Plants come in 2x2 blocks spaced 100 apart, such as (800,500), (900,500),
            // (800,600) and (900,600). There are seven such blocks, so 7 × 4 = 28, which matches
            // getMissionMaxScore(3).
            MapItem item15 = new MapItem("Power Plant", new Point(800,500),"PRODUCTION", false);
            MapItem item16 = new MapItem("Power Plant", new Point(900,500),"PRODUCTION", false);
            MapItem item17 = new MapItem("Power Plant", new Point(800,600),"PRODUCTION", false);
            MapItem item18 = new MapItem("Power Plant", new Point(900,600),"PRODUCTION", false);

            MapItem item19 = new MapItem("Power Plant", new Point(800,1100),"PRODUCTION", false);
            MapItem item20 = new MapItem("Power Plant", new Point(900,1100),"PRODUCTION", false);
            MapItem item21 = new MapItem("Power Plant", new Point(800,1200),"PRODUCTION", false);
            MapItem item22 = new MapItem("Power Plant", new Point(900,1200),"PRODUCTION", false);

            MapItem item23 = new MapItem("Power Plant", new Point(1200,800),"PRODUCTION", false);
            MapItem item24 = new MapItem("Power Plant", new Point(1300,800),"PRODUCTION", false);
            MapItem item25 = new MapItem("Power Plant", new Point(1200,900),"PRODUCTION", false);
            MapItem item26 = new MapItem("Power Plant", new Point(1300,900),"PRODUCTION", false);

            MapItem item27 = new MapItem("Power Plant", new Point(1600,800),"PRODUCTION", false);
            MapItem item28 = new MapItem("Power Plant", new Point(1700,800),"PRODUCTION", false);
            MapItem item29 = new MapItem("Power Plant", new Point(1600,900),"PRODUCTION", false);
            MapItem item30 = new MapItem("Power Plant", new Point(1700,900),"PRODUCTION", false);

            MapItem item31 = new MapItem("Power Plant", new Point(2000,800),"PRODUCTION", false);
            MapItem item32 = new MapItem("Power Plant", new Point(2100,800),"PRODUCTION", false);
            MapItem item33 = new MapItem("Power Plant", new Point(2000,900),"PRODUCTION", false);
            MapItem item34 = new MapItem("Power Plant", new Point(2100,900),"PRODUCTION", false);

            MapItem item35 = new MapItem("Power Plant", new Point(2400,500),"PRODUCTION", false);
            MapItem item36 = new MapItem("Power Plant", new Point(2500,500),"PRODUCTION", false);
            MapItem item37 = new MapItem("Power Plant", new Point(2400,600),"PRODUCTION", false);
            MapItem item38 = new MapItem("Power Plant", new Point(2500,600),"PRODUCTION", false);

            MapItem item39 = new MapItem("Power Plant", new Point(2400,1100),"PRODUCTION", false);
            MapItem item40 = new MapItem("Power Plant", new Point(2500,1100),"PRODUCTION", false);
            MapItem item41 = new MapItem("Power Plant", new Point(2400,1200),"PRODUCTION", false);
            MapItem item42 = new MapItem("Power Plant", new Point(2500,1200),"PRODUCTION", false);

            // The list ends with 42 items in total, of which the 28 Power Plants score.
            list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);
            list.add(item14);
            list.add(item15);
            list.add(item16);
            list.add(item17);
            list.add(item18);
            list.add(item19);
            list.add(item20);
            list.add(item21);
            list.add(item22);
            list.add(item23);
            list.add(item24);
            list.add(item25);
            list.add(item26);
            list.add(item27);
            list.add(item28);
            list.add(item29);
            list.add(item30);
            list.add(item31);
            list.add(item32);
            list.add(item33);
            list.add(item34);
            list.add(item35);
            list.add(item36);
            list.add(item37);
            list.add(item38);
            list.add(item39);
            list.add(item40);
            list.add(item41);
            list.add(item42);
		}
		else if(missionId == 4)
		{
		    // Mission 4 opens with a column at x = 600, for y = 700 to 1100, that alternates Anti
		    // aircraft and Anti Missiles. Every mission 4 item carries the PRODUCTION category,
		    // but scoring ignores these defence labels here.
		    MapItem item1 = new MapItem("Anti aircraft", new Point(600,700),"PRODUCTION", false);
            MapItem item2 = new MapItem("Anti Missiles", new Point(600,800),"PRODUCTION", false);
            MapItem item3 = new MapItem("Anti aircraft", new Point(600,900),"PRODUCTION", false);
            MapItem item4 = new MapItem("Anti Missiles", new Point(600,1000),"PRODUCTION", false);
            MapItem item5 = new MapItem("Anti aircraft", new Point(600,1100),"PRODUCTION", false);


            // The Air ports form four runs of three along y = 900, starting at x = 900, 1400, 1900
            // and 2400, with a 100 step inside each run. That gives 12 scoring items.
            MapItem item6 = new MapItem("Air port", new Point(900,900),"PRODUCTION", false);
            MapItem item7 = new MapItem("Air port", new Point(1000,900),"PRODUCTION", false);
            MapItem item8 = new MapItem("Air port", new Point(1100,900),"PRODUCTION", false);

            MapItem item9 = new MapItem("Air port", new Point(1400,900),"PRODUCTION", false);
            MapItem item10 = new MapItem("Air port", new Point(1500,900),"PRODUCTION", false);
            MapItem item11 = new MapItem("Air port", new Point(1600,900),"PRODUCTION", false);

            MapItem item12 = new MapItem("Air port", new Point(1900,900),"PRODUCTION", false);
            MapItem item13 = new MapItem("Air port", new Point(2000,900),"PRODUCTION", false);
            MapItem item14 = new MapItem("Air port", new Point(2100,900),"PRODUCTION", false);

            MapItem item15 = new MapItem("Air port", new Point(2400,900),"PRODUCTION", false);
            MapItem item16 = new MapItem("Air port", new Point(2500,900),"PRODUCTION", false);
            MapItem item17 = new MapItem("Air port", new Point(2600,900),"PRODUCTION", false);

            // A matching alternating column of four stands at x = 2900, for y = 800 to 1100. It
            // does not score.
            MapItem item18 = new MapItem("Anti Missiles", new Point(2900,800),"PRODUCTION", false);
            MapItem item19 = new MapItem("Anti aircraft", new Point(2900,900),"PRODUCTION", false);
            MapItem item20 = new MapItem("Anti Missiles", new Point(2900,1000),"PRODUCTION", false);
            MapItem item21 = new MapItem("Anti aircraft", new Point(2900,1100),"PRODUCTION", false);

            // The two HELICOPTER_STANDs at x = 700 and x = 2800 are not counted by mission 4
            // scoring.
            MapItem item22 = new MapItem("HELICOPTER_STAND",new Point(700,900),"PRODUCTION", false);
            MapItem item23 = new MapItem("HELICOPTER_STAND",new Point(2800,900),"PRODUCTION", false);

            // Three JET_STANDs stand above the runways at y = 700, and three more below at y =
            // 1100, at x = 1200, 1700 and 2200. The 12 Air ports plus these 6 stands give the 18
            // that getMissionMaxScore(4) returns.
            MapItem item24 = new MapItem("JET_STAND", new Point(1200,700),"PRODUCTION", false);
            MapItem item25 = new MapItem("JET_STAND", new Point(1700,700),"PRODUCTION", false);
            MapItem item26 = new MapItem("JET_STAND", new Point(2200,700),"PRODUCTION", false);

            MapItem item27 = new MapItem("JET_STAND", new Point(1200,1100),"PRODUCTION", false);
            MapItem item28 = new MapItem("JET_STAND", new Point(1700,1100),"PRODUCTION", false);
            MapItem item29 = new MapItem("JET_STAND", new Point(2200,1100),"PRODUCTION", false);

            // The list ends with 29 items in total, of which 18 score.
            list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);
            list.add(item14);
            list.add(item15);
            list.add(item16);
            list.add(item17);
            list.add(item18);
            list.add(item19);
            list.add(item20);
            list.add(item21);
            list.add(item22);
            list.add(item23);
            list.add(item24);
            list.add(item25);
            list.add(item26);
            list.add(item27);
            list.add(item28);
            list.add(item29);
		}
		else if(missionId == 5)
		{
            // Mission 5 places nine Sea Ports along the left edge, with x between 300 and 500 and
            // y between 400 and 1200.
            MapItem item1 = new MapItem("Sea Port", new Point(300,1200),"PRODUCTION", false);
            MapItem item2 = new MapItem("Sea Port", new Point(400,1000),"PRODUCTION", false);
            MapItem item3 = new MapItem("Sea Port", new Point(400,1100),"PRODUCTION", false);
            MapItem item4 = new MapItem("Sea Port", new Point(500,900),"PRODUCTION", false);
            MapItem item5 = new MapItem("Sea Port", new Point(500,800),"PRODUCTION", false);
            MapItem item6 = new MapItem("Sea Port", new Point(500,700),"PRODUCTION", false);
            MapItem item7 = new MapItem("Sea Port", new Point(400,600),"PRODUCTION", false);
            MapItem item8 = new MapItem("Sea Port", new Point(400,500),"PRODUCTION", false);
            MapItem item9 = new MapItem("Sea Port", new Point(400,400),"PRODUCTION", false);

            // Nine more Sea Ports run along the right edge, from (3200,1200) to (2700,500).
            // Together the two groups make the 18 scoring items.
            MapItem item10 = new MapItem("Sea Port", new Point(3200,1200),"PRODUCTION", false);
            MapItem item11 = new MapItem("Sea Port", new Point(3100,1100),"PRODUCTION", false);
            MapItem item12 = new MapItem("Sea Port", new Point(3100,1000),"PRODUCTION", false);
            MapItem item13 = new MapItem("Sea Port", new Point(3000,900),"PRODUCTION", false);
            MapItem item14 = new MapItem("Sea Port", new Point(3000,800),"PRODUCTION", false);
            MapItem item15 = new MapItem("Sea Port", new Point(3000,700),"PRODUCTION", false);
            MapItem item16 = new MapItem("Sea Port", new Point(2900,700),"PRODUCTION", false);
            MapItem item17 = new MapItem("Sea Port", new Point(2800,600),"PRODUCTION", false);
            MapItem item18 = new MapItem("Sea Port", new Point(2700,500),"PRODUCTION", false);



            // Nine Anti aircraft run diagonally from (1200,400) to (2000,1200), each one +100 in x
            // and +100 in y from the last. They do not score.
            MapItem item19 = new MapItem("Anti aircraft", new Point(1200,400),"DEFENCE", false);
            MapItem item20 = new MapItem("Anti aircraft", new Point(1300,500),"DEFENCE", false);
            MapItem item21 = new MapItem("Anti aircraft", new Point(1400,600),"DEFENCE", false);
            MapItem item22 = new MapItem("Anti aircraft", new Point(1500,700),"DEFENCE", false);
            MapItem item23 = new MapItem("Anti aircraft", new Point(1600,800),"DEFENCE", false);
            MapItem item24 = new MapItem("Anti aircraft", new Point(1700,900),"DEFENCE", false);
            MapItem item25 = new MapItem("Anti aircraft", new Point(1800,1000),"DEFENCE", false);
            MapItem item26 = new MapItem("Anti aircraft", new Point(1900,1100),"DEFENCE", false);
            MapItem item27 = new MapItem("Anti aircraft", new Point(2000,1200),"DEFENCE", false);


            // Nine Anti Missiles run along the opposite diagonal, from (2000,400) toward
            // (1200,1200). They do not score.
            MapItem item28 = new MapItem("Anti Missiles", new Point(2000,400),"DEFENCE", false);
            MapItem item29 = new MapItem("Anti Missiles", new Point(1900,500),"DEFENCE", false);
            MapItem item30 = new MapItem("Anti Missiles", new Point(1800,600),"DEFENCE", false);
            MapItem item31 = new MapItem("Anti Missiles", new Point(1700,700),"DEFENCE", false);
            MapItem item32 = new MapItem("Anti Missiles", new Point(1800,800),"DEFENCE", false);
            MapItem item33 = new MapItem("Anti Missiles", new Point(1500,900),"DEFENCE", false);
            MapItem item34 = new MapItem("Anti Missiles", new Point(1400,1000),"DEFENCE", false);
            MapItem item35 = new MapItem("Anti Missiles", new Point(1300,1100),"DEFENCE", false);
            MapItem item36 = new MapItem("Anti Missiles", new Point(1200,1200),"DEFENCE", false);

            // The list ends with 36 items in total, of which 18 Sea Ports score.
            list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);
            list.add(item14);
            list.add(item15);
            list.add(item16);
            list.add(item17);
            list.add(item18);
            list.add(item19);
            list.add(item20);
            list.add(item21);
            list.add(item22);
            list.add(item23);
            list.add(item24);
            list.add(item25);
            list.add(item26);
            list.add(item27);
            list.add(item28);
            list.add(item29);
            list.add(item30);
            list.add(item31);
            list.add(item32);
            list.add(item33);
            list.add(item34);
            list.add(item35);
            list.add(item36);
		}
		else if(missionId == 6)
        {
            // Mission 6 gives its Sea Ports the DEFENCE category. Because scoring matches only on
            // the label, these items still count as Sea Ports.
            MapItem item1 = new MapItem("Sea Port", new Point(900,400),"DEFENCE", false);
            MapItem item2 = new MapItem("Sea Port", new Point(1200,400),"DEFENCE", false);
            MapItem item3 = new MapItem("Sea Port", new Point(1500,400),"DEFENCE", false);
            MapItem item4 = new MapItem("Sea Port", new Point(1200,1400),"DEFENCE", false);
            MapItem item5 = new MapItem("Sea Port", new Point(1500,1400),"DEFENCE", false);
            MapItem item6 = new MapItem("Sea Port", new Point(1800,1400),"DEFENCE", false);

            MapItem item7 = new MapItem("Sea Port", new Point(600,800),"DEFENCE", false);
            MapItem item8 = new MapItem("Sea Port", new Point(700,900),"DEFENCE", false);
            MapItem item9 = new MapItem("Sea Port", new Point(800,1100),"DEFENCE", false);
            MapItem item10 = new MapItem("Sea Port", new Point(900,1200),"DEFENCE", false);

            MapItem item11 = new MapItem("Sea Port", new Point(2000,500),"DEFENCE", false);
            MapItem item12 = new MapItem("Sea Port", new Point(2100,600),"DEFENCE", false);
            MapItem item13 = new MapItem("Sea Port", new Point(2200,800),"DEFENCE", false);
            MapItem item14 = new MapItem("Sea Port", new Point(2300,900),"DEFENCE", false);


            // These four Sea Ports bring the mission 6 total to 18, across items 1 to 18.
            MapItem item15 = new MapItem("Sea Port", new Point(900,800),"DEFENCE", false);
            MapItem item16 = new MapItem("Sea Port", new Point(1000,800),"DEFENCE", false);
            MapItem item17 = new MapItem("Sea Port", new Point(1000,900),"DEFENCE", false);
            MapItem item18 = new MapItem("Sea Port", new Point(1100,900),"DEFENCE", false);

            // The Anti aircraft entries carry a label that no mission 6 scoring branch tests, so
            // destroying them leaves the score unchanged.
            MapItem item19 = new MapItem("Anti aircraft", new Point(1000,1000),"DEFENCE", false);
            MapItem item20 = new MapItem("Anti aircraft", new Point(1100,1000),"DEFENCE", false);
            MapItem item21 = new MapItem("Anti aircraft", new Point(1200,1000),"DEFENCE", false);
            MapItem item22 = new MapItem("Anti aircraft", new Point(1100,1100),"DEFENCE", false);
            MapItem item23 = new MapItem("Anti aircraft", new Point(1200,1100),"DEFENCE", false);
            MapItem item24 = new MapItem("Anti aircraft", new Point(1200,1200),"DEFENCE", false);
            MapItem item25 = new MapItem("Anti aircraft", new Point(1300,1200),"DEFENCE", false);
            MapItem item26 = new MapItem("Anti aircraft", new Point(1500,500),"DEFENCE", false);

            MapItem item27 = new MapItem("Anti aircraft", new Point(1000,1000),"DEFENCE", false);
            MapItem item28 = new MapItem("Anti aircraft", new Point(1100,1000),"DEFENCE", false);
            MapItem item29 = new MapItem("Anti aircraft", new Point(1200,1000),"DEFENCE", false);
            MapItem item30 = new MapItem("Anti aircraft", new Point(1100,1100),"DEFENCE", false);
            MapItem item31 = new MapItem("Anti aircraft", new Point(1200,1100),"DEFENCE", false);
            MapItem item32 = new MapItem("Anti aircraft", new Point(1200,1200),"DEFENCE", false);
            MapItem item33 = new MapItem("Anti aircraft", new Point(1300,1200),"DEFENCE", false);
            MapItem item34 = new MapItem("Anti aircraft", new Point(1500,500),"DEFENCE", false);

            // Ten WIND_TURBINEs close the layout. Only mission 2 scores turbines, so they do not
            // count here.
            MapItem item35 = new MapItem("WIND_TURBINE", new Point(1600,500),"PRODUCTION", false);
            MapItem item36 = new MapItem("WIND_TURBINE", new Point(1600,600),"PRODUCTION", false);
            MapItem item37 = new MapItem("WIND_TURBINE", new Point(1700,600),"PRODUCTION", false);
            MapItem item38 = new MapItem("WIND_TURBINE", new Point(1600,700),"PRODUCTION", false);
            MapItem item39 = new MapItem("WIND_TURBINE", new Point(1700,700),"PRODUCTION", false);
            MapItem item40 = new MapItem("WIND_TURBINE", new Point(1800,700),"PRODUCTION", false);
            MapItem item41 = new MapItem("WIND_TURBINE", new Point(1700,800),"PRODUCTION", false);
            MapItem item42 = new MapItem("WIND_TURBINE", new Point(1800,800),"PRODUCTION", false);
            MapItem item43 = new MapItem("WIND_TURBINE", new Point(1800,900),"PRODUCTION", false);
            MapItem item44 = new MapItem("WIND_TURBINE", new Point(1900,900),"PRODUCTION", false);

            // The list ends with 44 items in total, of which 18 score.
            list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);
            list.add(item14);
            list.add(item15);
            list.add(item16);
            list.add(item17);
            list.add(item18);
            list.add(item19);
            list.add(item20);
            list.add(item21);
            list.add(item22);
            list.add(item23);
            list.add(item24);
            list.add(item25);
            list.add(item26);
            list.add(item27);
            list.add(item28);
            list.add(item29);
            list.add(item30);
            list.add(item31);
            list.add(item32);
            list.add(item33);
            list.add(item34);
            list.add(item35);
            list.add(item36);
            list.add(item37);
            list.add(item38);
            list.add(item39);
            list.add(item40);
            list.add(item41);
            list.add(item42);
            list.add(item43);
            list.add(item44);
        }
		else if(missionId == 7)
        {
            // Mission 7 builds the same labels, points, categories and order as mission 6. A
            // change meant for both missions has to be made in both branches.
            MapItem item1 = new MapItem("Sea Port", new Point(900,400),"DEFENCE", false);
            MapItem item2 = new MapItem("Sea Port", new Point(1200,400),"DEFENCE", false);
            MapItem item3 = new MapItem("Sea Port", new Point(1500,400),"DEFENCE", false);
            MapItem item4 = new MapItem("Sea Port", new Point(1200,1400),"DEFENCE", false);
            MapItem item5 = new MapItem("Sea Port", new Point(1500,1400),"DEFENCE", false);
            MapItem item6 = new MapItem("Sea Port", new Point(1800,1400),"DEFENCE", false);

            MapItem item7 = new MapItem("Sea Port", new Point(600,800),"DEFENCE", false);
            MapItem item8 = new MapItem("Sea Port", new Point(700,900),"DEFENCE", false);
            MapItem item9 = new MapItem("Sea Port", new Point(800,1100),"DEFENCE", false);
            MapItem item10 = new MapItem("Sea Port", new Point(900,1200),"DEFENCE", false);

            MapItem item11 = new MapItem("Sea Port", new Point(2000,500),"DEFENCE", false);
            MapItem item12 = new MapItem("Sea Port", new Point(2100,600),"DEFENCE", false);
            MapItem item13 = new MapItem("Sea Port", new Point(2200,800),"DEFENCE", false);
            MapItem item14 = new MapItem("Sea Port", new Point(2300,900),"DEFENCE", false);


            MapItem item15 = new MapItem("Sea Port", new Point(900,800),"DEFENCE", false);
            MapItem item16 = new MapItem("Sea Port", new Point(1000,800),"DEFENCE", false);
            MapItem item17 = new MapItem("Sea Port", new Point(1000,900),"DEFENCE", false);
            MapItem item18 = new MapItem("Sea Port", new Point(1100,900),"DEFENCE", false);

            MapItem item19 = new MapItem("Anti aircraft", new Point(1000,1000),"DEFENCE", false);
            MapItem item20 = new MapItem("Anti aircraft", new Point(1100,1000),"DEFENCE", false);
            MapItem item21 = new MapItem("Anti aircraft", new Point(1200,1000),"DEFENCE", false);
            MapItem item22 = new MapItem("Anti aircraft", new Point(1100,1100),"DEFENCE", false);
            MapItem item23 = new MapItem("Anti aircraft", new Point(1200,1100),"DEFENCE", false);
            MapItem item24 = new MapItem("Anti aircraft", new Point(1200,1200),"DEFENCE", false);
            MapItem item25 = new MapItem("Anti aircraft", new Point(1300,1200),"DEFENCE", false);
            MapItem item26 = new MapItem("Anti aircraft", new Point(1500,500),"DEFENCE", false);

            MapItem item27 = new MapItem("Anti aircraft", new Point(1000,1000),"DEFENCE", false);
            MapItem item28 = new MapItem("Anti aircraft", new Point(1100,1000),"DEFENCE", false);
            MapItem item29 = new MapItem("Anti aircraft", new Point(1200,1000),"DEFENCE", false);
            MapItem item30 = new MapItem("Anti aircraft", new Point(1100,1100),"DEFENCE", false);
            MapItem item31 = new MapItem("Anti aircraft", new Point(1200,1100),"DEFENCE", false);
            MapItem item32 = new MapItem("Anti aircraft", new Point(1200,1200),"DEFENCE", false);
            MapItem item33 = new MapItem("Anti aircraft", new Point(1300,1200),"DEFENCE", false);
            MapItem item34 = new MapItem("Anti aircraft", new Point(1500,500),"DEFENCE", false);

            MapItem item35 = new MapItem("WIND_TURBINE", new Point(1600,500),"PRODUCTION", false);
            MapItem item36 = new MapItem("WIND_TURBINE", new Point(1600,600),"PRODUCTION", false);
            MapItem item37 = new MapItem("WIND_TURBINE", new Point(1700,600),"PRODUCTION", false);
            MapItem item38 = new MapItem("WIND_TURBINE", new Point(1600,700),"PRODUCTION", false);
            MapItem item39 = new MapItem("WIND_TURBINE", new Point(1700,700),"PRODUCTION", false);
            MapItem item40 = new MapItem("WIND_TURBINE", new Point(1800,700),"PRODUCTION", false);
            MapItem item41 = new MapItem("WIND_TURBINE", new Point(1700,800),"PRODUCTION", false);
            MapItem item42 = new MapItem("WIND_TURBINE", new Point(1800,800),"PRODUCTION", false);
            MapItem item43 = new MapItem("WIND_TURBINE", new Point(1800,900),"PRODUCTION", false);
            MapItem item44 = new MapItem("WIND_TURBINE", new Point(1900,900),"PRODUCTION", false);

            // The list ends with 44 items, the same as mission 6.
            list.add(item1);
            list.add(item2);
            list.add(item3);
            list.add(item4);
            list.add(item5);
            list.add(item6);
            list.add(item7);
            list.add(item8);
            list.add(item9);
            list.add(item10);
            list.add(item11);
            list.add(item12);
            list.add(item13);
            list.add(item14);
            list.add(item15);
            list.add(item16);
            list.add(item17);
            list.add(item18);
            list.add(item19);
            list.add(item20);
            list.add(item21);
            list.add(item22);
            list.add(item23);
            list.add(item24);
            list.add(item25);
            list.add(item26);
            list.add(item27);
            list.add(item28);
            list.add(item29);
            list.add(item30);
            list.add(item31);
            list.add(item32);
            list.add(item33);
            list.add(item34);
            list.add(item35);
            list.add(item36);
            list.add(item37);
            list.add(item38);
            list.add(item39);
            list.add(item40);
            list.add(item41);
            list.add(item42);
            list.add(item43);
            list.add(item44);
        }


		// The result is empty when missionId matched none of the seven branches.
		return list;
	}

	/**
	 * Counts the scoring objects in layer that have been destroyed. It reads the layer's own
	 * objects rather than the list from getMissionMapItems, so the result equals
	 * getMissionMaxScore only when the layer holds those items. For mission 1, a result of -1
	 * means a friendly was destroyed. Any id outside 1 to 7 yields 0.
	 */
	public static int getMissionCurrentScore(int missionId, Layer layer)
	{
	    // The running count starts at 0 and gains 1 for each destroyed object whose label matches.
	    int countPoints = 0;

		// In mission 1, Anti aircraft, Anti Missiles and Bunker objects score, and the soldier
		// labels abort the count. For example, 4 destroyed defences and no destroyed soldier
		// return 4. One destroyed SQUATTING_REAR returns -1, whatever the defence count.
		if(missionId == 1)
		{
			// Objects are visited by index from 0 up to getMapObjectCount() - 1. An empty layer
			// skips the loop and returns 0.
			for(int i = 0; i < layer.getMapObjectCount(); i++)
			{
				MapObject object = layer.getMapObjectByIndex(i);
				// Objects that are not destroyed are never scored, and they never trigger the
				// friendly check.
				if(object.isDestroyed)
				{
					// Labels are compared with equals, so the comparison is exact and
					// case-sensitive. A layer object labelled anti aircraft in lower case would
					// not count.
					if(object.getLabel().equals("Anti aircraft") || object.getLabel().equals("Anti Missiles") || object.getLabel().equals("Bunker"))
					{
						// The -1 return exits the whole method at the first destroyed soldier
						// found. Any points counted before that soldier are discarded.
						countPoints++;
					}
					else if(object.getLabel().equals("SQUATTING_FRONT") || object.getLabel().equals("SQUATTING_REAR"))
					{
					    // a friendly unit was destroyed
					    return -1;
					}
				}
			}
		}
		else if(missionId == 2)
		{
			// Mission 2 counts only destroyed WIND_TURBINE objects, so Watch Towers and Anti
			// Missiles add nothing.
			for(int i = 0; i < layer.getMapObjectCount(); i++)
			{
				MapObject object = layer.getMapObjectByIndex(i);
				if(object.isDestroyed)
				{
					if(object.getLabel().equals("WIND_TURBINE"))
					{
						countPoints++;
					}
				}
			}
		}
		else if(missionId == 3)
		{
			// Mission 3 counts only destroyed Power Plant objects. For example, wiping out two
			// full 2x2 blocks gives 8 of 28.
			for(int i = 0; i < layer.getMapObjectCount(); i++)
			{
				MapObject object = layer.getMapObjectByIndex(i);
				if(object.isDestroyed)
				{
					if(object.getLabel().equals("Power Plant"))
					{
						countPoints++;
					}
				}
			}
		}
		else if(missionId == 4)
		{
			// Mission 4 counts destroyed Air port and JET_STAND objects. For example, 3 Air ports
			// and 2 JET_STANDs give 5 of 18, and destroying an Anti aircraft or a HELICOPTER_STAND
			// adds 0.
			for(int i = 0; i < layer.getMapObjectCount(); i++)
			{
				MapObject object = layer.getMapObjectByIndex(i);
				if(object.isDestroyed)
				{
					if(object.getLabel().equals("Air port") || object.getLabel().equals("JET_STAND"))
					{
						countPoints++;
					}
				}
			}
		}
		else if(missionId == 5 || missionId == 6 || missionId == 7)
		{
			// Missions 6 and 7 also score their 18 Sea Ports.
			for(int i = 0; i < layer.getMapObjectCount(); i++)
			{
				MapObject object = layer.getMapObjectByIndex(i);
				if(object.isDestroyed)
				{
					// All three missions share this one branch, so Sea Port is the only label that
					// scores in any of them.
					if(object.getLabel().equals("Sea Port"))
					{
						countPoints++;
					}
				}
			}
		}

		// This return is reached for every mission except a mission 1 failure. An unmatched id
		// leaves the count at 0.
		return countPoints;
	}

	/**
	 * Returns the number of scoring items that getMissionMapItems places for the mission. A
	 * mission's score and its maximum should be changed together, or the two will stop matching.
	 */
	public static int getMissionMaxScore(int missionId)
	{
	    // Mission 1 has 3 Anti aircraft, 3 Anti Missiles and 4 Bunkers, which is 10. The friendly
	    // soldiers are excluded.
	    if(missionId == 1)
        {
            return 10;
        }
        else if(missionId == 2)
        {
            // Mission 2 has two turbine clusters of 11, which is 22.
            return 22;
        }
        else if(missionId == 3)
        {
            // Mission 3 has seven Power Plant blocks of 4, which is 28.
            return 28;
        }
        else if(missionId == 4)
        {
            // Mission 4 has 12 Air ports and 6 JET_STANDs, which is 18.
            return 18;
        }
        else if(missionId == 5)
        {
            // Mission 5 has 9 + 9 Sea Ports, which is 18.
            return 18;
        }
        else if(missionId == 6)
        {
            // Mission 6 has 18 Sea Ports, the only label its scoring branch counts.
            return 18;
        }
        else if(missionId == 7)
        {
            // Mission 7 has the same 18 Sea Ports as mission 6.
            return 18;
        }

		// Any id that no branch matched returns 10, while getMissionCurrentScore returns 0 and
		// getMissionMapItems returns an empty list for that same id.
		return 10;
	}
}
