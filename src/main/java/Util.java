import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util {
    /**
     * Returns image when it is already loaded, else the PNG resource of that name. A missing
     * resource is reported and gives null.
     */
    public static Image loadImage(String name, Image image) {
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            System.out.println("missing image " + name);
            return null;
        }
    }

    /**
     * Breaks text into lines no wider than width, at any character, and at each line feed.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * An outline of -1 draws the plain string.
     */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
        if (outline != -1) {
            Text.draw(g, s, x - 1, y, anchor, outline);
            Text.draw(g, s, x + 1, y, anchor, outline);
            Text.draw(g, s, x, y - 1, anchor, outline);
            Text.draw(g, s, x, y + 1, anchor, outline);
        }
        Text.draw(g, s, x, y, anchor, colour);
    }

    /**
     * Draws text wrapped to the window rect {-, x, y, width, height}, clipped to it, its first line
     * y pixels below the window's top. Returns the distance the text scrolls before it has left
     * the window: its height plus the window's.
     */
    public static int drawScrollText(Graphics g, String text, int y, short[] rect, int anchor, int colour) {
        String[] lines = wrapText(text, Fonts.normal, rect[3]);
        int lineHeight = Fonts.normal.getHeight();
        int x = (anchor & Graphics.HCENTER) != 0 ? rect[1] + rect[3] / 2 : rect[1];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        for (int i = 0; i < lines.length; i++) {
            Text.draw(g, lines[i], x, rect[2] + y + i * lineHeight, anchor, colour);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return lines.length * lineHeight + rect[4];
    }

    public static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
