package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/** New game, story, route map, a cleared stage with its stats and bonus, and Continue after a restart. */
public class CampaignTest {

    /** Clears the stage with the debug key ('#' held), at full health so that no stray hit ends it in a death;
     *  stops when play ends or a message box (subPhase 4) opens. */
    static void forceClear(Emu e) throws Exception {
        Object player = e.get("GameScreen.player");
        // The player object comes from the emulator's class loader, so its setter is reached by
        // reflection.
        player.getClass().getMethod("setHealth", int.class).invoke(player, e.num("GameScreen.playerMaxHealth"));
        // There are at most 20 holds of a second each. The loop stops as soon as gameState leaves
        // 9 or subPhase reaches 4.
        for (int i = 0; i < 20 && e.num("GameScreen.gameState") == 9 && e.num("GameScreen.subPhase") != 4; i++) {
            e.hold(Emu.POUND, 1000);
        }
    }

    /** From the main menu: debug mode on, a saved campaign with levels 1 to n-1 cleared, Continue, then level n starts. */
    static void continueAt(Emu e, int n) throws Exception {
        e.code(Emu.STAR, '0', '3', '9');
        // Levels 1 to n-1 get state 2 and their own index in order, level n gets state 1, and the
        // rest keep 0 and -1. For n = 3 this gives states {0, 2, 2, 1, 0, ...} and order {0, 1, 2,
        // -1, ...}. n must lie in 1..8.
        byte[] states = new byte[9], order = {0, -1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 1; i < n; i++) {
            states[i] = 2;
            order[i] = (byte) i;
        }
        states[n] = 1;
        e.set("Assets.slotStates", states);
        e.set("Assets.orderList", order);
        e.set("Assets.started", true);
        e.press('5', "GameScreen.currentScreen", 43);
        e.press('5', "GameScreen.gameState", 6);          // Continue: level n is next
        Emu.sleep(1000);
        e.press(Emu.SOFT_LEFT, "GameScreen.gameState", 17);
        // A key sent while a screen slides in is lost, so wait for the slide to end.
        e.until("GameScreen.transitioning", 0, 30000);
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertEquals(n, e.num("GameScreen.level"));
    }

    /** Plays level 1 until kills have paid 400 $, then clears it with the debug key ('#' held) and goes through the stats. */
    static int clearStage(Emu e) throws Exception {
        // A BooleanSupplier cannot throw, so a failed read counts as not yet.
        Emu.waitFor(() -> {
            try {
                return e.num("GameScreen.currentMoney") >= 400;
            } catch (Exception x) {
                return false;
            }
        }, 60000);
        forceClear(e);
        e.until("GameScreen.gameState", 7, 30000);
        int score = e.num("GameScreen.currentMoney");
        int before = e.num("GameScreen.money");
        int total = -1;
        // This allows up to 30 pages, 800 ms apart; SOFT_LEFT turns each one.
        for (int i = 0; i < 30 && e.num("GameScreen.gameState") == 7; i++) {
            Emu.sleep(800);
            int[][] table = (int[][]) e.get("GameScreen.scoreTable");
            if (table != null && table[4][0] == 45) {      // the bonus table: score less the penalties
                assertEquals(score, table[0][1]);
                // The total is the sum of rows 0 to 3, floored at 0. For example, 450 - 100 - 60 +
                // 0 gives 290, and 100 - 300 gives 0.
                assertEquals(Math.max(0, table[0][1] + table[1][1] + table[2][1] + table[3][1]), table[4][1]);
                total = table[4][1];
            }
            e.key(Emu.SOFT_LEFT);
        }
        assertEquals(score, ((int[]) e.get("GameScreen.scores"))[0]);
        // total stays -1 if the bonus table never showed, which fails here.
        assertTrue(total >= 0);
        assertEquals(before + total, e.num("GameScreen.money"));
        return score;
    }

    @Test
    public void newGameClearsAStageThatStaysClearedAfterRestart() throws Exception {
        Emu e = Emu.start();
        // The relaunch below reuses this home and so its record stores.
        File home = e.home;
        e.firstRunToMenu(false);
        e.code(Emu.STAR, '0', '3', '9');
        e.newGame();
        assertTrue((Boolean) e.get("Assets.started"));
        assertEquals(1, e.num("GameScreen.level"));
        int score = clearStage(e);
        e.until("GameScreen.gameState", 6, 30000);
        // Level 1 is cleared (2) and level 2 is unlocked (1).
        assertArrayEquals(new byte[]{0, 2, 1, 0, 0, 0, 0, 0, 0}, (byte[]) e.get("Assets.slotStates"));
        e.stop();

        Emu again = Emu.start(home);
        again.toMenu(false);
        // The stage score has to come back from the record stores after the restart.
        assertEquals(score, ((int[]) again.get("GameScreen.scores"))[0]);
        again.press('5', "GameScreen.currentScreen", 43);     // Continue, New game, Training
        again.until("GameScreen.transitioning", 0, 30000);
        // In the list above, cursor 1 is New game.
        again.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        again.press('5', "GameScreen.currentScreen", 27);     // New game over a saved campaign asks first
        Emu.sleep(500);
        again.press(Emu.SOFT_RIGHT, "GameScreen.currentScreen", 43);   // No
        again.until("GameScreen.transitioning", 0, 30000);
        again.press(Emu.UP, "GameScreen.cursorPos", 0);
        again.press('5', "GameScreen.gameState", 6);       // Continue: level 1 cleared, level 2 next
        assertArrayEquals(new byte[]{0, 2, 1, 0, 0, 0, 0, 0, 0}, (byte[]) again.get("Assets.slotStates"));
        assertEquals(2, again.num("GameScreen.selectedLevel"));
        again.stop();
    }
}
