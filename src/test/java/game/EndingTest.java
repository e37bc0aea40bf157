package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The ending after the last campaign level; it clears the campaign. */
public class EndingTest {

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
        for (int i = 0; i < 300 && e.num("GameScreen.gameState") == 18; i++) {
            Emu.sleep(500);
            e.key(Emu.FIRE);
        }
        e.until("GameScreen.gameState", 5, 20000);
        assertFalse((Boolean) e.get("Assets.started"));
    }
}
