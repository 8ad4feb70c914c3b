package com.brivofen.gota.action.landscapes;

import java.util.Arrays;

/**
 * Tables of the boards, indexed [row][column]. The island battle board is 35 x 18 cells: land (1)
 * inside a ring of water (2) two cells wide. The deploy tables hold a two character code per
 * cell whose second character is the direction the unit takes ("00" = no deploy): planes and
 * missiles come in from the nearer side edge of the row, the sea commando heads for the middle.
 */
public class LandscapeFactory {

	public static final int[][] ISLAND_SURFACE = new int[18][35];
	public static final String[][] ISLAND_BATTLE_DEPLOY_AREA_AIR = new String[18][35];
	public static final String[][] ISLAND_BATTLE_DEPLOY_AREA_MISSILE = new String[18][35];
	public static final String[][] ISLAND_BATTLE_DEPLOY_SEA = new String[18][35];

	/**
	 * The base board, 22 x 9 cells (MapManager.BOARD_LARGE_WIDTH x BOARD_LARGE_HEIGHT), all land.
	 */
	public static final int[][] WORLD_SURFACE = new int[9][22];

	static {
		for (int y = 0; y < 18; y++) {
			for (int x = 0; x < 35; x++) {
				boolean water = y < 2 || y >= 16 || x < 2 || x >= 33;
				ISLAND_SURFACE[y][x] = water ? 2 : 1;
				ISLAND_BATTLE_DEPLOY_AREA_AIR[y][x] = x < 17 ? "1R" : "1L";
				ISLAND_BATTLE_DEPLOY_AREA_MISSILE[y][x] = x < 17 ? "1R" : "1L";
				ISLAND_BATTLE_DEPLOY_SEA[y][x] = !water ? "00" : y < 9 ? "1D" : "1U";
			}
		}
		for (int[] row : WORLD_SURFACE) {
			Arrays.fill(row, 1);
		}
	}
}
