package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Training lessons, the self-playing demo from the menu, and the ending after the last campaign level. */
public class TrainingDemoEndingTest {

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

    @Test
    public void demoPlaysItselfAndQuitsToTheMenu() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        for (int i = 0; i < 6 && e.num("GameScreen.cursorPos") != 4; i++) {
            e.press(Emu.DOWN, "GameScreen.cursorPos", (e.num("GameScreen.cursorPos") + 1) % 6);
        }
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertEquals(4, e.num("GameScreen.mode"));
        int camera = e.num("GameScreen.camX");
        Emu.sleep(3000);
        assertTrue(e.num("GameScreen.camX") != camera);
        e.press(Emu.SOFT_LEFT, "GameScreen.currentKey", 50);
        Emu.sleep(500);
        e.key(Emu.SOFT_LEFT);
        e.until("GameScreen.gameState", 5, 20000);
    }

    @Test
    public void endingFollowsTheLastLevelAndClearsTheCampaign() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        e.keys(150, Emu.STAR, '0', '3', '9');
        e.set("Assets.slotStates", new byte[]{0, 2, 2, 2, 2, 2, 2, 2, 1});
        e.set("Assets.orderList", new byte[]{0, 1, 2, 3, 4, 5, 6, 7, -1});
        e.set("Assets.started", true);
        e.press('5', "GameScreen.currentKey", 43);
        e.press('5', "GameScreen.gameState", 6);          // Continue: level 8 is next
        Emu.sleep(1000);
        e.press(Emu.SOFT_LEFT, "GameScreen.gameState", 17);
        e.until("GameScreen.transitioning", 0, 3000);
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertEquals(8, e.num("GameScreen.level"));
        CampaignTest.clearStage(e);
        e.until("GameScreen.gameState", 18, 30000);
        for (int i = 0; i < 120 && e.num("GameScreen.gameState") == 18; i++) {
            Emu.sleep(500);
            e.key(Emu.FIRE);
        }
        e.until("GameScreen.gameState", 5, 20000);
        assertFalse((Boolean) e.get("Assets.started"));
    }
}
