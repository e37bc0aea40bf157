package game;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The ending after the last campaign level; it clears the campaign. */
public class EndingTest {

    @Test
    public void endingFollowsTheLastLevelAndClearsTheCampaign() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        CampaignTest.continueAt(e, 8);
        CampaignTest.clearStage(e);
        e.until("GameScreen.gameState", 18, 30000);
        // the ending cannot be skipped until its last picture
        for (int i = 0; i < 1000 && e.num("GameScreen.gameState") == 18; i++) {
            Emu.sleep(500);
            e.key(Emu.FIRE);
        }
        e.until("GameScreen.gameState", 5, 20000);
        // Finishing the ending clears Assets.started.
        assertFalse((Boolean) e.get("Assets.started"));
    }
}
