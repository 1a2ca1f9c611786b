import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of the animation data file. The file holds a short entry count, then each entry as an
 * int length and its body: a byte count of the shared resources it uses, each a short index into
 * the shared table and the image name; then a byte count of actions, each a boolean (loops), a
 * byte frame count and per frame a short shared index and a byte duration in ticks.
 */
public final class AnimData {
    public static Resource[] sharedResources;
    private short[] used;
    boolean[] loops;
    short[][] frameImages;
    byte[][] durations;

    /**
     * Reads the listed entries of the file at path into out, at the same indices, and loads into
     * shared each image that they use and that is not loaded yet.
     */
    public static void load(String path, int[] indices, AnimData[] out, Resource[] shared) {
        for (int n = 0; n < indices.length; n++) {
            DataInputStream in = new DataInputStream(AnimData.class.getResourceAsStream(path));
            try {
                int count = in.readShort();
                for (int i = 0; i < indices[n] && i < count; i++) {
                    in.skipBytes(in.readInt());
                }
                in.readInt();
                AnimData data = new AnimData();
                data.used = new short[in.readByte()];
                for (int i = 0; i < data.used.length; i++) {
                    data.used[i] = in.readShort();
                    String name = in.readUTF();
                    if (shared[data.used[i]] == null || shared[data.used[i]].image == null) {
                        shared[data.used[i]] = new Resource(Util.loadImage(name, null));
                    }
                }
                int actions = in.readByte();
                data.loops = new boolean[actions];
                data.frameImages = new short[actions][];
                data.durations = new byte[actions][];
                for (int a = 0; a < actions; a++) {
                    data.loops[a] = in.readBoolean();
                    int frames = in.readByte();
                    data.frameImages[a] = new short[frames];
                    data.durations[a] = new byte[frames];
                    for (int f = 0; f < frames; f++) {
                        data.frameImages[a][f] = in.readShort();
                        data.durations[a][f] = in.readByte();
                    }
                }
                out[indices[n]] = data;
                in.close();
            } catch (IOException e) {
                System.out.println("cannot read " + path + " entry " + indices[n]);
            }
        }
    }

    /** Sets bit i % 64 of word i / 64 for each shared resource i that this entry uses. */
    public void markUsed(long[] flags) {
        for (int i = 0; i < used.length; i++) {
            flags[used[i] / 64] |= 1L << (used[i] % 64);
        }
    }

    public void release() {
        loops = null;
        frameImages = null;
        durations = null;
    }
}
