/*
 * Draws a string in the shared font and colour at an anchored point.
 */
import javax.microedition.lcdui.Graphics;

public final class Text {
    public static void draw(Graphics g, String s, int x, int y, int anchor, int colour) {
        g.setFont(Fonts.normal);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }
}
