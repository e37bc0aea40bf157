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
        e.until("GameScreen.transitioning", 0, 30000);
        for (int i = 0; i < downs; i++) {
            // Each press waits for the next row, so a press made while the menu is busy is not
            // lost.
            e.press(Emu.DOWN, "GameScreen.cursorPos", e.num("GameScreen.cursorPos") + 1);
        }
        e.press('5', "GameScreen.currentScreen", screen);
        Emu.sleep(500);
    }

    private static void back(Emu e, int screen) throws Exception {
        e.press(Emu.SOFT_RIGHT, "GameScreen.currentScreen", screen);
        Emu.sleep(500);
    }

    /** Waits until byte {@code i} of the stored options is {@code value} (a read while the game writes them fails). */
    private static void stored(Emu e, int i, int value) {
        Emu.waitFor(() -> {
            try {
                return ((byte[]) e.call("GameCanvas2.readRecord", "AppOptions"))[i] == value;
            } catch (Exception x) {
                return false;
            }
        }, 30000);
    }

    @Test
    public void menuScreensOpenAndComeBack() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(true);

        open(e, 2, 34);                 // Options
        open(e, 0, 3);                  // Sound
        e.press('6', "Assets.soundOn", 0);
        // Byte 1 of the stored options follows the sound setting, byte 2 the vibration setting.
        stored(e, 1, 0);
        back(e, 34);
        open(e, 1, 35);                 // Vibration
        e.press('6', "Assets.vibrationEnabled", 0);
        stored(e, 2, 0);
        back(e, 34);
        open(e, 1, 37);                 // High scores
        back(e, 34);
        back(e, 39);

        open(e, 1, 2);                  // Help: six pages, turned with 6
        Set<String> pages = new HashSet<>();
        // Six presses of 6 walk pages 1 to 5 and wrap to 0; text 80 differs on every page, so the
        // set reaches six.
        for (int i = 1; i <= 6; i++) {
            pages.add(((String[]) e.get("Assets.texts"))[80]);
            e.press('6', "GameScreen.itemIndex", i % 6);
        }
        assertEquals(0, e.num("GameScreen.itemIndex"));
        assertEquals(6, pages.size());
        back(e, 39);

        e.code(Emu.STAR, '1', '7', '0');
        assertTrue((Boolean) e.get("GameScreen.cheatMode"));
        e.code(Emu.STAR, '0', Emu.POUND);         // '#' starts the code again: what follows is no code
        // Typed after the reset, 3 and 9 must not complete the debug code.
        e.keys(150, '3', '9');
        assertFalse((Boolean) e.get("GameScreen.debugMode"));
        e.code(Emu.STAR, '0', '3', '9');
        assertTrue((Boolean) e.get("GameScreen.debugMode"));

        while (e.num("GameScreen.cursorPos") != 5) {
            // UP from row 0 wraps to the last of six rows: (0 + 5) % 6 = 5.
            e.press(Emu.UP, "GameScreen.cursorPos", (e.num("GameScreen.cursorPos") + 5) % 6);
        }
        open(e, 0, 28);                 // Exit? No stays
        back(e, 39);
        open(e, 0, 28);                 // Exit? Yes ends the program
        // This press waits for the emulator to stop rather than for a field.
        e.press(Emu.SOFT_LEFT, () -> !e.running());
    }
}
