package com.brivofen.gota.runnables;

import android.app.Activity;

import com.brivofen.gota.action.engine.popup.AnimationPopup;
import com.brivofen.gota.storage.BattleManager;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.model.MapObject;

/**
 * Posted a few seconds after an enemy was hit: the smoke and the enemy's own animation go, and
 * the destroyed enemy is left faded on the map.
 */
public class AfterExplosionRunnable implements Runnable {
    private final MapObject enemy;
    private final AnimationPopup fugPopup;
    private final MapWidget mapWidget;

    /**
     * fugPopup may be null when there is no smoke animation.
     */
    public AfterExplosionRunnable(MapObject enemy, AnimationPopup fugPopup, BattleManager battleManager, Activity activity, MapWidget mapWidget) {
        this.enemy = enemy;
        this.fugPopup = fugPopup;
        this.mapWidget = mapWidget;
    }

    @Override
    public void run() {
        if (fugPopup != null) {
            fugPopup.hide();
        }
        if (enemy.animationPopup != null) {
            enemy.animationPopup.hide();
        }
        enemy.getDrawable().setAlpha(90);
        mapWidget.invalidate();
    }
}
