/*
 * Plays one MIDI track from the application's resources at a time. play closes any player it holds
 * before creating the next one, pause stops playback but keeps the player, and stop closes the
 * player and drops it. Playback errors are printed and swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music: track 0 the menu, track 1 the story. A phone without sound plays nothing and the game
 * goes on.
 */
public final class Sound {
    private static final String[] tracks = {"/menu.mid", "/story.mid"};
    static Player player;

    public static void play(int loopCount, int track) {
        // With sound off, play returns before calling stop, so a track already playing goes on.
        if (!Game.soundOn) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream(tracks[track]), "audio/midi");
            if (player != null) {
                player.setLoopCount(loopCount);
                player.start();
            }
        } catch (Exception e) {
            System.out.println("no sound: " + e);
        }
    }

    public static void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("no sound: " + e);
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
