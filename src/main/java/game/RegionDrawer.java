/*
 * Draws part of an image after clamping the source rectangle to the image, since drawRegion
 * rejects source areas outside it; loading the class also creates the default FontHolder.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionDrawer {

    public RegionDrawer() {
    }

    static {
        FontHolder.createDefault();
    }

    public static void drawClippedRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        // For example, srcX -5 with width 20 becomes srcX 0 and width 15. On a 100-wide image,
        // srcX 90 with width 20 becomes width 10.
        if (srcX < 0) {
            width += srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            height += srcY;
            srcY = 0;
        }
        if (srcX + width > image.getWidth()) {
            width = image.getWidth() - srcX;
        }
        if (srcY + height > image.getHeight()) {
            height = image.getHeight() - srcY;
        }
        graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }
}
