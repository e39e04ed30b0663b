/*
 * Checks the opening from state 0: the splash finishes its pieces and button, the face screen
 * (state 1) comes no sooner than 2900 ms, and any key opens the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {
    @Test
    public void splashPlaysForThreeSecondsThenTheFaceScreenThenAKeyOpensTheMenu() throws Exception {
        assertEquals(0, game.state);
        long start = System.currentTimeMillis();
        waitFor("the splash's pieces and button", () -> game.pieceCount == 3 && game.buttonX >= game.buttonTargetX);
        waitFor("the face screen", () -> game.state == 1);
        assertTrue(System.currentTimeMillis() - start >= 2900);
        press('9');
        assertEquals(2, game.state);
    }
}
