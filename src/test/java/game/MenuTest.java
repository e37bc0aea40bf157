package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The main menu and its screens: options, high scores, help, the cheat codes and exit. */
public class MenuTest {

    private static void open(Emu e, int downs, int screen) throws Exception {
        e.until("GameScreen.transitioning", 0, 3000);
        for (int i = 0; i < downs; i++) {
            e.key(Emu.DOWN);
            Emu.sleep(300);
        }
        e.key('5');
        e.until("GameScreen.currentKey", screen, 3000);
        Emu.sleep(500);
    }

    private static void back(Emu e, int screen) throws Exception {
        e.key(Emu.SOFT_RIGHT);
        e.until("GameScreen.currentKey", screen, 3000);
        Emu.sleep(500);
    }

    private static byte[] options(Emu e) throws Exception {
        return (byte[]) e.call("GameCanvas2.readRecord", "AppOptions");
    }

    @Test
    public void menuScreensOpenAndComeBack() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(true);

        open(e, 2, 34);                 // Options
        open(e, 0, 3);                  // Sound
        e.key('6');
        Emu.sleep(300);
        assertFalse((Boolean) e.get("Assets.soundOn"));
        assertEquals(0, options(e)[1]);
        back(e, 34);
        open(e, 1, 35);                 // Vibration
        e.key('6');
        Emu.sleep(300);
        assertEquals(0, options(e)[2]);
        back(e, 34);
        open(e, 1, 37);                 // High scores
        back(e, 34);
        back(e, 39);

        open(e, 1, 2);                  // Help: six pages, turned with 6
        Set<String> pages = new HashSet<>();
        for (int i = 1; i <= 6; i++) {
            pages.add(((String[]) e.get("Assets.texts"))[80]);
            e.key('6');
            e.until("GameScreen.itemIndex", i % 6, 2000);
        }
        assertEquals(0, e.num("GameScreen.itemIndex"));
        assertEquals(6, pages.size());
        back(e, 39);

        e.keys(150, Emu.STAR, '1', '7', '0');
        assertTrue((Boolean) e.get("GameScreen.cheatMode"));
        e.keys(150, Emu.STAR, '0', Emu.POUND, '3', '9');
        assertFalse((Boolean) e.get("GameScreen.debugMode"));
        e.keys(150, Emu.STAR, '0', '3', '9');
        assertTrue((Boolean) e.get("GameScreen.debugMode"));

        for (int i = 0; i < 6 && e.num("GameScreen.cursorPos") != 5; i++) {
            e.key(Emu.UP);
            Emu.sleep(300);
        }
        open(e, 0, 28);                 // Exit? No stays
        back(e, 39);
        open(e, 0, 28);                 // Exit? Yes ends the program
        e.key(Emu.SOFT_LEFT);
        Emu.waitFor(() -> !e.running(), 5000);
    }
}
