/*
 * Plays battles through GameDriver's keys and economy ticks, and checks each battle rule by the
 * fields it changes: building costs, times, locks and what each building opens, production and the
 * troop cap, movement, fighting, healing, repair, scrolling, income, the computer's spending and
 * the end of a battle with its saved progress.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The battle: both sides, buildings, units, the castle and the computer opponent. */
public class BattleTest extends GameDriver {
    /**
     * Every test starts from the main menu, whatever screen the last test left.
     */
    @Before
    public void menu() throws Exception {
        toMenu();
    }

    static Building slot(int index) {
        return (Building) game.world.slots.elementAt(index);
    }

    @Test
    public void levelThenStoryToItsEndThenLoadingThenBattle() throws Exception {
        // The first new game of the JVM run is the demo, which newBattle leaves; after it, a new
        // game goes to the level list.
        newBattle(0);
        toMenu();
        game.menuIndex = 0;
        press(FIRE);
        assertEquals(3, game.state);
        // DOWN picks the second level, whose difficulty is 1, and opens its story (state 4).
        press(DOWN, FIRE);
        assertEquals(4, game.state);
        assertEquals(1, game.difficulty);
        waitFor("the story's end", () -> game.state == 5 && game.waitingForKey);
        press('9');
        assertEquals(9, game.state);
        assertEquals(50, game.world.gold);
        assertEquals(1500, game.world.currentHp);
        int[] shown = new int[1], level1 = new int[1];
        // Compares the top-left pixel of the shown map with that of the level's map image.
        game.mapImage.getRGB(shown, 0, 1, 0, 0, 1, 1);
        BattleCanvas.loadImage("/png/21.png").getRGB(level1, 0, 1, 0, 0, 1, 1);
        assertEquals("the second level's map, not the first's", level1[0], shown[0]);
    }

    @Test
    public void buildingStartsWithGoldFinishesAfterItsTicksAndOpensTheNext() throws Exception {
        newBattle(0);
        assertEquals(50, game.world.gold);
        // Slot 1 is the 军需处, locked until the 兵营 stands, so the key spends nothing.
        press(DOWN, '5');
        assertTrue(message().startsWith("军需处"));
        assertEquals("军需处 needs 兵营", 50, game.world.gold);
        press(UP, '5');
        assertEquals(0, game.world.gold);
        press(DOWN, DOWN, '5');
        assertEquals("工坊 costs 80", 0, game.world.gold);
        // A build of 10 ticks is still unfinished after 9.
        tick(9);
        assertFalse(game.world.unlocked[0]);
        tick(1);
        assertTrue(game.world.unlocked[0]);
        // The troop cap starts at 0; the finished 兵营 adds 5 and opens card 27.
        assertEquals(5, game.world.troopLimit);
        assertEquals(27, ((Building) game.world.upgradeSlots.elementAt(0)).type);
        assertNotNull("the 兵营 shows in the castle", game.world.buildingPictures[0]);
        game.world.gold = 100;
        assertEquals(6, slot(1).activate());
    }

    @Test
    public void cardProducesItsUnitAfterItsTimeUnderTheTroopCap() throws Exception {
        newBattle(0);
        build(0);
        game.world.gold = 1000;
        // RIGHT moves the cursor into the card row, onto the 剑士.
        press(RIGHT);
        assertTrue(message().startsWith("剑士"));
        // The second key finds the card busy, so only one cost of 40 is taken.
        press('5', '5');
        assertEquals("one 剑士 at a time", 960, game.world.gold);
        tick(9);
        assertEquals(0, game.world.unitCount);
        game.world.gold = 1000;
        // Gold is reset before the tenth tick, whose income of 8 gives 1008, and it stays there
        // when the capped key is refused.
        tick(1);
        assertEquals(1, game.world.unitCount);
        assertEquals(0, ((Soldier) game.world.troops.elementAt(0)).type);
        game.world.troopLimit = 1;
        press('5');
        assertEquals("the troop cap is full", 1008, game.world.gold);
    }

    @Test
    public void slotAnswersWhyItCannotStart() throws Exception {
        newBattle(0);
        game.world.gold = 0;
        assertEquals("gold short", 0, slot(0).activate());
        // Slot 1 is locked, and the lock is reported before the lack of gold.
        assertEquals("locked", 1, slot(1).activate());
        game.world.gold = 50;
        assertEquals(6, slot(0).activate());
        assertEquals("busy", 3, slot(0).activate());
        tick(10);
        assertEquals("built", 2, slot(0).activate());
        Building card = (Building) game.world.upgradeSlots.elementAt(0);
        game.world.troopLimit = 0;
        assertEquals("troop cap", 4, card.activate());
        game.world.troopLimit = 5;
        game.world.gold = 1000;
        game.world.type3Active = true;
        game.world.type6Active = true;
        // Fresh cards for units 3 and 6 see the flags and refuse, while card 27 still starts.
        assertEquals("a second 英雄", 5, new Building(30, game.world).activate());
        assertEquals("a second 领主", 5, new Building(33, game.world).activate());
        assertEquals(6, card.activate());
        assertEquals(960, game.world.gold);
    }

    @Test
    public void techTreeOpensEveryBuildingAndCardUpToTheThirdEra() throws Exception {
        newBattle(0);
        // A separate side 1 with ample gold: each round starts every slot and runs 40 ticks, the
        // longest build, so each round finishes one layer of the tree and the next round starts
        // what it opened.
        Battlefield side = new Battlefield(1);
        side.reset();
        side.gold = 100000;
        for (int round = 0; round < 12; round++) {
            for (int i = 0; i < side.slots.size(); i++) {
                ((Building) side.slots.elementAt(i)).activate();
            }
            for (int i = 0; i < 40; i++) {
                side.tickSlots();
            }
        }
        assertEquals(12, side.slots.size());
        for (int type = 0; type < 12; type++) {
            assertTrue("building " + type, side.unlocked[type]);
        }
        assertEquals(7, side.upgradeSlots.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(27 + i, ((Building) side.upgradeSlots.elementAt(i)).cardType);
        }
        // Both castle upgrades moved the era to 2, which brings 6000 hp and the 87 px castle body;
        // the 兵营 and 军需处 raised the cap to 10.
        assertEquals(2, side.era);
        assertEquals(6000, side.maxHp);
        assertEquals(87, side.castleBody.width);
        assertEquals(10, side.troopLimit);
        for (int i = 0; i < 9; i++) {
            assertNotNull("castle picture " + i, side.buildingPictures[i]);
        }
    }

    @Test
    public void computerStartsWithItsLevelsGold() {
        assertEquals(300, new EnemyAi(0).gold);
        assertEquals(500, new EnemyAi(1).gold);
        assertEquals(800, new EnemyAi(2).gold);
        assertEquals(50, new EnemyAi(3).gold);
    }

    @Test
    public void computersAttackPicksItsLevelsTypesByTheirWeights() {
        EnemyAi ai = new EnemyAi(3);
        // A fixed seed makes the 300 picks repeatable.
        ai.random = new java.util.Random(1);
        ai.troopLimit = 10;
        ai.strategy = 2;
        int[] started = new int[3];
        for (int i = 0; i < 300; i++) {
            ai.upgradeSlots.removeAllElements();
            for (int unit = 0; unit < 3; unit++) {
                ai.upgradeSlots.addElement(new Building(27 + unit, ai));
            }
            ai.gold = 80;
            ai.act();
            for (int unit = 0; unit < 3; unit++) {
                // The card that started is told by the gold spent matching that unit's cost in
                // layout.
                started[unit] += 80 - ai.gold == ai.layout[unit * 7 + 4] ? 1 : 0;
            }
        }
        // Level 2 (60 to 99 gold) weighs 法师 45, 火枪兵 30 and 剑士 25.
        for (int unit = 0; unit < 3; unit++) {
            assertTrue(Soldier.unitNames[unit] + " " + started[unit], started[unit] > 30);
        }
    }

    @Test
    public void hashSendsUnitsForwardAndStarPullsThemBackToTheCastle() throws Exception {
        newBattle(0);
        build(0);
        Soldier soldier = produce(0);
        int start = soldier.x;
        // # sets the player's units advancing (state 1); * sets them retreating (state 2) until
        // they stop at the castle in state 0.
        press('#');
        assertEquals(1, soldier.state);
        waitFor("the advance", () -> soldier.x > start + 10);
        press('*');
        assertEquals(2, soldier.state);
        waitFor("the castle", () -> soldier.state == 0);
        // Side 0's castle starts at x 23, so retreating units stop at its body's right edge.
        assertEquals(23 + game.world.castleBody.width, soldier.x);
    }

    @Test
    public void unitsFightAndTheDeadLeaveWithATip() throws Exception {
        newBattle(0);
        build(0);
        Soldier mine = produce(0);
        game.army.spawnUnit(0, game.army);
        Soldier enemy = (Soldier) game.army.troops.lastElement();
        mine.hp = 1;
        // The enemy 剑士 stands 20 px ahead; with 1 hp the player's unit dies.
        enemy.x = mine.x + 20;
        waitFor("the death", () -> !game.world.troops.contains(mine));
        // A death removes the unit from troops and unitCount and shows the tip.
        assertEquals(0, game.world.unitCount);
        assertEquals("剑士战死了!", message());
    }

    @Test
    public void unitWaitsItsDelayBetweenAttacks() throws Exception {
        newBattle(0);
        build(0);
        Soldier soldier = produce(0);
        // Placed 2 px short of the enemy castle's left edge, so it strikes the castle right after
        // #.
        soldier.x = game.army.castleBody.positions[1][0] - soldier.width - 2;
        int full = game.army.currentHp;
        press('#');
        waitFor("the first hit", () -> game.army.currentHp < full);
        long first = System.currentTimeMillis();
        int hit = game.army.currentHp;
        waitFor("the second hit", () -> game.army.currentHp < hit);
        // The 剑士's delay, layout[2], is taken in tenths of a second, 100 ms each.
        assertTrue("the 剑士 waits its delay", System.currentTimeMillis() - first >= game.world.layout[2] * 100);
    }

    @Test
    public void mageHealsItsSidesUnitsInRange() throws Exception {
        newBattle(0);
        build(0);
        // The 法师 card, unit 2, is opened by the 法师塔, building 3.
        build(3);
        Soldier swordsman = produce(0);
        produce(2);
        swordsman.hp = 10;
        waitFor("the heal", () -> swordsman.hp > 10);
        // One heal adds unit 2's layout value at index 1.
        assertEquals(10 + game.world.layout[2 * 7 + 1], swordsman.hp);
    }

    @Test
    public void zeroRepairsTheCastleOnceTheWorkshopStands() throws Exception {
        newBattle(0);
        game.world.currentHp = 1000;
        press('0');
        assertFalse(game.world.repairing);
        build(2);
        game.world.gold = 100;
        press('0');
        assertTrue(game.world.repairing);
        tick(1);
        assertEquals(1002, game.world.currentHp);
        // One repair tick: 2 hp for 2 gold, beside the tick's income of 8.
        assertEquals(100 + 8 - 2, game.world.gold);
        game.world.currentHp = 1499;
        tick(1);
        // Repair stops at the castle's 1500 maximum, not past it.
        assertEquals(1500, game.world.currentHp);
        assertFalse(game.world.repairing);
        game.world.currentHp = 1000;
        // With gold below zero, the repair does not go on and the castle gains nothing.
        game.world.gold = -7;
        press('0');
        tick(1);
        assertFalse("too little gold", game.world.repairing);
        assertEquals(1000, game.world.currentHp);
    }

    @Test
    public void holdingThreeOrOneScrollsTheMapWithinItsEnds() throws Exception {
        newBattle(0);
        assertEquals(0, game.mapOffsetX);
        hold('3');
        // The map scrolls left down to offset -264 and no further, and it stops as soon as the key
        // is released.
        waitFor("the right end", () -> game.mapOffsetX == -264);
        release('3');
        hold('1');
        waitFor("a step back", () -> game.mapOffsetX > -264);
        release('1');
        int stopped = game.mapOffsetX;
        Thread.sleep(100);
        assertEquals(stopped, game.mapOffsetX);
    }

    @Test
    public void goldRisesEveryTickUpTo9999ButNotOnTheDeathLevel() throws Exception {
        newBattle(0);
        // A scrollSteps of 25 lets the game's own clock tick; newBattle's Integer.MAX_VALUE keeps
        // it stopped.
        game.scrollSteps = 25;
        waitFor("income", () -> game.world.gold > 50);
        game.scrollSteps = Integer.MAX_VALUE;
        game.world.gold = 9995;
        tick(1);
        // 9995 plus one tick's income is held at 9999.
        assertEquals(9999, game.world.gold);
        game.difficulty = 3;
        game.world.gold = 50;
        tick(1);
        game.difficulty = 0;
        assertEquals(50, game.world.gold);
    }

    @Test
    public void computerBuildsProducesAttacksAndRepairs() throws Exception {
        newBattle(0);
        game.army.gold = 5000;
        // Up to 400 ticks, with pauses for the game's own thread, until the computer has its 工坊,
        // no job pending and three units.
        for (int i = 0; i < 400 && !(game.army.unlocked[2] && game.army.pending == 0 && game.army.unitCount >= 3); i++) {
            tick(1);
            Thread.sleep(15);
        }
        assertTrue(game.army.unlocked[0]);
        assertTrue("produced", game.army.unitCount >= 3);
        boolean advancing = false;
        for (int i = 0; i < game.army.troops.size(); i++) {
            advancing |= ((Soldier) game.army.troops.elementAt(i)).state != 0;
        }
        assertTrue("attacking", advancing);
        // A castle at 100 hp must set the computer repairing.
        game.army.currentHp = 100;
        waitFor("the repair", () -> game.army.repairing);
    }

    @Test
    public void castleAtZeroEndsTheBattleAndAWinSavesItsLevel() throws Exception {
        newBattle(1);
        build(0);
        Soldier soldier = produce(0);
        game.army.currentHp = 10;
        // The player's 剑士 starts beside an enemy castle at 10 hp, so its first hits end the level
        // 1 battle.
        soldier.x = game.army.castleBody.positions[1][0] - soldier.width - 2;
        press('#');
        waitFor("the victory, saved", () -> GameMIDlet.instance.gameConfig.getProgress().charAt(1) == '1');
        assertEquals(10, game.state);
        assertEquals("胜利!", game.gameOverText);
        assertFalse(game.canContinue);

        toMenu();
        newBattle(0);
        game.world.currentHp = 10;
        // An enemy unit 2 px past the player's castle body reaches a castle at 10 hp.
        game.army.spawnUnit(0, game.army);
        ((Soldier) game.army.troops.lastElement()).x = 23 + game.world.castleBody.width + 2;
        waitFor("the defeat", () -> game.state == 10 && !game.canContinue);
        assertEquals("失败!", game.gameOverText);
        assertTrue(game.gameLost);
        assertEquals('0', GameMIDlet.instance.gameConfig.getProgress().charAt(0));
    }

    @Test
    public void continueReturnsToTheBattleLeftThroughTheShop() throws Exception {
        newBattle(0);
        Battlefield world = game.world;
        // SOFT_LEFT opens the shop (state 11), SOFT_RIGHT leaves it for the main menu with item 1
        // chosen, and FIRE resumes the same Battlefield, not a new one.
        press(SOFT_LEFT);
        assertEquals(11, game.state);
        press(SOFT_RIGHT);
        assertEquals(2, game.state);
        assertEquals(1, game.menuIndex);
        press(FIRE);
        assertEquals(9, game.state);
        assertSame(world, game.world);
    }
}
