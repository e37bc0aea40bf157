package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

/** Sound (null ALSA device): title music, the sound option, pause, effects, and the level-end jingle. */
public class SoundTest {

    /** What Assets.isMusicPlaying() answers: the music player is started (read as a field; reflective calls inflate). */
    private static boolean music(Emu e) throws Exception {
        Player p = (Player) e.get("Assets.music");
        return p != null && p.getState() == Player.STARTED;
    }

    private static void untilMusic(Emu e, boolean playing, long ms) {
        Emu.waitFor(() -> {
            try {
                return music(e) == playing;
            } catch (Exception x) {
                return false;
            }
        }, ms);
    }

    @Test
    public void musicAndEffectsFollowTheOptionAndPause() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(true);
        assertTrue(music(e));                                     // the title music loops in the menu

        // The platform's pause and start calls must stop the music within 2 s and start it again
        // within 5 s.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();   // the program is hidden
        untilMusic(e, false, 2000);
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        untilMusic(e, true, 5000);

        // Down twice to Options (screen 34), then Sound (screen 3).
        e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        e.press(Emu.DOWN, "GameScreen.cursorPos", 2);
        e.press('5', "GameScreen.currentScreen", 34);
        e.until("GameScreen.transitioning", 0, 30000);
        e.press('5', "GameScreen.currentScreen", 3);
        e.press('6', "Assets.soundOn", 0);                        // sound off stops the music
        untilMusic(e, false, 2000);
        e.press('6', "Assets.soundOn", 1);                        // and on starts it again
        untilMusic(e, true, 5000);
        e.press(Emu.SOFT_RIGHT, "GameScreen.currentScreen", 34);
        e.press(Emu.SOFT_RIGHT, "GameScreen.currentScreen", 39);

        // The debug code is typed here as well, and the cursor goes back to row 0 before newGame.
        e.code(Emu.STAR, '0', '3', '9');
        e.until("GameScreen.transitioning", 0, 30000);
        e.press(Emu.UP, "GameScreen.cursorPos", 1);
        e.press(Emu.UP, "GameScreen.cursorPos", 0);
        e.newGame();
        Player[] sounds = (Player[]) e.get("Assets.sounds");
        // Slots are compared by identity: channel 1 holding sounds[1] means that player was put on
        // the effects channel.
        Player[] channels = (Player[]) e.get("GameCanvas2.channelPlayers");
        Emu.waitFor(() -> channels[1] == sounds[1] && sounds[1] != null, 60000);   // an explosion, on the effects channel
        boolean[] jingle = {false};
        // The jingle can end before state 7 is seen, so a thread polls its player every 10 ms and
        // keeps the first STARTED it sees.
        Thread watch = new Thread(() -> {
            while (!jingle[0]) {
                jingle[0] = sounds[6].getState() == Player.STARTED;
                Emu.sleep(10);
            }
        });
        // Daemon, so a jingle that never starts does not keep the JVM running.
        watch.setDaemon(true);
        watch.start();
        CampaignTest.forceClear(e);
        e.until("GameScreen.gameState", 7, 30000);               // the level end goes on after its jingle
        assertTrue(jingle[0]);
    }
}
