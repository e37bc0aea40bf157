package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas2 {
    public static int gameState;
    public static byte screenState = 0;
    public static boolean initialized2 = false;
    public static final long keyActionMask = 0x200000L | flagA;
    public static final long KEY_FIRE = 0x80000L | flagB;
    public static final long enemyFlagMask = 0x100000L | flagC;
    public static final long keyNextMask = 0x400000L | flagB;
    public static final long KEY_LEFT = 0x40000L | flagD;
    public static final long KEY_RIGHT = 0x1000000L | flagA;
    public static GameScreen instance;
    public static boolean inFrame = false;
    public static boolean levelFlag;
    public static boolean busy;
    public static boolean chargingJump;
    public static boolean bubbleShown;
    public static boolean needsRefresh;
    public static int phase2;
    public static byte[] flags = new byte[5];
    public static boolean hasTarget;
    public static Image bgImage;
    public static Image gaugeImage;
    public static int cellWidth;
    public static int cellHeight;
    public static int counterA;
    public static int counterB;
    public static byte phase3 = 1;
    public static int level = 0;
    public static boolean extraFlag;
    public static short timeoutLimit = 50;
    public static short leftOffset = -10;
    public static short rightOffset = 192;
    public static short baseY2 = 149;
    public static short actionTimer = 0;
    public static short actionType = 0;
    public static boolean actionActive = false;
    public static int cameraX = 532480;
    public static int boundsRight = 548864; // 134 << 12
    public static int clipX2 = 9472;
    public static int clipY2 = 8192;
    public static boolean docked = false;
    public static short delay;
    public static short countdown;
    public static boolean skipInput;
    public static int accel;
    public static short currentKey = 0;
    public static byte barLength = 0;
    public static boolean allowInput = true;
    public static boolean exitRequested = false;
    public static byte[] itemStates;
    public static int scrollOffset;
    public static int iconSlot;
    public static int hoverItem;
    public static boolean debugMode;
    public static short slot0SizeA;
    public static short slot2SizeA;
    public static short slot1SizeA;
    public static short exitCode;
    public static short maxAir;
    public static short maxAmmo;
    public static short maxJumps;
    public static short maxBombs;
    public static byte maxLevel;
    public static Actor player;
    public static Actor backupBall;
    public static byte backupMode;
    public static byte backupMode2;
    public static boolean armed;
    public static byte backupFlag2;
    public static boolean dirty;
    public static int cameraX2;
    public static int camX;
    private static int lastDir;
    private static int lastY2;

    public static void initOptions() {
        slot0SizeA = 5;
        maxAmmo = 5;
        slot1SizeA = 5;
        maxBombs = 5;
        slot2SizeA = 5;
        maxJumps = 5;
        exitCode = 100;
        maxAir = 100;
        backupFlag2 = 1;
        maxLevel = 1;
        armed = false;
        phase3 = 1;
    }
    
    private static void setSlotLayout(int slot) {
        switch (slot) {
            case 0:
                slot0SizeA = 8;
                maxAmmo = 8;
                itemStates[slot] = 0;
                itemStates[1] = 1;
                break;
            case 1:
                slot0SizeA = 10;
                maxAmmo = 10;
                itemStates[slot] = 0;
                break;
            case 2:
                slot1SizeA = 8;
                maxBombs = 8;
                itemStates[slot] = 0;
                itemStates[3] = 1;
                break;
            case 3:
                slot1SizeA = 10;
                maxBombs = 10;
                itemStates[slot] = 0;
                break;
            case 4:
                slot2SizeA = 8;
                maxJumps = 8;
                itemStates[slot] = 0;
                itemStates[5] = 1;
                break;
            case 5:
                slot2SizeA = 10;
                maxJumps = 10;
                itemStates[slot] = 0;
                break;
            case 6:
                exitCode = 120;
                itemStates[slot] = 0;
                itemStates[7] = 1;
                break;
            case 7:
                exitCode = 140;
                itemStates[slot] = 0;
                break;
            case 8:
                maxAir = 120;
                itemStates[slot] = 0;
                itemStates[9] = 1;
                break;
            case 9:
                maxAir = 140;
                itemStates[slot] = 0;
                break;
            case 10:
                backupFlag2 = 2;
                maxLevel = 2;
                itemStates[slot] = 0;
                break;
        }
    }

    private static void releaseResources() {
        releaseImages();
        freeBullets();
        freeEnemies();
        Actor.releasePool();
        backupBall = null;
        player = null;
        System.gc();
        Assets.clearCache();
        System.gc();
        Assets.trimCache();
    }

    private static void drawStageLayer(Graphics graphics, int layer) {
        if (!levelFlag) {
            return;
        }
        if (!allowInput) {
            allowInput = true;
            return;
        }
        int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
        switch (layer) {
            case 1:
                if (Assets.state == 100 && screenState == 1) {
                    instance.addZone(536870912L, 2, pad1, pad2, pad3 + 480, pad4 + 1394);
                }
                break;
            case 2: {
                setIcons(-2, (exitRequested ? 8 : -1));
                int leftX = pad1 + (120 - (cellWidth >> 1));
                instance.addZone(flagC, 2, pad1 + 0, pad2 + 0, (leftX << 1), pad4 + 516);
                int rightX = pad1 + (120 + (cellWidth >> 1));
                instance.addZone(flagB, 2, (rightX << 1), pad2 + 0, (leftX << 1), pad4 + 516);
                instance.addZone(flagC, 2, (lastDir << 1), (lastY2 << 1), (cellWidth << 1), (cellHeight << 1));
                break;
            }
            case 3:
                setIcons(hoverItem, iconSlot);
                break;
            case 4:
                instance.addZone(536870912L, 2, pad1, pad2, pad3 + 480, pad4 + 1394);
                break;
            case 5:
                setIcons(hoverItem, iconSlot);
                break;
            case 6:
            case 7:
            case 12:
            case 17:
                setIcons(hoverItem, iconSlot);
                break;
            case 8:
                setIcons(hoverItem, iconSlot);
                break;
            case 9:
            case 10:
                if (!busy || skipInput) {
                    if (layer == 10 || layer == 1 || skipInput || actionType == 0 || actionType == 2) {
                        break;
                    }
                    if (level != 0 || extraFlag) {
                        instance.addZone(1073741824L, 2, pad1 + 400, pad2 + 516, pad3 + 80, pad4 + 80);
                    }
                    if (level == 0) {
                        instance.addZone(536870912L, 2, pad1 + 0, pad2 + 516, pad3 + 80, pad4 + 80);
                    }
                    break;
                }
                if ((level != 0 || extraFlag) || currentKey == 50) {
                    setIcons(hoverItem, iconSlot);
                }
                break;
            case 18:
                setIcons(hoverItem, iconSlot);
                instance.addZone(536870912L, 2, pad1, pad2, pad3 + 480, pad4 + 596);
                break;
            case 19:
                setIcons(hoverItem, iconSlot);
                break;
        }
    }

    private static void paintScreen(Graphics graphics, int screenId) {
        gameState = screenId;
        if (!levelFlag) {
            return;
        }
        TextUtil.resetClip(graphics);
        if (!allowInput) {
            allowInput = true;
            return;
        }
        TextUtil.setClipRect(graphics, 0, 0, 240, 348);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 348);
        if (MapData.pauseImage != null) {
            graphics.drawImage(MapData.pauseImage, 120, 323, 3);
        }
        TextUtil.resetClip(graphics);
        switch (screenId) {
            case 0:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                if (bgImage != null) 
                    graphics.drawImage(bgImage, 120, 149, 3);
                break;
            case 1:
                drawLoading(graphics);
                break;
            case 2: {
                int pad3 = 0, pad4 = 0, pad6 = 0;
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                graphics.setColor(0);
                lastDir = (240 - cellWidth) >> 1;
                lastY2 = (298 - cellHeight) >> 1;
                graphics.fillRect(lastDir - 1, lastY2 - 1, cellWidth + 2, cellHeight + 2);
                int edgeX = lastDir - 4;
                int arrowH = cellHeight / 3;
                int arrowY = lastY2 + arrowH;
                if (!(instance.hasFlagB(enemyFlagMask))) {
                    graphics.drawLine(edgeX, arrowY, edgeX, arrowY + (arrowH - 1)); // vertical left
                    graphics.drawLine(edgeX, arrowY, edgeX - arrowH, lastY2 + (cellHeight >> 1)); // diag top
                    graphics.drawLine(edgeX, arrowY + (arrowH - 1), edgeX - arrowH, lastY2 + (cellHeight >> 1)); // diag bottom
                }
                if (!(instance.hasFlagB(keyNextMask))) {
                    int rightEdgeX = lastDir + 3 + cellWidth;
                    graphics.drawLine(rightEdgeX, arrowY, rightEdgeX, arrowY + (arrowH - 1)); // vertical right
                    graphics.drawLine(rightEdgeX, arrowY, rightEdgeX + arrowH, lastY2 + (cellHeight >> 1)); // diag top
                    graphics.drawLine(rightEdgeX, arrowY + (arrowH - 1), rightEdgeX + arrowH, lastY2 + (cellHeight >> 1)); // diag bottom
                }
                TextUtil.setClipRect(graphics, lastDir, lastY2, cellWidth, cellHeight);
                if (gaugeImage != null) {
                    graphics.drawImage(gaugeImage, lastDir - (cellWidth * Assets.scale), lastY2, 0x14);
                }
                TextUtil.resetClip(graphics);
                drawIcons(graphics, -2, (exitRequested ? 8 : -1));
                int leftX = pad3 + (120 - (cellWidth >> 1));
                instance.addZone(flagC, 2, pad3 + 0, pad4 + 0, (leftX << 1), pad6 + 516);
                int rightX = pad3 + (120 + (cellWidth >> 1));
                instance.addZone(flagB, 2, (rightX << 1), pad4 + 0, (leftX << 1), pad6 + 516);
                instance.addZone(flagC, 2, (lastDir << 1), (lastY2 << 1), (cellWidth << 1), (cellHeight << 1));
                break;
            }
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 298);
                drawPanel(graphics, 0, 0x8e, 240, 13);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 149, 0, 0, null, 0);
                TextUtil.drawAligned(graphics, Assets.strings[0x23], 120, 0x8e, 2);
                drawIcons(graphics, hoverItem, iconSlot);
                break;
            case 4: {
                graphics.setColor(268435455);
                graphics.fillRect(0, 0, 240, 298);
                TextUtil.tickCount++;
                graphics.setColor(11390434);
                graphics.fillRect(0, 0, 240, 298);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[2], 120, 149, 0, -1, null, 0);
                if ((TextUtil.tickCount & 0xf) > 7) {
                    TextUtil.drawAligned(graphics, Assets.strings[0x7e], 120, 0x10a, 2);
                }
                int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
                instance.addZone(536870912L, 2, pad1 + 0, pad2 + 0, pad3 + 480, pad4 + 1394);
                break;
            }
            case 5:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                if (currentKey == 41) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 298);
                    drawTitle(graphics);
                    drawIcons(graphics, hoverItem, iconSlot);
                } else {
                    if (currentKey == 0 || currentKey == 39 || currentKey == 40) {
                        drawCoinScreen(graphics);
                    } else {
                        drawSplash2(graphics);
                        drawMenuPanel(graphics, screenId);
                    }
                    drawIcons(graphics, hoverItem, iconSlot);
                }
                break;
            case 6:
            case 7:
            case 12:
            case 17:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                drawSplash2(graphics);
                drawMenuPanel(graphics, screenId);
                drawIcons(graphics, hoverItem, iconSlot);
                drawSlide(graphics);
                break;
            case 8:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                drawSplash2(graphics);
                if (currentKey == 12) {
                    drawLevelMenu(graphics);
                } else {
                    drawMenuPanel(graphics, screenId);
                }
                drawIcons(graphics, hoverItem, iconSlot);
                drawSlide(graphics);
                break;
            case 9:
            case 10:
                if (inFrame) {
                    inFrame = false;
                }
                graphics.translate(0, 0);
                try {
                    drawMap(graphics, (cameraX2 >> 12), (camX >> 12));
                    drawEnemies(graphics, 0);
                    Actor.renderGround(graphics);
                    drawEnemies(graphics, 1);
                    Actor.renderActors(graphics);
                    drawBullets(graphics);
                    drawEnemies(graphics, 2);
                    drawScene(graphics);
                    TextUtil.clearClip(graphics);
                    drawHud(graphics);
                } catch (Exception ex) {
                    System.out.println(" paint throw an exception ");
                }
                if (chargingJump) {
                    drawAimMarker(graphics);
                }
                if (hasTarget) {
                    drawTarget(graphics);
                }
                graphics.translate(0, 0);
                TextUtil.resetClip(graphics);
                drawActionBubble(graphics);
                updateBall(graphics, screenId);
                drawSlide(graphics);
                if (((TextUtil.tickCount >> 1) % 32) > 16) {
                    graphics.setColor(-13619152);
                }
                if (busy && !skipInput) {
                    TextUtil.resetClip(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(0, 298, 240, 0);
                    graphics.fillRect(240, 0, 0, 298);
                    graphics.fillRect(0, 0, 0, 298);
                    if ((level != 0 || extraFlag) || currentKey == 50) {
                        drawMenuPanel(graphics, screenId);
                        drawIcons(graphics, hoverItem, iconSlot);
                    }
                } else {
                    if (screenId != 10 && screenId != 1 && !skipInput && actionType != 0 && actionType != 2) {
                        int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
                        if (level != 0 || extraFlag) {
                            Assets.drawBackdrop(graphics, 150, 224, 288);
                            instance.addZone(1073741824L, 2, pad1 + 400, pad2 + 516, pad3 + 80, pad4 + 80);
                        }
                        if (debugMode) {
                            if (instance.hasFlagB(8L)) {
                                setAction((short) 0, 0);
                            }
                        }
                        if (level == 0) {
                            TextUtil.drawAligned(graphics, Assets.strings[0x84], 0, 284, 0);
                            instance.addZone(536870912L, 2, pad1 + 0, pad2 + 516, pad3 + 80, pad4 + 80);
                        }
                    }
                }
                break;
            case 18: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                drawStage(graphics);
                drawIcons(graphics, hoverItem, iconSlot);
                int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
                instance.addZone(536870912L, 2, pad1 + 0, pad2 + 0, pad3 + 480, pad4 + 596);
                break;
            }
            case 19:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[4], 120, 149, 0, -1, null, 0);
                TextUtil.setClipRect(graphics, 0, 5, 240, 273);
                TextUtil.drawLines(graphics, Assets.strings[0x49], 118, 273 - (scrollOffset >> 8), 0, barLength, 2);
                TextUtil.setClipRect(graphics, 0, 0, 240, 298);
                drawIcons(graphics, hoverItem, iconSlot);
                break;
        }
        if (debugMode) {
            graphics.setColor(0xff0000);
            graphics.drawString("E", 2, 2, 0);
        }
    }

    public static void setAction(short type, int timer) {
        if (actionType == 1 && actionActive) {
            return;
        }
        actionActive = true;
        actionType = type;
        actionTimer = (short) timer;
        if (actionType == 0 && level == 0 && !extraFlag) {
            timeoutLimit = 0;
        } else {
            timeoutLimit = 50;
        }
    }

    private static void drawActionBubble(Graphics graphics) {
        if (!actionActive || busy) {
            return;
        }
        int bubbleIndex = 0;
        if (actionType == 0) {
            bubbleIndex = 105;
            bubbleShown = false;
        } else if (actionType == 4) {
            bubbleIndex = 219;
        } else if (actionType == 3) {
            bubbleIndex = 106;
        } else if (actionType == 2) {
            bubbleIndex = 78;
        } else if (actionType == 1) {
            bubbleIndex = 11;
        } else if (actionType == 5) {
            bubbleIndex = 123;
        } else if (actionType == 6) {
            bubbleIndex = 125;
        } else if (actionType == 7) {
            bubbleIndex = 20;
        } else if (actionType == 8) {
            bubbleIndex = 183;
            timeoutLimit = 70;
        } else if (actionType == 9) {
            bubbleIndex = 184;
        }
        if (actionActive && actionTimer == 0) {
            if (leftOffset == 20) {
                if (level == 0 && extraFlag && actionType == 0) {
                    counterB = 0;
                    counterA = 0;
                }
                if (((TextUtil.tickCount / 3) % 3) == 2) {
                    actionTimer++;
                } else {
                    TextUtil.setFontIndex(57);
                    TextUtil.drawAligned(graphics, Assets.strings[bubbleIndex], 120, baseY2, 2);
                    TextUtil.setFontIndex(56);
                }
            } else {
                leftOffset = (short) (leftOffset + 2);
                if (leftOffset > 20) {
                    leftOffset = 20;
                }
                rightOffset = (short) (rightOffset - 2);
                if (rightOffset < 162) {
                    rightOffset = 162;
                }
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[58], leftOffset, baseY2 + 10, 0, -1, null, 0);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[58], rightOffset, baseY2 + 10, 0, -1, null, 0);
            }
        }
        if (actionTimer > 0) {
            actionTimer = (short) (actionTimer + 1);
            TextUtil.setFontIndex(57);
            TextUtil.drawAligned(graphics, Assets.strings[bubbleIndex], 120, baseY2, 2);
            TextUtil.setFontIndex(56);
            if ((actionTimer > timeoutLimit && bubbleIndex != 125) || (bubbleIndex == 125 && !dirty)) {
                if (actionType == 8) {
                    return;
                }
                actionTimer = 0;
                leftOffset = -10;
                actionActive = false;
                rightOffset = 192;
                if (actionType == 0) {
                    if (level == 4 && flags[0] == 0) {
                        showMessage(0x4a);
                        return;
                    } else if (level == 8 && flags[1] == 1) {
                        showMessage(0x4b);
                        return;
                    } else if (level != 2) {
                        enterState((byte) 1);
                        return;
                    } else if (debugMode) {
                        enterState((byte) 1);
                        backupMode = 8;
                        backupMode2 = 8;
                        return;
                    }
                } else if (actionType == 1) {
                    enterState((byte) 2);
                    return;
                } else if (actionType == 2 && currentKey != 47 && currentKey != 52) {
                    phase2 = 1;
                }
            }
        }
    }

    // Moves the player one step towards the target and returns the steps taken.
    private static int[] stepBallTowards(int targetX, int targetY, int maxStepX, int maxStepY) {
        int stepX = 0;
        int[] steps = { 0, 0 };
        if (Math.abs(targetX - player.posX) > 0) {
            stepX = ((targetX - player.posX) / Math.abs(targetX - player.posX)) * maxStepX;
        }
        int stepY = 0;
        if (Math.abs(targetY - player.posY) > 0) {
            stepY = ((targetY - player.posY) / Math.abs(targetY - player.posY)) * maxStepY;
        }
        if (Math.abs(targetX - player.posX) >= Math.abs(stepX)) {
            player.posX += stepX;
        } else {
            player.posX = targetX;
        }
        if (Math.abs(targetY - player.posY) >= Math.abs(stepY)) {
            player.posY += stepY;
        } else {
            player.posY = targetY;
        }
        steps[0] = stepX;
        steps[1] = stepY;
        return steps;
    }

    private static void updateBall(Graphics graphics, int screenId) {
        if (screenId != 10 || busy) {
            return;
        }
        if (player.subState == 6 || player.subState == 9) {
            return;
        }
        if (actionType == 0 || actionType == 2) {
            int iconIndex = (actionType == 0 ? 105 : 78);
            if ((TextUtil.tickCount & 0xf) > 7) {
                TextUtil.setFontIndex(57);
                TextUtil.drawAligned(graphics, Assets.strings[iconIndex], 120, 149, 2);
                TextUtil.setFontIndex(56);
            }
        }
        int[] steps = stepBallTowards(cameraX, boundsRight, clipX2, clipY2);
        if (actionType == 0 && (level != 0 || extraFlag)) {
            if ((steps[0] == 0 || Math.abs(boundsRight - player.posY) <= Math.abs(steps[1])) && !docked) {
                docked = true;
                clipX2 = 9472;
                cameraX = 532480;
                clipY2 = 0;
                boundsRight = player.posY;
                player.subState = 3;
                player.setAnimFrames((short) 9, (short) 9, (short) 17, (byte) 1, (byte) 4, 4);
            }
        }
        if (Math.abs(player.posY - boundsRight) <= Math.abs(steps[0]) && Math.abs(player.posX - cameraX) <= Math.abs(steps[1])) {
            if (actionType == 0 && docked && (level != 0 || extraFlag)) {
                player.subState = 0;
                player.setAnimFrames((short) 0, (short) 0, (short) 0, (byte) 1, (byte) 2, 12);
                player.velY = -12288;
                player.targetY = -20480;
                player.accelY = -1280;
            } else if (actionType == 1 || (level == 0 && !extraFlag)) {
                docked = true;
                player.subState = 10;
                player.setAnimFrames((short) 217, (short) 217, (short) 221, (byte) 1, (byte) 4, 12);
                player.velX = 9472;
                player.targetX = 0x4000;
                player.accelX = 2048;
                player.velY = -9472;
                if (level == 0 && !extraFlag) {
                    player.targetY = -17664;
                    player.accelY = -4096;
                } else {
                    player.targetY = -13568;
                    player.accelY = -1536;
                }
            }
        }
    }

    private static void drawSlide(Graphics graphics) {
        if (!skipInput) {
            return;
        }
        inFrame = true;
        TextUtil.resetClip(graphics);
        graphics.setColor(16777215);
        if (delay < countdown) {
            if (!busy) {
                delay = (short) (delay + 3);
            }
            if (delay >= countdown) {
                delay = countdown;
            }
            for (int x = 0; x < 240; x += 30) {
                graphics.fillRect(x, 0, countdown - delay, 298);
            }
            if (delay == countdown) {
                skipInput = false;
            }
            graphics.setColor(-13619152);
        } else if (delay > countdown || delay == 0) {
            if (delay > 0) {
                if (!busy) {
                    delay = (short) (delay - 3);
                    if (delay <= 0) {
                        delay = 0;
                    }
                }
            }
            for (int x = 0; x < 240; x += 30) {
                graphics.fillRect(x, 0, 30 - delay, 298);
            }
        }
    }

}
