/**
 * Keys pressed since the last frame, as bit masks: 1 up, 2 down, 4 left, 8 right, 16 fire,
 * 0x10000 left soft key, 0x20000 right soft key, 0x40000 select.
 */
public final class Input {
    /** Set for every key, so that a key with no mask of its own still counts as pressed. */
    private static final int ANY = 0x80000000;
    private static int keys;
    private static int next;

    static synchronized void press(int mask) {
        next |= mask | ANY;
    }

    /** Called once at the start of each frame: the keys pressed since then become this frame's. */
    static synchronized void nextFrame() {
        keys = next;
        next = 0;
    }

    public static boolean isPressed(int mask) {
        return (keys & mask) != 0;
    }

    public static boolean anyKeyPressed() {
        return keys != 0;
    }
}
