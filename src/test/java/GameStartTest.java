/*
 * Follows the step from the menu into play. A new game clears the saved items and plays the story
 * first, continue goes straight to play and keeps them, and with the emulator check on the menu
 * stays and prints a warning for each attempt. The tests also check how MainMenu's item tables
 * merge entries and how the panel and title bar open over frames. Colours are read back from the
 * screen as pixel counts through Phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameStartTest {
    /**
     * These are the colours the panel, the test's bar image and the bar title are expected to draw
     * in.
     */
    static final int PANEL = 12037816, BAR = 0x00FF00, TITLE = 15772160;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        Game.checkEmulator = false;
    }

    static Item item(int id, int kind, int amount) {
        // values[2] is the amount, which Item.same ignores; values[0] sets the kind.
        return new Item(id, new short[] {(short) kind, 0, (short) amount});
    }

    @Test
    public void newGameOpensThePanelPlaysTheStoryThenPlay() throws Exception {
        MainMenu.register(item(1, 0, 1));
        Phone.menu(0);
        Phone.press(MenuTest.LEFT_SOFT);
        // The panel already shows on the frame the key is pressed. Three frames later the game is
        // expected to be in the story, state 15.
        assertTrue(Phone.count(PANEL, 20, 150, 200, 20) > 0);
        Phone.frames(3);
        assertEquals(15, Game.state);
        assertTrue(MainMenu.savedItems.isEmpty());
        // The first select turns the story page, and the second starts play.
        Phone.press(MenuTest.SELECT);
        Phone.press(MenuTest.SELECT);
        assertEquals(0, Game.state);
        assertTrue(Game.playing);
        Phone.press(MenuTest.RIGHT_SOFT);
        assertEquals(2, Game.state);
        assertFalse(Game.playing);
        // Back in the menu, the music is expected to play again and the menu bar colour to show at
        // the bottom.
        assertNotNull(Sound.player);
        assertTrue(Phone.count(0xC0A040, 0, 280, 240, 20) > 0);
    }

    @Test
    public void storyEndsByItselfAfterTheSecondText() throws Exception {
        Phone.menu(0);
        Game.setState(15);
        // The loop gives up after 1000 frames, so a story that never ends fails the assertion
        // instead of hanging.
        for (int i = 0; i < 1000 && Game.state == 15; i++) {
            Phone.frames(1);
        }
        assertEquals(0, Game.state);
        Phone.menu(0);
        Game.setState(15);
        Phone.frames(1);
        // The intro sprite is not drawn after one frame but is fully drawn 60 frames later.
        assertEquals(0, AnimationTest.sprite(120, 80));
        Phone.frames(60);
        assertEquals(100, AnimationTest.sprite(120, 80));
    }

    @Test
    public void continueGoesStraightToPlayKeepingItems() throws Exception {
        Item kept = item(2, 0, 1);
        MainMenu.register(kept);
        Phone.menu(1);
        Phone.press(MenuTest.LEFT_SOFT);
        Phone.frames(3);
        assertEquals(0, Game.state);
        // Continue keeps the registered item in savedItems, under its id as a string key.
        assertSame(kept, MainMenu.savedItems.get("2"));
    }

    @Test
    public void emulatorCheckKeepsTheMenu() throws Exception {
        Game.checkEmulator = true;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Phone.menu(0);
            Phone.press(MenuTest.LEFT_SOFT);
            // DOWN and the left soft key in one frame move the cursor to continue and choose it,
            // which selected 1 confirms below.
            Phone.press(MenuTest.DOWN, MenuTest.LEFT_SOFT);
            Phone.frames(3);
        } finally {
            System.setOut(out);
        }
        assertEquals(2, Game.state);
        assertEquals(1, Phone.get("selected"));
        assertTrue(Phone.count(0xC0A040, 0, 280, 240, 20) > 0);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
        // the number of warnings printed: one for each of the two attempts.
        assertEquals(2, printed.toString("UTF-8").split("请在真机上运行！", -1).length - 1);
    }

    @Test
    public void itemTablesMatchByIdAndKind() {
        MainMenu.savedItems.clear();
        MainMenu.register(item(3, 0, 1));
        Item later = item(3, 1, 1);
        // Registering an item with the same id replaces the earlier one in savedItems, even when
        // its kind differs.
        MainMenu.register(later);
        assertSame(later, MainMenu.savedItems.get("3"));
        MainMenu.pendingItems.clear();
        Item first = item(4, 0, 0);
        MainMenu.addValue(first, 5);
        // Amounts are merged into the first item of a kind: 5 then 2 gives 7, and the second
        // item's own amount of 9 is not added.
        MainMenu.addValue(item(4, 0, 9), 2);
        assertEquals(7, first.values[2]);
        Item otherKind = item(4, 1, 0);
        // A different kind under the same id is not merged; it keeps only its own 3 and takes over
        // the entry for key 4.
        MainMenu.addValue(otherKind, 3);
        assertEquals(3, otherKind.values[2]);
        assertSame(otherKind, MainMenu.pendingItems.get("4"));
    }

    @Test
    public void panelAndTitleBarOpenOverFrames() throws Exception {
        Game.barImage = Image.createImage(100, 16);
        Graphics bar = Game.barImage.getGraphics();
        bar.setColor(BAR);
        bar.fillRect(0, 0, 100, 16);
        Game.barTitle = "物品";
        Graphics g = Phone.g;
        GameStart.init();
        MainMenu.scrollState = MainMenu.barTimes;
        int[] barX = new int[4];
        for (int i = 0; i < 4; i++) {
            Game.clearScreen(g, 0);
            MainMenu.drawPanel(g, 327680);
            MainMenu.drawScroll(g, 327680);
            // Bar pixels are counted along the bar's top row each frame to follow how far it has
            // opened.
            barX[i] = Phone.count(BAR, 0, 240, 240, 1);
        }
        assertTrue(MainMenu.done);
        assertEquals(30, MainMenu.barHalf);
        assertTrue(Phone.count(PANEL, 0, 262, 240, 50) > 0);
        // After the second frame 51 of the bar's 100 pixels show. By the fourth frame all 100
        // show, starting at x 2.
        assertEquals(51, barX[1]);
        assertEquals(100, barX[3]);
        assertEquals(100, Phone.count(BAR, 2, 240, 100, 1));
        assertTrue(Phone.count(TITLE, 2, 241, 100, 14) > 0);
        MainMenu.scrollState = MainMenu.barTimes;
        for (int i = 0; i < 3; i++) {
            Game.clearScreen(g, 0);
            MainMenu.drawScroll(g, 327681);
        }
        // With the other code passed to drawScroll, the full bar is expected from x 135 instead.
        assertEquals(100, Phone.count(BAR, 135, 240, 100, 1));
    }
}
