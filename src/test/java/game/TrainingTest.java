package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Training: the six lessons, each passed by doing what it asks; a lesson not done is replayed. */
public class TrainingTest {

    private Emu e;

    @After
    public void stop() throws Exception {
        e.stop();
    }

    /** From a first run to the lesson list (menu 32). */
    private Emu toLessons() throws Exception {
        e = Emu.start();
        e.firstRunToMenu(false);
        e.press('5', "GameScreen.currentKey", 1);
        e.until("GameScreen.transitioning", 0, 3000);
        e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        e.press('5', "GameScreen.gameState", 12);          // the six lessons
        e.until("GameScreen.currentKey", 32, 5000);
        e.until("GameScreen.transitioning", 0, 3000);
        return e;
    }

    /** Starts lesson {@code d} from the lesson list and closes its instructions. */
    private static void start(Emu e, int d) throws Exception {
        while (e.num("GameScreen.cursorPos") != d) {
            e.press(Emu.DOWN, "GameScreen.cursorPos", e.num("GameScreen.cursorPos") + 1);
        }
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertTrue((Boolean) e.get("GameScreen.extraFlag"));
        assertEquals(d, e.num("GameScreen.difficulty"));
        e.until("GameScreen.currentKey", 11, 10000);        // the lesson's instructions
        e.until("GameScreen.busy", 1, 3000);
        Emu.sleep(700);
        e.press(Emu.SOFT_LEFT, "GameScreen.busy", 0);
    }

    @Test
    public void firstLessonIsPassedByFlyingInFourDirections() throws Exception {
        toLessons();
        start(e, 0);
        int[] keys = {Emu.UP, Emu.DOWN, Emu.LEFT, Emu.RIGHT};
        for (int k : keys) {
            e.hold(k, 400);
        }
        Emu.waitFor(() -> {
            try {
                return e.num("GameScreen.busy") == 1 && e.num("GameScreen.messageId") == 196;   // passed: the next step
            } catch (Exception x) {
                return false;
            }
        }, 20000);
    }

    @Test
    public void weaponLessonsArePassedByUsingTheirWeapon() throws Exception {
        toLessons();
        // lesson: keys pressed in turn (code, ms held), one every gap ms
        int[][][] play = {
            {{Emu.STAR, 30}, {'7', 30}},        // 1 missiles: lock on, fire at the target
            {{'9', 900}},                       // 2 bombs: hold to aim, release to drop
            {{Emu.POUND, 30}},                  // 3 decoys against the guns' homing missiles
            {{'8', 30}},                        // 4 counter-attack during the ship's warning
            {{'0', 1500}}};                     // 5 stealth
        int[] gap = {800, 1200, 2500, 300, 60000};
        for (int d = 1; d <= 5; d++) {
            start(e, d);
            long end = System.currentTimeMillis() + 90000, next = 0;
            int i = 0;
            while (e.num("GameScreen.gameState") != 12) {         // back to the lesson list: passed
                assertTrue("lesson " + d, System.currentTimeMillis() < end);
                if (e.num("GameScreen.busy") == 1 && e.num("GameScreen.currentKey") == 11) {
                    assertTrue("lesson " + d + " failed", e.num("GameScreen.messageId") != 187);
                    Emu.sleep(700);
                    e.press(Emu.SOFT_LEFT, "GameScreen.busy", 0);
                } else if (System.currentTimeMillis() > next && e.num("GameScreen.busy") == 0) {
                    int[] k = play[d - 1][i++ % play[d - 1].length];
                    e.hold(k[0], k[1]);
                    next = System.currentTimeMillis() + gap[d - 1];
                }
                Emu.sleep(100);
            }
            e.until("GameScreen.currentKey", 32, 5000);
            e.until("GameScreen.transitioning", 0, 3000);
        }
    }

    @Test
    public void lessonNotDoneShowsTheHintAndIsReplayed() throws Exception {
        toLessons();
        start(e, 3);
        int low = Integer.MAX_VALUE;
        long end = System.currentTimeMillis() + 40000;
        while (e.num("GameScreen.messageId") != 187) {              // no decoys launched: try again
            assertTrue(System.currentTimeMillis() < end);
            low = Math.min(low, e.num("GameScreen.camX"));
            Emu.sleep(50);
        }
        assertTrue(e.num("GameScreen.camX") > low);                  // the map scrolls back to replay the part
        e.until("GameScreen.busy", 1, 3000);
        Emu.sleep(700);
        e.press(Emu.SOFT_LEFT, "GameScreen.busy", 0);
        assertEquals(9, e.num("GameScreen.gameState"));
    }
}
