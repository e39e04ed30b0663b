/*
 * Plays the whole demo by keys and ticks, checking that each action moves guideStep on: building,
 * producing a 火枪兵, sending and pulling back troops; then 9 leaves to the level list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The demo level, which the first new game after the start plays, step by step by its texts' keys. */
public class DemoTest extends GameDriver {
    @Test
    public void demoRunsFromStepZeroToTwelveThenTheLevelList() throws Exception {
        toMenu();
        startDemo();
        assertEquals(15, game.state);
        press('5');
        assertEquals(1, game.guideStep);
        // The 兵营 takes 10 ticks, so step 2 waits for the tenth.
        tick(9);
        assertEquals(1, game.guideStep);
        tick(1);
        assertEquals("the 兵营 is finished", 2, game.guideStep);
        press('5');
        assertEquals(3, game.guideStep);
        game.world.gold = 1000;
        press(DOWN, '5');
        assertEquals(4, game.guideStep);
        press(RIGHT, '5');
        assertEquals(5, game.guideStep);
        hold('3');
        release('3');
        hold('1');
        release('1');
        press('5');
        assertEquals(8, game.guideStep);
        // Finishes the 军需处 (15 ticks), which opens the 铁匠铺 that the 火枪加工 needs.
        tick(15);
        build(5);
        build(6);
        assertEquals(8, game.guideStep);
        press(RIGHT, RIGHT, '5');
        tick(12);
        assertEquals("a 火枪兵 is produced", 9, game.guideStep);
        press('#');
        game.scrollSteps = 25;
        waitFor("step 10", () -> game.guideStep == 10);
        press('*');
        assertEquals(11, game.guideStep);
        press('9', '9');
        assertEquals(3, game.state);
        assertFalse(game.demoMode);
    }
}
