package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionDrawer {

    public RegionDrawer() {
    }

    static {
        FontHolder.createDefault();
    }

    public static void drawClippedRegion(Graphics graphics, Image image, int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        if (i < 0) {
            k += i;
            i = 0;
        }
        if (j < 0) {
            l += j;
            j = 0;
        }
        if (i + k > image.getWidth()) {
            k = image.getWidth() - i;
        }
        if (j + l > image.getHeight()) {
            l = image.getHeight() - j;
        }
        graphics.drawRegion(image, i, j, k, l, i1, j1, k1, l1);
    }
}
