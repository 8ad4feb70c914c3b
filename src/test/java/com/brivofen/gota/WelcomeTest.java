/*
 * Checks that creating an army names it, gives it an id, an access token and an update time, and
 * starts it with 350 resources.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.brivofen.gota.storage.ArmyManager;

import org.junit.Test;

public class WelcomeTest extends GameTestBase {

    @Test
    public void createArmySavesItAndRegistersItOnTheServer() throws Exception {
        createArmy("Red Fox");
        assertEquals("Red Fox", ArmyManager.army.getName());
        assertNotNull(ArmyManager.army.getId());
        assertNotNull(ArmyManager.army.getAccessToken());
        assertNotEquals(0L, ArmyManager.army.getLastUpdate());
        assertEquals(350L, ArmyManager.army.getResources());
    }
}
