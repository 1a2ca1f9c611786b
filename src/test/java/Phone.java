import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots the emulator once with the game's MIDlet, stops its loop, and runs the game's frames and
 * keys by hand into a 240 x 320 screen.
 */
final class Phone {
    static Game game;
    static Image screen;
    static Graphics g;

    static synchronized void boot() throws Exception {
        if (game != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--quiet", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "GameMIDlet", "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF"});
        Field field = GameMIDlet.class.getDeclaredField("game");
        field.setAccessible(true);
        game = (Game) field.get(GameMIDlet.instance);
        Game.running = false;
        game.thread.join();
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
    }

    /** Presses each key code in the same frame, then runs that frame. */
    static void press(int... codes) {
        for (int code : codes) {
            game.keyPressed(code);
        }
        frames(1);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.frame(g);
        }
    }

    /** The menu on the given item, past the title prompt. */
    static void menu(int item) throws Exception {
        Game.setState(2);
        set("started", Boolean.TRUE);
        set("savedSelected", Integer.valueOf(item));
        MainMenu.init();
    }

    /** How many pixels of the region have this colour, give or take the font's smoothing. */
    static int count(int rgb, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        screen.getRGB(pixels, 0, width, x, y, width, height);
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (near(pixels[i] >> 16, rgb >> 16) && near(pixels[i] >> 8, rgb >> 8) && near(pixels[i], rgb)) {
                n++;
            }
        }
        return n;
    }

    private static boolean near(int a, int b) {
        return Math.abs((a & 0xFF) - (b & 0xFF)) <= 32;
    }

    static Object get(String name) throws Exception {
        Field field = MainMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field field = MainMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
