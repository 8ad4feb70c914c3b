/*
 * Holds a clicked flag and a start time for each of three user actions; all are public static,
 * starting false and 0.
 */
package com.brivofen.gota.storage;

public class InAppManager {

	public static boolean userClickOnJoinCommunity = false;
	public static long userClickOnJoinCommunityStartTime;

	public static boolean userClickOnShareFb = false;
	public static long userClickOnShareFbStartTime;

	public static boolean userClickOnRate = false;
	public static long userClickOnRateStartTime;

}
