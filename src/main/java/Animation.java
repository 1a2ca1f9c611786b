import javax.microedition.lcdui.Graphics;

/**
 * A sprite playing the actions of one AnimData entry. Status 4 is set when a one-shot action has
 * reached the end of its last frame.
 */
public final class Animation {
    private final AnimData data;
    public int action;
    public int frame;
    public int frameTime;
    private int x;
    private int y;
    private int status;

    public Animation(AnimData data) {
        this.data = data;
    }

    /** A new action starts from its first frame; setting the current one again changes nothing. */
    public void setAction(int action) {
        if (this.action != action) {
            this.action = action;
            frame = 0;
            frameTime = 0;
            status = 0;
        }
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean hasStatus(int bit) {
        return (status & bit) != 0;
    }

    public void update() {
        if (++frameTime < data.durations[action][frame]) {
            return;
        }
        frameTime = 0;
        if (frame + 1 < data.frameImages[action].length) {
            frame++;
        } else if (data.loops[action]) {
            frame = 0;
        } else {
            status |= 4;
        }
    }

    /** Draws the current frame's image standing on x, y. */
    public void draw(Graphics g) {
        g.drawImage(AnimData.sharedResources[data.frameImages[action][frame]].image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
