/*
 * Runs the game against the JAD named in the emu.jad property, once as given and once with its
 * WAP-LINK entry removed. With the link, choosing More games and its left soft key ends the
 * program, and the requested URL shows up in captured standard output. Without it, the main menu
 * opens on a different screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** More games: shown when the JAD names a WAP-LINK; its left soft key asks the platform for the link and ends the game. */
public class WapTest {

    @Test
    public void moreGamesOpensTheLinkAndEnds() throws Exception {
        Emu e = Emu.start();                        // the pom's JAD: WAP-LINK: localhost
        e.firstRunToMenu(false);
        assertEquals(39, e.num("GameScreen.currentScreen"));
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The emulator reports the requested URL on standard output, so it is captured here and
        // restored in the finally block.
        System.setOut(new PrintStream(seen, true));
        try {
            e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
            e.press('5', "GameScreen.gameState", 1);
            e.until("GameScreen.currentScreen", 41, 30000);
            Emu.sleep(1000);
            e.press(Emu.SOFT_LEFT, () -> !e.running());
        } finally {
            System.setOut(out);
        }
        assertEquals(true, seen.toString().contains("following URL: http://localhost"));
    }

    @Test
    public void withoutWapLinkTheMainMenuHasNoMoreGames() throws Exception {
        String jad = System.getProperty("emu.jad");
        // Entries are separated by '|', so "a|WAP-LINK:localhost|b" becomes "a|b".
        System.setProperty("emu.jad", jad.replaceAll("\\|WAP-LINK:[^|]*", ""));
        try {
            Emu e = Emu.start();
            e.firstRunToMenu(false);
            assertEquals(0, e.num("GameScreen.currentScreen"));
            assertFalse((Boolean) e.get("GameScreen.hasWapLink"));
            e.stop();
        } finally {
            System.setProperty("emu.jad", jad);
        }
    }
}
