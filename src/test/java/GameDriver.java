/*
 * Starts the game once per JVM in MicroEmulator's headless mode. It gives tests static helpers
 * that send keys through the emulator's display, wait for the event thread or a game field, and
 * run economy ticks by hand. All helpers share the one BattleCanvas in game, so each test meets
 * the screen the last one left, which is why most first call toMenu.
 */
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real game in MicroEmulator's headless mode, once a JVM, and drives it
 * the way a player does, by keys, while the game's own thread runs its frames. In battle the
 * economy clock is stopped and the tests tick it, with the calls the game loop makes each tick.
 */
public abstract class GameDriver {
    /**
     * Negative key codes the canvas gets for the arrows, fire and the soft keys; digits, * and #
     * are sent as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static BattleCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        // Later test classes in the same JVM find the game running and reuse it.
        if (BattleCanvas.instance == null) {
            // Record stores live in memory, so saved settings and progress begin empty in each
            // JVM; the system class loader makes the game's statics the ones the tests read.
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        }
        waitFor("the canvas", () -> BattleCanvas.instance != null);
        game = BattleCanvas.instance;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        // Polls every 10 ms for up to 30 s and fails the test with the condition's name.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Keys go through the emulator's own key events, which its event thread hands to the canvas. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        // One wait after all keys is enough, since the event thread handles them in the order
        // sent.
        handled();
    }

    static void hold(int key) throws InterruptedException {
        display().keyPressed(key);
        handled();
    }

    static void release(int key) throws InterruptedException {
        display().keyReleased(key);
        handled();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    /** Waits until the event thread has handed on every key sent before. */
    private static void handled() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the latch after the events queued before it, so its release marks the
        // keys as handed on.
        display().getDisplay().callSerially(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the keys were not handled");
        }
    }

    /** To the main menu by keys, from the splash, a menu, the battle, the shop or game over. */
    static void toMenu() throws InterruptedException {
        // States below 2 are the start screens, which 5 moves on.
        while (game.state < 2) {
            press('5');
        }
        if (game.state == 9) {
            // In battle (state 9), the left soft key opens the shop, which the right soft key
            // leaves.
            press(SOFT_LEFT);
        }
        for (int i = 0; i < 3 && game.state != 2; i++) {
            press(SOFT_RIGHT);
        }
        waitFor("the main menu", () -> game.state == 2);
    }

    /**
     * From the main menu into a battle of level 0 to 3: the demo, which the first new game plays,
     * is left with 7.
     */
    static void newBattle(int level) throws InterruptedException {
        // Stops the game's own economy clock, so only tick moves it.
        game.scrollSteps = Integer.MAX_VALUE;
        game.menuIndex = 0;
        game.selectIndex = 0;
        if (game.demoMode) {
            startDemo();
            press('7');
        } else {
            press(FIRE);
        }
        for (int i = 0; i < level; i++) {
            press(DOWN);
        }
        press(FIRE, FIRE);
        // waitingForKey marks the loading screen, where 9 starts the battle.
        waitFor("the loading screen", () -> game.waitingForKey);
        press('9');
        waitFor("the battle", () -> game.state == 9);
    }

    /** From the main menu into the demo, which the first new game after the start plays. */
    static void startDemo() throws InterruptedException {
        game.scrollSteps = Integer.MAX_VALUE;
        press(FIRE, FIRE);
        waitFor("the demo's loading screen", () -> game.waitingForKey);
        press('9');
    }

    /** Runs n economy ticks of both sides, as the game loop does every 26 frames. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each side's slots tick before its economy; army is skipped when no opponent exists.
            game.world.tickSlots();
            game.world.tickEconomy();
            if (game.army != null) {
                game.army.tickSlots();
                game.army.tickEconomy();
            }
        }
    }

    /** Puts the cursor on the player's building of the type, by keys. */
    static void select(int type) throws InterruptedException {
        // The first DOWN moves the cursor into the building column; the loop then steps until the
        // type is under it, at most once per slot.
        press(DOWN);
        for (int i = 0; i < game.world.slots.size()
                && ((Building) game.world.slots.elementAt(game.cursorIndex)).type != type; i++) {
            press(DOWN);
        }
    }

    /** Builds the player's building of the type by keys, with the gold it needs, and finishes it. */
    static void build(int type) throws InterruptedException {
        // 1000 gold covers any building, and 40 ticks cover the longest build.
        game.world.gold += 1000;
        select(type);
        press('5');
        tick(40);
    }

    /** A player unit of the type, produced by keys on its card, with the gold it needs. */
    static Soldier produce(int unit) throws InterruptedException {
        game.world.gold += 1000;
        // DOWN then RIGHT puts the cursor on the card row, and each further RIGHT steps to the
        // next card.
        press(DOWN, RIGHT);
        for (int i = 0; i < game.world.upgradeSlots.size()
                && ((Building) game.world.upgradeSlots.elementAt(game.cursorIndex)).type != 27 + unit; i++) {
            press(RIGHT);
        }
        // The copy taken before the key tells the new unit from those already on the field.
        Vector before = (Vector) game.world.troops.clone();
        press('5');
        tick(30);
        for (int i = 0; i < game.world.troops.size(); i++) {
            if (!before.contains(game.world.troops.elementAt(i))) {
                return (Soldier) game.world.troops.elementAt(i);
            }
        }
        throw new AssertionError("no " + Soldier.unitNames[unit] + " was produced");
    }

    /** Buys shop item 0 to 8 by keys, from the battle, and waits for the send's answer. */
    static void buy(int item) throws InterruptedException {
        press(SOFT_LEFT);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE, FIRE);
        waitFor("the send", () -> game.sendDone);
    }

    /** The battle's scrolling message, as its lines show it. */
    static String message() throws Exception {
        // messageLines is private, so reflection reads it; no message gives the empty string.
        Field field = BattleCanvas.class.getDeclaredField("messageLines");
        field.setAccessible(true);
        String[] lines = (String[]) field.get(game);
        return lines == null ? "" : String.join("", lines);
    }
}
