package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas2 {
    public static Image backBuffer = null;
    public static short chosenSlot = 0;
    public static boolean screenFlag = false;
    public static final long DOWN_ALT_MASK = 0x200000L | GameScreen.KEY_DOWN;
    public static final long RIGHT_ALT_MASK = 0x80000L | GameScreen.KEY_RIGHT;
    public static final long NAV_LEFT = 0x100000L | GameScreen.KEY_LEFT;
    public static final long NAV_RIGHT = 0x400000L | GameScreen.KEY_RIGHT;
    public static final long NAV_UP = 0x40000L | GameScreen.KEY_UP;
    public static final long NAV_DOWN = 0x1000000L | GameScreen.KEY_DOWN;
    public static final long COMBINED_MASK = 0x2a0000L | GameScreen.KEY_LEFT | GameScreen.KEY_RIGHT | GameScreen.KEY_DOWN;
    public static GameScreen instance;
    public static int levelNumber;
    public static long levelTime;
    public static int money;
    public static int[] scores = new int[5];
    public static byte sourceMode;
    public static boolean initialized;
    public static int timer;
    public static int timerLimit;
    public static boolean gameInProgress;
    public static byte optionIndex;
    public static boolean slotChosen;
    public static int levelIndex;
    public static byte[][] savedPositions = new byte[GameScreen.sceneData.length][2];
    public static short nextScreen = 0;
    public static short currentScreen = 0;
    public static short previousScreen = 0;
    public static boolean restorePosition = false;
    public static byte textScroll = 0;
    public static byte lineCount = 0;
    public static byte visibleLines = 0;
    public static boolean transitioning = true;
    public static boolean scrolledUp = false;
    public static boolean scrolledDown = false;
    public static int blinkFrame;
    public static int demoScore;
    public static int marqueeX;
    public static int borderWidth;
    public static int barCur;
    public static int barTarget;
    public static int hudCur;
    public static int hudTarget;
    public static int slideCur;
    public static int slideTarget;
    public static int fadeCur;
    public static int fadeTarget;
    public static int listHeight;
    public static int panelCur;
    public static int panelTarget;
    public static int textHeight;
    public static final int SLIDE_START;
    public static final int SLIDE_END;
    public static final int PANEL_START;
    public static final int FADE_START;
    public static final int FADE_LIST;
    public static final int BAR_START;
    public static final int HUD_START;
    public static int rightSoftkeyShown;
    public static int leftSoftkeyShown;
    public static int rightSoftkey;
    public static int leftSoftkey;
    public static int[] prices;
    private static int unlockState;
    public static byte shopItem;
    public static byte cursor;
    public static byte menuType;
    public static byte scrollTop;

    private void updateInput() {
        if (!transitioning) {
            // The top bit marks a pointer event; the low bits hold the touched row.
            if ((pointerEvent & ~0x7fffffffL) != 0L) {
                long row = pointerEvent & 0x7fffffffL;
                int action = this.pointerAction;
                if (row < 100L) {
                    if (currentScreen != 0 && currentScreen != 39 && currentScreen != 34 && currentScreen != 36
                            && currentScreen != 32
                            && ((action & 1) != 0 || (action & 8) != 0)) {
                        if (cursor > 3) {
                            cursor = (byte) (row + (cursor - 3));
                        } else {
                            cursor = (byte) row;
                        }
                    }
                    if ((action & 2) != 0) {
                        pressedKeys = 536870912L;
                    }
                }
            }
            // Entries past the first four values of a scene row are menu items, four of them visible at once.
            int length = sceneData[currentScreen].length;
            if (instance.isKeyPressed(NAV_UP) && sceneData[currentScreen][1] == 3) {
                scrolledUp = true;
                if (cursor > 0) {
                    cursor--;
                } else {
                    cursor = (byte) (length - 4 - 1);
                    scrollTop = (byte) (length - 4 - 4);
                }
                if (cursor < scrollTop) {
                    scrollTop--;
                    if (scrollTop < 0) {
                        scrollTop = 0;
                    }
                }
            } else if (instance.isKeyPressed(NAV_DOWN) && sceneData[currentScreen][1] == 3) {
                scrolledDown = true;
                if (cursor + 1 < length - 4) {
                    cursor++;
                } else {
                    cursor = 0;
                    scrollTop = 0;
                }
                if (cursor > scrollTop + 4 - 1) {
                    scrollTop = (byte) (cursor - 4 + 1);
                }
            }
            if (sceneData[currentScreen][1] == 1) {
                if (instance.isKeyPressed(NAV_UP)) {
                    if (textScroll > 0) {
                        textScroll -= visibleLines + 1;
                        if (textScroll < 0) {
                            textScroll = 0;
                        }
                    }
                } else if (instance.isKeyPressed(NAV_DOWN) && textScroll + visibleLines < lineCount - 2) {
                    textScroll += visibleLines + 1;
                }
            }
            if (currentScreen == 5 || currentScreen == 38) {
                updateScroll(4);
            }
            if (instance.isKeyPressed(NAV_LEFT) || instance.isKeyPressed(NAV_RIGHT)) {
                if (currentScreen == 3) {
                    Resources.soundEnabled = !Resources.soundEnabled;
                    if (!Resources.soundEnabled) {
                        Resources.stopMusic();
                    } else if (instance.gameState != 9 && instance.gameState != 10) {
                        Resources.playMusic(0);
                    }
                    setSoundEnabled(Resources.soundEnabled);
                }
                if (currentScreen == 35) {
                    Resources.vibrationEnabled = !Resources.vibrationEnabled;
                    Resources.applyVibration();
                }
            }
            if (instance.isKeyPressed(538968320L)) {
                if (currentScreen == 32) {
                    chosenSlot = (short) cursor;
                    slotChosen = true;
                    return;
                }
            } else if (instance.isKeyPressed(1073741824L)) {
                short target;
                if (currentScreen != 28 && currentScreen != 2 && currentScreen != 3 && currentScreen != 4
                        && currentScreen != 37 && currentScreen != 38 && currentScreen != 5 && currentScreen != 35) {
                    if (currentScreen != 34 && currentScreen != 43 && currentScreen != 44 && currentScreen != 1
                            && currentScreen != 51) {
                        if (currentScreen != 36) {
                            return;
                        }
                        if (sourceMode != 0 && sourceMode != 1) {
                            if (sourceMode != 3 && sourceMode != 2) {
                                return;
                            }
                            target = slotChosen ? (short) 46 : (short) 9;
                        } else {
                            target = 49;
                        }
                    } else {
                        target = 0;
                    }
                } else {
                    target = previousScreen;
                }
                openScreen(target, true);
            }
            return;
        }
        if (slideCur <= SLIDE_START && slideTarget == SLIDE_START) {
            enterScreen(nextScreen);
            return;
        }
        if (slideTarget == slideCur && slideCur == SLIDE_END) {
            transitioning = false;
        }
    }

    private static void nextLevel() {
        if (Resources.gameCompleted) {
            openScreen((short) 27, false);
            return;
        }
        levelNumber++;
        levelTime = 0L;
        openScreen((short) -1, false);
    }

    private static void openScreen(short screen, boolean restore) {
        startTransition(screen, false, restore);
        enterScreen(nextScreen);
    }

    private static void startTransition(short screen, boolean keepFade, boolean restore) {
        if (screen == 0 && gameInProgress) {
            screen = 39;
        }
        previousScreen = currentScreen;
        savedPositions[previousScreen][0] = cursor;
        savedPositions[previousScreen][1] = scrollTop;
        restorePosition = restore;
        nextScreen = screen;
        transitioning = true;
        slideTarget = SLIDE_START;
        if (!keepFade) {
            fadeTarget = FADE_START;
        }
        textScroll = 0;
        leftSoftkey = -1;
        rightSoftkey = -1;
        rightSoftkeyShown = -1;
        leftSoftkeyShown = -1;
    }

    private static void enterScreen(short screen) {
        if (screen == -1) {
            return;
        }
        if (screen == 0 && gameInProgress) {
            screen = 39;
        }
        currentScreen = screen;
        if (restorePosition) {
            cursor = savedPositions[screen][0];
            scrollTop = savedPositions[screen][1];
            restorePosition = false;
        } else {
            cursor = 0;
            scrollTop = 0;
        }
        slideTarget = SLIDE_END;
        if (sceneData[currentScreen][1] != 0 && sceneData[currentScreen][1] != 3) {
            fadeTarget = FADE_LIST;
        }
        if (sceneData[currentScreen][1] == 1) {
            int height;
            if (currentScreen == 37) {
                lineCount = (byte) scores.length;
                height = lineCount * 31;
            } else if (currentScreen == 2) {
                Resources.texts[80] = Resources.getOptionText(optionIndex, (byte) 1);
                prepareText(80);
                height = 143;
            } else if (currentScreen == 5) {
                prepareText(sceneData[screen][4]);
                height = textHeight;
            } else if (currentScreen == 38) {
                prepareText(sceneData[screen][4]);
                height = 143;
            } else {
                lineCount = countLines(Resources.texts[sceneData[screen][4]]);
                height = (lineCount - 1) * 14;
            }
            if (height > 143) {
                listHeight = 143;
            } else {
                listHeight = height;
            }
        } else if (sceneData[currentScreen][1] == 2) {
            listHeight = 13;
        }
        visibleLines = (byte) (listHeight / Renderer.fontHeight() - 1 & 0xff);
        leftSoftkeyShown = leftSoftkey = sceneData[screen][2];
        rightSoftkeyShown = rightSoftkey = sceneData[screen][3];
        if (currentScreen >= 13 && currentScreen <= 23) {
            Resources.texts[173] = new String(Resources.texts[sceneData[currentScreen][0] + 1]);
            levelIndex = currentScreen - 13;
            if (unlockState == -1 || unlockState == 1 || money < prices[levelIndex]) {
                leftSoftkey = -1;
            }
        }
        textScroll = 0;
    }

    private static byte countLines(String text) {
        byte count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|' || text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    private static void drawMainMenu(Graphics graphics) {
        Renderer.setClip(graphics, 0, 0, 240, 298);
        graphics.setColor(11390434);
        graphics.fillRect(0, 0, 240, 298);
        Sprites.drawImage(graphics, Sprites.images[43], 120, 140, 0, -1, null, 20);
        drawBar(graphics, 44, 58, 94, 126, 13);
        instance.addTouchArea(KEY_UP, 2, 116, 118, 252, 60);
        instance.addTouchArea(-2147483648L, 2, 116, 188, 252, 40);
        drawBar(graphics, 45, 52, 124, 137, 13);
        instance.addTouchArea(536870912L, 2, 116, 248, 252, 60);
        drawBar(graphics, 46, 58, 159, 126, 13);
        instance.addTouchArea(KEY_DOWN, 2, 116, 372, 252, 80);
        instance.addTouchArea(-2147483646L, 2, 116, 318, 252, 40);
        int arrowOffset = Renderer.frameCount / 5 % 3 + 1 + 68;
        Sprites.drawImage(graphics, Sprites.images[48], 120 - arrowOffset, 132, 0, 0, null, 20);
        Sprites.drawImage(graphics, Sprites.images[48], 120 + arrowOffset, 132, 0, 1, null, 20);
        Sprites.drawImage(graphics, Sprites.images[47], 120, 267, Renderer.frameCount / 5, -1, null, 20);
        drawScoreTop(graphics, 117, 82, 0);
        drawScoreBottom(graphics, 117, 185, 0);
        if (Renderer.frameCount % 5 == 0) {
            blinkFrame++;
            if (blinkFrame >= 10) {
                blinkFrame = 0;
            }
            demoScore += 100;
            if (demoScore > 900) {
                demoScore = 100;
            }
        }
        Renderer.drawString(graphics, new StringBuffer().append("").append(demoScore).toString(), 149, 185, 0);
        Renderer.drawString(graphics, new StringBuffer().append("").append(demoScore).toString(), 80, 185, 0);
        Renderer.setClip(graphics, 0, 0, 240, 298);
        drawLabel(graphics, 91, 3, 33);
        transitioning = false;
    }

    // Draws a bar from a left cap, repeated middle tiles and a right cap.
    private static void drawBar(Graphics graphics, int image, int x, int y, int width, int tile) {
        Sprites.drawImage(graphics, Sprites.images[image], x, y, 0, 0, null, 0);
        int count = (width - 2 * tile) / tile;
        for (int n = 0; n < count; n++) {
            Sprites.drawImage(graphics, Sprites.images[image], x + tile + n * tile, y, 2, 0, null, 0);
        }
        int rest;
        if ((rest = (width - 2 * tile) % tile) != 0) {
            Sprites.drawImage(graphics, Sprites.images[image], x + (count + 1) * tile - (tile - rest), y, 2, 0, null, 0);
        }
        Sprites.drawImage(graphics, Sprites.images[image], x + width - tile, y, 1, 0, null, 0);
    }

    private static void drawShop(Graphics graphics) {
        String[] names;
        loadItemNames(names = getMenuItems());
        int icon = 0;
        int offset = 0;
        String label = "";
        int textY = 156;
        Sprites.drawFrame(graphics, Sprites.images[53], 10, 0, 220, 40, 8099487, 1, 12, 12, false, 3, 5);
        Renderer.setClip(graphics, 13, 5, 214, 30);
        graphics.setColor(8099487);
        graphics.fillRect(13, 5, 214, 30);
        Renderer.setClip(graphics, 0, 0, 240, 298);
        Renderer.drawString(graphics, Resources.texts[146], 120, 13, 2);
        Sprites.drawFrame(graphics, Sprites.images[53], 40, 40, 160, 108, 67895, 1, 12, 12, true, 5, 7);
        Renderer.setClip(graphics, 0, 0, 240, 298);
        Sprites.drawImage(graphics, Sprites.images[66], 120, 94, 0, -1, null, 3);
        Renderer.setClip(graphics, 0, 0, 240, 298);
        Sprites.drawFrame(graphics, Sprites.images[53], 40, 148, 160, 65, 67895, 1, 12, 12, true, 5, 7);
        Renderer.drawString(graphics, new StringBuffer().append(Resources.texts[16]).append(" ").append(money).append(" $").toString(), 120, 156, 2);
        int spareX = 0;
        int spareY = 0;
        instance.addTouchArea(KEY_LEFT, 2, 80, 296, 320, 130);
        textY += 18;
        if (shopItem != -1) {
            if (shopItem <= 1) {
                icon = shopItem / 2;
            }
            switch (shopItem) {
                case 0:
                    icon = 7;
                    label = "x8";
                    break;
                case 1:
                    icon = 7;
                    label = "x10";
                    break;
                case 2:
                    icon = 6;
                    label = "x8";
                    break;
                case 3:
                    icon = 6;
                    label = "x10";
                    break;
                case 4:
                    icon = 9;
                    label = "x8";
                    break;
                case 5:
                    icon = 9;
                    label = "x10";
                    break;
                case 6:
                    label = "20%";
                    icon = 13;
                    break;
                case 7:
                    label = "40%";
                    icon = 13;
                    break;
                case 8:
                    label = "20%";
                    icon = 12;
                    break;
                case 9:
                    label = "40%";
                    icon = 12;
                    break;
                case 10:
                    label = "X2";
                    icon = 11;
                    break;
                case 11:
                    icon = 14;
                    break;
                default:
                    break;
            }
            if (!label.equals("")) {
                offset = 8;
                Renderer.drawString(graphics, label, 120, 174, 0);
            }
            if (icon > 0) {
                Sprites.drawImage(graphics, Sprites.images[25], 120 - offset, 178, icon, -1, null, 0);
            }
            textY += 18;
        }
        if (shopItem != -1) {
            Renderer.drawString(graphics, new StringBuffer().append(Resources.texts[128]).append(" ").append(prices[shopItem]).append(" $").toString(),
                    120, textY, 2);
        }
        drawBar(graphics, 51, 42, 213, 156, 6);
        int arrowOffset = Renderer.frameCount / 5 % 3 + 1 + 70;
        Sprites.drawImage(graphics, Sprites.images[48], 120 - arrowOffset, 221, 0, 0, null, 0);
        Sprites.drawImage(graphics, Sprites.images[48], 120 + arrowOffset, 221, 0, 1, null, 0);
        int touchWidth = 120 - arrowOffset + 10;
        instance.addTouchArea(KEY_LEFT, 2, 0, 0, 2 * touchWidth, 516);
        instance.addTouchArea(KEY_RIGHT, 2, 2 * (240 - touchWidth), 0, 2 * touchWidth, 516);
        // The item name blinks once it can be afforded.
        if (shopItem != -1 && (money < prices[shopItem] || money >= prices[shopItem] && (Renderer.frameCount & 0xf) > 7)) {
            Renderer.drawString(graphics, names[shopItem], 120, 219, 2);
        }
        Sprites.drawFrame(graphics, Sprites.images[53], 0, 238, 240, 40, 67895, 1, 12, 12, true, 5, 7);
        if (shopItem != -1) {
            int descWidth = Renderer.stringWidth(Resources.texts[shopItem + 160]);
            // Scrolls the description leftwards in 8.8 fixed point.
            marqueeX -= 256;
            if (marqueeX < -descWidth << 8) {
                marqueeX = 61440;
            }
            Renderer.setClip(graphics, 8, 238, 224, 40);
            Renderer.drawString(graphics, Resources.texts[shopItem + 160], marqueeX >> 8, 251, 0);
            Renderer.setClip(graphics, 0, 0, 240, 298);
        }
    }

    private static void drawSplash(Graphics graphics) {
        graphics.setColor(11390434);
        graphics.fillRect(0, 0, 240, 298);
        Sprites.drawImage(graphics, Sprites.images[2], 120, 140, 0, -1, null, 0);
    }

    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        Renderer.prepare(graphics);
        int left = x - borderWidth;
        int top = y - borderWidth;
        int outerWidth = width + (borderWidth << 1);
        int outerHeight = height + (borderWidth << 1);
        graphics.setColor(-15198184);
        graphics.fillRect(left, top, outerWidth, outerHeight);
        graphics.setColor(-12566464);
        graphics.drawRect(left, top, outerWidth - 1, outerHeight - 1);
        graphics.drawRect(left + 2, top + 2, outerWidth - 5, outerHeight - 5);
        graphics.setColor(-8355712);
        graphics.drawRect(left + 1, top + 1, outerWidth - 3, outerHeight - 3);
    }

    private static void resetAnimations(int mode) {
        slideCur = slideTarget = SLIDE_START;
        fadeCur = fadeTarget = FADE_START;
        panelCur = panelTarget = PANEL_START;
        if (barCur != 8) {
            barCur = barTarget = BAR_START;
        }
        hudCur = hudTarget = HUD_START;
        applyLayout();
        slideTarget = SLIDE_END;
        if (mode == 8) {
            menuType = 5;
            panelTarget = 0;
        } else if (mode == 6 || mode == 7 || mode == 12) {
            hudTarget = 0;
            barTarget = 8;
        }
        visibleLines = 0;
        lineCount = 0;
        textScroll = 0;
        if (mode == 5) {
            menuType = -1;
            enterScreen((short) 0);
        } else if (mode == 12) {
            menuType = 3;
            enterScreen((short) 32);
        } else if (mode == 9) {
            menuType = 3;
        }
        transitioning = true;
    }
}
