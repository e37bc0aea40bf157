/*
 * Checks game helpers by calling them directly, then does one drawing check inside the emulator.
 * The first tests need no running game: random ranges, the round trip from heading to velocity and
 * back, the combo thresholds and a glyph lookup reached by reflection. The last test boots the
 * emulator so the game's fonts are loaded, draws into an off-screen image and counts the white
 * pixels that come out.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The rules the jobs rest on, called directly: random ranges, headings, the kill-combo multiplier and drawing. */
public class RulesTest {

    @Test
    public void randomIsInclusiveInEitherOrder() {
        // Both ends of a two-value range must come up at least once in 2000 draws, and swapped
        // bounds must give the same range.
        boolean low = false, high = false;
        for (int i = 0; i < 2000; i++) {
            int v = Assets.randomInt(-4096, -2048);
            int w = Assets.randomInt(-2048, -4096);
            assertTrue(v >= -4096 && v <= -2048 && w >= -4096 && w <= -2048);
            int h = Assets.randomInt(2, 3);
            low |= h == 2;
            high |= h == 3;
        }
        assertTrue(low && high);
        // Equal bounds leave one possible value.
        assertEquals(7, Assets.randomInt(7, 7));
    }

    @Test
    public void headingsTurnClockwiseFromUpAndAimAtTheTarget() {
        // Headings run 0 to 255 for a full turn, so 64 is a quarter turn; up gives a negative y
        // because screen y grows downward.
        assertEquals(-4096, Assets.velocityY(0, 4096));      // 0: up
        assertEquals(4096, Assets.velocityX(64, 4096));      // 64: right
        assertEquals(4096, Assets.velocityY(128, 4096));     // 128: down, where enemies fire
        assertEquals(-4096, Assets.velocityX(192, 4096));
        // Every sixteenth heading is turned into a velocity and back, and angleBetween from the
        // origin must return the heading it started from.
        for (int a = 0; a < 256; a += 16) {
            int vx = Assets.velocityX(a, 1 << 20), vy = Assets.velocityY(a, 1 << 20);
            assertEquals(a, Assets.angleBetween(0, 0, vx, vy));
        }
    }

    @Test
    public void comboMultiplierDoublesAtItsThresholds() {
        // Paired by index: 3 gives 1 and 4 gives 2, 10 gives 2 and 11 gives 4, and so on up to 51
        // and above giving 32.
        int[] counts = {0, 3, 4, 10, 11, 20, 21, 30, 31, 50, 51, 200};
        int[] factors = {1, 1, 2, 2, 4, 4, 8, 8, 16, 16, 32, 32};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(factors[i], GameScreen.getMultiplier(counts[i]));
        }
        // Besides its result, getMultiplier writes the static comboText, which is read right after
        // this call.
        GameScreen.getMultiplier(10);
        assertEquals("X4", GameScreen.comboText);
    }

    @Test
    public void turkishSmallGWithBreveSharesTheCapitalsGlyph() throws Exception {
        // mapChar is private and static, so it is opened by reflection and invoked with a null
        // target; 286 and 287 are the code points of capital and small G with breve.
        Method glyph = TextUtil.class.getDeclaredMethod("mapChar", int.class);
        glyph.setAccessible(true);
        assertEquals(glyph.invoke(null, 286), glyph.invoke(null, 287));
    }

    /** In the emulator, with the game's fonts loaded: the line after the last separator, a region from x -2. */
    @Test
    public void lastLineAndClippedRegionDraw() throws Exception {
        Emu e = Emu.start();
        // FIRE on the language screen (state 2) moves on, and state 3 comes after loading.
        e.until("GameScreen.gameState", 2, 30000);
        e.press(Emu.FIRE, "GameScreen.gameState", 1);
        e.until("GameScreen.gameState", 3, 60000);
        Image into = Image.createImage(8, 1);
        Graphics g = into.getGraphics();
        assertEquals(28, e.call("TextUtil.drawLines", g, "AB|CD", 0, 0, 0, 9, 0));
        assertEquals("AB|CD", e.call("TextUtil.extractLines", "AB|CD", 0, 1));

        int[] white = {-1, -1, -1, -1, -1, -1, -1, -1};
        g.setColor(0);
        g.fillRect(0, 0, 8, 1);
        // A region 6 pixels wide placed at x -2 loses its two leftmost columns, so 4 white pixels
        // land in the 8-pixel row.
        e.call("RegionDrawer.drawClippedRegion", g, Image.createRGBImage(white, 8, 1, false), -2, 0, 6, 1, 0, 0, 0, 20);
        int[] rgb = new int[8];
        into.getRGB(rgb, 0, 8, 0, 0, 8, 1);
        int drawn = 0;
        for (int i = 0; i < 8; i++) {
            // getRGB returns ARGB, so the alpha byte is masked off first.
            drawn += (rgb[i] & 0xffffff) == 0xffffff ? 1 : 0;
        }
        assertEquals(4, drawn);
        e.stop();
    }
}
