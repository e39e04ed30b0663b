/*
 * Leaves the demo with 7 at guide step 3 and checks that the menu's next new game goes to the
 * story instead of the demo.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemoQuitTest extends GameDriver {
    @Test
    public void sevenLeavesTheDemoAtAnyStepAndTheNextGameHasNone() throws Exception {
        toMenu();
        startDemo();
        press('5');
        tick(10);
        press('5');
        assertEquals(3, game.guideStep);
        press('7');
        assertEquals(3, game.state);
        assertFalse(game.demoMode);
        press(FIRE);
        assertEquals("the story", 4, game.state);
    }
}
