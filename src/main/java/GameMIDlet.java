import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts. startApp creates the game canvas once, shows it and starts its loop.
 */
public final class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    private Game game;

    protected void startApp() {
        if (game == null) {
            instance = this;
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Game.running = false;
    }
}
