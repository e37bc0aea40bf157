/*
 * Walks the main-menu cursor to entry 4, starts that level, checks that mode 4 moves the camera
 * with no keys sent, then quits back to the menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The self-playing demo, started from the main menu and quit back to it. */
public class DemoTest {

    @Test
    public void demoPlaysItselfAndQuitsToTheMenu() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        for (int i = 0; i < 6 && e.num("GameScreen.cursorPos") != 4; i++) {
            // Waits for exactly one step, wrapping over six entries: from 5 the next is 0.
            e.press(Emu.DOWN, "GameScreen.cursorPos", (e.num("GameScreen.cursorPos") + 1) % 6);
        }
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertEquals(4, e.num("GameScreen.mode"));
        int camera = e.num("GameScreen.cameraY");
        Emu.sleep(3000);
        assertTrue(e.num("GameScreen.cameraY") != camera);
        e.quitDemo();
    }
}
