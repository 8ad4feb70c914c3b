/*
 * Enumerates three damage kinds; the shown code attaches no behaviour to them.
 */
package com.brivofen.gota.action.engine.model;

public enum DamageType {
	SINGLE, DOUBLE, DIAGONAL
}
