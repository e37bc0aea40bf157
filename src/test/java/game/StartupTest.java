/*
 * Boots the emulator twice on one home directory, so the second launch reads the AppOptions record
 * the first one stored. The first run is walked through language choice, a "no" to the sound
 * question and the demo level. The second run must skip the language screen and count a second
 * launch. The other test writes the rotated flag into the record, then restarts on a landscape
 * screen and checks the canvas sizes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Start-up: splash, language, loading, sound question, title, then the demo (first run) or the main menu. */
public class StartupTest {

    private static int launches(Emu e) throws Exception {
        byte[] o = (byte[]) e.call("GameCanvas2.readRecord", "AppOptions");
        // Bytes 4 to 7 hold a big-endian launch count; masking with 255 stops sign extension, so
        // bytes 0, 0, 0, 2 give 2.
        return (o[4] & 255) << 24 | (o[5] & 255) << 16 | (o[6] & 255) << 8 | o[7] & 255;
    }

    @Test
    public void firstRunAsksLanguageAndPlaysDemoSecondRunReachesMenu() throws Exception {
        Emu e = Emu.start();
        File home = e.home;
        assertEquals(0, e.num("GameScreen.gameState"));
        e.until("GameScreen.gameState", 2, 15000);
        // Compared with equals, so any value other than TRUE passes.
        assertFalse(e.get("Assets.languageChosen").equals(Boolean.TRUE));
        e.press(Emu.FIRE, "GameScreen.gameState", 1);
        e.until("GameScreen.gameState", 3, 20000);
        assertTrue((Boolean) e.get("Assets.languageChosen"));
        Emu.sleep(500);
        // The right soft key answers no, so sound must read as disabled and byte 1 of the record
        // as 0.
        e.press(Emu.SOFT_RIGHT, "GameScreen.gameState", 4);
        assertFalse((Boolean) e.call("GameCanvas2.isSoundEnabled"));
        assertEquals(0, ((byte[]) e.call("GameCanvas2.readRecord", "AppOptions"))[1]);
        Emu.sleep(500);
        e.press(Emu.FIRE, "GameScreen.gameState", 1);
        e.startLevel();
        assertEquals(4, e.num("GameScreen.mode"));
        assertEquals(0, e.num("GameScreen.level"));
        assertEquals(1, launches(e));
        e.stop();

        // Reusing the home directory keeps the record store from the first run.
        Emu again = Emu.start(home);
        boolean[] sawLanguage = {false};
        Emu.waitFor(() -> {
            try {
                // Latched across polls, so a state 2 seen at any poll before state 3 is
                // remembered.
                sawLanguage[0] |= again.num("GameScreen.gameState") == 2;
                return again.num("GameScreen.gameState") == 3;
            } catch (Exception x) {
                return false;
            }
        }, 20000);
        assertFalse(sawLanguage[0]);
        assertEquals(2, launches(again));
        again.toMenu(true);
        assertEquals(5, again.num("GameScreen.gameState"));
        assertEquals(39, again.num("GameScreen.currentScreen")); // the main menu; the JAD names a WAP-LINK
        again.stop();
    }

    /** On a landscape screen the saved rotated mode gives the game its portrait canvas, turned. */
    @Test
    public void savedRotatedModeTurnsTheCanvas() throws Exception {
        Emu e = Emu.start();
        e.until("GameScreen.gameState", 2, 30000);
        byte[] o = (byte[]) e.call("GameCanvas2.readRecord", "AppOptions");
        o[3] = 1;
        e.call("GameCanvas2.writeRecord", "AppOptions", o);
        e.stop();

        // Width and height are swapped for the next start only; the finally block puts them back
        // for later tests.
        Emu.size = new int[] {Emu.H, Emu.W};
        try {
            Emu again = Emu.start(e.home);
            // The canvas and back buffer keep the portrait W by H while the screen is landscape.
            assertEquals(Emu.W, again.num("GameCanvas2.canvasWidth"));
            assertEquals(Emu.H, again.num("GameCanvas2.canvasHeight"));
            Image back = (Image) again.get("GameCanvas2.backBuffer");
            assertEquals(Emu.W, back.getWidth());
            assertEquals(Emu.H, back.getHeight());
            again.until("GameScreen.gameState", 2, 30000);
            again.stop();
        } finally {
            Emu.size = new int[] {Emu.W, Emu.H};
        }
    }
}
