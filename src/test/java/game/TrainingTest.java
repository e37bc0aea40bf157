package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Training: the first of the six lessons, passed by flying in four directions. */
public class TrainingTest {

    @Test
    public void firstLessonIsPassedByFlyingInFourDirections() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        e.press('5', "GameScreen.currentKey", 1);
        e.until("GameScreen.transitioning", 0, 3000);
        e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        e.press('5', "GameScreen.gameState", 12);          // the six lessons
        e.until("GameScreen.currentKey", 32, 5000);
        e.until("GameScreen.transitioning", 0, 3000);
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertTrue((Boolean) e.get("GameScreen.extraFlag"));
        assertEquals(0, e.num("GameScreen.difficulty"));
        e.until("GameScreen.currentKey", 11, 10000);        // the lesson's instructions
        e.press(Emu.SOFT_LEFT, "GameScreen.busy", 0);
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
}
