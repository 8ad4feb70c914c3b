/*
 * Keeps MapObjectModel objects in an ArrayList in insertion order and finds them by list position
 * or by id.
 */
package com.brivofen.gota.action.engine.model;

import java.util.ArrayList;

public class MapObjectContainer {
	private ArrayList<MapObjectModel> container;

	public MapObjectContainer() {
		container = new ArrayList<>();
	}

	public void addObject(MapObjectModel obj) {
		container.add(obj);
	}

	public void removeObject(MapObjectModel obj) {
		container.remove(obj);
	}

	public MapObjectModel getObject(int position) {
		return container.get(position);
	}

	/**
	 * Scans in order and returns the first object with a matching id, or null when none matches.
	 */
	public MapObjectModel getObjectById(int id) {
		for (MapObjectModel obj : container) {
			if (obj.getId() == id) {
				return obj;
			}
		}
		return null;
	}

	public int size() {
		return container.size();
	}
}
