import javax.microedition.lcdui.Image;

/**
 * One entry of the shared resource table: an image that several animation entries may use.
 */
public final class Resource {
    public Image image;

    public Resource(Image image) {
        this.image = image;
    }

    public void release() {
        image = null;
    }
}
