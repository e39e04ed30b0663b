import static org.junit.Assert.*;

import org.junit.Test;

/** The demo level, which the first new game after the start plays, step by step by its texts' keys. */
public class DemoTest extends GameDriver {
    @Test
    public void demoRunsFromStepZeroToTwelveThenTheLevelList() throws Exception {
        startGame();
        toMenu();
        game.scrollSteps = Integer.MAX_VALUE;
        press(FIRE, FIRE);
        waitFor("the loading screen", () -> game.demoWait);
        press('9');
        assertEquals(15, game.state);
        press('5');
        assertEquals(1, game.guideStep);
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
        game.keyPressed('3');
        game.keyReleased('3');
        game.keyPressed('1');
        game.keyReleased('1');
        press('5');
        assertEquals(8, game.guideStep);
        tick(15);
        build(5);
        build(6);
        assertEquals(8, game.guideStep);
        press(RIGHT, RIGHT, '5');
        tick(12);
        assertEquals("a 火枪兵 is produced", 9, game.guideStep);
        // A paint of step 8 still under way would clear the time that # sets.
        Thread.sleep(200);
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
