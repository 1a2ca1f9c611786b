/*
 * Runs the title screen through static methods and shared static fields. update reads input and
 * advances a byte state machine, and draw renders whatever that state selects, so both rely on the
 * same state each frame. From the menu, the player can start a new or continued game, change the
 * sound setting through a confirmation step, page through help and about text, request more games,
 * or confirm an exit; help, about, options and exit return by restoring the saved menu cursor.
 * load builds the shared animation sprites and images that draw and drawOverlay use, and release
 * frees that animation data. Separate entry points draw the sliding title bar and the framed panel
 * for each layout, play the intro text with a fade, and keep two item tables.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenu {
    /**
     * update and draw switch on these values held in state. The numbering differs from the menu
     * item order: menu index 5 leads to STATE_MORE and index 6 leads to STATE_EXIT.
     */
    private static final byte STATE_MENU = 0;
    private static final byte STATE_NEW_GAME = 1;
    private static final byte STATE_CONTINUE = 2;
    private static final byte STATE_MORE = 3;
    private static final byte STATE_OPTIONS = 4;
    private static final byte STATE_HELP = 5;
    private static final byte STATE_ABOUT = 6;
    private static final byte STATE_EXIT = 7;

    /**
     * Index 0 turns sound on and index 1 turns it off, both in the confirm step of update and in
     * the question drawn by draw.
     */
    private static final String[] soundOptions = {
        "声音开启", "声音关闭"
    };

    /**
     * Indices 0 to 6 match the cases of the menu switch in update; nextValid steps past any entry
     * that is an empty string.
     */
    private static String[] menuItems = {
        "开始游戏", "继续游戏", "设置", "帮助", "关于", "更多精彩", "退出"
    };


    /**
     * Maps the four accepted source types 327680 to 327683 to menuLayouts 0 to 3 and returns null
     * for any other value. Callers index the result directly, so they need one of these four.
     */
    public static final int[][] getLayout(int sourceType) {
        switch (sourceType) {
            case 327680:
                return menuLayouts[0];
            case 327681:
                return menuLayouts[1];
            case 327682:
                return menuLayouts[2];
            case 327683:
                return menuLayouts[3];
            default:
                return null;
        }
    }

    /**
     * drawBar and drawScroll read each row as x at index 1, y at index 2, width at index 3 and
     * height at index 4; index 0 is not read in this class. Row 0 frames the panel and row 1
     * places the sliding bar image; the fourth layout has only a panel row.
     */
    private static int[][][] menuLayouts = {
        {
            {-1, 8, 258, 224, 60},
            {-1, 2, 240, 103, 16}
        },
        {
            {-1, 8, 258, 224, 60},
            {-1, 135, 240, 103, 16}
        },
        {
            {-1, 0, 262, 240, 58},
            {-1, 0, 246, 16, 16}
        },
        {
            {-1, 14, 120, 212, 80}
        }
    };

    private static Image scriptWin;
    private static Image scriptArrow;
    /**
     * Intro phase: 0 while the text scrolls; any higher value hands control back through
     * Game.setState(0).
     */
    private static byte phase;
    /**
     * Grows by one each intro frame and is subtracted from the text x of 120; it is set back to 0
     * whenever the text changes.
     */
    private static int textOffset;
    private static int textEnd;
    /**
     * Opacity of the black intro overlay, lowered by 5 per frame while fadeState is 1.
     */
    private static short alpha = 255;
    private static byte fadeState;
    /**
     * Selects which of the two intro texts is shown; drawOverlay also reads it to move the main
     * sprite from action 0 to 1.
     */
    private static short textIndex = 0;
    /**
     * Current half-height of the bar frame in drawBar; it starts at 8, and this class only ever
     * raises it.
     */
    public static int barHalf = 8;
    /**
     * The scrollState value that drawScroll treats as a request to start a slide.
     */
    public static byte barTimes = 100;
    /**
     * Offset of the bar image in half bar widths: negative values place it left of its rest
     * position, positive values right.
     */
    public static byte scrollState = 0;

    public static final void drawBar(Graphics g, int[] layout, int sourceType) {
        // Both images are loaded together on the first call, so checking one of them covers both.
        if (scriptWin == null) {
            scriptWin = Util.loadImage("scriptwin", scriptWin);
            scriptArrow = Util.loadImage("scriptarr", scriptArrow);
        }
        int width = layout[3];
        // The frame spans about 2 * barHalf pixels around the row's vertical center, layout[2] +
        // layout[4] / 2.
        int height = barHalf;
        g.setColor(12037816);
        g.fillRect(layout[1] - 10, layout[2] + layout[4] / 2 - height - 2, width + 19, (height << 1) - 1);
        // The corner image is drawn four times. It is plain at top left; at top right it is
        // mirrored and anchored at 240 minus the left edge, so both sides sit symmetrically on a
        // 240 pixel wide area; the two bottom corners use flipped copies.
        g.drawImage(scriptWin, layout[1] - 10, layout[2] + layout[4] / 2 - height - 2 - 1, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(scriptWin, 0, 0,
                scriptWin.getWidth(), scriptWin.getHeight(),
                Sprite.TRANS_MIRROR, 240 - (layout[1] - 10), layout[2] + layout[4] / 2 - height - 2 - 1,
                Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(scriptWin, 0, 0,
                scriptWin.getWidth(), scriptWin.getHeight(),
                Sprite.TRANS_MIRROR_ROT180, layout[1] - 10, layout[2] + layout[4] / 2 - height - 2 - 1 + (height << 1) + 1,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(scriptWin, 0, 0,
                scriptWin.getWidth(), scriptWin.getHeight(),
                Sprite.TRANS_ROT180, 240 - (layout[1] - 10), layout[2] + layout[4] / 2 - height - 2 - 1 + (height << 1) + 1,
                Graphics.BOTTOM | Graphics.RIGHT);
        // The black lines are the top and bottom edges, two inner horizontal rules, the outer left
        // and right edges, and two inner vertical rules.
        g.setColor(0);
        g.fillRect(layout[1] - 10, layout[2] + layout[4] / 2 - height - 3, width + 20, 2);
        g.fillRect(layout[1] - 10, layout[2] + layout[4] / 2 - height - 4 + (height << 1), width + 20, 2);
        g.fillRect(layout[1], layout[2] + layout[4] / 2 - height, width, 1);
        g.fillRect(layout[1] + 3, layout[2] + layout[4] - 6, width - 20, 1);
        g.fillRect(layout[1] - 10, layout[2] + layout[4] / 2 - height - 3, 2, height << 1);
        g.fillRect(layout[1] - 10 + width + 18, layout[2] + layout[4] / 2 - height - 3, 2, height << 1);
        g.fillRect(layout[1] - 7, layout[2] + layout[4] / 2 - height + 2, 2, (height << 1) - 10);
        g.fillRect(layout[1] - 10 + width + 15, layout[2] + layout[4] / 2 - height + 2, 2, (height << 1) - 10);
        // Only the first two source types get an arrow, mirrored for 327680 and plain for 327681,
        // placed relative to the width of Game.barImage.
        if (sourceType == 327680) {
            g.drawRegion(scriptArrow, 0, 0,
                    scriptArrow.getWidth(), scriptArrow.getHeight(),
                    Sprite.TRANS_MIRROR, layout[1] + Game.barImage.getWidth() + 25, layout[2] + 1, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (sourceType == 327681) {
            g.drawImage(scriptArrow, layout[1] + width - Game.barImage.getWidth() - 35, layout[2] + 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        // the bar opens by 16 pixels per frame until it reaches half the layout height
        if (barHalf < layout[4] >> 1) {
            barHalf += 16;
            // The clamp stops at exactly half the height. For row 0 of the first layout (height
            // 60), the frame is drawn at 8, 24 and 30, and the third call finds it full and sets
            // done.
            barHalf = barHalf < layout[4] >> 1 ? barHalf : layout[4] >> 1;
        } else {
            done = true;
        }

    }

    /**
     * A vertical strip of labels, one rowHeight-tall row per menu index.
     */
    private static Image charImage;
    public static boolean done;
    /**
     * Shared cursor: the menu item in STATE_MENU, the sound option in STATE_OPTIONS, and the page
     * number in help and about.
     */
    private static int selected;
    /**
     * The menu item to restore when returning from a sub-screen; it is set when that item is
     * chosen.
     */
    private static int savedSelected;
    private static Image arrowImage;

    /**
     * Wraps the text at 220 pixels and counts pages of TEXTS_PER_PAGE lines, rounding up. For
     * example, 13 lines give (13 - 1) / 6 + 1 = 3 pages, and an empty result still counts as one
     * page. selected restarts at the first page.
     */
    private static void loadPage(String text) {
        Game.pageLines = null;
        Game.pageLines = Util.wrapText(text, Fonts.normal, 220);
        pageCount = (Game.pageLines.length - 1) / TEXTS_PER_PAGE + 1;
        selected = 0;
    }

    private static void backToMenu() {
        selected = savedSelected;
        state = STATE_MENU;
    }
    private static Image mainBackground;
    private static Image cityImage;
    private static byte state;
    /**
     * Starts false; while it is false, update only waits for a key and draw shows only the
     * blinking prompt.
     */
    private static boolean started = false;
    private static boolean pending;
    private static short blinkTick = 0;
    /**
     * Height of one label row in charImage, which is also the step from one row to the next.
     */
    private static int rowHeight = 16;

    private static short arrowOffset = 0;
    private static boolean arrowDir = false;
    /**
     * True while the sound setting shows its confirm question, the second of its two steps.
     */
    private static boolean confirming;
    private static String confirmText;



    /**
     * Returns to the menu with the cursor on the last chosen item, unlike load, which starts at
     * item 0.
     */
    public static void init() {
        selected = savedSelected;
        state = STATE_MENU;
        pending = false;
    }

    /**
     * Only animData[0] is visited, because indices is {0}. Shared resources are flagged in a
     * bitset of 64 per long, then freed after the animation data. With 130 shared resources there
     * are 3 longs, and index 70 is bit 6 of word 1.
     */
    public static void release() {
        if (animData != null) {
            // Lists the animData slots to free; load fills only slot 0.
            int[] indices = new int[]{0};
            Resource[] shared = Game.resources;
            long[] usedFlags = new long[shared.length / 64 + 1];

            // collect the shared resources used by the loaded animation data and free that data
            for (int i = 0; i < indices.length; i++) {
                if (animData[indices[i]] != null) {
                    animData[indices[i]].markUsed(usedFlags);
                    animData[indices[i]].release();
                }
            }

            // free every flagged shared resource
            for (int i = 0; i < shared.length; i++) {
                if ((usedFlags[i / 64] & (1L << (i % 64))) != 0) {
                    shared[i].release();
                }
            }
        }
        // Nulling the sprites makes the next load rebuild them from /bin/res.bin.
        animData = null;
        mainSprite = null;
        secondSprite = null;
        System.gc();
    }

    /**
     * Moves sel one step in the pressed direction, wrapping at both ends. Key 10 is checked first,
     * so it wins if both keys are pressed; with neither, sel is returned unchanged.
     */
    private static int nextValid(String[] arr, int sel) {
        if (Input.isPressed(10)) {
            sel++;
            // Forward wrap: with 7 menu items, 6 + 1 gives 7 % 7 = 0; empty entries are then
            // stepped past.
            sel = sel % arr.length;

            while (arr[sel].equals("")) {
                sel++;
                sel = sel % arr.length;
            }
        } else if (Input.isPressed(5)) {
            sel--;
            // Adding the length before % keeps the index non-negative: 0 - 1 becomes (-1 + 7) % 7
            // = 6.
            sel = (sel + arr.length) % arr.length;

            while (arr[sel].equals("")) {
                sel--;
                sel = sel % arr.length;
            }
        }
        return sel;
    }

    private static int pageCount = 0;

    public static void load() {
        // Sprites are built once and share animData[0]. Their positions and actions are reset on
        // every call.
        if (animData == null) {
            animData = new AnimData[1];
        }
        if (mainSprite == null) {
            // Loads entry 0 of the resource file into animData[0] against Game.resources; both
            // sprites are then built on that one data set.
            AnimData.load("/bin/res.bin", new int[]{0}, animData, Game.resources);
            mainSprite = new Animation(animData[0]);
            secondSprite = new Animation(animData[0]);
        }

        // Menu sound starts on every load, even when the sprites already exist; the game's active
        // data and scene are cleared as well.
        Sound.play(-1, 0);
        Game.playing = false;
        mainSprite.setAction(3);
        mainSprite.setX(180);
        mainSprite.setY(230);
        secondSprite.setAction(4);
        secondSprite.setX(120);
        secondSprite.setY(160);
        Game.activeData = null;
        Scene.reset();
        selected = 0;

        charImage = Util.loadImage("MMchar", charImage);
        arrowImage = Util.loadImage("Marrow", arrowImage);
        System.gc();
        mainBackground = Util.loadImage("Mainmenu", mainBackground);
    }

    /**
     * Drops the background, city and label images; load reloads the background and labels, and
     * draw keeps whatever Game.drawCachedImage returns for the city.
     */
    public static void unload() {
        Sound.stop();
        mainBackground = null;
        cityImage = null;
        charImage = null;
    }

    public static void update() {
        // The key that sets started is consumed here and does not also trigger a menu action in
        // the same frame.
        if (!started) {
            if (Input.anyKeyPressed()) {
                started = true;
            }
            return;
        }
        switch (state) {
            case STATE_MENU:
                selected = nextValid(menuItems, selected);

                // Each choice records its index in savedSelected, so backing out later returns the
                // cursor there.
                if (Input.isPressed(327680)) {
                    switch (selected) {
                        case 0:
                            // With the emulator check on and an emulator detected, a message is
                            // printed and the menu state is left unchanged.
                            if (Game.checkEmulator && Game.isEmulator()) {
                                System.out.println("请在真机上运行！");
                                break;
                            }
                            // Mode 0 starts a new game and mode 1 continues one; GameStart.update
                            // and GameStart.draw take over while state is STATE_NEW_GAME or
                            // STATE_CONTINUE.
                            GameStart.mode = 0;
                            savedSelected = 0;
                            state = STATE_NEW_GAME;
                            Game.resetGame();
                            GameStart.init();
                            break;
                        case 1:
                            if (Game.checkEmulator && Game.isEmulator()) {
                                System.out.println("请在真机上运行！");
                                break;
                            }
                            GameStart.mode = 1;
                            savedSelected = 1;
                            state = STATE_CONTINUE;
                            Game.resetGame();
                            GameStart.init();
                            break;
                        case 2:
                            savedSelected = 2;
                            state = STATE_OPTIONS;
                            // The options cursor starts on the current setting: 0 when sound is
                            // on, 1 when it is off.
                            selected = Game.soundOn ? 0 : 1;
                            break;
                        case 3:
                            savedSelected = 3;
                            state = STATE_HELP;
                            // Help and about both open on the first entry of their text arrays,
                            // and selected then serves as the page index.
                            loadPage(Game.helpTexts[0]);
                            break;
                        case 4:
                            savedSelected = 4;
                            state = STATE_ABOUT;
                            // 加载第一页
                            loadPage(Game.aboutTexts[0]);
                            break;
                        case 5:
                            savedSelected = 5;
                            state = STATE_MORE;
                            break;
                        case 6:
                            savedSelected = 6;
                            state = STATE_EXIT;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case STATE_NEW_GAME:
            case STATE_CONTINUE:
                GameStart.update();
                break;
            case STATE_MORE:
                // The flag is raised again on every frame in this state, with a 100 ms sleep each
                // time; no branch in this class leaves STATE_MORE.
                Game.moreGamesRequested = true;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case STATE_OPTIONS:
                if (!confirming) {
                    // 非确认界面：普通选择逻辑
                    selected = nextValid(soundOptions, selected);

                    // Confirm only opens the question here; the setting is applied in the
                    // confirming branch.
                    if (Input.isPressed(327680)) {
                        confirming = true; // 进入确认界面
                    } else if (Input.isPressed(131072)) {
                        backToMenu();
                    }
                } else {
                    // 确认界面逻辑
                    if (Input.isPressed(327680)) {
                        // The sound flag changes only here, on confirm, together with playback.
                        Game.soundOn = (selected == 0);
                        if (Game.soundOn) {
                            Sound.play(-1, 0);
                        } else {
                            Sound.pause();
                            Sound.stop();
                        }
                        backToMenu();     // 返回菜单
                        // confirming is cleared, so the next visit to options starts on the option
                        // list.
                        confirming = false;
                    } else if (Input.isPressed(131072)) {
                        confirming = false; // 取消确认，回到选项
                    }
                }
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                // Back wins over a page key in the same frame, so the restored menu cursor stays.
                if (Input.isPressed(131072)) {
                    state = STATE_MENU;
                    Game.pageLines = null;
                    selected = savedSelected;
                } else if (Input.isPressed(8)) {
                    // Paging stops at the ends instead of wrapping, which keeps selected between 0
                    // and pageCount - 1.
                    if (selected < pageCount - 1) {
                        selected++; // 下一页
                    }
                } else if (Input.isPressed(4)) {
                    if (selected > 0) {
                        selected--; // 上一页
                    }
                }
                break;
            case STATE_EXIT:
                // Confirm and back are checked separately, so the back check still runs after
                // Game.exit returns.
                if (Input.isPressed(327680)) {
                    Game.exit();
                }
                if (Input.isPressed(131072)) {
                    state = STATE_MENU;
                    selected = savedSelected;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Baseline of the first text line on a page; each following line is PANEL_SPACING lower, so
     * the sixth sits at 90 + 5 * 23 = 205.
     */
    private static final int PANEL_Y = 90;
    private static final int PANEL_SPACING = 23;
    private static final int TEXTS_PER_PAGE = 6;

    public static void draw(Graphics g) {
        switch (state) {
            case STATE_MENU:
                Game.clearScreen(g, 0);
                g.drawImage(mainBackground, 0, 0, 0);
                cityImage = Game.drawCachedImage(g, cityImage, "Mainmenu_city", (short) 320, 5, 1, Graphics.BOTTOM | Graphics.LEFT);
                // drawOverlay also steps the sprite animations, so they advance on each menu
                // frame, including before the first key press.
                drawOverlay(g);
                if (!started) {
                    // blinkTick cycles 0 to 99, and the prompt shows only on even ticks, so it
                    // flashes every other frame.
                    blinkTick++;
                    blinkTick %= 100;
                    if ((blinkTick % 2) == 0) {
                        g.setColor(0xFF0000);
                        Text.draw(g, "按任意键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFF);
                    }
                    // This break skips the label and arrows until started is set.
                    break;
                }
                // Draws the row for selected from the label strip; item 3, for example, is read
                // from y = 3 * 16 = 48.
                g.drawRegion(charImage, 0, selected * rowHeight,
                        charImage.getWidth(), rowHeight, Sprite.TRANS_NONE,
                        120, 289,
                        Graphics.VCENTER | Graphics.HCENTER);
                // the arrows swing between 0 and 5 pixels away from the selected item
                if (arrowOffset == 0) {
                    arrowDir = true;
                }
                // The direction flips at 0 and 5, so the offset runs 1, 2, 3, 4, 5, 4, 3, 2, 1, 0,
                // 1 and repeats.
                if (arrowOffset == 5) {
                    arrowDir = false;
                }
                if (arrowDir) {
                    arrowOffset++;
                } else {
                    arrowOffset--;
                }
                // The right arrow is plain and the left one is mirrored; each sits a label width
                // plus the offset away from center x 120.
                g.drawRegion(arrowImage, 0, 0,
                        arrowImage.getWidth(), arrowImage.getHeight(),
                        Sprite.TRANS_NONE,
                        120 + charImage.getWidth() + arrowOffset, 289,
                        Graphics.VCENTER | Graphics.HCENTER);
                g.drawRegion(arrowImage, 0, 0,
                        arrowImage.getWidth(), arrowImage.getHeight(),
                        Sprite.TRANS_MIRROR,
                        120 - charImage.getWidth() - arrowOffset, 289,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;
            case STATE_NEW_GAME:
            case STATE_CONTINUE:
                Game.clearScreen(g, 0);
                GameStart.draw(g);
                break;
            case STATE_MORE:
                break;
            case STATE_OPTIONS:
                Game.clearScreen(g, 0);
                if (!confirming) {
                    Text.draw(g, "设置", 120, 100, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);

                    for (int i = 0; i < soundOptions.length; i++) {
                        if (i == selected) {
                            // Rows sit at y = 160 + 30 * (i - 1), so option 0 is at 130 and option
                            // 1 at 160; the selected option is red and the other white.
                            Text.draw(g, soundOptions[i], 120, 160 + 30 * (i - 1), Graphics.TOP | Graphics.HCENTER, 0xFF0000);
                        } else {
                            Text.draw(g, soundOptions[i], 120, 160 + 30 * (i - 1), Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
                        }
                    }
                } else {
                    // 绘制确认界面
                    if (selected == 0) {
                        // The question follows the option that was selected before confirming.
                        confirmText = "确认开启音乐?";
                    } else {
                        confirmText = "确认关闭音乐?";
                    }
                    Text.draw(g, confirmText, 120, 100, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
                }
                Game.drawSoftKeys(g, "确定", "返回", 240895, -1);
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                Game.clearScreen(g, 0);
                // An out-of-range page is wrapped into range: with 3 pages, 3 becomes (3 + 3) % 3
                // = 0 and -1 becomes 2.
                if (selected >= pageCount || selected < 0) {
                    selected = (selected + pageCount) % pageCount;
                }
                // Page selected starts at line selected * 6; the loop stops early when the last,
                // shorter page runs out of lines.
                int startIdx = selected * TEXTS_PER_PAGE;
                for (int i = 0; i < TEXTS_PER_PAGE && (startIdx + i) < Game.pageLines.length; i++) {
                    Util.drawOutlinedString(g,
                            Game.pageLines[startIdx + i],
                            120,
                            PANEL_Y + i * PANEL_SPACING, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, -1);
                }
                // 绘制翻页提示
                if (selected != 0) {
                    // 左箭头
                    Util.drawOutlinedString(g, "<<", 106, 266, Graphics.BOTTOM | Graphics.RIGHT, 0x808080, 0xFFFFFF);
                }
                // The markers match the paging limits in update: no left marker on the first page
                // and no right marker on the last.
                if (selected != pageCount - 1) {
                    Util.drawOutlinedString(g, ">>", 134, 266, Graphics.BOTTOM | Graphics.LEFT, 0x808080, 0xFFFFFF);
                }
                // 绘制返回键
                Text.draw(g, "返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFFFF);
                break;
            case STATE_EXIT:
                Game.clearScreen(g, 0);
                Util.drawOutlinedString(g, "是否退出游戏?", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 240895, -1);
                Game.drawSoftKeys(g, "确定", "返回", 240895, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Setting scrollState to barTimes starts a slide. For 327680 it jumps to -2 and counts up to
     * 0; for 327681 it jumps to 2 and counts down to 0; it then stays at 0.
     */
    public static void drawScroll(Graphics g, int sourceType) {
        int[] layout = getLayout(sourceType)[1];
        switch (sourceType) {
            case 327680:
                if (scrollState == barTimes) {
                    scrollState = -2;
                } else {
                    scrollState++;
                    if (scrollState >= 0) {
                        scrollState = 0;
                    }
                }
                break;
            case 327681:
                if (scrollState == barTimes) {
                    scrollState = 2;
                } else {
                    scrollState--;
                    if (scrollState <= 0) {
                        scrollState = 0;
                    }
                }
                break;
            default:
                break;
        }
        int halfWidth = layout[3] >> 1;
        // For row 1 of the first layout (x 2, width 103), halfWidth is 51, so scrollState -2, -1,
        // 0 gives x = -100, -49, 2. For the second layout (x 135), scrollState 2, 1, 0 gives x =
        // 237, 186, 135.
        int x = layout[1] + scrollState * halfWidth;
        g.drawImage(Game.barImage, x, layout[2] + layout[4], Graphics.BOTTOM | Graphics.LEFT);
        // The title is centered from layout[1] rather than from the moving x, so it stays in place
        // during the slide.
        Text.draw(g, Game.barTitle, layout[1] + Game.barImage.getWidth() / 2, layout[2] + 1, Graphics.TOP | Graphics.HCENTER, 15772160);
    }

    /**
     * Draws the frame from row 0 of the chosen layout; through drawBar, repeated calls animate its
     * opening.
     */
    public static final void drawPanel(Graphics g, int sourceType) {
        int[] layout = getLayout(sourceType)[0];
        drawBar(g, layout, sourceType);
    }

    /**
     * The single animation data set shared by both sprites; it is null before load and again after
     * release.
     */
    private static AnimData[] animData;
    static Animation mainSprite;
    private static Animation secondSprite;

    /**
     * Draws and steps mainSprite on every call, then changes actions. While Game.state is 15,
     * mainSprite moves from action 0 to 1 once textIndex reaches 1, then to 2 once it reports
     * status 4. While Game.state is 2 and started is set, secondSprite is drawn too and moves from
     * action 4 to 5 on status 4.
     */
    private static void drawOverlay(Graphics g) {
        AnimData.sharedResources = Game.resources;
        mainSprite.draw(g);
        mainSprite.update();
        if (animData != null) {
            if (Game.state == 15) {
                if (mainSprite.action == 0 && textIndex == 1) {
                    mainSprite.setAction(1);
                }
                if (mainSprite.action == 1 && mainSprite.hasStatus(4)) {
                    mainSprite.setAction(2);
                    return;
                }
            } else if (Game.state == 2 && started) {
                AnimData.sharedResources = Game.resources;
                secondSprite.draw(g);
                secondSprite.update();
                if (secondSprite.action == 4 && secondSprite.hasStatus(4)) {
                    secondSprite.setAction(5);
                }
            }
        }
    }

    /**
     * Returns the intro to phase 0 and the first text, which also re-arms the switch to action 1
     * in drawOverlay.
     */
    public static void resetIntro() {
        Sound.stop();
        phase = 0;
        textIndex = 0;

    }

    /**
     * Prepares the intro: it starts the fade, calls Sound.play with 1 where load uses 0, loads the
     * cover image that drawIntro draws, and restarts mainSprite at action 0 from frame 0 at (120,
     * 80).
     */
    public static void startDialog() {
        fadeState = 1;
        Sound.play(-1, 1);
        // 预加载对话框封面
        Game.dialogCover = Util.loadImage("dialogCover", Game.dialogCover);
        mainSprite.setAction(0);

        mainSprite.frame = 0;
        mainSprite.frameTime = 0;
        mainSprite.setX(120);
        mainSprite.setY(80);
    }

    /**
     * Key 16 skips ahead. From the first text it goes to the second; from the second it raises
     * phase with the fade values reset. Any phase above 0 hands control back through
     * Game.setState(0).
     */
    public static void updateIntro() {
        if (Input.isPressed(16)) {
            textIndex++;

            // Resetting the offset makes the new text scroll from its start.
            textOffset = 0;
            if (textIndex > 1) {
                alpha = 255;
                fadeState = 1;
                textOffset = 0;
                phase++;
            }
        }
        if (phase > 0) {
            Game.setState(0);
        }
    }

    public static void drawIntro(Graphics g) {
        Game.clearScreen(g, 0);
        drawOverlay(g);

        String intro = (textIndex == 0) ? "遭受核辐射的都市里亚岛已经废弃多年，最近警局发现当地居然有一群犯罪团伙窝集在此地，派出多名得力干警深入内部卧底，决心铲除这帮潜在的威胁。 "
                : "阿龙：作为一名警方卧底，6年来没有任何罪犯从我手中逃脱!! 当然了，除了老爹. 不过我已经掌握了他所有的犯罪资料，今天终于可以送他进监狱了!";
        switch (phase) {
            case 0: // 自动推进
                // textOffset grows one pixel per frame and is subtracted from x 120.
                // drawScrollText returns textEnd, and once the offset reaches textEnd - 80, the
                // first text gives way to the second and the second ends phase 0.
                textEnd = Util.drawScrollText(g, intro, 120 - (textOffset++), new short[]{-1, 20, 180, 200, 120}, Graphics.TOP | Graphics.HCENTER, 16764536);
                g.drawImage(Game.dialogCover, 120, 180, Graphics.TOP | Graphics.HCENTER);
                // A second copy of the cover, rotated 180 degrees, is anchored by its bottom at y
                // 300, below the text box.
                g.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), Game.dialogCover.getHeight(), Sprite.TRANS_ROT180, 120, 300, Graphics.BOTTOM | Graphics.HCENTER);
                if (textOffset >= textEnd - 80 && textIndex == 0) {
                    textIndex = 1;
                    textOffset = 0;
                } else if (textOffset >= textEnd - 80 && textIndex == 1) {
                    textOffset = 0;
                    phase = 1;
                    alpha = 255;
                    fadeState = 1;
                }
                break;
            case 1:
                Game.setState(0);
                break;
            default:
                break;
        }
        switch (fadeState) {
            case 1:
                // 淡入
                if ((alpha -= 5) >= 0) {
                    // Shifting by 24 puts the opacity in the top byte of an ARGB value whose color
                    // bits are black.
                    Util.fillAlphaRect(g, 0, 0, 240, 320, alpha << 24);
                } else {
                    fadeState = -1; // 完成
                }
                break;
            default:
                break;
        }

    }
    /**
     * Both tables are keyed by String.valueOf of the item id.
     */
    public static Hashtable pendingItems = new Hashtable();
    public static Hashtable savedItems = new Hashtable();

    /**
     * Stores the item under its id, so a later item with the same id replaces the earlier one; it
     * returns true in every case.
     */
    public static boolean register(Item item) {
        savedItems.put(String.valueOf(item.getId()), item);
        return true;
    }

    /**
     * Merges by Item.same rather than by key. The first matching entry found adds amount to its
     * values[2]; otherwise the item's own values[2] is set to amount and the item is stored. It
     * returns true in every case.
     */
    public static boolean addValue(Item item, int amount) {
        // 遍历表检查重复
        Enumeration keys = pendingItems.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item e = (Item) pendingItems.get(key);
            if (Item.same(e, item)) {
                e.values[2] += amount;
                return true;
            }
        }
        // 新数据入表
        item.values[2] = (short) amount;
        // put replaces any entry with the same id that Item.same did not match.
        pendingItems.put(String.valueOf(item.getId()), item);
        return true;
    }

}
