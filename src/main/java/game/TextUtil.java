/*
 * Draws text with sprite glyphs from MapData and keeps a frame clock. Strings split into lines at
 * '|' or '\n': drawLines and extractLines pick a range of those lines, and drawAligned positions
 * one line against x. drawText and measureText fold lowercase to uppercase, give spaces a fixed
 * 6-pixel advance and map other codes through mapChar to glyph indices. '{' and '}' set fontIndex,
 * which selects the glyph set and persists between calls.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class TextUtil {

    public static long prevTime;
    public static long currentTime;
    public static long nextFrameTime;
    public static int frameIndex;
    public static int tickCount;
    public static int fontIndex = 0;
    public static int lineSpacing = 0;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    public TextUtil() {
        System.getProperty("microedition.platform");
    }

    public static void tick() {
        prevTime = currentTime;
        currentTime = System.currentTimeMillis();
        try {
            // nextFrameTime steps by 62 ms while GameScreen.blastTimer exceeds 1 and by 31 ms
            // otherwise; if it has fallen behind, it restarts from now. For example, at
            // currentTime 1000 with nextFrameTime 900 and blastTimer 0, it becomes 1031.
            if (nextFrameTime > currentTime) {
                if (GameScreen.blastTimer > 1) {
                    nextFrameTime += 62L;
                } else {
                    nextFrameTime += 31L;
                }
            } else {
                if (GameScreen.blastTimer > 1) {
                    nextFrameTime = currentTime + 62L;
                } else {
                    nextFrameTime = currentTime + 31L;
                }
                Thread.yield();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        frameIndex++;
        tickCount++;
        // frameIndex cycles 0 to 31, while tickCount keeps counting.
        if (frameIndex == 32) {
            frameIndex = 0;
        }
    }

    public static void setClipRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public static void resetClip(Graphics graphics) {
        setClipRect(graphics, 0, 0, 240, 298);
    }

    // Lines are separated by '|' or '\n'; draws lines firstLine..lastLine and returns the next y
    public static int drawLines(Graphics graphics, String text, int x, int y, int firstLine, int lastLine, int align) {
        int line = 0;
        int pos = 0;
        int start = 0;
        int end = 0;
        if (!text.endsWith("|") && !text.endsWith("\n")) {
            text += "|";
        }
        int length = text.length();
        while (pos < length) {
            char c = text.charAt(pos);
            // Each separator moves the previous end to start and marks a new end, so from the
            // second line on the substring begins with its separator, which drawText skips. For
            // example, 'ab|cd|' yields 'ab' then '|cd'.
            if (c == '|' || c == '\n') {
                start = end;
                end = pos;
            }
            // After a line, pos returns to its separator, where start equals end, so it advances
            // by one. A separator at position 0 makes no line, and empty text draws nothing.
            if (start != end) {
                if (line >= firstLine && line <= lastLine) {
                    drawAligned(graphics, text.substring(start, end), x, y, align);
                    // Only drawn lines move y, so the result is y plus 14 for each existing line
                    // from firstLine to lastLine.
                    y += lineHeight();
                }
                pos = end;
                line++;
            } else {
                pos++;
            }
        }
        return y;
    }

    public static String extractLines(String text, int firstLine, int lastLine) {
        int line = 0;
        int pos = 0;
        int start = 0;
        int end = 0;
        if (!text.endsWith("|") && !text.endsWith("\n")) {
            text += "|";
        }
        int length = text.length();
        String lines = "";
        while (pos < length) {
            char c = text.charAt(pos);
            if (c == '|' || c == '\n') {
                start = end;
                end = pos;
            }
            if (start != end) {
                if (line >= firstLine && line <= lastLine) {
                    lines += text.substring(start, end);
                }
                pos = end;
                line++;
            } else {
                pos++;
            }
        }
        return lines;
    }

    public static int drawAligned(Graphics graphics, String s, int x, int y, int align) {
        // Align 2 centres the text on x, so a 40-pixel string at x 100 starts at 80; align 1 ends
        // it at x; any other value starts it at x. Measuring applies any braces, so drawing begins
        // with the font the last brace selected.
        switch (align) {
            case 2:
                x -= measureText(s) >> 1;
                break;
            case 1:
                x -= measureText(s);
                break;
        }
        return drawText(graphics, s, x, y);
    }

    public static void setFontIndex(int index) {
        fontIndex = index;
    }

    public static void setLineSpacing(int i) {
        lineSpacing = i;
    }

    private static int drawText(Graphics graphics, String s, int x, int y) {
        // The clip is read on each call, so text stops at its bottom and right edges; a y below
        // the clip returns -1 instead of a width.
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
        if (y > clipY + clipHeight) {
            return -1;
        }
        int startX = x;
        int length = s.length();
        for (int i = 0; i < length && x <= clipX + clipWidth; i++) {
            int c = s.charAt(i);
            if (c == '|' || c == '\n') {
                continue;
            }
            if (c >= 'a' && c <= 'z') {
                c -= 32;
            } else if (c == ' ') {
                x += 6;
                continue;
            }
            // '{' and '}' switch the font
            if (c == '{') {
                setFontIndex(55);
                continue;
            }
            if (c == '}') {
                setFontIndex(56);
                continue;
            }
            int glyph = mapChar(c);
            // The advance is the first value of the glyph's sprite size, and the glyph is drawn
            // one pixel below y.
            short[] size = MapData.getSpriteSize(MapData.tileObjects[fontIndex], 120, 149, glyph, -1);
            MapData.drawSpriteGroup(graphics, MapData.tileObjects[fontIndex], x, y + 1, glyph, -1, null, 0);
            x += size[0];
        }
        return x - startX;
    }

    // Maps a character code to its glyph index in the font sprite
    private static int mapChar(int c) {
        if (c == 169) {
            c = 122;
        } else if (c == 174) {
            c = 129;
        } else if (c == 161) {
            c = 123;
        } else if (c == 176) {
            c = 154;
        } else if (c == 223) {
            c = 155;
        } else if (c == 304 || c == 305) {
            c = 222;
        } else if (c == 286 || c == 287) {
            c = 223;
        } else if (c == 350 || c == 351) {
            c = 224;
        } else if (c == 260 || c == 261) {
            c = 225;
        } else if (c == 280 || c == 281) {
            c = 226;
        } else if (c == 262 || c == 263) {
            c = 227;
        } else if (c == 321 || c == 322) {
            c = 228;
        } else if (c == 323 || c == 324) {
            c = 229;
        } else if (c == 346 || c == 347) {
            c = 230;
        } else if (c == 377 || c == 378) {
            c = 231;
        } else if (c == 379 || c == 380) {
            c = 232;
        } else if (c == 268 || c == 269) {
            c = 233;
        } else if (c == 270 || c == 271) {
            c = 234;
        } else if (c == 282 || c == 283) {
            c = 235;
        } else if (c == 327 || c == 328) {
            c = 236;
        } else if (c == 344 || c == 345) {
            c = 237;
        } else if (c == 352 || c == 353) {
            c = 238;
        } else if (c == 356 || c == 357) {
            c = 239;
        } else if (c == 366 || c == 367) {
            c = 240;
        } else if (c == 221 || c == 253) {
            c = 241;
        } else if (c == 381 || c == 382) {
            c = 242;
        } else if (c == 1025) {
            c = 220;
        } else if (c == 8470) {
            c = 64;
        } else if (c >= 1040) {
            c = c - 1040 + 156;
        } else if (c >= 191) {
            c = c - 191 + 91;
        } else if (c > 32) {
            c -= 32;
        }
        return c;
    }

    public static int lineHeight() {
        return 14;
    }

    public static int measureText(String s) {
        // Follows drawText's character rules but ignores the clip, so the width can exceed what
        // drawText draws; it also updates fontIndex at each brace.
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (c == '|' || c == '\n') {
                continue;
            }
            if (c == '{') {
                setFontIndex(55);
                continue;
            }
            if (c == '}') {
                setFontIndex(56);
                continue;
            }
            if (c >= 'a' && c <= 'z') {
                c -= 32;
            } else if (c == ' ') {
                width += 6;
                continue;
            }
            width += MapData.getSpriteSize(MapData.tileObjects[fontIndex], 120, 149, mapChar(c), -1)[0];
        }
        return width;
    }

    public static int measureSubstring(String s, int start, int length) {
        return measureText(s.substring(start, start + length));
    }

}
