/*
 * Robolectric tests that drive AccountActivity through its views and check both ArmyManager.army
 * in memory and the copy returned by storedArmy(). Each test sets up state with GameTestBase
 * helpers such as createArmy and newInstall and then clicks buttons. submit waits for each server
 * round trip by watching the button's visibility or the activity finishing. The tests cover
 * showing and mailing the access token, restoring an army from its token after a new install,
 * rejecting an unknown token, and applying bonus codes whose crystal values come from
 * GameServer.BONUS_CODES.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.Army;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

public class AccountTest extends GameTestBase {

    /** Types into a field and taps its button; waits until the button is back (the server answered). */
    private static void submit(final AccountActivity account, int field, final int button, String text) throws Exception {
        ((EditText) account.findViewById(field)).setText(text);
        account.findViewById(button).performClick();
        // Also stops waiting when the activity finishes, because a successful restore closes the
        // screen instead of bringing the button back.
        waitUntil(() -> account.isFinishing() || account.findViewById(button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsAndMailsTheToken() throws Exception {
        createArmy("Iron Bear");
        String token = ArmyManager.army.getAccessToken();
        AccountActivity account = start(AccountActivity.class);
        assertEquals(token, ((TextView) account.findViewById(R.id.tokenId)).getText().toString());

        account.findViewById(R.id.sendMail).performClick();
        // The mail is sent through a chooser, so the started intent wraps the ACTION_SEND intent
        // in EXTRA_INTENT.
        Intent mail = shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text.contains("Iron Bear"));
        assertTrue(text.contains(token));
    }

    @Test
    public void restoresTheArmyOfATokenOnASecondInstall() throws Exception {
        createArmy("First Army");
        Army first = ArmyManager.army;
        // newInstall() represents a new install, after which the army has to come back from the
        // server through its token.
        newInstall();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        final WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.restoreYourAccount).performClick();
        AccountActivity account = next(welcome, AccountActivity.class);
        // When the screen is opened from welcome to restore an account, both the token section and
        // the bonus section are hidden.
        assertEquals(View.GONE, account.findViewById(R.id.myTokenContainer).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.bonusContainer).getVisibility());

        submit(account, R.id.etToken, R.id.btnRestore, first.getAccessToken());
        // A successful restore closes the screen and replaces the army both in memory and in
        // storage.
        assertTrue(account.isFinishing());
        assertEquals(first.getId(), ArmyManager.army.getId());
        assertEquals("First Army", ArmyManager.army.getName());
        assertEquals(first.getId(), storedArmy().getId());

        // Back on the welcome screen the restored army syncs and enters the game.
        controller.pause().resume();
        // The sync is asynchronous, so the test waits; only after welcome finishes is the next
        // started activity the map screen.
        waitUntil(welcome::isFinishing);
        next(welcome, LocateArmyMapActivity.class);
        // The access token must come through the sync unchanged.
        assertEquals(first.getAccessToken(), ArmyManager.army.getAccessToken());
    }

    @Test
    public void restoreWithAnUnknownTokenFailsAndClearsTheField() throws Exception {
        AccountActivity account = start(AccountActivity.class);
        // With an unknown token the screen stays open, the field is emptied, and no army is kept
        // in memory or storage.
        submit(account, R.id.etToken, R.id.btnRestore, "no-such-token");
        assertEquals("Failed to restore account!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) account.findViewById(R.id.etToken)).getText().toString());
        assertFalse(account.isFinishing());
        assertNull(ArmyManager.army);
        assertNull(storedArmy());
    }

    @Test
    public void wrongBonusCodeFailsAndARightOneAddsItsCrystals() throws Exception {
        createArmy("Gold Hawk");
        long crystals = ArmyManager.army.getBlackCoins();
        AccountActivity account = start(AccountActivity.class);

        // The failed code must leave the crystal count untouched, so the valid code below is
        // measured from the same starting value.
        submit(account, R.id.etBonus, R.id.btnBonus, "NOT-A-CODE");
        assertEquals("Bonus activation failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(crystals, ArmyManager.army.getBlackCoins());

        submit(account, R.id.etBonus, R.id.btnBonus, "BONUS25");
        assertEquals("Bonus applied successfully!", ShadowToast.getTextOfLatestToast());
        // The expected total comes from the server's table; for example, 100 crystals and a table
        // value of 25 give 125.
        long expected = crystals + GameServer.BONUS_CODES.get("BONUS25");
        assertEquals(expected, ArmyManager.army.getBlackCoins());
        // The stored copy must match as well, which shows the bonus was persisted and not only
        // applied in memory.
        assertEquals(expected, storedArmy().getBlackCoins());
    }
}
