package game;

import javax.microedition.lcdui.Font;

public final class FontHolder {

    public Font font;

    private FontHolder(Font font) {
        this.font = font;
        if (this.font == null) {
            return;
        }
        if (this.font.getSize() == 8) {
            GameBase.getTableEntry(1);
        } else if (this.font.getSize() == 0) {
            GameBase.getTableEntry(2);
        } else if (this.font.getSize() == 16) {
            GameBase.getTableEntry(3);
        }
    }

    public static FontHolder createDefault() {
        return new FontHolder(Font.getDefaultFont());
    }
}
