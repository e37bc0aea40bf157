package game;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * {@link PlayerListener} that tracks, per player, whether it is playing and
 * whether it should loop. It marks a non-looping player as stopped when its
 * media ends, stops a player when the platform takes its audio device away,
 * and restarts it when the device becomes available again.
 */
public final class MediaPlayerListener implements PlayerListener {
    /** Playback state per player: 0 = stopped/idle, 1 = playing. */
    private static int[] playState;

    /** Whether a given player should keep looping on end-of-media. */
    private static boolean[] loopFlags;

    /** Media time recorded when the player's device became unavailable. */
    private static long[] mediaTimes;

    /** The players this listener is responsible for. */
    private static Player[] players = null;

    public MediaPlayerListener() {
        new String("no error");
    }

    /** Listens to the given players, which loop where the flag is set. */
    public MediaPlayerListener(Player[] list, boolean[] loops) {
        this();
        // The fields are static, so the latest instance's players and loop flags replace those of
        // any earlier instance.
        players = list;
        loopFlags = loops;
        playState = new int[list.length];
        mediaTimes = new long[list.length];
    }

    /**
     * Player callback method.
     * @param player The Player that triggered the event.
     * @param event The type of event that occurred.
     * @param eventData Data associated with the event.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        // find the index associated with the player (0 if not found)
        int index = 0;
        // A player missing from the list is treated as index 0. If a player is listed twice, the
        // last match wins.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player) {
                index = i;
            }
        }

        try {
            if (event.equals("started")) {
                playState[index] = 1;
            } else if (event.equals("endOfMedia")) {
                // unless looping, mark the player as no longer playing
                if (player.getState() == Player.CLOSED) {
                    return;
                }
                // A looping player stays marked as playing at end of media.
                if (loopFlags[index]) {
                    return;
                }
                playState[index] = 0; // Not playing
            } else if (event.equals("deviceUnavailable")) {
                // device taken away (e.g. by another application): record the position and stop
                if (player.getState() == Player.CLOSED) {
                    return;
                }
                mediaTimes[index] = player.getMediaTime();
                // playState stays at 1 here, which lets deviceAvailable restart the player later.
                player.stop();
            } else if (event.equals("deviceAvailable") && player.getState() != Player.CLOSED) {
                // device is back: restart the player if it was playing
                if (playState[index] == 1) {
                    // If we were looping before, then set that again
                    if (loopFlags[index]) {
                        // A loop count of -1 plays indefinitely, and 1 plays once.
                        player.setLoopCount(-1);
                    } else {
                        player.setLoopCount(1);
                    }
                    player.start();
                }
            }

        } catch (Exception e) {
        }
    }
}
