package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas2 {
    private static MainApplication midlet;
    public static Image backBuffer3 = null;
    public static Graphics backBufferGraphics = null;
    public static int[] backBufferPixels = new int[83520];
    public static int[] scaledPixels = new int[334080];
    public static long[] flagTable = new long[]{keyMaskC, keyMaskB, keyMaskD, keyMaskA};
    public static int gameState;
    public static boolean ready = false;
    public static boolean paused2 = false;
    public static boolean started = false;
    public static boolean fullyLoaded = false;
    public static byte nextScreenId;
    public static final long keyComboA = 0x200000L | keyMaskA;
    public static final long keyComboD = 0x80000L | keyMaskD;
    public static final long keyComboA2 = 0x1000000L | keyMaskA;
    public static GameScreen instance;
    public static boolean inFrame = false;
    public static boolean levelFlag;
    public static boolean busy;
    public static long frameTime;
    public static boolean fired = false;
    public static int messageTimer;
    public static int phase2;
    public static long elapsed;
    public static long lastTime;
    public static int[][][] costTable = new int[2][9][3];
    public static byte mode;
    public static byte selectedSlot = 1;
    public static String linkText = "";
    public static String pendingText = null;
    private static Image linkImage;
    private static Image plainImage;
    public static boolean hasWapLink;
    public static String multiplierText = "";
    public static int level = 0;
    public static boolean extraFlag;
    public static short actionType = 0;
    public static boolean skipInput;
    public static short currentKey = 0;
    public static int iconSlot;
    public static int iconFrame;
    private static boolean frameDone;
    private static boolean frameDirty;

    public final void onResumed() {
        inFrame = true;
        if (instance.phase != 9 && instance.phase != 10 || skipInput || actionType == 0 || actionType == 2) {
            if (!frameDirty) {
                busy = false;
            }
        } else if (mode == 4) {
            if (!frameDirty) {
                busy = false;
            }
        } else if (mode != 0 && mode != 1) {
            select(extraFlag ? (byte) 46 : (byte) 9);
        } else {
            select((byte) 49);
        }
        elapsed = lastTime;
        frameDirty = false;
        frameDone = true;
        if (instance.phase == 10) {
            skipInput = false;
        }
    }

    // Draws the back buffer onto the screen at twice its size.
    private static void drawLayout(Graphics graphics) {
        int width = backBuffer3.getWidth();
        int height = backBuffer3.getHeight();
        backBuffer3.getRGB(backBufferPixels, 0, width, 0, 0, width, height);
        for (int rgbPos = 0; rgbPos < height; rgbPos++) {
            int rowOffset = rgbPos * width;
            int scaledPos = rowOffset << 2;
            for (int i = 0; i < width; i++) {
                int rgb = backBufferPixels[rowOffset + i];
                try {
                    scaledPixels[scaledPos + (i << 1)] = rgb;
                    scaledPixels[(scaledPos + (i << 1)) + 1] = rgb;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.arraycopy(scaledPixels, scaledPos, scaledPixels, scaledPos + width * 2, width * 2);
        }
        graphics.drawRGB(scaledPixels, 0, width * 2, 0, 0, width * 2, height * 2, false);
    }

    private static void drawSplash(Graphics graphics) {
        if (Banner.image != null) {
            TextUtil.setClipRect(graphics, 0, 0, 400, 188);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 400, 188);
            graphics.drawImage(Banner.image, 200, 94, 3);
            TextUtil.resetClip(graphics);
        }
    }

    public final void render(Graphics graphics, int screenMode) {
        try {
            if (canvas.getWidth() == 400 && Banner.image != null) {
                ready = true;
                started = true;
                if (gameState == -1) {
                    fullyLoaded = true;
                }
                if (Resources.soundOn && currentKey != 41 && (gameState == 5 || gameState == 4 || gameState == 6 || gameState == 12)) {
                    paused2 = true;
                    Resources.stopMusic();
                }
                drawSplash(graphics);
                return;
            }
            if (paused2) {
                if (Resources.soundOn && currentKey != 41 && (gameState == 5 || gameState == 4 || gameState == 6 || gameState == 12)) {
                    started = false;
                    paused2 = false;
                    Resources.playMusic(0);
                }
            } else if (started) {
                started = false;
            }
            if ((screenMode != 9 && screenMode != 10 || (TextUtil.tickCount & 1) == 0) && backBuffer3 == null) {
                backBuffer3 = Image.createImage(240, 348);
                backBufferGraphics = backBuffer3.getGraphics();
            }
            paintScreen(backBufferGraphics, screenMode);
            drawLayout(graphics);
            if (pendingText != null) {
                processPendingText();
            }
            if (instance != null) {
                for (int idx = 0; idx < 13; idx++) {
                    if (6 != instance.phase && 9 != instance.phase && 12 != instance.phase && 2 != instance.phase
                            && 5 != instance.phase && 8 != instance.phase && 17 != instance.phase || idx < 3 || idx > 6
                            || currentKey != 0 && currentKey != 39 && currentKey != 43 && currentKey != 34
                            && currentKey != 3 && currentKey != 35 && currentKey != 2 && currentKey != 32
                            && currentKey != 46 && currentKey != 36 && currentKey != 9 && currentKey != 57
                            && currentKey != 51 && currentKey != 49 && currentKey != 58 && currentKey != 44
                            && currentKey != 42 && currentKey != 49 && currentKey != 1 && currentKey != 12
                            && currentKey != 55 && currentKey != 56) {
                        instance.drawSprite((int) layerRects[idx][4], (int) layerRects[idx][5], 2 * (int) layerRects[idx][0],
                                2 * ((int) layerRects[idx][1] + 298), 2 * (int) layerRects[idx][2], 2 * (int) layerRects[idx][3]);
                    } else if (currentKey != 2 && currentKey != 58 && currentKey != 49 && currentKey != 56 || 9 == instance.phase) {
                        if (!busy && (currentKey != 0 && currentKey != 39 && currentKey != 43 && currentKey != 34
                                && currentKey != 3 && currentKey != 35 && currentKey != 32 && currentKey != 57
                                && currentKey != 51 && currentKey != 44 && currentKey != 42 && currentKey != 1
                                && currentKey != 12 && currentKey != 55 || 9 == instance.phase)) {
                            instance.drawSprite((int) layerRects[idx][4], 4, 2 * (int) layerRects[idx][0],
                                    2 * ((int) layerRects[idx][1] + 298), 2 * (int) layerRects[idx][2], 2 * (int) layerRects[idx][3]);
                        } else {
                            instance.drawSprite((int) flagTable[idx - 3], 2, 2 * (int) layerRects[idx][0],
                                    2 * ((int) layerRects[idx][1] + 298), 2 * (int) layerRects[idx][2], 2 * (int) layerRects[idx][3]);
                        }
                    } else if (idx != 3 && idx != 6) {
                        instance.drawSprite((int) flagTable[idx - 3], 2, 2 * (int) layerRects[idx][0],
                                2 * ((int) layerRects[idx][1] + 298), 2 * (int) layerRects[idx][2], 2 * (int) layerRects[idx][3]);
                    } else {
                        instance.drawSprite((int) layerRects[idx][4], 4, 2 * (int) layerRects[idx][0],
                                2 * ((int) layerRects[idx][1] + 298), 2 * (int) layerRects[idx][2], 2 * (int) layerRects[idx][3]);
                    }
                }
                drawStageLayer(graphics, screenMode);
            }
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    private boolean isKeyHeld(long mask) {
        if ((heldKeys & mask) != 0L) {
            return true;
        }
        return false;
    }

    private boolean anyKeyHeld() {
        if (heldKeys != 0L) {
            return true;
        }
        return false;
    }

    private boolean isKeyPressed(long mask) {
        if ((pressedKeys & mask) != 0L) {
            return true;
        }
        return false;
    }

    // Reads the WAP-LINK application property; "NO" disables the link.
    private static String getWapLink() {
        String link;
        try {
            String appProperty;
            if ((appProperty = getMidlet().getAppProperty("WAP-LINK")) == null) {
                hasWapLink = false;
                return appProperty;
            }
            hasWapLink = true;
            appProperty = appProperty.trim();
            if (appProperty.toUpperCase().compareTo("NO") == 0) {
                link = null;
            } else {
                link = new StringBuffer().append("http://").append(appProperty).toString();
            }
        } catch (Exception e) {
            link = null;
            hasWapLink = false;
        }
        return link;
    }

    private static void drawLinkIcon(Graphics graphics) {
        try {
            if (linkText != null) {
                if (linkImage != null) {
                    graphics.drawImage(linkImage, 0, 0, 0);
                }
                iconFrame = 113;
                iconSlot = 8;
                return;
            }
            if (plainImage != null) {
                graphics.drawImage(plainImage, 0, 0, 0);
            }
            iconFrame = -1;
            iconSlot = 8;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void changeScreen(int phase, boolean newLevelFlag, int nextScreen) {
        instance.setPhase(phase);
        levelFlag = newLevelFlag;
        phase2 = 0;
        elapsed = 0L;
        nextScreenId = (byte) nextScreen;
    }

    // Builds the '|' separated info text of the selected item into text slot 14.
    private static void buildItemInfo() {
        Resources.texts[14] = "";
        if (costTable[mode][selectedSlot][2] == 0) {
            costTable[mode][selectedSlot][2] = 138;
        }
        String title = TextUtil.clip(Resources.texts[53 + selectedSlot], 0, 1);
        StringBuffer buffer = new StringBuffer();
        String[] texts = Resources.texts;
        texts[14] = buffer.append(texts[14]).append(title).append("|").append(Resources.texts[38]).append("|")
                .append(costTable[mode][selectedSlot][0]).append("|").append(Resources.texts[37]).append("|")
                .append(costTable[mode][selectedSlot][1]).append("%").append("|").append(Resources.texts[133]).append("|")
                .append(Resources.texts[costTable[mode][selectedSlot][2]]).append("||").toString();
    }

    private static void showMultiplier(byte step, String text) {
        multiplierText = text;
        fired = true;
        messageTimer = 0;
    }

    public static int getMultiplier(int count) {
        int multiplier = 1;
        if (level == 0 && extraFlag) {
            return 0;
        }
        switch (count) {
            case 3:
                showMultiplier((byte) 1, "X2");
                break;
            case 10:
                showMultiplier((byte) 2, "X4");
                break;
            case 20:
                showMultiplier((byte) 3, "X8");
                break;
            case 30:
                showMultiplier((byte) 4, "X16");
                break;
            case 50:
                showMultiplier((byte) 5, "X32");
                break;
            default:
                break;
        }
        if (count >= 51) {
            multiplier = 32;
        } else if (count >= 31) {
            multiplier = 16;
        } else if (count >= 21) {
            multiplier = 8;
        } else if (count >= 11) {
            multiplier = 4;
        } else if (count >= 4) {
            multiplier = 2;
        }
        return multiplier;
    }

    public final void enterPhase(int phase) {
        try {
            TextUtil.reset();
            loadPhase(phase);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
