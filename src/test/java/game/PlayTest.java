package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level: steering by keys and by drag, kills that pay, the HUD, pause, and a lost stage with retry and game over. */
public class PlayTest {

    private static int x(Emu e) throws Exception {
        return e.num("GameScreen.player.posX");
    }

    /** No air and no lives left: the player goes down and the retry dialog opens. */
    private static void lose(Emu e) throws Exception {
        // The field is a byte, so the value is passed as one.
        e.set("GameScreen.lives", (byte) 0);
        e.set("GameScreen.airSupply", 0);
        e.until("GameScreen.gameState", 10, 30000);
        e.until("GameScreen.subPhase", 6, 30000);
        assertEquals(52, e.num("GameScreen.currentScreen"));
        Emu.sleep(500);
    }

    @Test
    public void steerShootPauseLoseRetryAndGameOver() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        e.newGame();
        Emu.sleep(1000);

        int x0 = x(e);
        e.hold(Emu.RIGHT, 600);
        assertTrue(x(e) > x0);
        int x1 = x(e);
        int y = e.num("GameScreen.player.posY") >> 11;     // screen y of the player (game y doubled)
        // posX is shifted by 11 the same way, so the drag starts on the player and goes 160 pixels
        // left.
        e.drag(x1 >> 11, y, (x1 >> 11) - 160, y, 20);
        assertTrue(x(e) < x1);

        // Air is read before the first paid kill and must have dropped by the time money arrives,
        // within 60 s.
        int air = e.num("GameScreen.airSupply");
        Emu.waitFor(() -> {
            try {
                return e.num("GameScreen.currentMoney") > 0;
            } catch (Exception x) {
                return false;
            }
        }, 60000);
        assertTrue(e.num("GameScreen.airSupply") < air);

        e.press(Emu.SOFT_RIGHT, "GameScreen.currentScreen", 9);     // pause: campaign menu 9
        assertEquals(1, e.num("GameScreen.overlayOpen"));
        Emu.sleep(500);
        e.press(Emu.SOFT_LEFT, "GameScreen.overlayOpen", 0);            // Resume

        lose(e);
        e.press(Emu.SOFT_LEFT, () -> !e.is("GameScreen.subPhase", 6));    // retry: the stage starts again
        e.until("GameScreen.gameState", 9, 30000);
        // After the retry, wait for health and a closed overlay, so the second loss starts from a
        // running stage.
        Emu.waitFor(() -> {
            try {
                return e.num("GameScreen.player.health") > 0 && e.num("GameScreen.overlayOpen") == 0;
            } catch (Exception x) {
                return false;
            }
        }, 10000);
        Emu.sleep(2000);
        lose(e);
        e.press(Emu.SOFT_RIGHT, () -> !e.is("GameScreen.subPhase", 6));   // no: game over, back to the menu
        e.until("GameScreen.gameState", 5, 30000);
    }
}
