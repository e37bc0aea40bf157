package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main gameplay state: step-wise level loading, the scrolling tile map and the map's event scripts.
public final class GameScreen extends GameCanvas2 {
    public static short difficulty = 0;
    public static byte screenState = 0;
    public static boolean restartPending = false;
    public static String message;
    public static byte nextScreenId;
    public static boolean releasePending = false;
    public static final long KEY_FIRE = 0x80000L | GameScreen.keyMaskD;
    public static final long ENEMY_FLAG = 0x100000L | GameScreen.keyMaskC;
    public static final long KEY_RIGHT = 0x1000000L | GameScreen.keyMaskA;
    public static GameScreen instance;
    public static boolean bubbleShown;
    public static long flags;
    public static short flags2;
    public static boolean needsRefresh;
    public static int phase2;
    public static long elapsed;
    public static long savedTime;
    public static boolean needsRefreshB = false;
    public static Image bgImage;
    public static Image gaugeImage;
    public static int counterA;
    public static int counterB;
    public static boolean checked;
    public static byte pendingAction = 0;
    public static int phase;
    public static String platformUrl = "";
    private static Image overlayImage;
    private static Image fallbackImage;
    public int frame = 0;
    public static int level = 0;
    public static boolean extraFlag;
    public static short actionTimer = 0;
    public static boolean actionActive = false;
    public static boolean bossMode = false;
    public static boolean cutsceneActive = false;
    public static int cameraX = 532480;
    public static int boundsRight = 548864;
    public static int clipX2 = 9472;
    public static int clipY2 = 8192;
    public static short delay;
    public static short countdown;
    public static boolean skipInput;
    public static byte lastInput;
    public static byte noInput = -1;
    public static int hudX;
    public static int hudY;
    public static int pivotFlagA;
    public static int pivotFlagB;
    public static int remaining;
    public static int levelIndex;
    public static byte barLength = 0;
    public static boolean skipNext;
    public static Actor player;
    public static Actor backupBall;
    public static byte difficultyLevel;
    public static int cameraX2;
    public static int camX;
    public static short[] mapTiles;
    public static int[] eventPos;
    public static byte[] eventCol;
    public static byte[] eventKind;
    public static int camMax;
    public static int mapW;
    public static int mapHeightPx;
    public static Image tileSheet;
    public static int tilesPerRow;
    private static boolean loaded;
    public static Image backBuffer2;
    public static Graphics backGraphics2;
    public static int lastRow;
    public static int pendingX;
    public static int pendingY;
    public static boolean showAlt;
    public static int tileIndexPos;
    public static int startCol;
    public static int startRow;
    public static int offX;
    public static int offY;
    public static int drawW;
    public static int drawH;
    public static int scrollDir;
    private static int tileId;
    private static int lastDir;
    private static int lastY2;
    private static int srcY;
    private static int srcX;
    public static int messageY;
    private static boolean frameDone;
    public static boolean[] keyHeld;

    private static void releaseImages() {
        backBuffer2 = null;
        backGraphics2 = null;
        tileSheet = null;
        eventPos = null;
        eventCol = null;
        eventKind = null;
        mapTiles = null;
    }

    private static void enterState(byte mode) {
        if (mode == 1) {
            Assets.setMode(6);
        }

        counterB = 0;
        counterA = 0;
        setScene(0xa, false, -1);
        if (player.subState != 6) {
            player.subState = 0;
            player.setAnimFrames((short)0, (short)0, (short)0, (byte)1, (byte)2, 12);
            player.velY = 0;
            player.targetY = 0;
            player.accelY = 0;
            player.velX = 0;
            player.targetX = 0;
            player.accelX = 0;
        } else if (player.subState == 6) {
            backupBall.speed = 1024;
            backupBall.targetSpeed = 1024;
            player.velY = 0;
        }
        if (mode == 1) {
            phase2 = 1;
            elapsed = 0L;
            checked = true;
        }
        if (mode == 2) {
            phase2 = 1;
            elapsed = 0L;
            checked = false;
            actionActive = false;
            if (lastInput == noInput) {
                bossMode = true;
            }
            boundsRight = 0x2d000;
            clipY2 = 0x2500;
            cameraX = player.posX;
            clipX2 = 0;
        } else if (level == 0 && !extraFlag) {
            boundsRight = player.posY;
            clipY2 = 0x2500;
            cameraX = player.posX;
            clipX2 = 0;
        } else {
            cameraX = player.posX;
            clipX2 = 0;
            clipY2 = 0x2000;
            boundsRight = 0x86000;
        }
        pendingAction = mode;
    }

    private static void runMapScript() {
        cameraX2 = (mapHeightPx - 0xf0000 >> 12) * (player.posX / (mapW * 32));
        if (player.posX > mapHeightPx - 0xf000) {
            cameraX2 = (mapHeightPx - 0xf0000 >> 12) * ((mapHeightPx - 0xf000) / (mapW * 32));
        }
        if (!bossMode && !cutsceneActive) {
        while (camMax < eventPos.length && eventPos[camMax] > camX - 0x20000) {
            levelIndex = eventKind[camMax] & 255;
            short[] spec;
            short op = (spec = Actor.spawnScript[levelIndex])[0];
            if (skipNext) { skipNext = false; op = 10; }
            switch (op) {
                case 0: {
                    if (level == 5 && spec[1] == 33) spec[1] = 34;
                    if (spec[1] == 44) break;
                    Actor spawned;
                    int[] slot;
                    if ((spawned = Actor.spawn((short)((slot = Actor.actorTypeTable[spec[1]])[0] & 0xffff), (eventCol[camMax] + spec[2]) * 32 << 12, spec[3] * 131072 - 131072)) != null) {
                        spawned.setAnim((short)(spec[4] & 0xffff), 0);
                        spawned.frameStart = (short)(slot[1] & 0xffff);
                        spawned.frameEnd = (short)(slot[2] & 0xffff);
                        spawned.frameDir = 1;
                        spawned.spriteFrame = spawned.frameStart;
                        spawned.frameDelay = (byte)(slot[3] & 255);
                        spawned.flags = slot[4];
                        spawned.posX += slot[5] * 131072;
                        spawned.posY += slot[6] * 131072;
                        spawned.setBounds(slot[7], slot[8], slot[9], slot[10]);
                        spawned.setHealth(slot[11]);
                        if (spawned.type == 14) { Actor.actors[spawned.indexOfChild()].spawnOnDeath = spec[5]; }
                        else spawned.spawnOnDeath = spec[5];
                    }
                } break;
                case 1:
                    addEffect((byte)(spec[1] & 255), (eventCol[camMax] + spec[2]) * 32 << 12, spec[3] * 131072 - 131072, (byte)(spec[4] & 255), (byte)(spec[5] & 255), (byte)(spec[6] & 255), (byte)(spec[7] & 255), spec[8]);
                    break;
                case 5:
                    if ((flags2 & spec[1]) != 0) {
                        camX += spec[2] * 131072;
                        while (camMax >= 0 && eventPos[camMax] < camX) --camMax;
                        ++camMax; loaded = true; return;
                    } else {
                        ++camMax; return;
                    }
                case 6:
                    if ((flags2 & spec[1]) == 0) {
                        camX += spec[2] * 131072;
                        while (camMax >= 0 && eventPos[camMax] < camX) --camMax;
                        ++camMax; loaded = true; return;
                    } else {
                        ++camMax; return;
                    }
                case 7:
                    if (extraFlag) showMessage(getRowOffset(spec[1], difficulty));
                    else showMessage(spec[1]);
                    break;
                case 8:
                    resetState();
                    break;
                case 9: {
                    short advance = 0;
                    if (spec[1] >= 1 && spec[1] <= 5 && tryUseItem(spec[1], difficulty)) {
                            advance = spec[2];
                            if (difficulty == 1) {
                                advance = spec[1] == 2 ? (short) 30 : (short) 20;
                            } else if (difficulty == 2) {
                                advance = 22;
                            }
                    }
                    switch (spec[1]) {
                        case 0x7: {
                            advance = spec[2];
                            int icon = 53 + level;
                            if (level == 2) icon = 63; else if (level == 8) icon = 67;
                            showMessage(icon);
                        } break;
                        case 8: case 9: case 10: case 11: {
                            advance = spec[2];
                            short iconType = spec[1];
                            if (level == 2) {
                                if (spec[1] == 8) iconType = 16;
                                else if (spec[1] == 9) iconType = 18;
                            } else if (level == 6) {
                                if (spec[1] == 8) iconType = 13;
                                else if (spec[1] == 9) iconType = 12;
                            }
                            showMessage(iconType + 53);
                            if (spec[1] == 9) bubbleShown = false;
                        } break;
                    }
                    if (advance == 0) break;
                    camX += advance * 131072;
                    while (camMax >= 0 && eventPos[camMax] < camX) --camMax;
                    ++camMax; loaded = true; return;
                }
                case 10:
                    enterState((byte)1);
                    break;
                case 11:
                    addEnemy((byte)(19 + (Assets.randRange(0, 2) << 1) & 0xff), (eventCol[camMax] - Assets.randRange(0, 9)) * 32 << 12, -131072, Assets.randRange(-2048, -4096), 0, (byte)96);
                    break;
                case 12:
                    addEnemy((byte)(18 + (Assets.randRange(0, 2) << 1) & 0xff), (eventCol[camMax] + Assets.randRange(0, 9)) * 32 << 12, -98304, Assets.randRange(2048, 4096), 0, (byte)96);
                    break;
                case 17: {
                    actionTimer = 0;
                    switch (spec[1]) {
                        case 0: setAction((short)3, 0); break;
                        case 1: setAction((short)0, 0); break;
                        case 2: showAlt = true;
                            if (level == 2 && camMax == 37) showAlt = false;
                            setAction((short)4, 0); break;
                    }
                } break;
            }
            ++camMax;
        }
            updateEffects();
        } else {
            trackTarget();
        }
    }

    private static void initView(int y) {
        startCol = 0;
        startRow = y / 32;
        lastRow = startRow;
        pendingY = 0;
        pendingX = 0;
        drawTileGrid(backGraphics2, 0, 0);
    }

    private static void drawMap(Graphics graphics, int pixelX, int pixelY) {
        try {
            startCol = 0;
            startRow = pixelY / 32;
            offX = -(pixelX % 32);
            offY = -(pixelY % 32);
            if (loaded) {
                loaded = false;
                pendingY -= 32;
                if (pendingY < 0) {
                    pendingY += 352;
                }
            }
            if (startRow != lastRow) {
                if (lastRow > startRow) {
                    pendingY -= 32;
                    if (pendingY < 0) {
                        pendingY += 352;
                    }
                    scrollDir = 0;
                }
                lastRow = startRow;
                if (scrollDir > -1) {
                    drawTileRow(0, startRow + (10 * scrollDir), 0, pendingY + (320 * scrollDir));
                }
            }
            pendingX = pixelX;
            drawW = 288 - pendingX;
            drawH = 352 - pendingY;
            TextUtil.clearClip(graphics);
            offX = 0;
            RegionDrawer.drawClippedRegion(graphics, backBuffer2, pendingX, pendingY, drawW, drawH, 0, offX, offY, 0x14);
            RegionDrawer.drawClippedRegion(graphics, backBuffer2, pendingX, 0, drawW, pendingY, 0, offX, drawH + offY, 0x14);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("DMGame::drawMap Exception ").append(e.getMessage()).toString());
            return;
        }
    }

    private static void drawTileRow(int col, int row, int screenX, int screenY) {
        if (screenY >= 352) {
            screenY -= 352;
        }
        tileIndexPos = col + (row * mapW);
        for (int k = 0; k < 9; k++) {
            tileId = mapTiles[tileIndexPos];
            backGraphics2.drawRegion(tileSheet, (tileId % tilesPerRow) * 32, (tileId / tilesPerRow) * 32, 32, 32, 0, screenX, screenY, 0x14);
            screenX += 32;
            tileIndexPos++;
        }
    }

    private static void drawTileGrid(Graphics graphics, int x, int y) {
        int startX = x;
        graphics.setColor(-16777216);
        tileIndexPos = startCol + (startRow * mapW);
        srcY = 9;
        srcX = 11;
        backBuffer2.getWidth();
        backBuffer2.getHeight();
        TextUtil.setClipRect(graphics, 0, 0, 288, 352);
        int rowIndex = 0;
        while (rowIndex < srcX) {
            int savedIndex = tileIndexPos;
            if (tileIndexPos > mapTiles.length) {
                return;
            }
            int colIndex = 0;
            while (colIndex < srcY) {
                tileId = mapTiles[tileIndexPos];
                lastY2 = (tileId / tilesPerRow) * 32;
                lastDir = (tileId % tilesPerRow) * 32;
                try {
                    graphics.drawRegion(tileSheet, lastDir, lastY2, 32, 32, 0, x, y, 0x14);
                } catch (Exception e) {
                    Exception ex = e;
                    e.printStackTrace();
                }
                colIndex++;
                tileIndexPos++;
                x += 32;
            }
            x = startX;
            tileIndexPos = savedIndex;
            rowIndex++;
            tileIndexPos += mapW;
            y += 32;
        }
    }

    private static void drawLoading(Graphics graphics) {
        TextUtil.setClipRect(graphics, 0, 0, 240, 298);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 298);
        // progress bar: outline plus a fill proportional to the load step
        graphics.setColor(13224393);
        graphics.drawRoundRect(3, 278, 232, 5, 3, 3);
        if (Assets.loadStep < 99) {
            TextUtil.setClipRect(graphics, 3, 278, 231 * Assets.loadStep / 100, 5);
        } else {
            TextUtil.setClipRect(graphics, 3, 278, 232 * Assets.loadStep / 100, 5);
        }
        graphics.fillRoundRect(3, 278, 232 * Assets.loadStep / 100, 5, 3, 3);
        TextUtil.resetClip(graphics);
        if (screenState == 1) {
            if (level == 0 && !extraFlag) {
                TextUtil.setFontIndex(0x39);
                int step = 140 / (Assets.strings[34].length() - 1);
                for (int ci = 0; ci < Assets.strings[34].length(); ci++) {
                    TextUtil.drawAligned(graphics, String.valueOf(Assets.strings[34].charAt(ci)), 50 + (step * ci), 0xae, 2);
                }
                TextUtil.setFontIndex(0x38);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 0x95, 0, 0, null, 0);
            } else if (extraFlag) {
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 0x95, 0, 0, null, 0);
            } else {
                TextUtil.setClipRect(graphics, 0, 0, 240, 267);
                TextUtil.drawLines(graphics, message, 118, messageY, 0, barLength, 2);
                TextUtil.setClipRect(graphics, 0, 0, 240, 298);
            }
        } else if (screenState == 2) {
            TextUtil.setClipRect(graphics, 0, 0, 240, 298);
            MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 0x95, 0, 0, null, 0);
        }
        // when loading is done, blink the prompt and register the touch zone that continues
        if (Assets.loadStep == 0x64 && screenState == 1) {
            if ((TextUtil.tickCount & 0xf) > 7) {
                TextUtil.drawAligned(graphics, Assets.strings[126], 120, 264, 2);
            }
            instance.addZone(536870912L, 2, 0, 0, 480, 1394);
        }
        if (screenState != 1 || screenState == 1 && Assets.loadStep != 100) {
            TextUtil.drawAligned(graphics, new StringBuffer().append("").append(Assets.loadStep).append("%").toString(), 120, 264, 2);
        }
        if (frameDone && Assets.loadStep == 0x64 && screenState == 1) {
            frameDone = false;
            TextUtil.drawAligned(graphics, Assets.strings[126], 120, 264, 2);
        }
    }

    public static void clearMenuLock() {
        keyHeld[78] = false;
    }

    private static void setMenuFlags(byte code) {
        for (int id = 0; id < 100; id++) {
            keyHeld[id] = true;
        }
        keyHeld[7] = false;
        keyHeld[59] = false;
        keyHeld[60] = false;
        keyHeld[61] = false;
        keyHeld[62] = false;
        keyHeld[63] = false;
        if (code == 1 || code == 4) {
            keyHeld[6] = false;
            keyHeld[14] = false;
            keyHeld[17] = false;
            keyHeld[24] = false;
            keyHeld[27] = false;
            for (int id = 27; id <= 33; id++) {
                keyHeld[id] = false;
            }
        }
        keyHeld[28] = true;
        switch (code) {
            case 0:
                keyHeld[61] = true;
                return;
            case 1:
                keyHeld[7] = true;
                return;
            case 3:
                keyHeld[59] = true;
                return;
            case 4:
                keyHeld[60] = true;
                return;
            case 5:
                keyHeld[61] = true;
                return;
            case 6:
                keyHeld[62] = true;
                return;
            case 7:
                keyHeld[62] = true;
                return;
            case 8:
                keyHeld[63] = true;
                return;
            default:
                return;
        }
    }

    private static void stepLoadA() {
        if ((Assets.loadStep >= 0 && Assets.loadStep <= 4) || ((Assets.loadStep == 25) || ((Assets.loadStep >= 43 && Assets.loadStep <= 55) || (Assets.loadStep == 57) 
                || Assets.loadStep == 66))) {
            if ((Assets.loadStep == 3) || ((Assets.loadStep == 50) || (Assets.loadStep == 54) || (Assets.loadStep == 55) || (Assets.loadStep == 57) || (Assets.loadStep == 66))) {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
            } else if (Assets.loadStep == 4) {
                if (!Assets.skipIntro) {
                    MapData.loadSection(4, MapData.tileObjects[Assets.loadStep], false);
                }
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            }
        } else if (Assets.loadStep == 10) {
            bgImage = null;
            platformUrl = readWapLink();
        } else if (Assets.loadStep == 20) {
            Assets.startIntro();
        } else if (Assets.loadStep == 70) {
            Assets.loadStage(0);
        } else if (Assets.loadStep == 75) {
            Assets.loadStage(1);
        } else if (Assets.loadStep == 80) {
            Assets.loadStage(2);
        } else if (Assets.loadStep == 85) {
            Assets.loadStage(3);
        } else if (Assets.loadStep == 88) {
            Assets.loadStage(4);
        } else if (Assets.loadStep == 90) {
            Assets.loadAll(false, false);
        } else if (Assets.loadStep == 95) {
            Assets.prepareLoad();
        } else if (Assets.loadStep == 100) {
            setScene(nextScreenId, true, -1);
            System.gc();
            return;
        }
        Assets.loadStep++;
    }

    private static void stepLoadB() {
        if (Assets.loadStep >= 5 && Assets.loadStep <= 36 || Assets.loadStep >= 39 && Assets.loadStep <= 42 || Assets.loadStep == 58
                || Assets.loadStep >= 59 && Assets.loadStep <= 72 && Assets.loadStep != 66 && Assets.loadStep != 68
                && Assets.loadStep != 70 && Assets.loadStep != 64 || Assets.loadStep == 78) {
            if (Assets.loadStep != 8 && Assets.loadStep != 13 && Assets.loadStep != 18 && Assets.loadStep != 23
                    && Assets.loadStep != 28 && Assets.loadStep != 32 && Assets.loadStep != 36 && Assets.loadStep != 42
                    && Assets.loadStep != 64 && Assets.loadStep != 69 && Assets.loadStep != 67 && Assets.loadStep != 72
                    && Assets.loadStep != 78) {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
            }
        } else if (Assets.loadStep == 0) {
            if (releasePending) {
                releasePending = false;
                releaseResources();
            }
            gaugeImage = null;
            Assets.clearCaches();
            setMenuFlags((byte) level);
            MapData.clearSections(MapData.tileObjects[1]);
        } else if (Assets.loadStep == 3) {
            MapData.clearSections(MapData.tileObjects[2]);
            MapData.stage5Image = null;
            MapData.stage11Image = null;
            MapData.clearSections(MapData.tileObjects[3]);
            MapData.clearSections(MapData.tileObjects[4]);
            for (int i = 43; i <= 47; i++) {
                MapData.clearSections(MapData.tileObjects[i]);
            }
            MapData.clearSections(MapData.tileObjects[66]);
            overlayImage = null;
            fallbackImage = null;
            new StringBuffer().append(Assets.strings[126]).append("\n").append(Assets.strings[126]).toString();
            Assets.loadAll(true, true);
            System.gc();
        } else if (Assets.loadStep == 50) {
            delay = (short) 0;
            countdown = (short) 30;
            skipInput = true;
            Actor.initPool();
        } else if (Assets.loadStep != 45) {
            if (Assets.loadStep == 81) {
                loadLevel(level);
            } else if (Assets.loadStep == 85) {
                allocEnemies();
            } else if (Assets.loadStep == 88) {
                allocBullets();
                resetHistory();
            } else if (Assets.loadStep == 90) {
                resetGame(true);
                difficultyLevel = 0;
            }
        }
        if (Assets.loadStep == 100) {
            if (instance.isBusy()) {
                restartPending = false;
                setScene(nextScreenId, false, -1);
                System.gc();
                return;
            }
        } else {
            Assets.loadStep++;
        }
    }
}
