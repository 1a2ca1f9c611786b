import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's play, which is not part of this program. It only shows that play is
 * running, and the right soft key returns to the title menu.
 */
public final class Scene {
    private static int ticks;

    public static void reset() {
        ticks = 0;
    }

    public static void update() {
        ticks++;
        if (Input.isPressed(0x20000)) {
            Game.setState(2);
        }
    }

    public static void draw(Graphics g) {
        Game.clearScreen(g, 0);
        Text.draw(g, "游戏进行中 " + ticks / 16, 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        Game.drawSoftKeys(g, "", "菜单", 0xFFFFFF, -1);
    }
}
