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
        if (frameIndex == 32) {
            frameIndex = 0;
        }
    }

    public static void setClipRect(Graphics graphics, int i, int j, int k, int l) {
        graphics.setClip(i, j, k, l);
    }

    public static void resetClip(Graphics graphics) {
        setClipRect(graphics, 0, 0, 240, 298);
    }

    public static void clearClip(Graphics graphics) {
        setClipRect(graphics, 0, 0, 240, 298);
    }

    // Lines are separated by '|' or '\n'; draws lines k..l and returns the next y
    public static int drawLines(Graphics graphics, String s, int i, int j, int k, int l, int i1) {
        int j1 = 0;
        int k1 = 0;
        int l1 = i;
        int i2 = 0;
        int j2 = 0;
        if (!s.endsWith("|") && !s.endsWith("\n")) {
            s += "|";
        }
        int k2 = s.length();
        String s1 = "";
        while (k1 < k2) {
            int l2;
            if (((l2 = s.charAt(k1) & 0xffff) == 124 || l2 == 10)) {
                i2 = j2;
                j2 = k1;
            }
            if (i2 != j2) {
                if (j1 >= k && j1 <= l) {
                    s1 = s.substring(i2, j2);
                    drawAligned(graphics, s1, l1, j, i1);
                    j += lineHeight();
                }
                k1 = j2;
                j1++;
            } else {
                k1++;
            }
        }
        return j;
    }

    public static String extractLines(String s, int i, int j) {
        int k = 0;
        int l = 0;
        int j1 = 0;
        int k1 = 0;
        if (!s.endsWith("|") && !s.endsWith("\n")) {
            s += "|";
        }
        int l1 = s.length();
        String s1 = "";
        String s2 = "";
        while (l < l1) {
            int i2;
            if (((i2 = s.charAt(l) & 0xffff) == 124 || i2 == 10)) {
                j1 = k1;
                k1 = l;
            }
            if (j1 != k1) {
                if (k >= i && k <= j) {
                    s2 = s.substring(j1, k1);
                    s1 += s2;
                }
                l = k1;
                k++;
            } else {
                l++;
            }
        }
        return s1;
    }

    public static int drawAligned(Graphics graphics, String s, int i, int j, int k) {
        switch (k) {
            case 2:
                i -= measureText(s) >> 1;
                break;
            case 1:
                i -= measureText(s);
                break;
        }
        return drawText(graphics, s, i, j);
    }

    public static void setFontIndex(int i) {
        fontIndex = i;
    }

    public static void setLineSpacing(int i) {
        lineSpacing = i;
    }

    private static int drawText(Graphics graphics, String s, int i, int j) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
        if (j > clipY + clipHeight) {
            return -1;
        }
        int k = i;
        int l = s.length();
        for (int i1 = 0; i1 < l && i <= clipX + clipWidth; i1++) {
            int k1;
            if (((k1 = s.charAt(i1) & 0xffff) == 124 || k1 == 10)) {
                continue;
            }
            if (k1 >= 97 && k1 <= 122) {
                k1 += -32;
            } else if (k1 == 32) {
                i += 6;
                continue;
            }
            // '{' and '}' switch the font
            if (k1 == 123) {
                setFontIndex(55);
                continue;
            }
            if (k1 == 125) {
                setFontIndex(56);
                continue;
            }
            int j1 = mapChar(k1);
            short[] word0 = MapData.getSpriteSize(MapData.tileObjects[fontIndex], 120, 149, j1, -1);
            MapData.drawSpriteGroup(graphics, MapData.tileObjects[fontIndex], i, j + 1, j1, -1, null, 0);
            i += word0[0];
        }
        return i - k;
    }

    // Maps a character code to its glyph index in the font sprite
    private static int mapChar(int i) {
        if (i == 169) {
            i = 122;
        } else if (i == 174) {
            i = 129;
        } else if (i == 161) {
            i = 123;
        } else if (i == 176) {
            i = 154;
        } else if (i == 223) {
            i = 155;
        } else if (i == 304 || i == 305) {
            i = 222;
        } else if (i == 286 || i == 287) {
            i = 223;
        } else if (i == 350 || i == 351) {
            i = 224;
        } else if (i == 260 || i == 261) {
            i = 225;
        } else if (i == 280 || i == 281) {
            i = 226;
        } else if (i == 262 || i == 263) {
            i = 227;
        } else if (i == 321 || i == 322) {
            i = 228;
        } else if (i == 323 || i == 324) {
            i = 229;
        } else if (i == 346 || i == 347) {
            i = 230;
        } else if (i == 377 || i == 378) {
            i = 231;
        } else if (i == 379 || i == 380) {
            i = 232;
        } else if (i == 268 || i == 269) {
            i = 233;
        } else if (i == 270 || i == 271) {
            i = 234;
        } else if (i == 282 || i == 283) {
            i = 235;
        } else if (i == 327 || i == 328) {
            i = 236;
        } else if (i == 344 || i == 345) {
            i = 237;
        } else if (i == 352 || i == 353) {
            i = 238;
        } else if (i == 356 || i == 357) {
            i = 239;
        } else if (i == 366 || i == 367) {
            i = 240;
        } else if (i == 221 || i == 253) {
            i = 241;
        } else if (i == 381 || i == 382) {
            i = 242;
        } else if (i == 1025) {
            i = 220;
        } else if (i == 8470) {
            i = 64;
        } else if (i >= 1040) {
            i = i - 1040 + 156;
        } else if (i >= 191) {
            i = i - 191 + 91;
        } else if (i > 32) {
            i += -32;
        }
        return i;
    }

    public static int lineHeight() {
        return 14;
    }

    public static int measureText(String s) {
        int i = 0;
        for (int j = 0; j < s.length(); j++) {
            int k;
            if (((k = s.charAt(j) & 0xffff) == 124 || k == 10)) {
                continue;
            }
            if (k == 123) {
                setFontIndex(55);
                continue;
            }
            if (k == 125) {
                setFontIndex(56);
                continue;
            }
            if (k >= 97 && k <= 122) {
                k += -32;
            } else if (k == 32) {
                i += 6;
                continue;
            }
            int l = mapChar(k);
            i += MapData.getSpriteSize(MapData.tileObjects[fontIndex], 120, 149, l, -1)[0];
        }
        return i;
    }

    public static int measureSubstring(String s, int i, int j) {
        String s1 = s.substring(i, i + j);
        return measureText(s1);
    }

}
