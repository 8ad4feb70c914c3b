/*
 * Checks battle rules by setting up a battle screen directly against a base registered on the
 * server, skipping the attack center and world map. Each test places units by picking a tray tile
 * and tapping a board cell, then idles the main looper so the battle runs. It then reads the enemy
 * layer, the score label and the star images. The battle helper resets static attack state left by
 * earlier tests and waits until every building of the base is on the enemy layer, so layer indices
 * follow the order the buildings are passed in.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.MapItem;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.model.MapObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Battles against a base on the server (enemy layer 6000, own units 7000, board cells of 100 px). */
public class BattleRulesTest extends GameTestBase {

    /** An army with the given attack units (name, amount, ...) fighting the given base. */
    private static BattleActivity battle(Object[] units, MapItem... base) throws Exception {
        createArmy("Red Fox");
        TutorialManager.onBoardingStep = 0;
        ArmyManager.lastAttack = null;
        // units alternates names and Integer amounts; an odd length fails on units[i + 1], and a
        // wrong type fails on the cast.
        for (int i = 0; i < units.length; i += 2) {
            ArmyManager.getAttackUnitByName((String) units[i]).setAmount((Integer) units[i + 1]);
        }
        Army enemy = registerArmy("Blue Wolf", 48.8, 2.3, base);
        // The target is set by id directly rather than through the world map, and the weather
        // extra is fixed to CLEAR.
        ArmyManager.selectedArmyToAttack = new ArmyItem();
        ArmyManager.selectedArmyToAttack.setId(enemy.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BattleActivity.class).putExtra(BattleActivity.WHEATER, "CLEAR");
        final BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, intent).setup().get();
        // The wait ends once the enemy layer holds one object per building passed in.
        waitUntil(() -> enemies(battle).getMapObjectCount() == base.length);
        return battle;
    }

    private static Layer enemies(BattleActivity battle) {
        return battle.battleMapWidget.getLayerById(6000L);
    }

    private static boolean destroyed(BattleActivity battle, int index) {
        return enemies(battle).getMapObjectByIndex(index).isDestroyed;
    }

    private static void fire(BattleActivity battle, String unit, int column, int row, int seconds) {
        pickUnit(battle, unit);
        // The board is the view with id 2; column and row count its 100 px cells.
        tapCell(battle.findViewById(2), column, row);
        // With 0 seconds only tasks already due run, so several units can be placed back to back
        // before any of them moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(BattleActivity battle, int id) {
        return ((TextView) battle.findViewById(id)).getText().toString();
    }

    private static int stars(BattleActivity battle) {
        int stars = 0;
        for (int id : new int[]{R.id.ivStarProgress1, R.id.ivStarProgress2, R.id.ivStarProgress3}) {
            ImageView star = battle.findViewById(id);
            // A star counts when its image was loaded from R.drawable.star.
            stars += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star ? 1 : 0;
        }
        return stars;
    }

    @Test
    public void productionScoresTwoDefenceOneStarsAtThirdsAndTimeUpWinsOnOneStar() throws Exception {
        BattleActivity battle = battle(new Object[]{"Musudan Missile", 4},
                building("Bunker", "DEFENCE", 5, 3), building("Power Plant", "PRODUCTION", 5, 6),
                building("Resource Mine", "PRODUCTION", 5, 9), building("Watch Tower", "DEFENCE", 25, 4),
                building("Head Quarters", "PRODUCTION", 25, 14));
        TutorialManager.tutorialMap.put(TutorialManager.HOME_BASE, true);
        // The total counts 1 per defence and 2 per production building: 1 + 2 + 2 + 1 + 2 = 8.
        assertEquals("0/8", text(battle, R.id.resourcesValue));

        fire(battle, "Musudan Missile", 5, 3, 1);
        assertTrue(destroyed(battle, 0));
        assertEquals("1/8", text(battle, R.id.resourcesValue));
        assertEquals(0, stars(battle));
        fire(battle, "Musudan Missile", 5, 6, 1);
        // The Power Plant adds 2 for 3/8 and the first star; the mine brings 5/8 and a second. The
        // Bunker's 1/8 earned none.
        assertEquals("3/8", text(battle, R.id.resourcesValue));
        assertEquals(1, stars(battle));
        fire(battle, "Musudan Missile", 5, 9, 1);
        assertEquals("5/8", text(battle, R.id.resourcesValue));
        assertEquals(2, stars(battle));

        // One missile is kept back. Past the base tutorial a round is 150 s, from the end of the 5 s instruction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertEquals("", text(battle, R.id.tvBattleResult));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> ArmyManager.lastAttack != null && ArmyManager.army.getBattleExperience() == 14);
        // Time running out with the Head Quarters still standing counts as a victory with the
        // great_victory rank. 355 is 350 plus the 5 points scored.
        assertEquals("Victory", text(battle, R.id.tvBattleResult));
        assertEquals(battle.getString(R.string.great_victory), text(battle, R.id.tvResultRank));
        assertEquals(355, ArmyManager.army.getResources());
        assertEquals(1, ArmyManager.army.getTotalSuccessfullAttacks());
        // Three of the four missiles were used. The attack records the destroyed Power Plant but
        // no Head Quarters, which was never hit.
        assertEquals(1, ArmyManager.getAttackUnitByName("Musudan Missile").getAmount());
        assertEquals(Attack.AttackResult.SUCCESS, ArmyManager.lastAttack.getAttackResult());
        assertEquals(Long.valueOf(1), ArmyManager.lastAttack.getUnits().get("Power Plant"));
        assertFalse(ArmyManager.lastAttack.getUnits().containsKey("Head Quarters"));
    }

    @Test
    public void defencesShootOnlyTheirKindAndLosingEveryUnitIsADefeat() throws Exception {
        BattleActivity battle = battle(new Object[]{"Musudan Missile", 2, "SU-57 Sukhoi ", 2},
                building("Anti Missiles", "DEFENCE", 4, 3), building("Power Plant", "PRODUCTION", 8, 3),
                building("Anti aircraft", "DEFENCE", 4, 6), building("Resource Mine", "PRODUCTION", 8, 6),
                building("Anti aircraft", "DEFENCE", 3, 9), building("Barracks", "PRODUCTION", 5, 9),
                building("Bunker", "DEFENCE", 3, 12), building("Sea Port", "PRODUCTION", 5, 12),
                building("Head Quarters", "PRODUCTION", 25, 14));
        // Missiles and planes come in from the left edge of their row; planes bomb every 5th cell.
        fire(battle, "Musudan Missile", 8, 3, 0);
        fire(battle, "Musudan Missile", 8, 6, 0);
        fire(battle, "SU-57 Sukhoi ", 12, 9, 0);
        fire(battle, "SU-57 Sukhoi ", 12, 12, 2);

        // Index 1 is the Power Plant behind Anti Missiles at column 4, and index 3 is the mine
        // behind an Anti aircraft. The Anti aircraft at index 2, on the missile's path, stays
        // standing.
        assertFalse("anti missiles stop the missile", destroyed(battle, 1));
        assertTrue("anti aircraft lets a missile pass", destroyed(battle, 3));
        assertFalse(destroyed(battle, 2));
        // On row 9 the plane meets Anti aircraft at column 3 before the Barracks at column 5. On
        // row 12 it passes the Bunker and bombs the Sea Port at column 5. That gives 2 + 2 = 4 of
        // the 14 from four defences at 1 and five production buildings at 2.
        assertFalse("anti aircraft stops the plane", destroyed(battle, 5));
        assertTrue("a bunker lets a plane pass", destroyed(battle, 7));
        assertEquals("4/14", text(battle, R.id.resourcesValue));
        assertEquals(0, stars(battle));

        // After 8 more seconds with every unit spent, the battle ends as a defeat: gold stays at
        // 350 and the war log stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil(() -> ArmyManager.lastAttack != null);
        assertEquals("Defeat", text(battle, R.id.tvBattleResult));
        assertEquals(battle.getString(R.string.try_better), text(battle, R.id.tvResultRank));
        assertEquals(Attack.AttackResult.FAILURE, ArmyManager.lastAttack.getAttackResult());
        assertEquals(350, ArmyManager.army.getResources());
        assertEquals(0, ArmyManager.army.getTotalSuccessfullAttacks());
        assertEquals(0, ArmyManager.getAttackUnitByName("Musudan Missile").getAmount());
        assertEquals(0, ArmyManager.getAttackUnitByName("SU-57 Sukhoi ").getAmount());
        assertTrue(WarLogManager.warLog.isEmpty());
    }

    @Test
    public void spiesStayOffTheWaterAndShipsOffTheLand() throws Exception {
        BattleActivity battle = battle(new Object[]{"Spy", 1, "Foster", 1}, building("Head Quarters", "PRODUCTION", 25, 14));
        Layer mine = battle.battleMapWidget.getLayerById(7000L);
        // This multiply filter on a tray tile marks a placement that was refused.
        PorterDuffColorFilter refused = new PorterDuffColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);

        // The spy is refused at (1, 5) and the Foster at (10, 5), and neither reaches layer 7000;
        // swapping their columns below lets both land.
        fire(battle, "Spy", 1, 5, 0);
        assertEquals(refused, tile(battle, "Spy").getColorFilter());
        fire(battle, "Foster", 10, 5, 0);
        assertEquals(refused, tile(battle, "Foster").getColorFilter());
        assertEquals(0, mine.getMapObjectCount());

        fire(battle, "Spy", 10, 5, 0);
        fire(battle, "Foster", 1, 8, 0);
        assertEquals(2, mine.getMapObjectCount());
        assertEquals("Spy", mine.getMapObjectByIndex(0).getLabel());
        assertEquals("Foster", mine.getMapObjectByIndex(1).getLabel());
        // Each unit's only copy was placed, so the tray has no tiles left.
        assertEquals(0, ((ViewGroup) battle.findViewById(R.id.attackUnitsContainer)).getChildCount());
    }

    @Test
    public void aSpyWalksFiveCellsRight() throws Exception {
        BattleActivity battle = battle(new Object[]{"Spy", 1}, building("Head Quarters", "PRODUCTION", 25, 14));
        fire(battle, "Spy", 10, 5, 2);
        MapObject spy = battle.battleMapWidget.getLayerById(7000L).getMapObjectByIndex(0);
        assertEquals("Spy", spy.getLabel());
        // Five cells right of column 10 is column 15. With 100 px cells, the centre of cell (15,
        // 5) is 15 × 100 + 50 = 1550 and 5 × 100 + 50 = 550.
        assertEquals(new android.graphics.Point(1550, 550), spy.getPosition());
    }

    /**
     * Finds the tray tile by its image's content description, and fails the test if that unit has
     * no tile.
     */
    private static ImageView tile(BattleActivity battle, String unit) {
        ViewGroup tray = battle.findViewById(R.id.attackUnitsContainer);
        for (int i = 0; i < tray.getChildCount(); i++) {
            ImageView image = tray.getChildAt(i).findViewById(R.id.imageView);
            if (unit.contentEquals(image.getContentDescription())) {
                return image;
            }
        }
        throw new AssertionError("no " + unit + " in the tray");
    }
}
