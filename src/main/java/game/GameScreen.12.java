package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏场景控制器，承载场景切换、关卡进度、输入、动画与状态管理。
 */
public final class GameScreen extends BaseCanvas {
    public static Image backBuffer3 = null;
    public static Graphics backBufferGraphics = null;
    public static byte nextScreenId;
    public static final long KEY_FIRE = 0x80000L | FIRE_MASK;
    public static final long KEY_LEFT = 0x40000L | LEFT_MASK;
    public static final long KEY_RIGHT = 0x1000000L | RIGHT_MASK;
    public static GameScreen instance;
    public static boolean needsRefresh;
    public static int phase2;
    public static long elapsed;
    public static int money;
    public static int previousTotal;
    public static int currentMoney;
    public static int previousMoney;
    public static int[] scores = new int[5];
    public static int[][][] costTable = new int[2][9][3];
    public static byte[] flags = new byte[5];
    public static byte mode;
    public static short ammoCount;
    public static short baseFood;
    public static short baseFuel;
    public static Image gaugeImage;
    public static int cellWidth;
    public static int cellHeight;
    public static short cameraY;
    public static short ammo2;
    public static short cameraMaxY;
    public static short maxStatB;
    private static Image overlayImage;
    private static Image fallbackImage;
    public static int level = 0;
    public static boolean extraFlag;
    public static int historyIndex;
    public static int mapOffsetX = 0;
    public static int scrollLimit = 100;
    public static int lineOffset;
    public static int lastIndex;
    public static int cellSize = 16;
    public static int drawX;
    public static short currentKey = 0;
    public static short defaultLevel = 0;
    public static byte scrollOffset2 = 0;
    public static byte barLength = 0;
    public static byte barIndex = 0;
    public static boolean flashingA = false;
    public static boolean flashingB = false;
    public static byte[] itemStates;
    public static int panelWidth;
    public static int focusX;
    public static int hoverItem;
    public static short exitCode;
    public static short maxAir;
    public static short maxAmmo;
    public static short maxJumps;
    public static short maxBombs;
    public static int[] levelCosts;
    public static Actor player;
    public static byte difficultyLevel;
    public static int airSupply;
    public static byte livesUsed;
    public static boolean initialized;
    public static boolean landed;
    public static byte menuCursor;
    public static byte cursorPos;
    public static byte menuScroll;
    private static int[][] scoreTable;

    // 分步加载资源，每次调用推进一步，到第 100 步时切换场景
    private static void loadPhaseOne() {
        if (Assets.loadStep != 3 && Assets.loadStep != 4 && Assets.loadStep != 25 && Assets.loadStep != 37
                && (Assets.loadStep < 43 || Assets.loadStep > 48)
                && (Assets.loadStep < 51 || Assets.loadStep > 53) && Assets.loadStep != 55 && Assets.loadStep != 66) {
            if (Assets.loadStep == 0) {
                initialized = false;
                landed = false;
                MapData.specialImage = null;
                MapData.pageImage = null;
                MapData.stage6Image = null;
                MapData.levelImages[0] = null;
                MapData.levelImages[1] = null;
                MapData.clearSections(MapData.tileObjects[64]);
            } else if (Assets.loadStep == 1) {
                MapData.clearSections(MapData.tileObjects[55]);
                MapData.clearSections(MapData.tileObjects[51]);
                MapData.clearSections(MapData.tileObjects[52]);
                MapData.clearSections(MapData.tileObjects[53]);
                MapData.clearSections(MapData.tileObjects[39]);
                MapData.clearSections(MapData.tileObjects[40]);
                MapData.clearSections(MapData.tileObjects[41]);
                MapData.clearSections(MapData.tileObjects[42]);
                MapData.clearSections(MapData.tileObjects[67]);
                MapData.clearSections(MapData.tileObjects[68]);
                MapData.clearSections(MapData.tileObjects[38]);
                MapData.clearSections(MapData.tileObjects[70]);
                MapData.clearSections(MapData.tileObjects[58]);
                MapData.clearSections(MapData.tileObjects[71]);
                MapData.clearSections(MapData.tileObjects[72]);
                MapData.clearSections(MapData.tileObjects[7]);

                for (int i = 59; i <= 63; ++i) {
                    MapData.clearSections(MapData.tileObjects[i]);
                }

                MapData.clearSections(MapData.tileObjects[78]);

                for (int i = 5; i < 37; ++i) {
                    MapData.clearSections(MapData.tileObjects[i]);
                }
            } else if (Assets.loadStep == 2) {
                loadCommonImages();
            } else if (Assets.loadStep == 80) {
                Assets.prepare(true, false);
            } else if (Assets.loadStep == 83) {
                MapData.loadSection(1, MapData.tileObjects[1], false);
                MapData.loadSection(2, MapData.tileObjects[2], true);
            } else if (Assets.loadStep == 85) {
                MapData.loadSection(57, MapData.tileObjects[57], true);
                gaugeImage = loadNumberedImage(4);
                cellWidth = gaugeImage.getWidth() / Assets.imageSlots.length;
                cellHeight = gaugeImage.getHeight();
            }
        } else if (Assets.loadStep != 37 && Assets.loadStep != 64 && Assets.loadStep != 55 && Assets.loadStep != 66) {
            if (Assets.loadStep == 4) {
                if (!Assets.skipSound) {
                    MapData.loadSection(4, MapData.tileObjects[4], false);
                }
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            }
        } else {
            MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
        }

        if (Assets.loadStep == 100) {
            extraFlag = false;
            setScene(nextScreenId, false, -1);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseTwo() {
        if (Assets.loadStep == 10) {
            loadCommonImages();
        } else if (Assets.loadStep == 20) {
            Assets.strings[44] = Assets.adjustValue(Assets.strings[44], panelWidth - 10);
        } else if (Assets.loadStep == 30) {
            Assets.strings[68] = Assets.adjustValue(Assets.strings[68], 230);
        } else if (Assets.loadStep == 50) {
            loadFinalAssets();
        } else if (Assets.loadStep == 100) {
            setScene(nextScreenId, true, -1);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseThree() {
        if (Assets.loadStep == 1 || Assets.loadStep == 64) {
            if (Assets.loadStep != 64 && Assets.loadStep != 57) {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
            }
        }

        if (Assets.loadStep == 0) {
            MapData.clearSections(MapData.tileObjects[67]);

            for (int i = 5; i < 37; ++i) {
                MapData.clearSections(MapData.tileObjects[i]);
            }
        } else if (Assets.loadStep == 20) {
            MapData.specialImage = null;
            MapData.pageImage = null;
            MapData.clearSections(MapData.tileObjects[39]);
            MapData.clearSections(MapData.tileObjects[40]);
            MapData.clearSections(MapData.tileObjects[41]);
            MapData.clearSections(MapData.tileObjects[42]);
        } else if (Assets.loadStep == 40) {
            byte[] data = MapData.replacePaletteData(readGridBytes(3, 41), readNumberedBytes(9));
            MapData.levelImages[0] = Image.createImage(data, 0, data.length);
        } else if (Assets.loadStep == 50) {
            byte[] data = MapData.replacePaletteData(readGridBytes(3, 41), readNumberedBytes(10));
            MapData.levelImages[1] = Image.createImage(data, 0, data.length);
        } else if (Assets.loadStep == 70) {
            byte[] data = MapData.replacePaletteData(readGridBytes(3, 53), readNumberedBytes(6));
            MapData.stage6Image = Image.createImage(data, 0, data.length);
        } else if (Assets.loadStep == 100) {
            setScene(nextScreenId, true, -1);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseFour() {
        if (Assets.loadStep == 10) {
            try {
                overlayImage = loadImage("/WapLink1.png");
            } catch (Exception e) {
            }

            try {
                fallbackImage = loadImage("/noWapLink1.png");
            } catch (Exception e) {
                fallbackImage = null;
            }
        }

        if (Assets.loadStep == 1) {
            MapData.clearSections(MapData.tileObjects[2]);
            MapData.clearSections(MapData.tileObjects[3]);

            for (int i = 43; i <= 47; ++i) {
                MapData.clearSections(MapData.tileObjects[i]);
            }
        } else if (Assets.loadStep == 100) {
            setScene(nextScreenId, true, -1);
            phase2 = 1;
            changeScene((short) 41, false);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseFive() {
        if (Assets.loadStep >= 43 && Assets.loadStep <= 47 || Assets.loadStep == 2 || Assets.loadStep == 3) {
            if (Assets.loadStep != 44 && Assets.loadStep != 47) {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
            }
        }

        if (Assets.loadStep == 1) {
            overlayImage = null;
            fallbackImage = null;
        } else if (Assets.loadStep == 100) {
            setScene(nextScreenId, true, -1);
            phase2 = 1;
            changeScene(defaultLevel, true);
            Assets.setMode(0);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseSix() {
        if (Assets.loadStep == 10) {
            Assets.reset();
        } else if (Assets.loadStep == 20) {
            Assets.setPage(0);
        } else if (Assets.loadStep == 30) {
            Assets.setPage(1);
        } else if (Assets.loadStep == 40) {
            Assets.setPage(2);
        } else if (Assets.loadStep == 50) {
            Assets.setPage(3);
        } else if (Assets.loadStep == 60) {
            Assets.setPage(4);
        } else if (Assets.loadStep == 80) {
            Assets.prepare(false, false);
        } else if (Assets.loadStep == 100) {
            setScene(nextScreenId, true, -1);
            loadScene((short) 34);
            Assets.setMode(0);
            phase2 = 1;
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static int maxTextWidth(String[] labels) {
        if (labels == null) {
            return 0;
        }

        int width = TextUtil.measureText(labels[0]);

        for (int i = 1; i < labels.length; ++i) {
            int w = TextUtil.measureText(labels[i]);
            if (width < w) {
                width = w;
            }
        }

        return width;
    }

    private static String[] getMenuItems() {
        String[] items = new String[menuItemIndices[currentKey].length - 4];

        for (int i = 0; i < items.length; ++i) {
            items[i] = Assets.strings[menuItemIndices[currentKey][i + 4]];
        }

        return items;
    }

    private static void drawScrollList(Graphics g, int top, int count, int spacing) {
        String[] items = getMenuItems();
        if (count <= 0) {
            count = items.length;
        }

        byte offset = cursorPos;
        int y = top + 7;
        if (offset < 0) {
            offset = 0;
        }

        for (int i = 0; i < count; ++i) {
            int index = (i + offset) % items.length;
            if (i == 1) {
                TextUtil.setFontIndex(55);
            }

            TextUtil.drawAligned(g, items[index], 120, y, 2);
            TextUtil.setFontIndex(56);
            y += spacing;
        }
    }

    private static void drawMenuPanel(Graphics g, int x, int y, int count, int spacing) {
        String[] items = getMenuItems();
        int width = maxTextWidth(items);
        if (count <= 0 || count > items.length) {
            count = items.length;
        }

        int height = spacing * count;
        if (x < 0) {
            x = 240 - width >> 1;
        }

        if (y < 0) {
            y = 298 - height >> 1;
        }

        MapData.drawFrame(g, MapData.tileObjects[53], 49, y - 8, 141, height + 28, 67895, 1, 12, 12, true, 5, 7);
        int rowY = y + 7 + 5;
        if (menuScroll < 0) {
            menuScroll = 0;
        }

        // 列表上下方的触屏翻页区域
        instance.addZone(LEFT_MASK, 2, 108, 2 * (rowY - 35), 262, 70);
        instance.addZone(RIGHT_MASK, 2, 108, 2 * (rowY + count * 35), 262, 70);

        for (int i = 0; i < count; ++i) {
            int index = (i + menuScroll) % items.length;
            if (index == cursorPos) {
                if ((currentKey != 51 && currentKey != 44 || index != items.length - 2 || flags[1] < 1)
                        && (currentKey != 42 || index != items.length - 1 || hasAffordableItem())) {
                    drawTileRow(g, 51, 54, rowY, 131, 6);
                    if (currentKey == 42 && (hasAffordableItem() && index == 1 && (TextUtil.tickCount & 0xf) > 7 || index != 1)
                            || currentKey != 42) {
                        TextUtil.setFontIndex(55);
                        TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
                        TextUtil.setFontIndex(56);
                    }
                } else {
                    TextUtil.setLineSpacing(11);
                    drawTileRow(g, 51, 54, rowY, 131, 6);
                    TextUtil.setLineSpacing(0);
                    TextUtil.setFontIndex(55);
                    if (currentKey != 42) {
                        TextUtil.setLineSpacing(5);
                    }

                    TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
                    TextUtil.setLineSpacing(0);
                    TextUtil.setFontIndex(56);
                }
            } else if ((currentKey != 51 && currentKey != 44 || index != items.length - 2 || flags[1] < 1)
                    && (currentKey != 42 || index != 1 || hasAffordableItem())) {
                drawTileRow(g, 52, 59, rowY, 121, 6);
                if (currentKey == 42 && (hasAffordableItem() && index == 1 && (TextUtil.tickCount & 0xf) > 7 || index != 1)
                        || currentKey != 42) {
                    TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
                }
            } else {
                TextUtil.setLineSpacing(11);
                drawTileRow(g, 52, 59, rowY, 121, 6);
                TextUtil.setLineSpacing(0);
                TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
            }

            if (extraFlag) {
                canvas.repaint();
            }

            if (currentKey == 9 || currentKey == 36 || currentKey == 49) {
                canvas.repaint();
            }

            instance.addZone(0xFFFFFFFF80000000L | i, 6, 108, 2 * rowY, 262, 60);
            rowY += spacing;
        }

        drawFlashingA(g, x + (width >> 1), y, 1);
        drawFlashingB(g, x + (width >> 1), y + height + 4, 1);
    }

    private static int resourceName(int baseCost) {
        return (exitCode - baseCost) * 20;
    }

    private static void buildStatTable(int kind) {
        elapsed = 0L;
        switch (kind) {
        case 0:
            scoreTable = new int[5][3];
            scoreTable[0][0] = 38;

            if (mode != 0 && mode != 1) {
                scoreTable[0][1] = currentMoney - previousMoney;
            } else {
                scoreTable[0][1] = currentMoney;
            }

            scoreTable[1][0] = 37;
            scoreTable[1][1] = (cameraY + ammo2) * 100 / (cameraMaxY + maxStatB);
            scoreTable[1][2] = 1;
            scoreTable[2][0] = 79;
            scoreTable[2][1] = player.health * 100 / exitCode;
            scoreTable[2][2] = 1;
            scoreTable[3][0] = 90;
            scoreTable[3][1] = difficultyLevel;
            scoreTable[4][0] = 133;
            scoreTable[4][1] = statusIconId();
            scoreTable[4][2] = 3;
            barIndex = 1;
            barLength = (byte) scoreTable.length;
            return;

        case 1:
            scoreTable = new int[5][3];
            scoreTable[1][0] = 140;
            scoreTable[1][1] = -resourceName(player.health);
            scoreTable[2][0] = 48;
            scoreTable[2][1] = -(maxAir - (airSupply >> 12)) * 10;
            scoreTable[3][0] = 40;
            scoreTable[3][1] = (maxBombs - baseFuel + (maxJumps - baseFood) + (maxAmmo - ammoCount)) * 10 + livesUsed * 150 >= 0
                    ? (maxBombs - baseFuel + (maxJumps - baseFood) + (maxAmmo - ammoCount)) * -10 - livesUsed * 150 : 0;
            scoreTable[0][0] = 17;
            scoreTable[0][1] = currentMoney - previousMoney;
            scoreTable[4][0] = 45;
            scoreTable[4][1] = scoreTable[0][1] + scoreTable[1][1] + scoreTable[2][1] + scoreTable[3][1];
            if (scoreTable[4][1] < 0) {
                scoreTable[4][1] = 0;
            }

            for (int i = 0; i < scoreTable.length; ++i) {
                scoreTable[i][2] = 2;
            }

            money = scoreTable[4][1] + previousTotal;
            previousMoney = currentMoney;
            previousTotal = money;
            barIndex = 0;
            barLength = (byte) scoreTable.length;
            break;

        default:
            break;
        }
    }

    private static int statusIconId() {
        int ratio = (cameraY + ammo2) * 100 / (cameraMaxY + maxStatB);
        if (difficultyLevel <= 0) {
            if (player.health < 90 && ratio < 80) {
                return 135;
            }
            return 134;
        }

        if (difficultyLevel <= 1) {
            if (player.health < 60 && ratio < 70) {
                return 136;
            }
            return 135;
        }

        if (difficultyLevel <= 2) {
            if (player.health < 40 && ratio < 60) {
                return 137;
            }
            return 136;
        }

        if (difficultyLevel <= 3) {
            if (player.health < 20 && ratio < 50) {
                return 138;
            }
            return 137;
        }

        if (player.health < 1 && ratio < 40) {
            return 138;
        }
        return 138;
    }

    private static void drawStatsScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 298);
        if (scoreTable == null) {
            return;
        }

        MapData.drawFrame(g, MapData.tileObjects[1], 16, 10, 208, 60, 0, 1, 36, 36, false, 6, 6);
        TextUtil.setClipRect(g, 19, 13, 202, 54);
        g.setColor(0);
        g.fillRect(19, 13, 202, 54);
        TextUtil.setClipRect(g, 0, 0, 240, 298);
        TextUtil.setFontIndex(57);
        TextUtil.setLineSpacing(6);
        TextUtil.drawLines(g, Assets.strings[36], 120, 25, 0, 2, 2);
        TextUtil.setFontIndex(56);
        TextUtil.setLineSpacing(0);
        MapData.drawSpriteGroup(g, MapData.tileObjects[64], 120, 228, 0, -1, null, 20);

        int index = 0;
        int yPos = 176 / scoreTable.length;
        for (int i = 0; i < scoreTable.length; i++) {
            if (i < scrollOffset2 + barIndex) {
                if (scoreTable[i][0] != -1) {
                    TextUtil.drawAligned(g, Assets.strings[scoreTable[i][0]], 16, 90 + yPos * i, 0);
                }

                if (scoreTable[i][1] != -1) {
                    if (scoreTable[i][2] == 0) {
                        if (i == 0 && (mode == 0 || mode == 1)) {
                            if (scoreTable[i][1] - costTable[mode][level][0] > 0) {
                                TextUtil.setLineSpacing(9);
                            } else {
                                TextUtil.setLineSpacing(10);
                            }

                            TextUtil.drawAligned(g, Integer.toString(scoreTable[i][1])
                                    + "(" + (scoreTable[i][1]
                                    - costTable[mode][level][0] > 0 ? "+" : "")
                                    + (scoreTable[i][1]
                                    - costTable[mode][level][0]) + ")", 224, 90 + yPos * i, 1);
                            TextUtil.setLineSpacing(0);
                        } else {
                            TextUtil.drawAligned(g, Integer.toString(scoreTable[i][1]), 224, 90 + yPos * i, 1);
                        }
                    } else if (scoreTable[i][2] == 1) {
                        if (i == 1 && (mode == 0 || mode == 1)) {
                            if (scoreTable[i][1] - costTable[mode][level][1]
                                    > 0) {
                                TextUtil.setLineSpacing(9);
                            } else {
                                TextUtil.setLineSpacing(10);
                            }

                            TextUtil.drawAligned(g, scoreTable[i][1] + "%"
                                    + "(" + (scoreTable[i][1]
                                    - costTable[mode][level][1] > 0 ? "+" : "")
                                    + (scoreTable[i][1]
                                    - costTable[mode][level][1]) + "%)", 224, 90 + yPos * i, 1);
                            TextUtil.setLineSpacing(0);
                        } else {
                            TextUtil.drawAligned(g, scoreTable[i][1] + "%", 224, 90 + yPos * i, 1);
                        }
                    } else if (scoreTable[i][2] == 2) {
                        TextUtil.drawAligned(g, scoreTable[i][1] + " $", 224, 90 + yPos * i, 1);
                    } else if (i == 4 && (mode == 0 || mode == 1)) {
                        if (scoreTable[i][1] - costTable[mode][level][2] < 0) {
                            TextUtil.setLineSpacing(9);
                        } else {
                            TextUtil.setLineSpacing(10);
                        }

                        TextUtil.drawAligned(g, Assets.strings[scoreTable[i][1]] + "("
                                + Assets.strings[costTable[mode][level][2]].charAt(0)
                                + ")", 224, 90 + yPos * i, 1);
                        TextUtil.setLineSpacing(0);
                    } else {
                        TextUtil.drawAligned(g, Assets.strings[scoreTable[i][1]], 224, 90 + yPos * i, 1);
                    }
                }
            }
        }
    }

    private static void insertTopScore(int score) {
        int value = Math.abs(score);

        for (int i = 0; i < scores.length; ++i) {
            if (value > Math.abs(scores[i])) {
                for (int j = scores.length - 1; j > i; --j) {
                    scores[j] = scores[j - 1];
                }

                scores[i] = value;
                return;
            }
        }
    }

    private static boolean isAllClear() {
        for (int i = 0; i < itemStates.length; ++i) {
            if (itemStates[i] == 1) {
                return false;
            }
        }

        return true;
    }

    private static boolean hasAffordableItem() {
        for (int i = 0; i < itemStates.length; ++i) {
            if (itemStates[i] == 1 && money >= levelCosts[i]) {
                return true;
            }
        }

        return false;
    }

    private static void moveSelection(boolean forward) {
        if (!isAllClear()) {
            if (forward) {
                do {
                    ++menuCursor;
                    if (menuCursor == (byte) (menuItemIndices[12].length - 4)) {
                        menuCursor = 0;
                    }
                } while (itemStates[menuCursor] != 1);
                return;
            }

            do {
                --menuCursor;
                if (menuCursor == -1) {
                    menuCursor = (byte) (menuItemIndices[12].length - 4 - 1);
                }
            } while (itemStates[menuCursor] != 1);
            return;
        }

        menuCursor = (byte) -1;
        focusX = -1;
        hoverItem = -1;
    }

    private static void drawFlashingA(Graphics g, int cx, int cy, int dim) {
        if (flashingA) {
            MapData.drawSpriteGroup(g, MapData.tileObjects[49], cx, cy, TextUtil.tickCount, -1, null, 0);
            if (TextUtil.tickCount % 2 == 1) {
                flashingA = false;
            }
        } else {
            MapData.drawSpriteGroup(g, MapData.tileObjects[49], cx, cy, dim, -1, null, 0);
        }
    }

    private static void drawFlashingB(Graphics g, int cx, int cy, int dim) {
        if (flashingB) {
            MapData.drawSpriteGroup(g, MapData.tileObjects[50], cx, cy, TextUtil.tickCount, -1, null, 0);
            if (TextUtil.tickCount % 2 == 1) {
                flashingB = false;
            }
        } else {
            MapData.drawSpriteGroup(g, MapData.tileObjects[50], cx, cy, dim, -1, null, 0);
        }
    }

    private static void loadFinalAssets() {
        MapData.loadSection(68, MapData.tileObjects[68], false);
        MapData.loadSection(38, MapData.tileObjects[38], false);
        MapData.loadSection(70, MapData.tileObjects[70], true);
    }
}
