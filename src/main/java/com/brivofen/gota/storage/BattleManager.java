/*
 * Runs one battle tick for a single attacking unit on a grid of 100-pixel cells and draws its
 * effects as popups over a MapWidget. doUnitAction drives each tick in a fixed order. doMove picks
 * the next BoardCell from the unit's label and step count, doAttack spawns child units or damages
 * cells, doDefense lets enemy defences destroy the unit, applyNextAction moves cell ownership and
 * rotateAndMoveToDirection moves the sprite. The MapObject fields steps, direction, reachedTarget,
 * isActive and isDestroyed carry state between ticks, and each branch keys on exact label strings.
 * The shared animationsPopups list holds explosions, unit animations and fog clouds, which are
 * found again by name for removal and shifted when the map scrolls.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.PivotFactory;
import com.brivofen.gota.R;
import com.brivofen.gota.action.engine.Board;
import com.brivofen.gota.action.engine.BoardCell;
import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.action.engine.popup.AnimationPopup;
import com.brivofen.gota.action.landscapes.LandscapeFactory;
import com.brivofen.gota.runnables.AfterExplosionRunnable;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.utils.WheaterUtils;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BattleManager
{
	public static final int REFRESH_MILISECONDS = 50;
	public static final int RESULT_WAIT_MILISECONDS = 3300;
	public static final int BATTLE_LENGTH_IN_MS = 150000;
	public static final int TUTORIAL_BATTLE_LENGTH_IN_MS = 470000;
	public static final int XP_STAR_REWARD = 7;
	public static enum FINISH_STATE { SURRENDER, TIME_IS_UP, ALL_TARGETS_DESTROYED, ALL_UNITS_DESTROYED,MISSION_FAILED_HIT_OUR_FORCES };
	/**
	 * Resource ids are resolved once, when the class loads, from a name plus the " small_anim"
	 * suffix; attackRange, doDefense and attackCell pass them to showAnimation.
	 */
	public static final Integer EXPLOSION_SMALL = ImageUtils.getImageByName("EXPLOSION_SMALL"+ " small_anim");
	public static final Integer EXPLOSION_BIG_1 = ImageUtils.getImageByName("EXPLOSION_BIG_1" + " small_anim");
	public static final Integer EXPLOSION_BIG_2 = ImageUtils.getImageByName("EXPLOSION_BIG_2" + " small_anim");
	public static final Integer EXPLOSION_BIG_3 = ImageUtils.getImageByName("EXPLOSION_BIG_3" + " small_anim");
	

	/**
	 * Every neighbour lookup goes through board.getCell with pixel coordinates, at one cell per
	 * 100 pixels.
	 */
	private Board board;
	private MapWidget mapWidget;
	/**
	 * The constructor keeps the caller's list itself rather than a copy, so both sides see the
	 * same popups; it is raw but only AnimationPopup objects are added. Null is allowed:
	 * showAnimation and addClouds create it on first use, and readers return early while it is
	 * null.
	 */
	private ArrayList animationsPopups;
	
	public BattleManager(Board board , MapWidget mapWidget,ArrayList animationsPopups)
	{
		this.board = board;
		this.mapWidget = mapWidget;
		this.animationsPopups = animationsPopups;
	}
	
	/**
	 * Any IndexOutOfBoundsException raised during the tick, for example from a deploy-table array
	 * lookup past its bounds, ends the tick early and deactivates the unit instead of propagating;
	 * the steps after the throwing one are skipped.
	 */
	public void doUnitAction(MapObject unitMapObject,int damage, Layer attackLayer,Map<String, Integer> destroyedSoldiers, Layer airLayer,Drawable unitIcon,int currentObjectId,Layer unitsLayer,BoardCell unitBoardCell,int targetObjectId,Drawable targetIcon,MapObject targetObject,Layer targetLayer,Activity activity) {
		try {
			// The cell is linked to the unit again at the start of each tick because
			// applyNextAction clears currentCell.unitMapObject, and doDefense destroys whatever
			// unit this field names.
			BoardCell currentCell = unitMapObject.boardCell;
			currentCell.unitMapObject = unitMapObject;
			boolean revealed = false;
			// A unit whose animation popup is fully transparent is made visible again, and
			// revealed then makes doDefense skip this tick, so a defence never destroys a unit on
			// the tick it reappears.
			if (currentCell.unitMapObject.animationPopup != null && currentCell.unitMapObject.animationPopup.getDrawable().getAlpha() == 0){
				currentCell.unitMapObject.animationPopup.getDrawable().setAlpha(255);
				revealed = true;
			}
			// doMove runs first because doAttack and doDefense both read its nextCell; a null
			// nextCell means the unit stops, arrives or is spent.
			BoardCell nextCell  = doMove(unitMapObject, currentCell, destroyedSoldiers,airLayer);
			doAttack(unitMapObject,currentCell,nextCell,damage,attackLayer,destroyedSoldiers,animationsPopups,unitIcon,currentObjectId,unitsLayer,unitBoardCell,targetObjectId,targetIcon,targetObject,targetLayer,activity);
			doDefense(unitMapObject,currentCell,nextCell,destroyedSoldiers, activity,revealed);
			// Cell ownership changes before the sprite moves; both methods return at once for a
			// unit made inactive or destroyed earlier in this tick.
			applyNextAction(unitMapObject, currentCell, nextCell);
			rotateAndMoveToDirection(unitMapObject,currentCell,nextCell,activity);
		}catch (IndexOutOfBoundsException e)
		{
			Log.i("ACTION", "("+ unitMapObject.getLabel() +") deactivated!");
			unitMapObject.isActive = false;
		}

	}


	private void doAttack(MapObject unitMapObject, BoardCell currentCell,BoardCell nextCell, int damage, Layer attackLayer, final Map<String, Integer> destroyedSoldiers,ArrayList popups ,Drawable unitIcon,int currentObjectId,Layer unitsLayer,BoardCell unitBoardCell,int targetObjectId,Drawable targetIcon,MapObject targetObject,Layer targetLayer,Activity activity) {
		// Units finished earlier in the tick, by doMove hiding them or by a defence, make no
		// attack.
		if(unitMapObject.isDestroyed || !unitMapObject.isActive) return;
		// range counts the cells attackRange walks: 1 is the unit's own cell, 2 adds the cell to
		// its right, 4 covers a 2x2 square, and 16 is expanded below into four such squares.
		int range=1;
		// Starts true so that a plane branch only has to match. A plane whose step is not a
		// nonzero multiple of its interval fails its branch, falls through every other label test
		// and reaches the final else, which turns the attack off. Example: an F22 Raptor attacks
		// at steps 4, 8 and 12, but not at 0 or 6.
		boolean shouldAttackRange = true;
		// planes bomb only on every few steps
		if(unitMapObject.getLabel().equals("SU-57 Sukhoi ") && unitMapObject.steps%5 ==0 && unitMapObject.steps!=0){
			shouldAttackRange = true;
		}
		else if(unitMapObject.getLabel().equals("F117 Night Hawk") && unitMapObject.steps %2 == 0&& unitMapObject.steps!=0){
			shouldAttackRange = true;
		}
		else if(unitMapObject.getLabel().equals("F22 Raptor") && unitMapObject.steps %4 == 0 && unitMapObject.steps!=0){
			shouldAttackRange = true;
		}
		else if(unitMapObject.getLabel().equals("Avron Vulcan") && unitMapObject.steps %3 == 0 && unitMapObject.steps!=0){
			shouldAttackRange = true;
		}
		else if(unitMapObject.getLabel().equals("Parachuter") && !unitMapObject.reachedTarget && nextCell==null){
			unitMapObject.reachedTarget = true;
		}
		else if(unitMapObject.getLabel().equals("KN_11 Missile") && !unitMapObject.reachedTarget && nextCell==null){
			unitMapObject.reachedTarget = true;
			unitMapObject.isDestroyed = true;
			destroyAttackUnit(unitMapObject,destroyedSoldiers,true);
		}
		else if(unitMapObject.getLabel().equals("Musudan Missile") && !unitMapObject.reachedTarget && nextCell==null){
			unitMapObject.reachedTarget = true;
			unitMapObject.isDestroyed = true;
			range=2;
			MediaManager.getInstance().playFx(activity, MediaManager.FX_EXPLOSION_SMALL);
			destroyAttackUnit(unitMapObject,destroyedSoldiers,true);
		}
		else if(unitMapObject.getLabel().equals("H-14 Missile") && !unitMapObject.reachedTarget && nextCell==null){
			unitMapObject.reachedTarget = true;
			unitMapObject.isDestroyed = true;
			MediaManager.getInstance().playFx(activity, MediaManager.FX_EXPLOSION_HEAVY);
			destroyAttackUnit(unitMapObject,destroyedSoldiers,true);
			range=4;
		}
		else if(unitMapObject.getLabel().equals("Nuclear Bomber") && !unitMapObject.reachedTarget && nextCell==null){
			unitMapObject.reachedTarget = true;
			unitMapObject.isDestroyed = true;
			destroyAttackUnit(unitMapObject,destroyedSoldiers,true);
			range=16;
		}
		else if(unitMapObject.getLabel().equals("Foster") && unitMapObject.steps ==0){
			
						
			// Foster fires one volley on its first tick: three KN_11 missiles from the rows above,
			// at and below it. Raising steps here prevents a second volley, because doMove gives
			// Foster no next cell, so applyNextAction never advances its steps.
			createAttackUnits(getUpCell(currentCell, 1), unitMapObject.getLabel(), "KN_11 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			createAttackUnits(currentCell, unitMapObject.getLabel(),"KN_11 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			createAttackUnits(getDownCell(currentCell,1), unitMapObject.getLabel(),"KN_11 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			unitMapObject.steps++;
			shouldAttackRange  = false;
		}
		else if(unitMapObject.getLabel().equals("Kidd Destroyer") && unitMapObject.steps ==0){
			
						
			// The same one-time, three-row volley as Foster, with Musudan missiles.
			createAttackUnits(getUpCell(currentCell, 1), unitMapObject.getLabel(), "Musudan Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			createAttackUnits(currentCell, unitMapObject.getLabel(),"Musudan Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			createAttackUnits(getDownCell(currentCell,1), unitMapObject.getLabel(),"Musudan Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			unitMapObject.steps++;
			shouldAttackRange  = false;
		}
		else if(unitMapObject.getLabel().equals("CVN 78 Super Carrier")){
			if(unitMapObject.steps==0){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "F22 Raptor", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);      
			}
			else if(unitMapObject.steps==1){
				
				createAttackUnits(getUpCell(currentCell,1), unitMapObject.getLabel(),"F22 Raptor", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
				createAttackUnits(getDownCell(currentCell,1), unitMapObject.getLabel(),"F22 Raptor", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
				
			}

			unitMapObject.steps++;
			shouldAttackRange  = false;
		}
		else if(unitMapObject.getLabel().equals("Parachute Vehicle")) {
			// A Parachute Vehicle keeps the default range 1 attack on its own cell each tick until
			// doMove sets reachedTarget at the end of its square path.
			if(!unitMapObject.reachedTarget){
				// attacks around itself until it reaches the target
			}
			else{
				shouldAttackRange  = false;
			}
		}
		else if(unitMapObject.getLabel().equals("Stealth Strike")){
			unitMapObject.getDrawable().setVisible(false,false);
			if(unitMapObject.steps==0){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "F117 Night Hawk", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);     
			}
			else if(unitMapObject.steps==1){
				
				createAttackUnits(getUpCell(currentCell,1), unitMapObject.getLabel(),"F117 Night Hawk", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
				createAttackUnits(getDownCell(currentCell,1), unitMapObject.getLabel(),"F117 Night Hawk", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			}
			else if(unitMapObject.steps==2){
				
				createAttackUnits(getUpCell(currentCell,2), unitMapObject.getLabel(),"F117 Night Hawk", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
				createAttackUnits(getDownCell(currentCell,2), unitMapObject.getLabel(),"F117 Night Hawk", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			}

			unitMapObject.steps++;
			shouldAttackRange  = false;
		}else if(unitMapObject.getLabel().equals("Sea Commando Strike")){
			if(unitMapObject.steps==0){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);     
			}
			else if(unitMapObject.steps==1){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(),"H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);
			}
			else if(unitMapObject.steps==2){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);  
			}
			else if(unitMapObject.steps==3){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);  
			}
			else if(unitMapObject.steps==4){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);  
			}
			else if(unitMapObject.steps==5){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);  
			}
			else if(unitMapObject.steps==6){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);  
			}
			else if(unitMapObject.steps==7){
				
				createAttackUnits(currentCell, unitMapObject.getLabel(), "H-14 Missile", unitIcon, unitMapObject, currentObjectId, unitsLayer, unitBoardCell, targetObjectId, targetIcon, targetObject, targetLayer,activity);  
			}
			unitMapObject.steps++;
			shouldAttackRange  = false;
		}
		else{
			// Every other label lands here, as do the plane labels on ticks whose step test
			// failed, so none of them attacks.
			shouldAttackRange  = false;
		}
		
		
		if(shouldAttackRange){
			
			// attackRange handles at most four cells because getClockWiseCell knows only four
			// positions.
			if(range<=4)				
				attackRange(currentCell,range,damage,attackLayer,popups,activity);
			else if(range==16){
				attackRange(board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y),4,damage,attackLayer,popups,activity);
				attackRange(board.getCell(currentCell.getTopLeft().x+200,currentCell.getTopLeft().y),4,damage,attackLayer,popups,activity);
				attackRange(board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+200),4,damage,attackLayer,popups,activity);
				attackRange(board.getCell(currentCell.getTopLeft().x+200,currentCell.getTopLeft().y+200),4,damage,attackLayer,popups,activity);
			}
		}
	}

	/**
	 * Rows are 100 px apart, so rows = 2 looks 200 px away. Both helpers keep x
	 * fixed.
	 */
	private BoardCell getDownCell(BoardCell currentCell,int rows) {
		return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+(100*rows));
	}

	private BoardCell getUpCell(BoardCell currentCell,int rows) {
		return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-(100*rows));
	}

	/**
	 * Each cell comes from getClockWiseCell applied to the previous one, so the offsets add up.
	 * From (x,y) with range 4 the cells are (x,y), (x+100,y), (x+100,y+100) and (x,y+100). Every
	 * visited cell gets a small explosion and a no-hit sound whether or not an enemy stands there;
	 * attackCell decides whether anything is damaged.
	 */
	private void attackRange(BoardCell currentCell, int range, int damage, Layer attackLayer,ArrayList popups,Activity activity) {
		// each step moves on from the previous cell, walking around a square
		BoardCell cell = currentCell;
		for(int i=0;i<range;i++){
			cell = getClockWiseCell(cell,i);
			showAnimation(cell.getCenter().x, cell.getCenter().y, -37, 35, EXPLOSION_SMALL, activity, "EXPLOSION_SMALL", true);
			MediaManager.getInstance().playFx(activity, MediaManager.FX_NO_HIT);
			attackCell(cell,damage,attackLayer,popups,activity);
		}
	}

	/**
	 * The offset depends on the step index, not on a fixed direction: 0 stays, 1 goes right, 2
	 * goes down and 3 goes left, each by one 100-pixel cell; any other index yields null.
	 */
	private BoardCell getClockWiseCell(BoardCell currentCell, int i) {
		
		switch (i) {
		case 0:
			return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y);
		case 1:
			return board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);
		case 2:
			return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);
		case 3:
			return board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);

		default:
			return null;
		}
		
	}

	/**
	 * Damage is all or nothing. Any enemy object on the cell, of any type and whether or not it is
	 * already destroyed, is marked destroyed; empty cells and null cells are skipped.
	 */
	private void attackCell(BoardCell currentCell,int damage,Layer attackLayer,ArrayList popups,Activity activity) {
		if(currentCell==null || currentCell.enemyMapObject==null)
			return;
		// pick one of the two FUG animations
		int fugIdx = 2;
		AnimationPopup animationPopup = null;
		// FUG1 is used when getRandom(1,3) returns 1, FUG2 otherwise. The popup is shown only if
		// that resource exists, shifted by ImageUtils' correction point, or by nothing when there
		// is none.
		if(MathUtils.getRandom(1,3) == 1)
			fugIdx=1;
		String animationName = "FUG"+fugIdx;
		Integer fugResId = ImageUtils.getImageByName(animationName + " small_anim");
		if(fugResId!=null)
		{
			Point p = ImageUtils.getAnimationCorrection(animationName + " small_anim");
			if(p==null)
				p = new Point(0,0);
			animationPopup=showAnimation(currentCell.getTopLeft().x + p.x, currentCell.getTopLeft().y + p.y, 0, 0, fugResId, activity, animationName, true);
		}
		// big explosion on the enemy
		currentCell.enemyMapObject.isDestroyed = true;
		playRandomExplosionSound(activity);
		// One of the two big explosion images is chosen the same way as the FUG index and drawn at
		// the enemy object's own position, 150 screen pixels lower.
		int explossionIdx = MathUtils.getRandom(1,3);
		showAnimation(currentCell.enemyMapObject.getX(), currentCell.enemyMapObject.getY(), 0, 150, explossionIdx == 1 ? EXPLOSION_BIG_1 : EXPLOSION_BIG_2, activity, explossionIdx == 1 ? "EXPLOSION_BIG_1":"EXPLOSION_BIG_2", true);
		// Scrolls the map to the hit enemy's position.
		applyExplosionEffect(currentCell.enemyMapObject, activity);
		
		// finish the explosion after a short delay
		Handler h = new Handler();
	    // The no-argument Handler posts to the Looper of the calling thread, so attackCell must
	    // run on a thread that has one. After 3000 to 5000 ms the runnable receives the enemy, the
	    // FUG popup (null if none was shown) and this manager.
	    h.postDelayed(new AfterExplosionRunnable(currentCell.enemyMapObject,animationPopup,this,activity,mapWidget)
	    {
	    },MathUtils.getRandom(3000,5000));
	}
	
	/**
	 * Scrolls the map to the object's position after calling vibrate.
	 */
	public void applyExplosionEffect(MapObject mapObject,Activity activity)
	{
		vibrate(activity);
		Point pos = mapObject.getPosition();
		mapWidget.scrollMapTo(pos);	
	}
	
	/**
	 * Values 1 to 3 each map to one sound; any other value returned by getRandom plays nothing.
	 */
	public void playRandomExplosionSound(Activity activity)
	{
		int idx = MathUtils.getRandom(1, 4);
		switch (idx)
		{
		case 1:
			MediaManager.getInstance().playFx(activity, MediaManager.FX_EXPLOSION_SMALL);
			break;
		case 2:
			MediaManager.getInstance().playFx(activity, MediaManager.FX_EXPLOSION_HEAVY);
			break;
		case 3:
			MediaManager.getInstance().playFx(activity, MediaManager.FX_BIG_MISSILE_HIT);
			break;
		}
		
	}
	
	private Point correctSmokeLocation(Point p)
	{
		return new Point(p.x + 40,p.y - 45);
	}

	/**
	 * Only the five launcher labels spawn anything; any other from value returns with no effect.
	 * The new unit starts at currentCell and keeps from in attackParent, which stops doMove from
	 * moving a launched plane to the start of its row.
	 */
	private void createAttackUnits(BoardCell currentCell,String from, String unitName, Drawable unitIcon, MapObject parentUnit,int currentObjectId,Layer unitsLayer,BoardCell unitBoardCell,int targetObjectId,Drawable targetIcon,MapObject targetObject,Layer targetLayer,Activity activity) {
		
		
		if(from.equals("Foster") || from.equals("Kidd Destroyer") || from.equals("CVN 78 Super Carrier") || from.equals("Stealth Strike") || from.equals("Sea Commando Strike")){
			String direction = null;
			// Missiles read the missile deploy table at the launcher's deploy cell, unitBoardCell,
			// while planes and the Sea Commando case read the air table at the spawn cell; both
			// tables are indexed by row first, then column.
			if(isMissileAttack(unitName)){
				direction = extractDirection(LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_MISSILE[unitBoardCell.getLocationInArray().y][unitBoardCell.getLocationInArray().x]);
				MediaManager.getInstance().playFx(activity, MediaManager.FX_SHIP_SHOOTING);
			}
			else if(isPlaneAttack(unitName)){
				direction = extractDirection(LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_AIR[currentCell.getLocationInArray().y][currentCell.getLocationInArray().x]);
				MediaManager.getInstance().playFx(activity, MediaManager.FX_PLANE_FLY);
			}
			else if(isSpecialSeaAttack(unitName)){
				direction = extractDirection(LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_AIR[currentCell.getLocationInArray().y][currentCell.getLocationInArray().x]);
			}
			
			
			// When a directional animation resource exists, the map object carries
			// R.drawable.pixel and an animation popup shows the unit. Otherwise the static "
			// small" image is used and no popup is made. A null direction is appended as the text
			// "null".
			Integer animationResId = ImageUtils.getImageByName(unitName + " small_anim" + direction);
			Drawable unitDrawable = animationResId==null ? activity.getResources().getDrawable(ImageUtils.getImageByName(unitName + " small")) : activity.getResources().getDrawable(R.drawable.pixel);
			MapObject missile = new MapObject(currentObjectId,unitDrawable,currentCell.getTopLeft(),PivotFactory.createPivotPoint(unitDrawable, PivotFactory.PivotPosition.PIVOT_CENTER),true, false,unitName,"ATTACK");
			missile.direction  = direction;
			missile.attackParent = from;
			// Missiles start at steps 1 so that getMissileNextCell skips its jump to the row edge
			// and flies from the spawn cell. A missile with no target is never added to a layer.
			if(isMissileAttack(unitName)){
				missile.steps = 1;
				missile.targetLocation = findNearestTarget(currentCell,missile,targetObjectId,targetIcon,targetObject,targetLayer,activity);
				if(missile.targetLocation == null)
					return;
			}
			if(animationResId!=null && missile.direction!=null)
			{
				Point p = ImageUtils.getAnimationCorrection(unitName + " small_anim" + missile.direction);
				missile.animationPopup = showAnimation(currentCell.getTopLeft().x + p.x, currentCell.getTopLeft().y + p.y, 0, 0, ImageUtils.getImageByName(unitName + " small_anim" + missile.direction), activity, unitName + " small_anim" + missile.direction, false);
			
			}
			// Layer 7000 is the fallback when no units layer is passed.
			if(unitsLayer==null)
				unitsLayer =  mapWidget.getLayerById(MapManager.MY_UNITS_LAYER);
			unitsLayer.addMapObject(missile);
			Log.i("DEPLOY", "unit deployed: " + unitName);
		}
	}

	/**
	 * Scans the launch row one 100 px cell at a time in the unit's R or L direction. It marks the
	 * first enemy not yet destroyed and returns that cell's array location. The row's y never
	 * changes. Returns null when getCell yields null or
	 * throws IndexOutOfBoundsException.
	 */
	private Point findNearestTarget(BoardCell currentCell,MapObject missile,int targetObjectId,Drawable targetIcon,MapObject targetObject,Layer targetLayer,Activity activity) {

		int rowY = currentCell.getTopLeft().y;
		BoardCell cell = currentCell;
		while(cell!=null){
			
			try{
				if(missile.direction.equals("R"))
					cell = board.getCell(cell.getTopLeft().x+100,rowY);			
				else if(missile.direction.equals("L")){
					cell = board.getCell(cell.getTopLeft().x-100,rowY);
				}
				// Enemies already destroyed are passed over, so a later missile targets the next
				// live enemy further along the row.
				if(cell!=null && cell.enemyMapObject!=null && !cell.enemyMapObject.isDestroyed){
					markTarget(cell,targetObjectId,targetIcon,targetObject,targetLayer,activity);
					return new Point(cell.getLocationInArray().x,cell.getLocationInArray().y);
				}
			}catch(IndexOutOfBoundsException e){
				return null;
			}
		}
		return null;

	}

	public void markTarget(final BoardCell targetCell,final int targetObjectId, Drawable targetIcon, MapObject targetObject,Layer targetLayer,Activity activity) {
		// The marker takes the id after targetObjectId and is removed by that id 3000 ms later.
		// An IllegalStateException on removal is only printed. Layer 9000 is the default.
		final int id = targetObjectId+1;
		// The target image is scaled to 120 by 120 and centred on the target cell's top-left
		// corner through the centre pivot.
		Drawable targetBitmap = ImageUtils.scaleImage(activity.getResources().getDrawable(R.drawable.target), 120, 120, activity);
		MapObject target = new MapObject(id,targetBitmap,targetCell.getTopLeft(),PivotFactory.createPivotPoint(targetBitmap, PivotFactory.PivotPosition.PIVOT_CENTER),true, false,"Target","Target");
		// add default layer
		if(targetLayer==null)
			targetLayer = mapWidget.getLayerById(MapManager.TARGET_LAYER);
		targetLayer.addMapObject(target);	 
		final Layer finalTargetLayer  = targetLayer;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			  @Override public void run() {
			    try{
					finalTargetLayer.removeMapObject(id);
				}
				catch(IllegalStateException e){
					e.printStackTrace();
				}
			
				
			  }
		},3000);
		
	}

	/**
	 * Reads a direction letter from a deploy-table entry. A two-character entry yields its second
	 * character, a one-character entry is returned whole, and any other length, including empty,
	 * yields null. Callers compare the result with "R", "L", "U" and "D".
	 */
	public String extractDirection(String landscape) {

		if(landscape.length()==2){
			return String.valueOf(landscape.charAt(1));
		}
		else if(landscape.length()==1)
			return landscape;
		else
			return null;
	}

	/**
	 * Membership is by exact label, and "SU-57 Sukhoi " includes its trailing space.
	 */
	public boolean isPlaneAttack(String unitName) {
		return unitName.equals("SU-57 Sukhoi ") || unitName.equals("Avron Vulcan")|| unitName.equals("F22 Raptor")|| unitName.equals("F117 Night Hawk");
	
	}
	public boolean isSeaAttack(String unitName) {
		return unitName.equals("Foster") || unitName.equals("CVN 78 Super Carrier")|| unitName.equals("Kidd Destroyer") || unitName.equals("Sea Commando Strike");
	}
	
	public boolean isSpecialSeaAttack(String unitName) {
		return  unitName.equals("Sea Commando Strike");
	}

	public boolean isMissileAttack(String unitName) {
		return unitName.equals("KN_11 Missile") || unitName.equals("H-14 Missile")|| unitName.equals("Musudan Missile")|| unitName.equals("Nuclear Bomber");
	}

	/**
	 * Besides choosing nextCell, doMove clears clouds along the path and may set isActive to false
	 * or reachedTarget to true. A unit that is already destroyed, inactive or arrived is hidden
	 * here and gets null; this is how arrived Parachuters and vehicles vanish on the following
	 * tick.
	 */
	public BoardCell doMove(MapObject unitMapObject, BoardCell currentCell, Map<String, Integer> destroyedSoldiers,Layer airLayer) {
		if(unitMapObject.isDestroyed ||  !unitMapObject.isActive || unitMapObject.reachedTarget){
			destroyAttackUnit(unitMapObject,destroyedSoldiers,true);
			return null;
		}		
		BoardCell nextCell =null;
		if(unitMapObject.getLabel().equals("SU-57 Sukhoi ") || unitMapObject.getLabel().equals("Avron Vulcan")|| unitMapObject.getLabel().equals("F22 Raptor")|| unitMapObject.getLabel().equals("F117 Night Hawk")){
			// A plane with no attackParent is placed at the start of its row on its first step, at
			// x 0 when flying R or x 3400 when flying L, and then advanced one cell. This
			// reassignment is local, so doUnitAction still treats the original cell as the current
			// one.
			if(unitMapObject.steps==0 && unitMapObject.attackParent==null){
				if(unitMapObject.direction.equals("R"))
					currentCell = board.getCell(0,currentCell.getTopLeft().y);			
				else if(unitMapObject.direction.equals("L"))
					currentCell = board.getCell(3400,currentCell.getTopLeft().y);
			}
			nextCell = getAirNextCell(unitMapObject,currentCell);
			removeClouds(nextCell);
			// A plane that runs off the grid gets no cell and is deactivated.
			if(nextCell==null) unitMapObject.isActive = false;
		}
		
			
		else if(unitMapObject.getLabel().equals("Parachuter")){
			removeClouds(currentCell);
			// Parachuter moves one row toward smaller y per tick. getVerticalNextCell and
			// applyNextAction both advance steps, so it lands two rows up, where the battle
			// tutorial drops it below the Head Quarters.
			nextCell = getVerticalNextCell(unitMapObject,currentCell,4,Direction.UP);
			removeClouds(nextCell);
		}		
		else if(unitMapObject.getLabel().equals("Spy")){
			removeClouds(currentCell);
			// The Spy walks right one cell per tick while steps is below 5. Only applyNextAction
			// advances its steps, so it makes five moves and then stops: at steps 5 it gets null
			// and is deactivated.
			nextCell = getHorizontalNextCell(unitMapObject,currentCell,5,Direction.RIGHT);
			removeClouds(nextCell);
			if(nextCell==null) unitMapObject.isActive = false;
		}	
		else if(unitMapObject.getLabel().equals("MQ9 Reaper")){
			// The drones follow getSquareNextCell, using the 4-step path for MQ9 Reaper and the
			// 8-step path for RQ4 Global Hawk.
			removeClouds(currentCell);
			nextCell = getSquareNextCell(unitMapObject,currentCell,4);
			removeClouds(nextCell);
			if(nextCell==null) unitMapObject.isActive = false;
		}	
		else if(unitMapObject.getLabel().equals("RQ4 Global Hawk")){
			removeClouds(currentCell);
			nextCell = getSquareNextCell(unitMapObject,currentCell,8);
			removeClouds(nextCell);
			if(nextCell==null) unitMapObject.isActive = false;
		}	
		
		
		else if(unitMapObject.getLabel().equals("KN_11 Missile") || unitMapObject.getLabel().equals("H-14 Missile")|| unitMapObject.getLabel().equals("Musudan Missile")|| unitMapObject.getLabel().equals("Nuclear Bomber")){
			// Missiles clear only the cloud at the cell where they stop, not the ones they fly
			// over.
			nextCell = getMissileNextCell(unitMapObject,currentCell);
			if(nextCell==null){				
				removeClouds(currentCell);			
			}
			
		}
		else if(unitMapObject.getLabel().equals("Foster")){
			removeClouds(currentCell);	
		}
		else if(unitMapObject.getLabel().equals("Parachute Vehicle")){
			// A Parachute Vehicle uses the 8-step square. At the end of the path it sets
			// reachedTarget instead of being deactivated, so doAttack stops its attacks and the
			// next doMove hides it.
			removeClouds(currentCell);
			nextCell = getSquareNextCell(unitMapObject,currentCell,8);
			if(nextCell==null) 				
				unitMapObject.reachedTarget = true;
			removeClouds(nextCell);				
		}
			
		
		// Moves up or down one cell per tick according to its direction letter; any other letter
		// yields null.
		if(unitMapObject.getLabel().equals("Sea Commando Strike")){		
			nextCell = getSeaNextCell(unitMapObject,currentCell);			
			removeClouds(nextCell);
		}
		
		return nextCell;		
	}
	
	/**
	 * Offsets are relative to the current cell and keyed by steps, which only applyNextAction
	 * advances. With maxSize 4 and a start at (x,y): step 0 stays in place, then (x+100,y),
	 * (x+100,y+100), (x,y+100), and step 4 gives null. With maxSize 8 the unit stays once, then
	 * moves right, right, down, down, left, left and up, ending one row below its start. Any steps
	 * of maxSize or more give null.
	 */
	private BoardCell getSquareNextCell(MapObject unitMapObject,BoardCell currentCell,int maxSize) {
				
		BoardCell nextCell = null;
		
		if(maxSize==4){
			switch (unitMapObject.steps) {
			case 0:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y);
				break;
			case 1:
				nextCell = board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);
				break;
			case 2:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);
				break;
			case 3:
				nextCell = board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);
				break;
			}
		}
		else if(maxSize==8){
			switch (unitMapObject.steps) {
			case 0:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y);
				break;
			case 1:
				nextCell = board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);
				break;
			case 2:
				nextCell = board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);
				break;
			case 3:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);
				break;
			case 4:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);
				break;
			case 5:
				nextCell = board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);
				break;
			case 6:
				nextCell = board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);
				break;
			case 7:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-100);
				break;
			case 8:
				nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-100);
				break;
			}
		}
		
		if(unitMapObject.steps<maxSize)
			return nextCell;
		else
			return null;
		
		
	}
	/**
	 * Only R and L are handled. At steps 0 the missile jumps to the first or last cell of its row;
	 * for L the x is cellsWidth*100-1, the last pixel inside the row. After that it moves one cell
	 * per tick until its array location equals targetLocation and then returns null, which
	 * doAttack treats as arrival. targetLocation must be set whenever steps is nonzero.
	 */
	private BoardCell getMissileNextCell(MapObject unitMapObject,BoardCell currentCell) {
		BoardCell nextCell = null;
		if(unitMapObject.direction.equals("R")){
			if(unitMapObject.steps==0){
				nextCell = board.getCell(0,currentCell.getTopLeft().y);
				unitMapObject.steps++;
			}
			else{
				if(currentCell.getLocationInArray().x==unitMapObject.targetLocation.x && currentCell.getLocationInArray().y==unitMapObject.targetLocation.y){
					nextCell = null;				
				}
				else{
					nextCell = board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);			
				}
			}
		}
		else if(unitMapObject.direction.equals("L")){
			if(unitMapObject.steps==0){
				nextCell = board.getCell(board.getCellsWidth()*100-1,currentCell.getTopLeft().y);
				unitMapObject.steps++;
			}
			else{
				if(currentCell.getLocationInArray().x==unitMapObject.targetLocation.x && currentCell.getLocationInArray().y==unitMapObject.targetLocation.y){
					nextCell = null;				
				}
				else{
					nextCell = board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);			
				}
			}
		}
		
		
		return nextCell;
	}

	private BoardCell getRandomNextCell(MapObject unitMapObject, BoardCell currentCell,int maxSize) {
		BoardCell nextCell = null;
		switch (MathUtils.getRandom(1, 4)) {
		case 1:
			nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);	
			break;
		case 2:
			nextCell = board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-100);	
			break;
		case 3:
			nextCell = board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);	
			break;
		case 4:
			nextCell = board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);	
			break;
		}
		
		if(unitMapObject.steps<maxSize){
			unitMapObject.steps++;
			return nextCell;
		}
		else
			return null;
		
	}

	/**
	 * Cloud popups are named "x,y" from array locations. This removes the one named with the
	 * cell's column and the row below it, e.g. a cell at (4,6) clears "4,7". Null cells are
	 * ignored, so callers can pass a nextCell that may be null.
	 */
	public void removeClouds(BoardCell currentCell) {
		if(currentCell==null) return;
		removeAnimationPopup(currentCell.getLocationInArray().x + "," + (currentCell.getLocationInArray().y+1));
	}

	private void removeAnimationPopup(String name) {
		if(animationsPopups==null) return;
		// Iterating a copy lets the shared list be changed inside the loop without a
		// ConcurrentModificationException; only the first popup with that name is removed and
		// hidden.
		for(AnimationPopup p : new ArrayList<AnimationPopup>(animationsPopups))
			if(p.name.equals(name))
			{
				animationsPopups.remove(p);
				p.hide();
				break;
			}
		
	}

	/**
	 * The old cell is cleared even when there is no next cell, so a unit that stops leaves its
	 * cell empty until doUnitAction sets the link again from unitMapObject.boardCell. steps
	 * advances on every non-null nextCell, including getSquareNextCell's step 0, which returns the
	 * same cell.
	 */
	private void applyNextAction(MapObject unitMapObject,
			         BoardCell currentCell, BoardCell nextCell) {
		if(unitMapObject.isDestroyed || !unitMapObject.isActive) return;
		currentCell.unitMapObject = null;
		if(nextCell!=null){
			
			unitMapObject.steps++;
			nextCell.unitMapObject = unitMapObject;
		}
		
	}

	public void rotateAndMoveToDirection(MapObject unitMapObject,
			BoardCell currentCell, BoardCell nextCell,Activity activity) {
		if(unitMapObject.isDestroyed || !unitMapObject.isActive) return;
		if(currentCell!=null && nextCell!=null)
		{
			 // init
			 float unitX = currentCell.getTopLeft().x;
			 float unitY =  currentCell.getTopLeft().y;
			 float destinationX =  nextCell.getTopLeft().x;
			 float destinationY = nextCell.getTopLeft().y;
			
			 // calculate distance
			 float distance = (float) Math.sqrt(Math.pow(destinationX - unitX,2) + Math.pow(destinationY - unitY,2));
			 
			 // calculate direction vector
			 float dirX = (destinationX-unitX)/(distance);
			 float dirY = (destinationY-unitY)/(distance);
			 
			 // The popup is shifted by the same pixel difference the map object moves, so the two
			 // stay together.
			 if(unitMapObject.animationPopup!=null)
				 unitMapObject.animationPopup.moveBy((int)(destinationX-unitX), (int)(destinationY-unitY));
			 
			 // do move
			 unitMapObject.moveTo((int)destinationX,(int)destinationY);
			 
			 // rotate direction if necessary
			 int angle = getDirectionAngle(dirX, dirY);
			 // Rotation is relative: the drawable is turned by the difference between the new and
			 // the stored angle, and then the absolute angle is stored. Example: stored 180
			 // (moving up), now moving right (-90), so the drawable is rotated by -270 and -90 is
			 // stored.
			 if(unitMapObject.directionRotation!=angle)
			 {
				 angle = angle-unitMapObject.directionRotation;
				 unitMapObject.setDrawable(ImageUtils.rotateDrawable(unitMapObject.getDrawable(), angle,activity));
				 unitMapObject.directionRotation = getDirectionAngle(dirX, dirY);
			 }
		}
	}
	
	/**
	 * Only an intact DEFENCE enemy on the unit's cell at the start of the tick can fight back, not
	 * one on nextCell. Each defence label counters one family: Anti aircraft the planes, Bunker
	 * and Watch Tower the ground units, Scan Jammer Vehicle the drones, Anti Missiles the missiles
	 * and Sea Mine the ships.
	 */
	public void doDefense(final MapObject unitMapObject,BoardCell currentCell, BoardCell nextCell, final Map<String, Integer> destroyedSoldiers,Activity activity,boolean revealed) {
		if(currentCell==null|| currentCell.enemyMapObject==null || unitMapObject==null || unitMapObject.isDestroyed || !unitMapObject.isActive || revealed) return;
		
		boolean destroy = false;
		if(currentCell.enemyMapObject.getType().equals("DEFENCE") && !currentCell.enemyMapObject.isDestroyed){
			if(unitMapObject.getLabel().equals("SU-57 Sukhoi ") || unitMapObject.getLabel().equals("Avron Vulcan")|| unitMapObject.getLabel().equals("F22 Raptor")|| unitMapObject.getLabel().equals("F117 Night Hawk")){
				if(currentCell.enemyMapObject.getLabel().equals("Anti aircraft")){
					destroy = true;
				}
			}
			else if(unitMapObject.getLabel().equals("Parachuter") || unitMapObject.getLabel().equals("Spy")|| unitMapObject.getLabel().equals("Parachute Vehicle")){
				if(currentCell.enemyMapObject.getLabel().equals("Bunker")){
					MediaManager.getInstance().playFx(activity, MediaManager.FX_BUNKER_SHOOTING);
					destroy = true;
				}
				if(currentCell.enemyMapObject.getLabel().equals("Watch Tower")){
					MediaManager.getInstance();
					MediaManager.getInstance().playFx(activity, MediaManager.FX_WATCH_TOWER_SHOOTING);
					destroy = true;
				}
			}
			else if(unitMapObject.getLabel().equals("MQ9 Reaper") || unitMapObject.getLabel().equals("RQ4 Global Hawk")){
				if(currentCell.enemyMapObject.getLabel().equals("Scan Jammer Vehicle")){
					destroy = true;
				}
			}
			else if(unitMapObject.getLabel().equals("KN_11 Missile") || unitMapObject.getLabel().equals("H-14 Missile")|| unitMapObject.getLabel().equals("Musudan Missile")|| unitMapObject.getLabel().equals("Nuclear Bomber")){
				if(currentCell.enemyMapObject.getLabel().equals("Anti Missiles")){
					destroy = true;
				}
			}
			else if(unitMapObject.getLabel().equals("Foster") || unitMapObject.getLabel().equals("Kidd Destroyer")|| unitMapObject.getLabel().equals("CVN 78 Super Carrier")|| unitMapObject.getLabel().equals("Sea Commando Strike")){
				if(currentCell.enemyMapObject.getLabel().equals("Sea Mine")){					
					destroy = true;
				}
			}
		}
		
		// The unit destroyed is the one doUnitAction linked to currentCell, which is this unit. It
		// is flagged, deactivated and hidden, so applyNextAction and rotateAndMoveToDirection skip
		// it.
		if(destroy && currentCell.unitMapObject!=null){
			currentCell.unitMapObject.isDestroyed = true;
			currentCell.unitMapObject.isActive = false;
			playRandomExplosionSound(activity);
			showAnimation(currentCell.getCenter().x, currentCell.getCenter().y, -37, 35, EXPLOSION_SMALL, activity, "EXPLOSION_SMALL", true);
			destroyAttackUnit(currentCell.unitMapObject,destroyedSoldiers,true);					
		}
		
		
	}

	/**
	 * Map pixels are converted to screen pixels before the offset is added, so the offset is in
	 * screen pixels. Each popup is also appended to the shared list, where name is the key
	 * removeAnimationPopup matches and handleOnMapScroll shifts it on scroll.
	 */
	public AnimationPopup showAnimation(int popupCenterX, int popupCenterY, int offsetX, int offsetY, int resId,final Activity activity,String name,boolean added) 
	{
		FrameLayout rootLayout = (FrameLayout)activity.findViewById(R.id.containerLayout);
		AnimationPopup animationPopup = new AnimationPopup(name,activity,((FrameLayout)activity.findViewById(R.id.containerLayout)),added);
		animationPopup.setDrawable(resId);
		animationPopup.show(rootLayout, xToScreenCoords(popupCenterX) + offsetX, yToScreenCoords(popupCenterY) + offsetY);
		if(animationsPopups==null) animationsPopups = new ArrayList<AnimationPopup>();
		animationsPopups.add(animationPopup);
		return animationPopup;
	}
	/**
	 * Screen position is the map x times the scale minus the scroll; e.g. scale 2 and scrollX 50
	 * turn 300 into 550.
	 */
	private int xToScreenCoords(int x)
	{
		return (int) (x * mapWidget.getScale() - mapWidget.getScrollX());
	}
	
	private int yToScreenCoords(int y)
	{
		return (int) (y * mapWidget.getScale() - mapWidget.getScrollY());
	}

	/**
	 * Exact float comparisons work because rotateAndMoveToDirection only passes unit vectors of
	 * grid moves. Left gives 90, right -90, down 0 and up 180; anything else, including NaN, gives
	 * 0.
	 */
	private int getDirectionAngle(float dirX, float dirY) {
		if (dirX == -1.0 && dirY == 0.0)
		{
			return 90;
		}
		if (dirX == 1.0 && dirY == 0.0)
		{
			return -90;
		}
		if (dirX == 0.0 && dirY == 1.0)
		{
			return 0;
		}
		if (dirX == 0.0 && dirY == -1.0)
		{
			return 180;
		}
		return 0;
	}
	
	/**
	 * true only hides the drawable by setting its alpha to 0 and counts nothing; false adds one to
	 * the count under the unit's label, starting at 1. Every call in this class passes true.
	 */
	public void destroyAttackUnit(MapObject unitMapObject,
			Map<String, Integer> destroyedSoldiers, Boolean dontAdd) {

		if(dontAdd){
			unitMapObject.getDrawable().setAlpha(0);
			return;
		}
		if(destroyedSoldiers.containsKey(unitMapObject.getLabel()))
			destroyedSoldiers.put(unitMapObject.getLabel(), destroyedSoldiers.get(unitMapObject.getLabel())+1);
		else
			destroyedSoldiers.put(unitMapObject.getLabel(), 1);

	}

	/**
	 * Moves one cell per tick in the direction letter; any other letter returns null.
	 */
	private BoardCell getAirNextCell(MapObject unitMapObject,
			BoardCell currentCell) {	
		if(unitMapObject.direction.equals("D"))
			return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);	

		else if(unitMapObject.direction.equals("U"))
			return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-100);

		else if(unitMapObject.direction.equals("R"))
			return board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y);

		else if(unitMapObject.direction.equals("L"))
			return board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y);

		return null;
	}
/**
 * Handles only up and down; R or L yield null.
 */
private BoardCell getSeaNextCell(MapObject unitMapObject,
			BoardCell currentCell) {	
		if(unitMapObject.direction.equals("D"))
			return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);	

		else if(unitMapObject.direction.equals("U"))
			return board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-100);



		return null;
	}
	/**
	 * Unlike getHorizontalNextCell, this advances steps itself, so with applyNextAction a moving
	 * unit gains two steps per tick; with maxSize 4 that allows two moves.
	 */
	private BoardCell getVerticalNextCell(MapObject unitMapObject, BoardCell currentCell,int maxSize,Direction direction) {
		
		
		BoardCell nextCell = direction==Direction.UP ? board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y-100): board.getCell(currentCell.getTopLeft().x,currentCell.getTopLeft().y+100);
		
		if(unitMapObject.steps<maxSize){
			unitMapObject.steps++;
			return nextCell;
		}
		else
			return null;
		
		
	}
	
private BoardCell getHorizontalNextCell(MapObject unitMapObject, BoardCell currentCell,int maxSize,Direction direction) {
		
		
		// steps is read here, not advanced; applyNextAction advances it.
		BoardCell nextCell = direction==Direction.RIGHT ? board.getCell(currentCell.getTopLeft().x+100,currentCell.getTopLeft().y): board.getCell(currentCell.getTopLeft().x-100,currentCell.getTopLeft().y+100);
		
		if(unitMapObject.steps<maxSize){
			return nextCell;
		}
		else
			return null;
		
		
	}	
	/**
	 * Only chooses between the two offsets in the vertical and horizontal helpers.
	 */
	public static enum Direction {UP,DOWN,LEFT,RIGHT};

	/**
	 * Returns the first AttackUnit whose name is equal, or null for a missing name or an empty
	 * list.
	 */
	public AttackUnit getAttackUnitByNameBeforeStart(String name,
			List<AttackUnit> usedAttackUnits) {
		for (AttackUnit u : usedAttackUnits) {
			if(u.getName().equals(name))
				return u;
		}
		return null;
	}

	/**
	 * Clears the colour filter on the first child of each FrameLayout child when that child is an
	 * ImageView; other children are left as they are.
	 */
	public void removeSelectionFromAttackUnits(LinearLayout usedAttackUnitsVault) {
		for (int i = 0;i<usedAttackUnitsVault.getChildCount();i++) {
			View v = usedAttackUnitsVault.getChildAt(i);
			if(v instanceof FrameLayout){
				View imageView= (((FrameLayout)v).getChildAt(0));
				if(imageView instanceof ImageView){
					((ImageView)imageView).clearColorFilter();
				}
			}			
		}
		
	}

	/**
	 * Popups are placed in screen pixels, so each visible one is shifted by the scroll delta;
	 * hidden ones keep their old position.
	 */
	public void handleOnMapScroll(MapWidget widget, MapScrolledEvent event)
	{

		// keep visible animations in place while the map scrolls
		int dx = event.getDX();
		int dy = event.getDY();
		if(animationsPopups==null) return;
		for(AnimationPopup p : (ArrayList<AnimationPopup>)animationsPopups)
		{
			if(p.isVisible())
				p.moveBy(dx,dy);
		}
		
	}


	/**
	 * Only the Spy gets a sound, a footstep effect played each time this is called.
	 */
	public void handleUnitFx(MapObject unitMapObject,Activity activity) {
		if(unitMapObject.getLabel().equals("Spy")){
			MediaManager.getInstance().playFx(activity, MediaManager.FX_STEPS);
		}
		
	}

	/**
	 * Builds a new list on each call by exact label; any name not listed gives an empty list.
	 */
	public static List<String> getDestroyedByUnits(String attackerName){
		List<String> destroyed = new ArrayList<String>();
		switch (attackerName) {
		
		case "Spy":
			destroyed.add("Bunker");
			destroyed.add("Watch Tower");
			break;
		case "Parachuter":
			destroyed.add("Bunker");
			destroyed.add("Watch Tower");
			break;
		case "Parachute Vehicle":
			destroyed.add("Bunker");
			destroyed.add("Watch Tower");
			break;
		case "SU-57 Sukhoi ":
			destroyed.add("Anti aircraft");
			break;
		case "Avron Vulcan":
			destroyed.add("Anti aircraft");
			break;
		case "F22 Raptor":
			destroyed.add("Anti aircraft");
			break;
		case "F117 Night Hawk":
			destroyed.add("Anti aircraft");
			break;
		case "KN_11 Missile":
			destroyed.add("Anti Missiles");
			break;
		case "H-14 Missile":
			destroyed.add("Anti Missiles");
			break;
		case "Musudan Missile":
			destroyed.add("Anti Missiles");
			break;
		case "Nuclear Bomber":
			destroyed.add("Anti Missiles");
			break;
		case "Stealth Strike":
			destroyed.add("Sea Mine");
			destroyed.add("Anti Missiles");
			break;
		case "Foster":
			destroyed.add("Sea Mine");
			destroyed.add("Anti Missiles");
			break;
			
		case "Kidd Destroyer":
			destroyed.add("Sea Mine");
			destroyed.add("Anti Missiles");
			break;
		case "CVN 78 Super Carrier":
			destroyed.add("Sea Mine");
			destroyed.add("Anti aircraft");
			break;
		case "MQ9 Reaper":
			destroyed.add("Anti aircraft");
			destroyed.add("Scan Jammer Vehicle");
			break;
		case "RQ4 Global Hawk":
			destroyed.add("Anti aircraft");
			destroyed.add("Scan Jammer Vehicle");
			break;
		case "Satelite Scan":
			destroyed.add("Scan Jammer Vehicle");
			break;
		
		default:
			break;
		}
		return destroyed;
		
	}
	/**
	 * Covers the inner cells only, skipping a one-cell border: width 10 gives columns 1 to 8.
	 * WheaterUtils.shouldShowCloud decides each cell separately from the weather string, and each
	 * cloud is named "x,y" to match removeClouds and revealHiddenGridCheckers. Positions come from
	 * getCells()[x][y], column first.
	 */
	public void addClouds(Activity activity,String wheather) {
		AnimationPopup animationPopup = null;
		// draw covered by animation
		FrameLayout rootLayout = (FrameLayout)activity.findViewById(R.id.containerLayout);
		for(int x = 1;x < board.getCellsWidth()-1;x++){
			for(int y = 1;y < board.getCellsHeight()-1;y++){
				if(WheaterUtils.shouldShowCloud(wheather)){
					animationPopup = new AnimationPopup(x + "," + y,activity,((FrameLayout)activity.findViewById(R.id.containerLayout)),true);

					Log.d("CLOUDS", "clouds: "+x +"," +y);

					int clouds = R.drawable.anim_cloud_hide;

					animationPopup.setDrawable(clouds);

					animationPopup.show(rootLayout,xToScreenCoords(board.getCells()[x][y].getTopLeft().x), yToScreenCoords(board.getCells()[x][y].getTopLeft().y));
					if(animationsPopups==null) animationsPopups = new ArrayList<AnimationPopup>();
					animationsPopups.add(animationPopup);
				}
			}
		}
	}
	
	
	/**
	 * Removes every other cloud inside a two-cell margin. When the inner column length is even,
	 * the flip after each column starts the next one on the opposite parity, giving a
	 * checkerboard; an odd length already ends on the opposite parity, so it gets no extra flip.
	 * Example: height 10 gives rows 2 to 7, six rows.
	 */
	public void revealHiddenGridCheckers() {
		boolean shouldRemove = true;
		for(int x = 2;x < board.getCellsWidth()-2;x++){
			for(int y = 2;y < board.getCellsHeight()-2;y++){
				if(shouldRemove)
					removeAnimationPopup(x + "," + y);
				shouldRemove = !shouldRemove;
			}
			// Example height 9: rows 2 to 6 give five flips, which already swap the parity, so the
			// column ends without the extra flip.
			if((board.getCellsHeight()-4)%2!=0)
				continue;
			if(shouldRemove)					
				shouldRemove = false;
			else
				shouldRemove = true;
		}
		
		
	}

	/**
	 * Uses the same tables as createAttackUnits, but reads all three at unitBoardCell. Special sea
	 * units read the sea table, and every other unit gets "U".
	 */
	public String getDirection(AttackUnit u,BoardCell unitBoardCell){
		if(isMissileAttack(u.getName())){
			return extractDirection(LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_MISSILE[unitBoardCell.getLocationInArray().y][unitBoardCell.getLocationInArray().x]);
		}
		else if(isPlaneAttack(u.getName())){
			return extractDirection(LandscapeFactory.ISLAND_BATTLE_DEPLOY_AREA_AIR[unitBoardCell.getLocationInArray().y][unitBoardCell.getLocationInArray().x]);
		}
		else if(isSpecialSeaAttack(u.getName())){
			return extractDirection(LandscapeFactory.ISLAND_BATTLE_DEPLOY_SEA[unitBoardCell.getLocationInArray().y][unitBoardCell.getLocationInArray().x]);
		}
		else{
			return "U";			
		}
	}


	private void vibrate(Activity activity) {
	}
}
