/*
 * Drives the main menu, settings, about and help screens by keys, and checks the menu index,
 * screen states, the saved sound flag and how winning levels opens the fourth.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main menu, settings, saved progress, about and help. */
public class MenuTest extends GameDriver {
    @Before
    public void menu() throws Exception {
        toMenu();
        game.menuIndex = 0;
    }

    /**
     * Paid state is reset after each test, so later tests meet the trial again.
     */
    @After
    public void unpaid() {
        SmsHandler.setPaid(false);
    }

    @Test
    public void upAndDownMoveOverTheSixItemsWithTheBlink() throws Exception {
        // UP from the first item wraps to the sixth and hides the menu for a blink.
        press(UP);
        assertEquals(5, game.menuIndex);
        assertFalse(game.menuVisible);
        waitFor("the blink's end", () -> game.menuVisible);
        // DOWN and 8 each step down, 5 to 0 to 1; two presses of 2 step up, 1 to 0 to 5.
        press(DOWN, '8');
        assertEquals(1, game.menuIndex);
        press('2', '2');
        assertEquals(5, game.menuIndex);
    }

    static boolean savedSound() {
        // A fresh GameConfig reads what the record store holds, not the game's copy.
        GameConfig config = new GameConfig();
        config.load();
        return config.isSoundEnabled();
    }

    @Test
    public void settingsArrowTogglesFiveSavesRightSoftKeyLeavesUnsaved() throws Exception {
        game.menuIndex = 3;
        press(FIRE);
        assertEquals(13, game.state);
        assertTrue(game.soundOn);
        press(LEFT);
        assertFalse(game.soundOn);
        // The right soft key leaves without saving, so sound stays on; then 6 toggles it and 5
        // saves it off.
        press(SOFT_RIGHT);
        assertTrue(GameMIDlet.soundEnabled);
        assertTrue(savedSound());
        game.menuIndex = 3;
        press(FIRE, '6', '5');
        assertFalse(GameMIDlet.soundEnabled);
        assertFalse(savedSound());
        game.menuIndex = 3;
        press(FIRE);
        assertFalse(game.soundOn);
        // UP toggles it back on, and the left soft key saves.
        press(UP, SOFT_LEFT);
        assertTrue(savedSound());
    }

    @Test
    public void aboutShowsThreeLinesAndHelpTurnsSevenPages() throws Exception {
        game.menuIndex = 2;
        press(FIRE);
        assertEquals(12, game.state);
        assertEquals(3, game.helpLines.length);
        press('5');
        assertEquals(2, game.state);
        game.menuIndex = 4;
        press(FIRE);
        assertEquals(14, game.state);
        // Nine DOWNs stop at the last of the seven pages, 6.
        for (int i = 0; i < 9; i++) {
            press(DOWN);
        }
        assertEquals(6, game.helpPage);
        assertTrue(game.helpLines.length > 6 * 9);
        press(UP, '2');
        assertEquals(4, game.helpPage);
        press(FIRE);
        assertEquals(2, game.state);
    }

    @Test
    public void winningTheThreeLevelsOpensTheDeathLevel() throws Exception {
        SmsHandler.setPaid(true);
        for (int level = 0; level < 3; level++) {
            game.selectIndex = 0;
            press(FIRE);
            assertEquals(3, game.menuCount);
            press(UP);
            // UP from the first level wraps to the third while the fourth is closed.
            assertEquals("死亡级 can't be chosen", 2, game.selectIndex);
            toMenu();
            newBattle(level);
            // Shop item 8, bought in battle, wins the level and marks it in the saved progress.
            buy(8);
            toMenu();
            game.menuIndex = 0;
        }
        GameConfig config = new GameConfig();
        config.load();
        assertEquals("111", config.getProgress());
        game.selectIndex = 0;
        press(FIRE);
        assertEquals(4, game.menuCount);
        // With four levels, UP wraps to the death level, difficulty 3.
        press(UP, FIRE, FIRE);
        waitFor("the loading screen", () -> game.waitingForKey);
        assertEquals(3, game.difficulty);
    }
}
