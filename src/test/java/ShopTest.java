/*
 * Drives the game through GameDriver's shared static game object and its helpers for menus,
 * battles, key presses, purchases and waits. Every test starts at the menu. The @After resets
 * SmsHandler's static paid flag so a paid answer never carries into the next test. Tests check the
 * unpaid path first, then call setPaid(true) and repeat.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SMS shop, the revive and the trial's pay screen, unpaid as the stand-in answers, and paid. */
public class ShopTest extends GameDriver {
    @Before
    public void menu() throws Exception {
        toMenu();
    }

    @After
    public void unpaid() {
        SmsHandler.setPaid(false);
    }

    @Test
    public void unpaidPurchaseFailsThenKeysGoBackToTheListAndTheMenu() throws Exception {
        newBattle(0);
        press(SOFT_LEFT);
        // SOFT_LEFT in battle opens the shop as state 11, and DOWN, DOWN, FIRE open the third
        // item's description as subState 1.
        assertEquals(11, game.state);
        press(DOWN, DOWN, FIRE);
        assertEquals(1, game.subState);
        // FIRE is pressed only once descY is below 170, and the result is read only after sendDone
        // is set.
        waitFor("the description's scroll", () -> game.descY < 170);
        press(FIRE);
        waitFor("the send", () -> game.sendDone);
        assertEquals(2, game.subState);
        assertFalse(game.sendOk);
        assertEquals(0, game.world.unitCount);
        // '5' goes back from the result to the list, and SOFT_RIGHT goes to the menu with the
        // battle still continuable.
        press('5');
        assertEquals(0, game.subState);
        press(SOFT_RIGHT);
        assertEquals(2, game.state);
        assertTrue(game.canContinue);
    }

    @Test
    public void paidUnitJoinsOrWaitsUntilTheCapHasRoom() throws Exception {
        newBattle(0);
        SmsHandler.setPaid(true);
        // With a cap of one, item 0 joins at once and item 1 waits in BattleCanvas.unitCounts[1]
        // until the cap is raised to two.
        game.world.troopLimit = 1;
        buy(0);
        assertEquals(1, game.world.unitCount);
        assertEquals(0, ((Soldier) game.world.troops.elementAt(0)).type);
        press(FIRE);
        assertEquals(9, game.state);
        buy(1);
        assertEquals(1, game.world.unitCount);
        assertEquals(1, BattleCanvas.unitCounts[1]);
        press(FIRE);
        game.world.troopLimit = 2;
        waitFor("the kept 火枪兵", () -> game.world.unitCount == 2);
        assertEquals(0, BattleCanvas.unitCounts[1]);
    }

    @Test
    public void paidGoldStopsAt9999AndOneKeyWinsTheLevel() throws Exception {
        newBattle(2);
        SmsHandler.setPaid(true);
        game.world.gold = 100;
        buy(7);
        // Item 7 adds 300 gold: 100 becomes 400, and 9900 would become 10200 but stops at 9999.
        assertEquals(400, game.world.gold);
        press(FIRE);
        game.world.gold = 9900;
        buy(7);
        assertEquals(9999, game.world.gold);
        press(FIRE);
        buy(8);
        assertEquals(10, game.state);
        assertEquals("胜利!", game.gameOverText);
        // Index 2 of the progress string matches the level passed to newBattle.
        assertEquals('1', GameMIDlet.instance.gameConfig.getProgress().charAt(2));
    }

    static void lose() throws InterruptedException {
        // Leaves the castle 10 HP and puts a type 0 army soldier at x = 23 + castleBody.width + 2,
        // then waits for state 10 with gameLost set.
        game.world.currentHp = 10;
        game.army.spawnUnit(0, game.army);
        ((Soldier) game.army.troops.lastElement()).x = 23 + game.world.castleBody.width + 2;
        waitFor("the defeat", () -> game.state == 10 && game.gameLost);
    }

    @Test
    public void reviveUnpaidChangesNothingPaidClearsBothSidesAndTheBattleGoesOn() throws Exception {
        newBattle(0);
        lose();
        game.world.spawnUnit(0, game.world);
        game.world.unitCount = 1;
        press(FIRE);
        waitFor("the send", () -> game.sendDone);
        // Unpaid, FIRE on the defeat screen keeps the defeat and the extra unit.
        assertEquals(10, game.state);
        assertEquals(1, game.world.troops.size());
        SmsHandler.setPaid(true);
        press(FIRE);
        waitFor("the battle", () -> game.state == 9);
        assertEquals(0, game.world.troops.size());
        assertEquals(0, game.world.unitCount);
        assertEquals(0, game.army.troops.size());
        assertEquals(game.world.maxHp, game.world.currentHp);
        SmsHandler.setPaid(false);
        lose();
        // After an unpaid defeat, SOFT_RIGHT goes to the menu and drops the world.
        press(SOFT_RIGHT);
        assertEquals(2, game.state);
        assertNull(game.world);
    }

    @Test
    public void trialEndsAtTheCastleUpgradeAndBothMessagesPaidResumeTheBattle() throws Exception {
        newBattle(0);
        build(0);
        build(1);
        game.world.gold = 1000;
        select(4);
        // In the trial, '5' on the castle upgrade stops the game without charging gold, and the
        // pay screen follows as state 16.
        press('5');
        assertFalse(game.inGame);
        assertEquals(1000, game.world.gold);
        waitFor("the pay screen", () -> game.state == 16);
        press(FIRE);
        waitFor("the menu", () -> game.state == 2);
        assertEquals(0, game.smsState);
        assertTrue(game.canContinue);
        press(FIRE);
        waitFor("the pay screen", () -> game.state == 16);
        press(SOFT_RIGHT);
        assertEquals(2, game.state);
        press(FIRE);
        waitFor("the pay screen", () -> game.state == 16);

        SmsHandler.setPaid(true);
        press(SOFT_LEFT);
        waitFor("the battle", () -> game.state == 9);
        assertTrue(game.inGame);
        assertEquals(2, game.smsState);
        press('5');
        // Once paid, the upgrade goes through: 1000 gold becomes 700, and after 30 ticks the era
        // is 1 with 3000 HP.
        assertEquals(700, game.world.gold);
        tick(30);
        assertEquals(1, game.world.era);
        assertEquals(3000, game.world.currentHp);
        build(11);
        assertEquals(6000, game.world.maxHp);

        // smsState is zeroed only in memory, so the 2 seen after a fresh newBattle must come from
        // what was stored.
        game.smsState = 0;
        toMenu();
        newBattle(0);
        assertEquals("read back from the sms record", 2, game.smsState);
    }
}
