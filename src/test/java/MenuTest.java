/*
 * Drives the main menu with key presses and checks the selected item and the colours on screen. As
 * the tests use them, the items are 0 new game, 1 continue, 2 options, 3 help, 4 about, 5 more
 * games and 6 exit. The key constants are raw codes: -6, -7 and -5 are the two soft keys and
 * select that Game.keyPressed tests directly, and the others are directions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void titlePromptBlinksUntilAnyKey() throws Exception {
        Phone.menu(0);
        Phone.set("started", Boolean.FALSE);
        Phone.frames(1);
        // The prompt blinks, so it is counted over two frames because it may be off in either one.
        int prompt = Phone.count(0x00FFFF, 0, 290, 240, 30);
        Phone.frames(1);
        prompt += Phone.count(0x00FFFF, 0, 290, 240, 30);
        assertTrue(prompt > 0);
        assertEquals(0, Phone.count(0xC0A040, 0, 280, 240, 20));
        // The digit 0 has no game action, yet it still leaves the title, because Input's catch-all
        // bit makes any key count.
        Phone.press('0');
        assertEquals(0, Phone.count(0x00FFFF, 0, 290, 240, 30));
        assertTrue(Phone.count(0xC0A040, 0, 280, 240, 20) > 0);
        assertEquals(0, Phone.get("selected"));
    }

    @Test
    public void menuWrapsAtBothEndsAndPicks() throws Exception {
        Phone.menu(0);
        // UP from item 0 wraps to the last item, 6, and RIGHT from there wraps back to 0.
        Phone.press(UP);
        assertEquals(6, Phone.get("selected"));
        Phone.press(RIGHT);
        assertEquals(0, Phone.get("selected"));
        // DOWN, LEFT, DOWN, DOWN goes 1, 0, 1, 2 and ends on options, whose dialog then shows the
        // red highlight.
        Phone.press(DOWN);
        Phone.press(LEFT);
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(SELECT);
        assertTrue(Phone.count(0xFF0000, 0, 120, 240, 60) > 0);
        Phone.press(RIGHT_SOFT);
        assertEquals(2, Phone.get("selected"));
    }

    @Test
    public void optionsChangeSoundOnlyOnConfirm() throws Exception {
        Game.soundOn = true;
        Phone.menu(2);
        Phone.press(LEFT_SOFT);
        assertEquals(0, Phone.get("selected"));
        Phone.press(DOWN);
        assertTrue(Phone.count(0xFF0000, 0, 155, 240, 25) > 0);
        // The left soft key then the right soft key leaves the sound on. Two left soft keys turn
        // it off, drop the player and return to the menu on item 2.
        Phone.press(LEFT_SOFT);
        Phone.press(RIGHT_SOFT);
        assertTrue(Game.soundOn);
        assertTrue(Phone.count(0xFF0000, 0, 155, 240, 25) > 0);
        Phone.press(LEFT_SOFT);
        Phone.press(LEFT_SOFT);
        assertFalse(Game.soundOn);
        assertNull(Sound.player);
        assertEquals(2, Phone.get("selected"));
        Phone.press(LEFT_SOFT);
        assertEquals(1, Phone.get("selected"));
        Phone.press(UP);
        Phone.press(LEFT_SOFT);
        Phone.press(LEFT_SOFT);
        assertTrue(Game.soundOn);
        assertNotNull(Sound.player);
    }

    @Test
    public void backingOutOfOptionsKeepsTheSound() throws Exception {
        Game.soundOn = true;
        // Music already plays before options open, so the test can see that backing out does not
        // stop it.
        Sound.play(-1, 0);
        Phone.menu(2);
        Phone.press(LEFT_SOFT);
        Phone.press(DOWN);
        Phone.press(RIGHT_SOFT);
        assertTrue(Game.soundOn);
        assertNotNull(Sound.player);
        Phone.press(LEFT_SOFT);
        assertEquals(0, Phone.get("selected"));
        Phone.press(RIGHT_SOFT);
    }

    @Test
    public void helpAndAboutTurnPages() throws Exception {
        Phone.menu(3);
        Phone.press(LEFT_SOFT);
        // Help needs more than six lines, so the first page shows a grey page arrow only on the
        // right. RIGHT adds the left arrow and LEFT removes it again.
        assertTrue(Game.pageLines.length > 6);
        assertEquals(0, Phone.count(0x808080, 60, 240, 50, 30));
        assertTrue(Phone.count(0x808080, 130, 240, 50, 30) > 0);
        Phone.press(RIGHT);
        assertTrue(Phone.count(0x808080, 60, 240, 50, 30) > 0);
        Phone.press(LEFT);
        assertEquals(0, Phone.count(0x808080, 60, 240, 50, 30));
        Phone.press(RIGHT_SOFT);
        assertEquals(3, Phone.get("selected"));
        Phone.press(DOWN);
        Phone.press(SELECT);
        // About shows no page arrows and draws its text in white.
        assertEquals(0, Phone.count(0x808080, 0, 240, 240, 30));
        assertTrue(Phone.count(0xFFFFFF, 0, 60, 240, 100) > 0);
        Phone.press(RIGHT_SOFT);
        assertEquals(4, Phone.get("selected"));
    }

    @Test
    public void backAndPageKeyInOneFrameKeepTheMenuCursor() throws Exception {
        Phone.menu(3);
        Phone.press(LEFT_SOFT);
        // Back and a page key arrive in the same frame. Back is expected to win, so the cursor
        // stays on help.
        Phone.press(RIGHT_SOFT, LEFT);
        assertEquals(3, Phone.get("selected"));
    }

    @Test
    public void moreGamesOpensTheAddressAndComesBack() throws Exception {
        final Vector messages = new Vector();
        // The listener collects the emulator's messages, so the test can see the address the
        // platform request asked it to open.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        Phone.menu(5);
        Phone.press(LEFT_SOFT);
        Phone.frames(1);
        // The test waits up to about a second, 50 times 20 ms, because the message may arrive from
        // another thread.
        for (int i = 0; i < 50 && messages.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(messages.toString().indexOf("http://localhost:8080/more") >= 0);
        // The frame cleared the request flag after serving it.
        assertFalse(Game.moreGamesRequested);
        Phone.press(UP);
        assertEquals(4, Phone.get("selected"));
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        Phone.menu(6);
        Phone.press(LEFT_SOFT);
        // The right soft key cancels the exit question, leaving the cursor on exit and the menu
        // bar in view.
        Phone.press(RIGHT_SOFT);
        assertEquals(6, Phone.get("selected"));
        assertTrue(Phone.count(0xC0A040, 0, 280, 240, 20) > 0);
        Phone.press(LEFT_SOFT);
        Phone.press(LEFT_SOFT);
        // After two confirms the emulator no longer reports this MIDlet as current, which shows
        // that notifyDestroyed ran.
        assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
