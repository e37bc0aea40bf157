package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shop before campaign level 2: too little money is refused; an upgrade is paid for and the level starts with it. */
public class ShopTest {

    @Test
    public void upgradeIsPaidForAndCarriedIntoTheLevel() throws Exception {
        Emu e = Emu.start();
        e.firstRunToMenu(false);
        // The *039 code turns on debug mode before the game starts.
        e.code(Emu.STAR, '0', '3', '9');
        e.newGame();
        CampaignTest.clearStage(e);
        e.until("GameScreen.gameState", 6, 30000);
        Emu.sleep(1000);
        e.press(Emu.SOFT_LEFT, "GameScreen.currentScreen", 42);   // level 2: Start or Shop
        Emu.sleep(500);

        // With 1000 the Shop choice finds nothing affordable and shows screen 30; 5 there goes
        // back to 42.
        e.set("GameScreen.money", 1000);
        e.until("GameScreen.transitioning", 0, 30000);
        e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        e.press('5', "GameScreen.currentScreen", 30);  // nothing affordable
        Emu.sleep(500);
        e.press('5', "GameScreen.currentScreen", 42);
        Emu.sleep(500);

        // 60000 less the 10000 for missiles leaves the 50000 checked below.
        e.set("GameScreen.money", 60000);
        e.until("GameScreen.transitioning", 0, 30000);
        e.press(Emu.DOWN, "GameScreen.cursorPos", 1);
        e.press('5', "GameScreen.gameState", 8);    // the shop, missiles x8 for 10000 $
        Emu.sleep(1000);
        // The shop opens on its first item.
        assertEquals(0, e.num("GameScreen.menuCursor"));
        e.press('5', "GameScreen.currentScreen", 29);  // Buy?
        Emu.sleep(500);
        e.press(Emu.SOFT_LEFT, "GameScreen.currentScreen", 12);
        assertEquals(50000, e.num("GameScreen.money"));
        assertEquals(8, e.num("GameScreen.maxAmmo"));
        Emu.sleep(500);

        // Leaving the shop passes through state 17 and then returns to screen 42.
        e.press(Emu.SOFT_RIGHT, "GameScreen.gameState", 17);   // back to Start or Shop
        e.until("GameScreen.currentScreen", 42, 30000);
        e.until("GameScreen.transitioning", 0, 30000);
        e.press(Emu.UP, "GameScreen.cursorPos", 0);
        e.press('5', "GameScreen.gameState", 1);
        e.startLevel();
        assertEquals(2, e.num("GameScreen.level"));
        // The bought capacity is carried into level 2 as a full load of 8.
        assertEquals(8, e.num("GameScreen.ammoCount"));
    }
}
