/*
 * Choosing the sixth menu item must end the game and clear the MIDlet's canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameDriver {
    @Test
    public void exitEndsTheGameLoopAndClosesTheGame() throws Exception {
        toMenu();
        game.menuIndex = 5;
        press(FIRE);
        waitFor("the close", () -> GameMIDlet.instance.canvas == null);
    }
}
