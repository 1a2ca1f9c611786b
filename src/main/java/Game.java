/*
 * Runs the game on a full-screen canvas. The thread that start launches calls frame about every 60
 * ms. Each frame takes the keys that keyPressed gathered through Input, runs the current state's
 * update and then its draw into an off-screen 240 x 320 image, which paint copies to the screen. A
 * state change made through setState runs that state's entry steps once. Static fields hold what
 * the menu, story and play code share across frames, such as the 130-slot resource table and the
 * help and about texts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen 240 x 320 canvas and its loop. States: 2 the menu, 15 the story intro, 0 play.
 * Each frame runs the state's update, then draws it into a buffer that paint shows.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * -1 matches none of the states, so the constructor's setState(2) always runs the menu's entry
     * steps.
     */
    public static int state = -1;
    public static boolean playing;
    public static boolean soundOn = true;
    /** When on, an emulator cannot start or continue a game. */
    public static boolean checkEmulator = false;
    /**
     * When this is set, the next frame clears it and asks the platform to open the More-Games-URL
     * application property. It then reinitialises the menu whether or not the request succeeded.
     */
    public static boolean moreGamesRequested;
    public static AnimData activeData;
    /**
     * Slots are indexed by the short indices in animation data. A flag array passed to
     * AnimData.markUsed needs 3 long words to cover them, because index 129 / 64 is word 2.
     */
    public static Resource[] resources = new Resource[130];
    public static String[] pageLines;
    public static String[] helpTexts = {
        "按键说明\n上键或左键：上一项\n下键或右键：下一项\n左软键或确认键：选择\n右软键：返回\n"
                + "帮助和关于里，左右键翻页\n设置里可开启或关闭音乐\n开场剧情中，确认键翻到下一段，再按一次开始游戏\n"
                + "游戏中，右软键回到主菜单"
    };
    public static String[] aboutTexts = {
        "版本 1.0\n警方卧底深入废弃的都市里亚岛，铲除盘踞此地的犯罪团伙。"
    };
    public static Image barImage;
    public static String barTitle;
    public static Image dialogCover;
    /**
     * This is volatile because exit and GameMIDlet.destroyApp clear it from other threads while
     * run reads it on each pass.
     */
    static volatile boolean running;
    Thread thread;
    /**
     * Every frame draws here and never straight to the screen, so paint only copies a finished
     * picture.
     */
    private final Image buffer = Image.createImage(240, 320);

    public Game() {
        setFullScreenMode(true);
        // The menu is entered, and so loaded, before start begins the frame loop.
        setState(2);
    }

    void start() {
        // running is set before the thread starts; otherwise run's loop would end at once.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public static void exit() {
        // Clearing the flag ends run's loop after its current frame; notifyDestroyed then tells
        // the platform the MIDlet has ended.
        running = false;
        GameMIDlet.instance.notifyDestroyed();
    }

    /** Enters a state once: setting the current state again does nothing. */
    public static void setState(int s) {
        // The early return keeps a repeated request, such as one made every frame, from loading or
        // releasing the menu again.
        if (s == state) {
            return;
        }
        state = s;
        switch (s) {
            case 2:
                MainMenu.load();
                MainMenu.init();
                break;
            case 15:
                MainMenu.resetIntro();
                MainMenu.startDialog();
                break;
            // AnimationTest expects entering play to drop the images in slots 0, 1 and 70, while a
            // slot set by the test keeps its object and image.
            case 0:
                MainMenu.unload();
                MainMenu.release();
                playing = true;
                break;
            default:
                break;
        }
    }

    /** The microedition.platform property names an emulator. */
    public static boolean isEmulator() {
        String platform = System.getProperty("microedition.platform");
        // toLowerCase makes the match ignore case, so Emulator or EMULATOR also counts. A missing
        // property gives false.
        return platform != null && platform.toLowerCase().indexOf("emulator") >= 0;
    }

    /** Clears what a run holds. */
    public static void resetGame() {
        MainMenu.pendingItems.clear();
        activeData = null;
        Scene.reset();
    }

    public static void clearScreen(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Loads image by name when it is null, then draws it count times side by side from x, y.
     */
    public static Image drawCachedImage(Graphics g, Image image, String name, short y, int x, int count, int anchor) {
        // Util.loadImage returns a non-null image as it is, so the file is read only when image is
        // null. The caller must keep the returned image for the cache to work.
        image = Util.loadImage(name, image);
        for (int i = 0; i < count; i++) {
            // Copies sit side by side at the image's own width. A 16-pixel-wide image drawn with
            // count 3 starts at x, x + 16 and x + 32.
            g.drawImage(image, x + i * image.getWidth(), y, anchor);
        }
        return image;
    }

    public static void drawSoftKeys(Graphics g, String left, String right, int colour, int outline) {
        // Both labels sit on the bottom edge, the left one from x 0 and the right one ending at x
        // 240. An outline of -1 draws them plain.
        Util.drawOutlinedString(g, left, 0, 320, Graphics.BOTTOM | Graphics.LEFT, colour, outline);
        Util.drawOutlinedString(g, right, 240, 320, Graphics.BOTTOM | Graphics.RIGHT, colour, outline);
    }

    public void run() {
        Graphics g = buffer.getGraphics();
        while (running) {
            long start = System.currentTimeMillis();
            frame(g);
            repaint();
            // serviceRepaints waits until paint has copied the buffer, so the next frame does not
            // draw into it while it is being shown.
            serviceRepaints();
            // The loop sleeps for whatever is left of 60 ms after the frame and repaint. A 45 ms
            // frame waits 15 ms, and a frame over 60 ms still sleeps 1 ms.
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without clearing running.
                return;
            }
        }
    }

    /** One frame: the keys pressed since the last one, the state's update, then its draw. */
    void frame(Graphics g) {
        // Keys are taken first, so the update below sees every key pressed during the previous
        // frame and its wait.
        Input.nextFrame();
        switch (state) {
            case 2:
                MainMenu.update();
                break;
            case 15:
                MainMenu.updateIntro();
                break;
            case 0:
                Scene.update();
                break;
            default:
                break;
        }
        if (moreGamesRequested) {
            moreGamesRequested = false;
            try {
                GameMIDlet.instance.platformRequest(GameMIDlet.instance.getAppProperty("More-Games-URL"));
            } catch (Exception e) {
                System.out.println("cannot open more games: " + e);
            }
            // MenuTest expects that pressing UP after this selects item 4.
            MainMenu.init();
        }
        // state is read again here, so a state changed by the update above is drawn in its new
        // form in this same frame.
        switch (state) {
            case 2:
                MainMenu.draw(g);
                break;
            case 15:
                MainMenu.drawIntro(g);
                break;
            case 0:
                Scene.draw(g);
                break;
            default:
                break;
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        // Soft keys and select are told apart by the raw codes -6, -7 and -5. The game action
        // below may add a direction or fire bit to the same mask.
        int mask = keyCode == -6 ? 0x10000 : keyCode == -7 ? 0x20000 : keyCode == -5 ? 0x40000 : 0;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key.
            // The catch lets the raw mask still reach Input.
            switch (getGameAction(keyCode)) {
                case UP:
                    mask |= 1;
                    break;
                case DOWN:
                    mask |= 2;
                    break;
                case LEFT:
                    mask |= 4;
                    break;
                case RIGHT:
                    mask |= 8;
                    break;
                case FIRE:
                    mask |= 16;
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // a key with no game action
        }
        // Input.press also sets a catch-all bit, so even a mask of 0 counts as a key press for
        // anyKeyPressed.
        Input.press(mask);
    }
}
