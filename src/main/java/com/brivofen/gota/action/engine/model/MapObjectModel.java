/*
 * Holds one integer id given at construction.
 */
package com.brivofen.gota.action.engine.model;

public class MapObjectModel {
	private int id;

	public MapObjectModel(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
