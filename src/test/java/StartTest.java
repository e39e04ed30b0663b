import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends GameDriver {
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void splashThenFaceThenMenuByTime() throws Exception {
        assertEquals(0, game.state);
        waitFor("the splash's pieces", () -> game.pieceCount == 3);
        waitFor("the face screen", () -> game.state == 1);
        waitFor("the main menu", () -> game.state == 2);
    }
}
