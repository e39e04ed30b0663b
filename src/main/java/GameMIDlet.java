import com.alverex.util.game.AlverexStartGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The game's MIDlet. Owns the sound player, the saved config and the battle
 * canvas, and exposes itself through the static instance field.
 */
public class GameMIDlet extends AlverexStartGame {
    public static GameMIDlet instance;
    BattleCanvas canvas;
    SoundPlayer sound = new SoundPlayer();
    GameConfig gameConfig;
    Display display;
    public static boolean soundEnabled = true;

    public GameMIDlet() {
        instance = this;
        this.gameConfig = new GameConfig();
        this.gameConfig.load();
        // soundEnabled is static so that SoundPlayer.play can check it without a reference to this
        // object.
        soundEnabled = this.gameConfig.isSoundEnabled();
        if ((Runtime.getRuntime().totalMemory() >> 20) > 6L) {
            exitGame();
        }
    }

    public final void onStart() throws MIDletStateChangeException {
        this.display = Display.getDisplay(this);
        try {
            // While canvas is non-null, a repeated onStart only shows it again and never starts
            // a second thread.
            if (this.canvas == null) {
                this.canvas = new BattleCanvas();
                new Thread(this.canvas).start();
            }
            this.display.setCurrent(this.canvas);
        } catch (Exception e) {
        }
    }

    protected final void pauseApp() {
    }

    public final void onDestroy() throws MIDletStateChangeException {
        this.canvas = null;
        System.gc();
    }

    public static void exitGame() {
        try {
            instance.destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
    }
}
