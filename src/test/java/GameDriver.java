import org.microemu.app.Headless;

/**
 * Test helper: starts the real game in MicroEmulator's headless mode, once a JVM, and drives it
 * the way a player does, by keys, while the game's own thread runs it.
 */
public abstract class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static BattleCanvas game;

    static void startGame() throws Exception {
        if (BattleCanvas.instance == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        }
        waitFor("the canvas", () -> BattleCanvas.instance != null);
        game = BattleCanvas.instance;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }

    /** From the splash to the main menu, by keys. */
    static void toMenu() throws InterruptedException {
        while (game.state < 2) {
            press('5');
        }
        waitFor("the main menu", () -> game.state == 2);
    }

    /** From the main menu: leaves the demo with 7 if it comes first, then enters a battle of level. */
    static void newBattle(int level) throws InterruptedException {
        game.menuIndex = 0;
        press(FIRE);
        if (game.demoMode) {
            press(FIRE);
            waitFor("the demo's loading screen", () -> game.demoWait);
            press('5', '7', SOFT_RIGHT);
            game.menuIndex = 0;
            press(FIRE);
        }
        for (int i = 0; i < level; i++) {
            press(DOWN);
        }
        press(FIRE, FIRE);
        waitFor("the loading screen", () -> game.demoWait);
        press('9');
        waitFor("the battle", () -> game.state == 9);
    }
}
