/*
 * Holds one square of the board: its column and row in the cell array, its pixel top-left and
 * center, its surface kind, and public slots for the map objects of a unit and an enemy on it.
 */
package com.brivofen.gota.action.engine;

import android.graphics.Point;

import com.ls.widgets.map.model.MapObject;

public class BoardCell {

	public enum SURFACE {

	    LAND, ROCKS, BUILDINGS, WATER
	    
	}
	
	public MapObject unitMapObject = null;
	public MapObject enemyMapObject = null;
	private Point locationInArray;
	private Point center, topLeft;
	private SURFACE surface;
	
	public BoardCell( int x, int y ){
		this.locationInArray = new Point(x, y);
	}

	

	public Point getLocationInArray() {
		return locationInArray;
	}





	public void setLocationInArray(Point locationInArray) {
		this.locationInArray = locationInArray;
	}





	public Point getCenter() {
		return center;
	}





	public void setCenter(Point center) {
		this.center = center;
	}





	public Point getTopLeft() {
		return topLeft;
	}





	public void setTopLeft(Point topLeft) {
		this.topLeft = topLeft;
	}

	public SURFACE getSurface() {
		return surface;
	}

	public void setSurface(int surfaceType) {
		// Codes 1 and 2 give LAND and WATER; any other code falls back to LAND, so ROCKS and
		// BUILDINGS are never set here.
		switch (surfaceType) {
		case 1:
			this.surface = SURFACE.LAND;
			break;
		case 2:
			this.surface = SURFACE.WATER;
			break;
		default:
			this.surface = SURFACE.LAND;
		}
		
	}

	
	
}
