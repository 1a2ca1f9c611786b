/*
 * Checks the menu and intro sprites on screen through the Phone test helper, which boots the game,
 * presses keys and runs frames. sprite counts pixels of the three frame colours in the 10 x 10
 * square that a frame standing on x, y covers. A count of 100 means one full frame is there, and 0
 * means none is.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest {
    static final int RED = 0xC03030, GREEN = 0x30A030, BLUE = 0x3050C0;

    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    /**
     * The square runs from x - 5 to x + 4 and from y - 10 to y - 1, matching the bottom-centre
     * anchor of Animation.draw.
     */
    static int sprite(int x, int y) {
        return Phone.count(RED, x - 5, y - 10, 10, 10) + Phone.count(GREEN, x - 5, y - 10, 10, 10)
                + Phone.count(BLUE, x - 5, y - 10, 10, 10);
    }

    @Test
    public void menuSpritesPlayTheirActions() throws Exception {
        Phone.menu(0);
        Phone.set("started", Boolean.FALSE);
        Animation second = (Animation) Phone.get("secondSprite");
        MainMenu.mainSprite.setAction(0);
        second.setAction(0);
        MainMenu.load();
        Phone.frames(1);
        assertEquals(3, MainMenu.mainSprite.action);
        assertEquals(100, sprite(180, 230));
        assertEquals(0, sprite(120, 160));
        Phone.press('0');
        assertEquals(100, sprite(120, 160));
        // Six more frames are expected to bring the main sprite back to frame 0, so its action
        // loops.
        Phone.frames(6);
        assertEquals(0, MainMenu.mainSprite.frame);
        Phone.frames(4);
        assertEquals(4, second.action);
        assertFalse(second.hasStatus(4));
        // The second sprite is expected to move from action 4 to action 5 on the frame its action
        // ends, before status 4 is ever seen set.
        Phone.frames(1);
        assertEquals(5, second.action);
    }

    @Test
    public void introSpritePlaysZeroThenOneThenTwo() throws Exception {
        Phone.menu(0);
        Game.setState(15);
        Phone.frames(1);
        assertEquals(0, MainMenu.mainSprite.action);
        Phone.press(MenuTest.SELECT);
        assertEquals(1, MainMenu.mainSprite.action);
        Phone.frames(12);
        assertEquals(2, MainMenu.mainSprite.action);
        Phone.press(MenuTest.SELECT);
        assertEquals(0, Game.state);
    }

    @Test
    public void releaseFreesWhatTheMenuUsedAndLoadReadsItAgain() throws Exception {
        Phone.menu(0);
        Resource other = new Resource(Image.createImage(1, 1));
        Game.resources[5] = other;
        Game.setState(0);
        // Entering play releases the images of slots 0, 1 and 70.
        assertNull(Game.resources[0].image);
        assertNull(Game.resources[1].image);
        assertNull(Game.resources[70].image);
        assertNotNull(other.image);
        assertSame(other, Game.resources[5]);
        Phone.press(MenuTest.RIGHT_SOFT);
        assertEquals(2, Game.state);
        assertNotNull(Game.resources[70].image);
        assertEquals(3, MainMenu.mainSprite.action);
        assertEquals(100, sprite(180, 230));
    }

    @Test
    public void markUsedSetsBitsPastTheFirstWord() {
        AnimData[] out = new AnimData[1];
        AnimData.load("/bin/res.bin", new int[] {0}, out, new Resource[130]);
        long[] flags = new long[3];
        // Entry 0 is expected to use indices 0, 1 and 70. Bits 0 and 1 of word 0 give 3, and 70 /
        // 64 = 1 with 70 % 64 = 6 gives 1 << 6 in word 1.
        out[0].markUsed(flags);
        assertEquals(3L, flags[0]);
        assertEquals(1L << 6, flags[1]);
        assertEquals(0L, flags[2]);
    }
}
