import javax.microedition.lcdui.Graphics;

/**
 * The step from the menu into the game: the centred panel opens with a loading line, then a new
 * game (mode 0) goes to the story intro and continue (mode 1) straight to play.
 */
public final class GameStart {
    public static int mode;

    public static void init() {
        MainMenu.barHalf = 8;
        MainMenu.done = false;
    }

    public static void update() {
        if (MainMenu.done) {
            if (mode == 0) {
                MainMenu.savedItems.clear();
                Game.setState(15);
            } else {
                Game.setState(0);
            }
        }
    }

    public static void draw(Graphics g) {
        MainMenu.drawPanel(g, 327683);
        Text.draw(g, "载入中...", 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
    }
}
