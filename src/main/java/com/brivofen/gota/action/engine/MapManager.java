/*
 * Holds constants and static state for the map screens: board pixel sizes, cell size, MapWidget
 * layer ids, map ids and world surface codes. It also holds the shared world board, touch mode and
 * move selection, which other classes read and write. Board starts its object id counters just
 * above some of these layer ids, such as 1001 for grid layer 1000. getMapObject turns widget touch
 * events into the touched object on one layer.
 */
package com.brivofen.gota.action.engine;

import android.content.Context;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.model.MapObject;
import com.brivofen.gota.vo.server.Point;
import com.brivofen.gota.vo.server.Unit;

import java.util.List;

public class MapManager {

	/**
	 * At CELL_SIZE 100 the large board is 22 by 9 cells and the medium board 35 by 18.
	 */
	public static final int BOARD_LARGE_WIDTH 				= 2200;
	public static final int BOARD_LARGE_HEIGHT 				= 900;

	public static final int BOARD_MEDIUM_WIDTH 				= 3500;
	public static final int BOARD_MEDIUM_HEIGHT 			= 1800;

	public static final int CELL_SIZE						= 100;

	public static final int GRID_LAYER					= 1000;
	public static final int OPTIONS_LAYER				= 2000;
	public static final int UNITS_LAYER					= 3000;
	public static final int UNITS_RANGE_LAYER			= 4000;
	public static final int ENEMIES_LAYER				= 5000;
	public static final int ENEMY_UNITS_LAYER			= 6000;
	public static final int POWER_LAYER					= 6001;
	public static final int MY_UNITS_LAYER				= 7000;
	public static final int UNITS_PROGRESS_LAYER		= 7001;
	public static final int CLOUDS_LAYER				= 8000;
	public static final int TARGET_LAYER				= 9000;
	
	public static final int EXPLORE_LOCATIONS_LAYER		= 10000;
	public static final int EFFECTS_LAYER				= 11000;
	public static final int HIDDEN_LAYER				= 12000;
	public static final int SELECTION_LAYER				= 50;
	
	public static final String WORLD = "world";
	public static final String DESERT = "desert";
	public static final String ICE = "ice";
	public static final String ISLAND = "island";
	
	public static String type;
	
	public static final int WORLD_MAP_ID	= 3;
	public static final int HQ_MAP_ID		= 1;
	
	public static final int BATTLE_MAP_ID	= 2;
	public static final int MISSION_BATTLE_MAP_ID	= 4;
	
	public static final int WORLD_WATER = 1;
	public static final int WORLD_ICE = 2;
	public static final int WORLD_DESERT = 3;
	
	public static Board worldBoard;
	public static MapWidget worldMapWidget;

	public static Point moveFrom;
	public static boolean isMove;
	
	public static Unit unit;
	
	public static String instructionText;
	
	public enum TouchState {
		DEPLOY, SELECT, TARGET
	}
	
	public static TouchState touchState;
	
	public static BoardCell moveFromSelectedBoardCell;
	public static TouchState battleTouchState;
	
	public static void init(Context context){
		
		touchState = TouchState.DEPLOY;
	}

	public static MapObject getMapObject(MapWidget mapWidget, List events, int layer){
		if ( events.size() == 0 )
			return null;
		else {
			// The raw list is cast per element, so any entry that is not an ObjectTouchEvent
			// throws ClassCastException. The first event on the requested layer wins, and null
			// comes back for an empty list or when no event matches.
			for ( ObjectTouchEvent event : (List<ObjectTouchEvent>) events ){
				if ( event.getLayerId() == layer ){
					return mapWidget.getLayerById(layer).getMapObject(event.getObjectId());
				}
			}
		}
		return null;
		
	}
	
}
