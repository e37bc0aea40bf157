package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The end of campaign level 4 shows the arcade message; its OK goes on to the stats, level 5 and Arcade. */
public class UnlockTest {

    @Test
    public void levelFourMessageLeadsToStatsAndUnlocksArcade() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        CampaignTest.continueAt(e, 4);
        CampaignTest.forceClear(e);
        assertEquals(74, e.num("GameScreen.messageId"));   // ARCADE MODE UNLOCKED, while the level goes on
        assertEquals(9, e.num("GameScreen.gameState"));
        e.press(Emu.FIRE, "GameScreen.gameState", 10);    // OK: the level ends
        e.until("GameScreen.gameState", 7, 30000);
        // The stats advance on soft left: at most 30 presses, 800 ms apart, until state 7 ends.
        for (int i = 0; i < 30 && e.num("GameScreen.gameState") == 7; i++) {
            Emu.sleep(800);
            e.key(Emu.SOFT_LEFT);
        }
        e.until("GameScreen.gameState", 6, 30000);
        assertEquals(2, ((byte[]) e.get("GameScreen.modeUnlocks"))[0]);
        // The slot states must match exactly, including the slots left at 0.
        assertArrayEquals(new byte[]{0, 2, 2, 2, 2, 1, 0, 0, 0}, (byte[]) e.get("Assets.slotStates"));
        Emu.sleep(1000);
        e.press(Emu.SOFT_RIGHT, "GameScreen.currentScreen", 51);   // the Play menu with Arcade
    }
}
