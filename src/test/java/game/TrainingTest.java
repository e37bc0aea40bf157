package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Training: the six lessons, each passed by doing what it asks; a lesson not done is replayed. */
public class TrainingTest {

    /** Starts lesson {@code d} from the lesson list (menu 32) and closes its instructions. */
    private static void start(Emu e, int d) throws Exception {
        e.until("GameScreen.currentScreen", 32, 30000);
        e.until("GameScreen.transitioning", 0, 30000);
        // Steps one row at a time toward d, each press waiting for the expected row.
        while (e.num("GameScreen.cursorPos") != d) {
            int c = e.num("GameScreen.cursorPos");
            e.press(c < d ? Emu.DOWN : Emu.UP, "GameScreen.cursorPos", c < d ? c + 1 : c - 1);
        }
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertTrue((Boolean) e.get("GameScreen.trainingMode"));
        assertEquals(d, e.num("GameScreen.lessonIndex"));
        e.until("GameScreen.currentScreen", 11, 30000);        // the lesson's instructions
        e.until("GameScreen.overlayOpen", 1, 30000);
        Emu.sleep(700);
        e.press(Emu.SOFT_LEFT, "GameScreen.overlayOpen", 0);
    }

    @Test
    public void eachLessonIsPassedByDoingWhatItAsks() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        e.press('5', "GameScreen.currentScreen", 1);
        e.until("GameScreen.transitioning", 0, 30000);
        e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        e.press('5', "GameScreen.gameState", 12);          // the six lessons
        // lesson: keys pressed in turn (code, ms held), one every gap ms
        int[][][] play = {
            {{Emu.UP, 400}, {Emu.DOWN, 400}, {Emu.LEFT, 400}, {Emu.RIGHT, 400}},   // 0 flying
            {{Emu.STAR, 30}, {'7', 30}},        // 1 missiles: lock on, fire at the target
            {{'9', 900}},                       // 2 bombs: hold to aim, release to drop
            {{Emu.POUND, 30}},                  // 3 decoys against the guns' homing missiles
            {{'8', 30}},                        // 4 counter-attack during the ship's warning
            {{'0', 1500}}};                     // 5 stealth
        // Pause after each key, in ms, per lesson; the stealth lesson holds 0 and then waits up to
        // 60 s.
        int[] gap = {0, 800, 1200, 2500, 300, 60000};
        for (int d = 0; d <= 5; d++) {
            start(e, d);
            // Each lesson gets 90 s; next starting at 0 lets the first key go at once.
            long end = System.currentTimeMillis() + 90000, next = 0;
            int i = 0;
            while (e.num("GameScreen.gameState") != 12) {         // back to the lesson list: passed
                assertTrue("lesson " + d, System.currentTimeMillis() < end);
                // An instruction overlay during the lesson is closed, but message 187 there means
                // the lesson was failed.
                if (e.num("GameScreen.overlayOpen") == 1 && e.num("GameScreen.currentScreen") == 11) {
                    assertTrue("lesson " + d + " failed", e.num("GameScreen.messageId") != 187);
                    Emu.sleep(700);
                    e.press(Emu.SOFT_LEFT, "GameScreen.overlayOpen", 0);
                } else if (System.currentTimeMillis() > next && e.num("GameScreen.overlayOpen") == 0) {
                    // Keys cycle through the lesson's list, and only while no overlay is open.
                    int[] k = play[d][i++ % play[d].length];
                    e.hold(k[0], k[1]);
                    next = System.currentTimeMillis() + gap[d];
                }
                Emu.sleep(100);
            }
        }
        // a lesson not done: no decoys launched, so "try again" and the map scrolls back to replay the part
        start(e, 3);
        // No keys are pressed here, so no decoys go up; a cameraY above the lowest value seen
        // shows the map scrolled back.
        int low = Integer.MAX_VALUE;
        long end = System.currentTimeMillis() + 40000;
        while (e.num("GameScreen.messageId") != 187) {
            assertTrue(System.currentTimeMillis() < end);
            low = Math.min(low, e.num("GameScreen.cameraY"));
            Emu.sleep(50);
        }
        assertTrue(e.num("GameScreen.cameraY") > low);
    }
}
