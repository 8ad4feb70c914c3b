/*
 * Models the board as a grid of BoardCell objects laid over a MapWidget. It turns pixel sizes into
 * columns and rows, then draws grid, option and hidden-cover markers onto the widget's layers. The
 * constructor builds the cells first, and the draw and show methods then read each cell's top-left
 * point to place MapObjects. getCell maps a pixel position back to a cell. The options layer and
 * the object id counters are shared state: the show and highlight methods add to the same layer
 * and keep raising optionObjectId, while path finding uses a separate grid created on first use.
 */
package com.brivofen.gota.action.engine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.astar.Map;
import com.ls.widgets.map.astar.PathCell;
import com.ls.widgets.map.astar.PathCellFactory;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.PivotFactory;
import com.ls.widgets.map.utils.PivotFactory.PivotPosition;
import com.brivofen.gota.R;
import com.brivofen.gota.action.landscapes.LandscapeFactory;

import java.util.List;

public class Board {

	private int pixelsWidth, pixelsheight;
	private int cellSize;
	private BoardCell [][]cells;
	private final Context context;
	private final MapWidget mapWidget;
	private int cellsWidth, cellsHeight;
	public static final int OFFSET_LEFT = 50;
	public static final int OFFSET_TOP = 50;
	
	/**
	 * Running ids for grid and option MapObjects, started just above the matching layer id and
	 * raised after each object is added; they are never reset, so ids keep growing across redraws.
	 */
	public int gridObjectId				= 1001;
	public int optionObjectId			= 2001;
	public int hiddenObjectId			= 12001;
	
	public Map<PathCell> pathMap;
	
	public Board(int pixelsWidth, int pixelsheight, int cellSize, int [][]surfaceTypes, Context context, MapWidget mapWidget){
		this.pixelsWidth = pixelsWidth;
		this.pixelsheight = pixelsheight;
		this.cellSize = cellSize;
		this.context = context;
		this.mapWidget = mapWidget;
		
		// Integer division drops any partial cell: 2200 by 900 pixels with cellSize 100 gives 22
		// columns and 9 rows.
		this.cellsWidth = pixelsWidth / cellSize;
		this.cellsHeight = pixelsheight / cellSize;
		this.cells = new BoardCell[cellsWidth][cellsHeight];
		Log.i("BOARD", "Board Created:" + cellsWidth + "x" + cellsHeight + ", cellSize: " + cellSize);
		for ( int x = 0; x < cellsWidth; x++ ){
			for ( int y = 0; y < cellsHeight; y++ ){
				BoardCell cell = new BoardCell(x,y);
				// surfaceTypes is indexed row first, while cells is indexed column first.
				cell.setSurface(surfaceTypes[y][x]);
				// Each cell is shifted by the fixed offsets, so column 3, row 1 at cellSize 100
				// has its top-left at (350, 150); the center is always 25 pixels further right and
				// down.
				cell.setTopLeft(new Point(x * cellSize + OFFSET_LEFT, y * cellSize + OFFSET_TOP));
				cell.setCenter(new Point(cell.getTopLeft().x + 25, cell.getTopLeft().y + 25));
				cells[x][y] = cell;
			}
		}
		
		// Field initializers run before this body, so optionsLayer is null here; when the widget
		// already has the options layer, the field stays null until initOptionsLayer fetches it.
		if( optionsLayer == null && mapWidget.getLayerById( MapManager.OPTIONS_LAYER ) == null ) {
			optionsLayer = mapWidget.createLayer( MapManager.OPTIONS_LAYER ); 
		}
		
	}

	public BoardCell[][] getCells() {
		return cells;
	}

	public void setCells(BoardCell[][] cells) {
		this.cells = cells;
	}
	
	
	public BoardCell getCell(int x, int y){
		try{
			// Divides the pixel coordinates by cellSize and rounds down, so x = 250 gives column
			// 2; a negative or too large position fails on the array index and is rethrown as
			// IndexOutOfBoundsException.
			return cells[(int) Math.floor((double)x/cellSize)][(int) Math.floor((double)y/cellSize)] ;
		}catch(Exception e){
			throw new IndexOutOfBoundsException();
		}
		
	}
	
	public int getCellsWidth() {
		return cellsWidth;
	}

	public int getCellsHeight() {
		return cellsHeight;
	}
	
	public void drawGrid(){

		MapLayer layer =  (MapLayer) mapWidget.getLayerById(MapManager.GRID_LAYER);
		if(layer == null)
			layer = mapWidget.createLayer(MapManager.GRID_LAYER); 
		
		for ( int x = 0; x < cellsWidth; x++ ){
			for ( int y = 0; y < cellsHeight; y++ ){
				
				Drawable drawable = context.getResources().getDrawable(R.drawable.board_grid_box_dark);
				 layer.addMapObject(new MapObject(gridObjectId, drawable , cells[x][y].getTopLeft(), PivotFactory.createPivotPoint(drawable, PivotPosition.PIVOT_CENTER), true, true, null, null));
				gridObjectId++;
				
			}
		}
	}
	
	public void drawHiddenGrid(){

		MapLayer layer =  (MapLayer) mapWidget.getLayerById(MapManager.HIDDEN_LAYER);
		if(layer == null)
			layer = mapWidget.createLayer(MapManager.HIDDEN_LAYER); 
		
		
		// Covers only the inner cells, leaving a two-cell border uncovered; each object's id is
		// the string "x,y" so hiddenGridOpacity and revealHiddenGridCheckers can find it.
		for ( int x = 2; x < cellsWidth - 2; x++ ){
			for ( int y = 2; y < cellsHeight - 2; y++ ){
				
				Drawable drawable = context.getResources().getDrawable(R.drawable.board_box_hidden);
						
					drawable.setAlpha(255);

				 layer.addMapObject(new MapObject(x + "," + y, drawable , cells[x][y].getTopLeft(), PivotFactory.createPivotPoint(drawable, PivotPosition.PIVOT_CENTER), true, true, null, null));
				
			}
		}
	}
	
	public void hiddenGridOpacity(){

		MapLayer layer =  (MapLayer) mapWidget.getLayerById(MapManager.HIDDEN_LAYER);
		if(layer == null)
			layer = mapWidget.createLayer(MapManager.HIDDEN_LAYER); 

		
		// Only the drawable at "2,2" is read and faded, so drawHiddenGrid must have run first.
		// Each call lowers alpha by 2: from 255 it reaches 1 after 127 calls and then stops
		// changing.
		Drawable drawable = layer.getMapObject("2,2").getDrawable();
		if(drawable != null){
			int alpha = drawable.getAlpha();
			if(alpha >= 2){
				drawable.setAlpha(alpha - 2);
			}
		}	
		
		layer.bringToFront();
	
	}
	
	/**
	 * Removes every other hidden cover object in a checkerboard, starting with "2,2". With
	 * cellsHeight 9 each column covers rows 2 to 6, an odd count, so column 2 loses rows 2, 4 and
	 * 6, and column 3 starts on the other parity and loses rows 3 and 5.
	 */
	public void revealHiddenGridCheckers(MapLayer layer){
		boolean even = true;
		for ( int x = 2; x < cellsWidth - 2; x++ ){
			for ( int y = 2; y < cellsHeight - 2; y++ ){
				
				if (even){
					layer.removeMapObject(x + "," + y);
				}
				even = !even;
			}
			
			// even flips after every cell, and once more after each column of even length, so
			// the next column starts on the opposite parity.
			if ((cellsHeight - 4) % 2 == 0)
				even = !even;
		}
	}
	
	
	public boolean isDeployLocationValid(BoardCell cell, boolean airUnit, boolean waterUnit ){
		// Land needs airUnit and water needs waterUnit; any other surface accepts every unit.
		if ( cell.getSurface().equals(BoardCell.SURFACE.LAND) && !airUnit )
			return false;
		else if ( cell.getSurface().equals(BoardCell.SURFACE.WATER) && !waterUnit )
			return false;
		else
			return true;			
	}
	
	public void clearDeployOptions(){
		// Re-fetches the layer first, since the constructor may have left the field null.
		initOptionsLayer();
		optionsLayer.clearAll();
	}
	
	public MapLayer optionsLayer = null;
	
	private void initOptionsLayer(){
		optionsLayer =  (MapLayer) mapWidget.getLayerById(MapManager.OPTIONS_LAYER);
		if(optionsLayer == null)
			optionsLayer = mapWidget.createLayer(MapManager.OPTIONS_LAYER); 
	}
	
	public void showBattleDeployOptions( boolean drawRedZone ){
		initOptionsLayer();
		optionsLayer.clearAll();
		
		for ( int x = 0; x < cellsWidth; x++ ){
			for ( int y = 0; y < cellsHeight; y++ ){
				
				// With drawRedZone every cell gets a box; otherwise the deploy-area table, read
				// row first, decides per cell.
				if ( LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_AIR[y][x] != "00" || drawRedZone ){
					Drawable drawable = context.getResources().getDrawable(R.drawable.board_grid_box_light);
					MapObject option = new MapObject(optionObjectId, drawable , 
								cells[x][y].getTopLeft(), 
								PivotFactory.createPivotPoint(drawable, PivotPosition.PIVOT_CENTER),
								true, false, null, null);
					optionsLayer.addMapObject(option);
					optionObjectId++;
				}
			}
		}
	}
	
	
	public void showBattleDeployOptionsOld( boolean player1, boolean player2 ){
		initOptionsLayer();
		optionsLayer.clearAll();
		
		for ( int x = 0; x < cellsWidth; x++ ){
			for ( int y = 0; y < cellsHeight; y++ ){
				
				// Because !a != b is true exactly when a equals b, a cell is shown only when its
				// "1" test agrees with player1 and its "2" test agrees with player2.
				if ( ( !player1 != ( LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_AIR[y][x] == "1" ) ) && 
					 ( !player2 != ( LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_AIR[y][x] == "2" ) ) ){
						Drawable drawable = context.getResources().getDrawable(R.drawable.board_grid_box_light);
						MapObject option = new MapObject(optionObjectId, drawable , 
								cells[x][y].getTopLeft(), 
								PivotFactory.createPivotPoint(drawable, PivotPosition.PIVOT_CENTER),
								true, false, null, null);
						optionsLayer.addMapObject(option);
						optionObjectId++;
				}
			}
		}
	}
	
	public void initPathFinding(){
		
	 // The path grid has the same column and row counts as the board, so findPath can pass array
	 // positions directly.
	 pathMap = new Map<PathCell>( cellsWidth, cellsHeight, new PathCellFactory());
	}
	
	
	
	/**
	 * Finds a path between two board cells, creating the path map on first use.
	 */
	public List<PathCell> findPath(BoardCell startCell, BoardCell endCell){
		if (pathMap == null)
			initPathFinding();
		// Uses each cell's column and row in the array, not its pixel position.
		return pathMap.findPath(startCell.getLocationInArray().x, startCell.getLocationInArray().y, endCell.getLocationInArray().x, endCell.getLocationInArray().y);
		
		
	}




	public void showDeployHere(BoardCell selectedBoardCell) {
		
	}
	
	public void highlightCell(int x, int y){
		// Here x is the row and y the column: x is checked against the row count and used as the
		// second index of cells.
		if ( x < 0 || y < 0 || x >= this.getCellsHeight() || y >= this.getCellsWidth() )
			return;
		
		
		Drawable drawable = context.getResources().getDrawable(R.drawable.board_grid_box_light);
		initOptionsLayer();
		
		MapObject option = new MapObject(optionObjectId, drawable , 
				cells[y][x].getTopLeft(), 
				PivotFactory.createPivotPoint(drawable, PivotPosition.PIVOT_CENTER),
				true, true, null, null);
		
		// The layer is not cleared first, so highlights add up until clearDeployOptions or a show
		// method clears it.
		optionsLayer.addMapObject(option);
		optionObjectId++;
		
	}
	
	
/**
 * Scans column by column, counting WORLD_SURFACE cells equal to landscape, and returns the match
 * at the zero-based offset as (row, column), so offset 0 gives the first match. Fewer than offset
 * + 1 matches give (0,0), and a null offset throws when unboxed for the comparison.
 */
public Point getAvailableLocation(int landscape, Integer offset){
		
		int counter = 0;
		for ( int x = 0; x < cellsWidth; x++ ){
			for ( int y = 0; y < cellsHeight; y++ ){
				if ( LandscapeFactory.WORLD_SURFACE[y][x] == landscape ){
					if ( counter == offset ){
						return new Point(y,x);
					} else {
						counter++;
					}
				}
			}
		}
		
		return new Point(0,0);
		
	}

}
