/*
 * Wraps a font, here only the device default, and on construction reads the data-table entry
 * matching its size: 1 for small, 2 for medium, 3 for large.
 */
package game;

import javax.microedition.lcdui.Font;

public final class FontHolder {

    public Font font;

    private FontHolder(Font font) {
        this.font = font;
        // A null font skips the table lookup.
        if (this.font == null) {
            return;
        }
        if (this.font.getSize() == Font.SIZE_SMALL) {
            GameBase.getTableEntry(1);
        } else if (this.font.getSize() == Font.SIZE_MEDIUM) {
            GameBase.getTableEntry(2);
        } else if (this.font.getSize() == Font.SIZE_LARGE) {
            GameBase.getTableEntry(3);
        }
    }

    public static FontHolder createDefault() {
        return new FontHolder(Font.getDefaultFont());
    }
}
