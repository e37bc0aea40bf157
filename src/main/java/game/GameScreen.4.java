package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas2 {

    private static MainApplication mainApp;

    public static int pendingTrack = -1;
    public static boolean pendingExit;

    public static byte screenState = 0;

    public static boolean restartPending = false;
    public static String message;

    public static boolean initialized2 = false;
    public static final long keyActionMask = 2097152L | keyMaskA;
    public static final long KEY_FIRE = 524288L | keyMaskD;
    public static final long enemyFlagMask = 1048576L | keyMaskC;
    public static final long keyNextMask = 4194304L | keyMaskD;
    public static final long KEY_LEFT = 262144L | keyMaskB;
    public static final long KEY_RIGHT = 16777216L | keyMaskA;
    public static final long MASK_MENU_ALL = 2752512L | keyMaskC | keyMaskD | keyMaskA;

    public static GameScreen instance;
    public static boolean levelFlag;
    public static boolean busy;
    public static long frameTime2;
    public static int phase2;
    public static long elapsed;
    public static long resumeElapsed;

    public static int money;
    public static int previousTotal;
    public static int currentMoney;
    public static int displayScore;

    public static int[][][] costTable = new int[2][9][3];
    public static byte[] flags = new byte[5];

    public static byte mode;
    public static boolean fireHeld = false;

    public static Image bgImage;
    public static Image gaugeImage;

    public static int cellWidth;
    public static int cellHeight;

    public static int counterA;
    public static int counterB;
    public static int difficulty2;
    public static boolean checked;
    public static byte pendingAction = 0;
    public static byte defaultVariant = 1;
    public static byte lastSelected = 1;

    public static short cameraY;
    public static short cameraMaxY;
    public static short maxStatB;
    public static int lastEventId;
    public static int eventValue;
    public static int stageCounter;
    public static String platformUrl = "";
    public static byte itemIndex;
    public static short coins2;
    public static byte savedSlot;

    public int frame = 0;

    public static final byte[][] adjacentSlots = {{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {}};

    public static int level = 0;

    public static boolean extraFlag;

    public static short leftOffset = -10;
    public static short rightOffset = 192;
    public static short actionTimer = 0;
    public static short actionType = 0;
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
    public static int hudX;
    public static int hudY;
    public static int enemyCount3;
    public static int entityCount;
    public static int mapOffsetX = 0;
    public static int maxValue = 100;
    public static int lineOffset;
    public static int lastIndex;
    public static int cellSize = 16;
    public static int hitFrames = 0;
    public static int hitOffsetX;
    public static int hitOffsetY;
    public static int frameCounter = 0;
    public static int levelIndex;

    public static short currentKey = 0;
    public static short pendingKey = 0;
    public static boolean needsRepaint = false;
    public static byte textPage = 0;
    public static byte barLength = 0;
    public static byte pendingScroll = 0;

    public static boolean allowInput = true;
    public static boolean exitRequested = false;
    public static boolean slideLeft = false;
    public static boolean slideRight = false;

    public static int animTarget;
    public static int pendingFlag;
    public static int alphaTarget;
    public static int animEnd;
    public static int slidePos;
    public static int slideTarget;
    public static int animCur;
    public static int animFrom;
    public static int animPos;
    public static int scrollOffset;
    public static int scrollMax;
    public static byte scrollDirection;

    public static final int ANIM_POS_START;
    public static final int ANIM_LIMIT;
    public static final int ALPHA_START;
    public static final int ANIM_END_START;

    public static int focusY;
    public static int focusX;
    public static int iconSlot;
    public static int hoverItem;

    public static final long[] leftMaskList;
    public static final long[] rightMaskList;
    public static int[] levelCosts;
    public static Actor player;

    public static boolean dirty;
    public static boolean armed2;
    public static boolean cleared2;
    public static byte resetFlag;
    public static boolean bossDefeated;

    public static int cameraX2;
    public static int camX;
    public static int camBase;
    public static int viewOffset;
    public static int mapW;
    public static int mapH;

    private static boolean loaded;

    public static Graphics backGraphics2;

    private static boolean frameDone;

    public static boolean[] keyHeld;
    public static byte menuCursor;
    public static byte cursorPos;
    public static byte menuScroll;

    private static int[][] scoreTable;
    private static byte animPhase;

    public static byte animStep;

    private void handleEvent(int event) {
        if (frameDone && (event == 9 || event == 10)) {
            frameDone = false;
        } else {
            elapsed += TextUtil.currentTime - TextUtil.prevTime;
        }

        if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
            long result = activeEventBits & 0x7FFFFFFFL;
            if ((this.inputState & 4) != 0 || (this.inputState & 0x10) != 0) {
                switch ((int) result) {
                    case 190: frame = 6; break;
                    case 200: frame = 1; break;
                    case 210: frame = 2; break;
                    case 220: frame = 3; break;
                    case 230: frame = 4; break;
                    case 240: frame = 5; break;
                }
            }

            if ((this.inputState & 2) != 0) {
                switch ((int) result) {
                    case 190: frame = 0; break;
                    case 200: frame = 0; break;
                    case 210: frame = 0; break;
                    case 220: frame = 0; break;
                    case 230: frame = 0; break;
                    case 240: frame = 0; break;
                }

                frame = 0;
            }
        }

        switch (frame) {
            case 1: keysHeld = 33554432L; break;
            case 2: keysHeld = keyMaskB; break;
            case 3: keysHeld = keyMaskC; break;
            case 4: keysHeld = keyMaskD; break;
            case 5: keysHeld = keyMaskA; break;
            case 6: keysHeld = 65536L; break;
        }

        switch (event) {
            case 0:
                if (phase2 == 0) {
                    bgImage = loadNumberedImage(7);
                    MapData.tileImages = loadImage("/VirtualKeyBoard.png");
                    try {
                        MapData.bannerImage = Image.createImage("/NO_Trans_3.png");
                    } catch (Exception e) { }

                    phase2++;
                    elapsed = 0L;
                    levelFlag = true;
                    for (int t = 0; t < 100; t++) {
                        keyHeld[t] = true;
                    }
                    return;
                }

                if (phase2 == 1) {
                    Assets.init();

                    MapData.init();

                    MapData.loadSection(37, MapData.tileObjects[37], false);
                    MapData.loadSection(56, MapData.tileObjects[56], true);

                    phase2 += 1;

                    return;
                }

                if (phase2 == 2 && elapsed > 2000L) {
                    phase2 = 3;
                    elapsed = 0L;
                    bgImage = null;
                    bgImage = loadNumberedImage(8);
                    return;
                }

                if (phase2 == 3 && elapsed > 2000L) {
                    if (Assets.optionChosen) {
                        Assets.timer = 0;
                        screenState = 0;
                        setScene(1, true, 3);
                    } else {
                        setScene(2, true, -1);
                    }

                    System.gc();
                    elapsed = 0L;
                    phase2 = 0;
                    gaugeImage = loadNumberedImage(4);
                    cellWidth = gaugeImage.getWidth() / Assets.options.length;
                    cellHeight = gaugeImage.getHeight();
                    return;
                }

                return;
            case 1:
                try {
                    if (screenState == 0) {
                        stepLoadA();
                        return;
                    }

                    if (screenState == 1) {
                        if (!restartPending) {
                            int added = 0;
                            int count = Assets.random(2, 3);
                            short[] assignedItems = {-1, -1, -1};

                            message = "";

                            if (level == 0 && !extraFlag) {
                                message = Assets.texts[34];
                            } else {
                                // Pick a few distinct hint texts at random
                                while (added < count) {
                                    int val = Assets.random(0, 8);
                                    boolean isDuplicate = false;

                                    for (int k = 0; k < 3; k++) {
                                        if (val == assignedItems[k]) {
                                            isDuplicate = true;
                                            break;
                                        }
                                    }

                                    if (!isDuplicate) {
                                        assignedItems[added] = (short) val;
                                        message += Assets.texts[91 + val] + "||";
                                        added++;
                                    }
                                }

                                message = Assets.wrapText(message, 230);

                                barLength = countLines(message);
                                scrollMax = barLength * 14 - 5;

                                if (scrollMax < 263) {
                                    scrollMax = 263;
                                }

                                scrollOffset = 0;
                                scrollDirection = 0;
                            }

                            restartPending = true;
                        }
                        stepLoadB();
                        return;
                    }

                    if (screenState == 2) {
                        loadPhaseOne();
                        return;
                    }

                    if (screenState == 3) {
                        loadPhaseSix();
                        return;
                    }

                    if (screenState == 4) {
                        loadPhaseTwo();
                        return;
                    }

                    if (screenState == 5) {
                        loadPhaseThree();
                        return;
                    }

                    if (screenState == 6) {
                        loadPhaseFour();
                        return;
                    }

                    if (screenState == 7) {
                        loadPhaseFive();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            case 2:
                if (phase2 == 0) {
                    clearIcons();
                    levelFlag = true;
                    phase2++;
                    iconSlot = -1;
                    hoverItem = -2;
                    if (exitRequested) {
                        iconSlot = 8;
                    }
                    savedSlot = Assets.cursor;
                    return;
                }

                if (phase2 == 1) {
                    if (instance.hasFlagA(enemyFlagMask)) {
                        if (--Assets.cursor == -1) {
                            Assets.cursor = (byte) (Assets.options.length - 1 & 255);
                        }
                    } else if (instance.hasFlagA(keyNextMask)) {
                        if (++Assets.cursor == Assets.options.length) {
                            Assets.cursor = 0;
                        }
                    } else if (instance.hasFlagA(538968320L)) {
                        phase2++;
                        elapsed = 0L;
                        hoverItem = -1;
                        Assets.save();
                    }

                    if (exitRequested && instance.hasFlagA(1073741824L)) {
                        Assets.cursor = savedSlot;
                        setScene(5, true, -1);
                        phase2 = 1;
                        needsRepaint = true;
                        loadScene((short) 34);
                        allowInput = false;
                        return;
                    }

                    return;
                }

                if (!exitRequested) {
                    Assets.optionChosen = true;
                    Assets.timer = 0;
                    screenState = 0;
                    setScene(1, true, 3);
                    return;
                }
                Assets.optionChosen = true;
                Assets.prepare();
                needsRepaint = true;
                Assets.timer = 0;
                screenState = 3;
                setScene(1, true, 5);
                return;

            case 3:
                if (phase2 == 0) {
                    resetForMenu(event);
                    loadScene((short) 31);
                    elapsed = 0L;
                    phase2++;
                    levelFlag = true;
                    return;
                }

                if (phase2 == 1) {
                    if (instance.hasFlagA(538968320L)) {
                        Assets.soundOn = true;
                        applySound(Assets.soundOn);
                        phase2++;
                        elapsed = 0L;
                        Assets.playTrack(0);
                        changeScene((short) -1, true);
                    } else if (instance.hasFlagA(1073741824L)) {
                        Assets.soundOn = false;
                        applySound(Assets.soundOn);
                        phase2++;
                        elapsed = 0L;
                        changeScene((short) -1, false);
                    }
                    updateInput();
                    return;
                }

                if (phase2 == 2) {
                    setScene(4, true, -1);
                    return;
                }
                return;

            case 4:
                if (instance.isBusy()) {
                    elapsed = 0L;
                    if (!Assets.introShown) {
                        mode = 4;
                        Assets.introShown = true;
                        level = 0;
                        screenState = 1;
                        Assets.timer = 0;
                        setScene(1, true, 9);
                    } else {
                        setScene(5, true, -1);
                    }
                    Assets.save();
                    levelFlag = true;
                }
                return;
            case 5:
                if (phase2 == 0) {
                    skipInput = false;
                    resetForMenu(event);
                    elapsed = 0L;
                    phase2++;
                    levelFlag = true;
                    if (Assets.isReady()) {
                        return;
                    }
                    Assets.playTrack(0);
                    return;
                }

                if (phase2 == 1) {
                    // Touch input: the low bits hold the index of the touched item
                    if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
                        long idx = (activeEventBits & 0x7FFFFFFFL);
                        int state = this.inputState;
                        if (idx < 100L) {
                            if (((state & 1) != 0 || (state & 8) != 0) && currentKey != 0 && currentKey != 39) {
                                cursorPos = (byte) (idx + (long) menuScroll);
                            }

                            if ((state & 2) != 0) {
                                if (currentKey == 0 || currentKey == 39) {
                                    int length = itemTable[currentKey].length;
                                    switch ((int) idx) {
                                        case 0:
                                            if (cursorPos > 0) {
                                                --cursorPos;
                                            } else {
                                                cursorPos = (byte) (length - 4 - 1);
                                                menuScroll = (byte) (length - 4 - 4);
                                            }

                                            if (cursorPos < menuScroll) {
                                                --menuScroll;
                                                if (menuScroll < 0) {
                                                    menuScroll = 0;
                                                }
                                            }
                                            break;

                                        case 2:
                                            if (cursorPos + 1 < length - 4) {
                                                ++cursorPos;
                                            } else {
                                                cursorPos = 0;
                                                menuScroll = 0;
                                            }

                                            if (cursorPos > menuScroll + 4 - 1) {
                                                menuScroll = (byte) (cursorPos - 4 + 1);
                                            }
                                            break;
                                    }
                                }

                                keysPressed = 536870912L;
                            }
                        }
                    }

                    if (currentKey != 0 && currentKey != 40 && currentKey != 39) {
                        if (currentKey != 43 && currentKey != 44 && currentKey != 1 && currentKey != 51) {
                            if (currentKey == 34) {
                                handleSelection();
                            } else if (currentKey == 41) {
                                if (instance.hasFlagA(538968320L)) {
                                    try {
                                        if (platformUrl != "") {
                                            getMidlet().platformRequest(platformUrl);
                                        }
                                    } catch (Exception e) { }
                                    mainApp.destroyApp(true);
                                    mainApp.notifyDestroyed();
                                } else if (instance.hasFlagA(1073741824L)) {
                                    screenState = 7;
                                    Assets.timer = 0;
                                    setScene(1, true, 5);
                                }
                            } else if (currentKey == 6 && instance.hasFlagA(538968320L)) {
                                changeScene((short) 28, false);
                            } else if (currentKey == 28 && (instance.hasFlagA(538968320L) || instance.hasFlagA(1073741824L))) {
                                if (instance.hasFlagA(538968320L)) {
                                    elapsed = 0L;
                                    changeScene((short) -1, false);
                                    instance.quitGame();
                                } else if (instance.hasFlagA(1073741824L)) {
                                    changeScene((short) 0, true);
                                }
                            } else if (currentKey == 27 && (instance.hasFlagA(538968320L) || instance.hasFlagA(1073741824L))) {
                                if (instance.hasFlagA(538968320L)) {
                                    Assets.resetProgress();
                                    Assets.started = true;
                                    Assets.save();
                                    phase2++;
                                    elapsed = 0L;
                                    changeScene((short) -1, false);
                                } else if (instance.hasFlagA(1073741824L)) {
                                    if (flags[0] >= 2) {
                                        if (!Assets.started) {
                                            changeScene((short) 44, true);
                                        } else {
                                            changeScene((short) 51, true);
                                        }
                                    } else if (!Assets.started) {
                                        changeScene((short) 1, true);
                                    } else {
                                        changeScene((short) 43, true);
                                    }
                                }
                            } else if (currentKey == 2) {
                                if (instance.hasFlagA(enemyFlagMask)) {
                                    itemIndex--;
                                    if (itemIndex < 0) {
                                        itemIndex = 5;
                                    }
                                    loadScene((short) 2);
                                } else if (instance.hasFlagA(keyNextMask)) {
                                    itemIndex++;
                                    if (itemIndex >= 6) {
                                        itemIndex = 0;
                                    }
                                    loadScene((short) 2);
                                }
                                updateScroll(20);
                            } else if (currentKey == 37) {
                                if (scrollOffset > 0) {
                                    scrollOffset -= 1024;
                                }
                            } else if (currentKey == 53 && instance.hasFlagA(538968320L)) {
                                if (!Assets.started) {
                                    changeScene((short) 44, true);
                                } else {
                                    changeScene((short) 51, true);
                                }
                            } else if (currentKey == 55 && instance.hasFlagA(538968320L)) {
                                flags[0] = 3;
                                defaultVariant = 1;
                                phase2++;
                            } else if (currentKey == 56 && instance.hasFlagA(538968320L)) {
                                flags[1] = 3;
                                defaultVariant = 1;
                                phase2++;
                            } else if (currentKey == 57 && instance.hasFlagA(538968320L)) {
                                phase2++;
                                defaultVariant = 1;
                            } else if (currentKey == 58 && instance.hasFlagA(538968320L)) {
                                defaultVariant = 1;
                                phase2++;
                            }
                        } else {
                            int choice = cursorPos;
                            if (currentKey == 43) {
                                if (cursorPos == 2) {
                                    choice = 4;
                                }
                            } else if (currentKey == 1) {
                                if (cursorPos == 0) {
                                    choice = 1;
                                } else if (cursorPos == 1) {
                                    choice = 4;
                                }
                            } else if (currentKey == 44) {
                                ++choice;
                            }

                            if (instance.hasFlagA(538968320L)) {
                                switch (choice) {
                                    case 0:
                                        mode = 2;
                                        defaultVariant = lastSelected;
                                        phase2++;
                                        break;

                                    case 1:
                                        mode = 2;
                                        defaultVariant = lastSelected;
                                        startSelectedStage();
                                        break;

                                    case 2:
                                        mode = 0;
                                        if (flags[0] == 2) {
                                            loadScene((short) 55);
                                        } else {
                                            loadScene((short) 57);
                                        }
                                        break;

                                    case 3:
                                        mode = 1;
                                        if (flags[1] == 3) {
                                            loadScene((short) 58);
                                        } else if (flags[1] == 2) {
                                            loadScene((short) 56);
                                        } else {
                                            loadScene((short) 53);
                                        }
                                        break;

                                    case 4:
                                        mode = 3;
                                        phase2++;
                                        elapsed = 0L;
                                        setScene(12, false, -1);
                                        changeScene((short) -1, false);
                                        break;
                                }
                            }
                        }
                    } else if (instance.hasFlagA(538968320L)) {
                        int choice = cursorPos;
                        if (currentKey == 0 && choice >= 1) {
                            ++choice;
                        }

                        switch (choice) {
                            case 0:
                                if (flags[0] >= 2) {
                                    if (!Assets.started) {
                                        changeScene((short) 44, false);
                                    } else {
                                        changeScene((short) 51, false);
                                    }
                                } else if (!Assets.started) {
                                    changeScene((short) 1, false);
                                } else {
                                    changeScene((short) 43, false);
                                }
                                break;

                            case 1:
                                screenState = 6;
                                Assets.timer = 0;
                                setScene(1, true, 5);
                                Assets.apply();
                                break;

                            case 2:
                                changeScene((short) 34, false);
                                break;

                            case 3:
                                itemIndex = 0;
                                changeScene((short) 2, false);
                                break;

                            case 4:
                                level = 0;
                                screenState = 1;
                                Assets.timer = 0;
                                mode = 4;
                                setScene(1, true, 9);
                                changeScene((short) -1, false);
                                break;

                            case 5:
                                changeScene((short) 28, false);
                                break;
                        }
                    }

                    updateInput();
                    if (currentKey == 0 || currentKey == 39 || currentKey == 40) {
                        handleKeys(leftMaskList[0], leftMaskList[1], leftMaskList[2], leftMaskList[3]);
                        handleKeys(rightMaskList[0], rightMaskList[1], rightMaskList[2], rightMaskList[3]);
                    }

                    return;
                }

                if (phase2 == 2) {
                    phase2++;
                    elapsed = 0L;
                    return;
                }

                if (phase2 == 3) {
                    if (Assets.started || mode != 2) {
                        setScene(6, false, -1);
                        return;
                    }

                    setScene(19, false, -1);
                    return;
                }

                if (phase2 == 4) {
                    phase2++;
                    elapsed = 0L;
                    return;
                }

                return;

            case 6:
            case 7:
            case 12:
                if (phase2 == 0) {
                    skipInput = false;
                    resetForMenu(event);
                    if ((event == 6 || event == 12) && !Assets.isReady()) {
                        Assets.playTrack(0);
                    }
                    elapsed = 0L;
                    phase2++;
                    levelFlag = true;
                    textPage = 0;
                    hoverItem = 113;
                    if (event == 6) {
                        iconSlot = 8;
                        if (mode == 2) {
                            if (lastSelected != 0) {
                                if (Assets.slotStates[defaultVariant] != 0 && Assets.slotStates[defaultVariant] != 2) {
                                    defaultVariant = lastSelected;
                                } else {
                                    lastSelected = 0;
                                }
                            }

                            if (lastSelected == 0) {
                                defaultVariant = 0;
                                while (defaultVariant < 8 && Assets.slotStates[defaultVariant] != 1) {
                                    ++defaultVariant;
                                }
                            }

                            if (defaultVariant == 0) {
                                defaultVariant = 1;
                            }

                            barLength = countLines(Assets.texts[53 + defaultVariant]);
                        } else {
                            buildInfoText();
                            barLength = countLines(Assets.texts[14]);
                        }

                        scrollMax = barLength * 14 - 5;
                        scrollOffset = 0;
                        scrollDirection = 0;
                        return;
                    }

                    if (event == 12) {
                        iconSlot = 8;
                        return;
                    }

                    phase2 = -1;
                    iconSlot = -1;
                    if (maxStatB == 0) {
                        ++maxStatB;
                    }

                    buildStatTable(0);
                    return;
                }

                if (phase2 == 1) {
                    if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
                        long idx = (activeEventBits & 0x7FFFFFFFL);
                        int state = this.inputState;
                        if (idx < 100L) {
                            if ((state & 1) != 0 || (state & 8) != 0) {
                                cursorPos = (byte) (idx + (long) menuScroll);
                            }

                            if ((state & 2) != 0) {
                                keysPressed = 536870912L;
                            }
                        }
                    }

                    if (instance.isKeyHeld(KEY_LEFT)) {
                        if (scrollOffset < scrollMax - 7 << 8) {
                            scrollOffset += 1024;
                            scrollDirection = 0;
                        }
                    } else if (instance.isKeyHeld(KEY_RIGHT)) {
                        if (scrollOffset > 15104) {
                            scrollOffset -= 1024;
                            scrollDirection = 1;
                        } else {
                            scrollDirection = 0;
                        }
                    } else if (scrollDirection == 0) {
                        if (scrollOffset < scrollMax - 7 << 8) {
                            scrollOffset += 256;
                        }
                    } else if (scrollOffset > 15104) {
                        scrollOffset -= 256;
                    }
                }

                if (phase2 == -1) {
                    if (pendingScroll < barLength) {
                        elapsed = 0L;
                        ++pendingScroll;
                    }
                    if (pendingScroll >= barLength) {
                        phase2 = -2;
                        return;
                    }

                    return;
                }

                if (phase2 == -2) {
                    if (instance.hasFlagA(538968320L)) {
                        if (mode == 0 || mode == 1 || mode == 2) {
                            if (mode != 2) {
                                insertTopScore();

                                if (scoreTable[0][1] > costTable[mode][level][0]) {
                                    costTable[mode][level][0] = scoreTable[0][1];
                                }

                                if (scoreTable[1][1] > costTable[mode][level][1]) {
                                    costTable[mode][level][1] = scoreTable[1][1];
                                }

                                if (scoreTable[4][1] < costTable[mode][level][2]) {
                                    costTable[mode][level][2] = scoreTable[4][1];
                                }

                                phase2 = -4;
                                scoreTable = (int[][]) null;
                            } else {
                                if (costTable[0][level][0] == 0 && costTable[0][level][1] == 0 && costTable[0][level][2] == 0) {
                                    for (int t = 0; t <= 1; t++) {
                                        costTable[t][level][0] = scoreTable[0][1];
                                        costTable[t][level][1] = scoreTable[1][1];
                                        costTable[t][level][2] = scoreTable[4][1];
                                    }
                                }

                                phase2 = -3;
                                buildStatTable(1);
                            }
                        } else {
                            phase2 = -3;
                            buildStatTable(1);
                        }
                    }
                } else if (phase2 == -3) {
                    if (pendingScroll < barLength) {
                        elapsed = 0L;
                        ++pendingScroll;
                    }

                    if (pendingScroll >= barLength) {
                        phase2 = -4;
                    }
                }

                if (phase2 == -4) {
                    if (instance.hasFlagA(538968320L)) {
                        if (event == 7) {
                            phase2 = 0;
                            elapsed = 0L;
                            if (level == 8 && checked) {
                                if (mode == 2) {
                                    flags[1] = 2;
                                    Assets.slotFlags[level] = 1;
                                    Assets.slotStates[level] = 1;
                                    Assets.orderList[level] = (byte) level;
                                    applyReward(currentMoney);
                                }

                                defaultVariant = 1;
                                lastSelected = 1;
                                level = 1;
                                Assets.timer = 0;
                                screenState = 4;
                                setScene(1, true, 18);
                                Assets.save();
                                return;
                            }

                            Assets.timer = 0;
                            screenState = 2;
                            setScene(1, true, 6);
                            Assets.save();
                            return;
                        }

                        elapsed = 0L;
                        phase2 = -2;
                        animEnd = ANIM_END_START;
                        return;
                    }

                    return;
                }

                if (phase2 == 1) {
                    if (event == 12) {
                        updateInput();
                        defaultVariant = 0;
                    } else if (mode != 2) {
                        byte[] bits = {1, 1, 1, 1, 1, 1, 1, 1, 1};

                        if (mode == 0) {
                            bits = Assets.slotFlags;
                        }

                        if (instance.hasFlagA(enemyFlagMask)) {
                            do {
                                --defaultVariant;
                                if (defaultVariant == 0 || defaultVariant == -1) {
                                    defaultVariant = 8;
                                }
                            } while (bits[defaultVariant] != 1);

                            textPage = 0;
                            buildInfoText();
                            barLength = countLines(Assets.texts[14]);
                            scrollMax = barLength * 14 - 5;
                            scrollOffset = 0;
                            scrollDirection = 0;
                        }

                        if (instance.hasFlagA(keyNextMask)) {
                            do {
                                ++defaultVariant;
                                if (defaultVariant == 9) {
                                    defaultVariant = 1;
                                }

                            } while (bits[defaultVariant] != 1);

                            textPage = 0;
                            buildInfoText();
                            barLength = countLines(Assets.texts[14]);
                            scrollMax = barLength * 14 - 5;
                            scrollOffset = 0;
                            scrollDirection = 0;
                        }
                    }

                    if (instance.hasFlagA((event == 6) ? 536871168L : 538968320L)) {
                        elapsed = 0L;
                        phase2++;
                        changeScene((short) -1, false);
                        alphaTarget = ALPHA_START;
                        animEnd = ANIM_END_START;
                        return;
                    }

                    if (instance.hasFlagA(1073741824L)) {
                        elapsed = 0L;
                        phase2 = 3;
                        changeScene((short) -1, true);
                        alphaTarget = ALPHA_START;
                        animEnd = ANIM_END_START;
                        return;
                    }

                    return;
                }

                if (phase2 == 2) {
                    level = defaultVariant;
                    lastSelected = defaultVariant;
                    if (level > 1) {
                        if (mode == 1 || mode == 0) {
                            changeScene((short) -1, false);
                            screenState = 1;
                            Assets.timer = 0;
                            setScene(1, true, 9);
                            return;
                        }

                        setScene(17, false, -1);
                        return;
                    }

                    changeScene((short) -1, false);
                    phase2 = 4;
                    elapsed = 0L;
                    return;
                }

                if (phase2 == 3) {
                    Assets.timer = 0;
                    screenState = 2;
                    setScene(5, false, -1);
                    phase2 = 1;
                    if (flags[0] >= 2) {
                        if (!Assets.started) {
                            changeScene((short) 44, true);
                        } else {
                            changeScene((short) 51, true);
                        }
                    } else if (!Assets.started) {
                        changeScene((short) 1, true);
                    } else {
                        changeScene((short) 43, true);
                    }
                    levelFlag = true;
                    return;
                }

                if (phase2 == -5) {
                    Assets.timer = 0;
                    screenState = 2;
                    setScene(1, true, 6);
                    return;
                }

                if (phase2 == 4) {
                    delay = 0;
                    countdown = 30;
                    phase2++;
                    elapsed = 0L;
                    return;
                }

                if (phase2 == 5) {
                    screenState = 1;
                    Assets.timer = 0;
                    setScene(1, true, 9);
                    return;
                }

                return;

            case 8:
                if (phase2 == 0) {
                    displayScore = money;
                    elapsed = 0L;
                    phase2++;
                    levelFlag = true;
                    menuCursor = -1;
                    resetForMenu(event);
                    loadScene((short) 12);
                    scrollShopItem(true);
                } else if (phase2 == 1) {
                    if (instance.hasFlagA(enemyFlagMask) && itemTable[currentKey][1] == 3) {
                        slideLeft = true;
                        animTarget = 61440;
                        scrollShopItem(false);
                    } else if (instance.hasFlagA(keyNextMask) && itemTable[currentKey][1] == 3) {
                        slideRight = true;
                        animTarget = 61440;
                        scrollShopItem(true);
                    }

                    if (instance.hasFlagA(538968320L)) {
                        if (currentKey == 26) {
                            phase2 = 3;
                            elapsed = 0L;
                            changeScene((short) -1, false);
                            animPos = ANIM_POS_START;
                        } else if (currentKey == 12 && menuCursor != -1) {
                            if (money >= levelCosts[menuCursor]) {
                                phase2++;
                                loadScene((short) 29);
                            } else {
                                phase2 = 2;
                                loadScene((short) 30);
                            }
                        }
                    } else if (instance.hasFlagA(1073741824L)) {
                        setScene(17, false, -1);
                        needsRepaint = true;
                        animPos = ANIM_POS_START;
                    }

                } else if (phase2 == 2) {
                    updateInput();
                    if (instance.hasFlagA(538968320L) && hoverItem != -1) {
                        if (currentKey == 29) {
                            levelIndex = menuCursor;
                            if (levelIndex != -1) {
                                money -= levelCosts[levelIndex];
                                previousTotal = money;
                                setSlotLayout(levelIndex);

                                phase2 = 1;
                                loadScene((short) 12);
                                scrollShopItem(true);
                            }
                        } else if (currentKey == 30) {
                            phase2 = 1;
                            loadScene((short) 12);
                        }
                    }
                    if (instance.hasFlagA(1073741824L) && iconSlot != -1) {
                        if (currentKey != 29 && currentKey != 30) {
                            phase2 = 1;
                            changeScene((short) 26, true);
                        } else {
                            phase2 = 1;
                            loadScene((short) 12);
                        }
                    }
                } else if (phase2 == 3) {
                    phase2++;
                    elapsed = 0L;
                } else if (phase2 == 4) {
                    phase2 = 6;
                    elapsed = 0L;
                    delay = 0;
                    countdown = 30;
                    skipInput = true;
                    checked = false;
                } else if (phase2 == 5) {
                    setScene(6, false, -1);
                } else if (phase2 == 6) {
                    screenState = 1;
                    Assets.timer = 0;
                    setScene(1, true, 9);
                }

                // Let the displayed money count down towards the real amount
                if (money != displayScore) {
                    levelIndex = displayScore - money;
                    if (levelIndex >= 100000) {
                        displayScore -= 100000;
                    } else if (levelIndex >= 10000) {
                        displayScore -= 10000;
                    } else if (levelIndex >= 1000) {
                        displayScore -= 1000;
                    } else if (levelIndex >= 100) {
                        displayScore -= 100;
                    } else if (levelIndex >= 10) {
                        displayScore -= 10;
                    } else if (levelIndex >= 1) {
                        --displayScore;
                    }
                }
                return;

            case 9:
            case 10:
                if (phase2 == 0) {
                    resetForMenu(event);
                    hoverItem = iconSlot = -1;
                    phase2++;
                } else if (phase2 == 1) {
                    if (busy) {
                        return;
                    }

                    if (level != 6 || !armed2) {
                        camX += counterA;
                    }

                    if (level == 0 && !extraFlag && camX <= camBase - 600 * difficulty2) {
                        camX = camBase - 600 * difficulty2;
                    }

                    if (counterA < counterB) {
                        counterA += 128;
                    } else if (counterA > counterB) {
                        counterA -= 128;
                    }

                    updatePlayerState(event);

                    runMapScript();

                    Actor.updateAll();
                    updateBullets();
                    updateEnemies();

                    if (level == 0 && instance.hasFlagA(536870912L) && event != 10) {
                        if (!skipInput && actionType != 0 && actionType != 2) {
                            select(extraFlag ? (byte) 33 : (byte) 50);
                        }
                    }

                    if (instance.hasFlagA(1073741824L) && event != 10) {
                        if (!skipInput && actionType != 0 && actionType != 2) {
                            if (mode == 0 || mode == 1) {
                                select((byte) 49);
                            } else if (mode == 3 || mode == 2) {
                                select(extraFlag ? (byte) 46 : (byte) 9);
                            }
                        }
                    }
                } else if (phase2 == 2) {
                    if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
                        long idx = (activeEventBits & 0x7FFFFFFFL);
                        int state = this.inputState;
                        if (idx < 100L) {
                            if ((state & 1) != 0 || (state & 8) != 0) {
                                cursorPos = (byte) (idx + (long) menuScroll);
                            }

                            if ((state & 2) != 0) {
                                keysPressed = 536870912L;
                            }
                        }
                    }

                    if (currentKey == 9 || currentKey == 46 || currentKey == 49) {
                        if (instance.hasFlagA(538968320L)) {
                            int choice = cursorPos;
                            if (currentKey == 49) {
                                if (cursorPos == 2) {
                                    choice = 3;
                                }
                            } else if (currentKey == 46) {
                                if (cursorPos == 2) {
                                    choice = 3;
                                }
                            }

                            switch (choice) {
                                case 0:
                                    phase2++;
                                    elapsed = resumeElapsed;
                                    changeScene((short) -1, false);
                                    Assets.playTrack(pendingTrack);
                                    pendingTrack = -1;
                                    break;

                                case 1:
                                    changeScene((short) 36, false);
                                    break;

                                case 2:
                                    if (!cutsceneActive && !bossMode && player.subState != 5 && player.subState != 8 && player.subState != 9) {
                                        changeScene((short) 48, true);
                                        pendingFlag = 61440;
                                    }
                                    break;

                                case 3:
                                    if (currentKey == 46) {
                                        changeScene((short) 33, false);
                                    } else {
                                        changeScene((short) 45, false);
                                    }
                                    break;
                            }
                        }
                        handleKeys(leftMaskList[0], leftMaskList[1], leftMaskList[2], leftMaskList[3]);
                        handleKeys(rightMaskList[0], rightMaskList[1], rightMaskList[2], rightMaskList[3]);
                    } else if (currentKey == 33 || currentKey == 50) {
                        if (instance.hasFlagA(538968320L)) {
                            phase2++;
                            elapsed = 0L;
                            pendingExit = true;
                            changeScene((short) -1, false);
                        } else if (instance.hasFlagA(1073741824L)) {
                            phase2++;
                            elapsed = 0L;
                            pendingExit = false;
                            changeScene((short) -1, true);
                        }
                    } else if (currentKey == 45) {
                        if (instance.hasFlagA(538968320L)) {
                            phase2++;
                            elapsed = 0L;
                            changeScene((short) -1, false);
                        } else if (instance.hasFlagA(1073741824L)) {
                            if (mode == 0 || mode == 1) {
                                changeScene((short) 49, true);
                            } else if (mode == 3 || mode == 2) {
                                changeScene(extraFlag ? (short) 46 : (short) 9, true);
                            }
                        }
                    } else if (currentKey == 36) {
                        handleSelection();
                    } else if (currentKey == 48) {
                        if (instance.hasFlagA(538968320L)) {
                            if (money >= 20000) {
                                money -= 20000;
                                previousTotal = money;
                                changeScene((short) -1, false);
                                busy = false;
                                phase2 = 1;
                                armed2 = false;
                                bossDefeated = false;
                                dirty = false;
                                cleared2 = false;
                                resetFlag = 0;
                                bossMode = true;
                                setAction((short) 1, 0);
                            } else {
                                loadScene((short) 30);
                            }
                        } else if (instance.hasFlagA(1073741824L)) {
                            changeScene((short) 9, true);
                        }
                    } else if (currentKey == 30) {
                        if (instance.hasFlagA(538968320L)) {
                            changeScene(extraFlag ? (short) 46 : (short) 9, true);
                        }
                    } else if (currentKey == 37) {
                        if (scrollOffset > 0) {
                            scrollOffset -= 1024;
                        }
                    }

                    updateInput();
                } else if (phase2 == 3) {
                    if (slidePos == slideTarget) {
                        if (pendingKey == 45 || (currentKey == 33 || currentKey == 50) && pendingExit) {
                            if (!skipInput) {
                                elapsed = 500L;
                                skipInput = true;
                                busy = false;
                                countdown = 0;
                                delay = 30;
                                return;
                            }

                            if (elapsed > 1200L && delay == countdown) {
                                screenState = 2;
                                Assets.timer = 0;
                                elapsed = 0L;

                                if (currentKey != 33 && currentKey != 50 || !pendingExit) {
                                    screenState = 2;
                                    Assets.timer = 0;
                                    if (level == 0) {
                                        if (extraFlag) {
                                            setScene(1, true, 12);
                                            changeScene((short) -1, true);
                                        } else {
                                            setScene(1, true, 5);
                                            changeScene((short) 0, false);
                                        }
                                    } else {
                                        setScene(1, true, 5);
                                        changeScene((short) 0, false);
                                    }
                                } else {
                                    if (extraFlag) {
                                        setScene(1, true, 12);
                                    } else {
                                        Assets.save();
                                        setScene(1, true, 5);
                                        changeScene((short) 0, false);
                                    }
                                    changeScene((short) -1, true);
                                }

                                resetStateOnExit();
                            }
                            return;
                        }

                        if (pendingTrack == 6) {
                            Assets.playTrack(pendingTrack);
                            pendingTrack = -1;
                        }

                        phase2 = 1;
                        busy = false;
                    }
                } else if (phase2 == 4) {
                    hoverItem = 113;
                    if (instance.hasFlagA(538968320L)) {
                        changeScene((short) -1, false);
                        phase2++;
                        elapsed = 0L;
                        animFrom = ANIM_LIMIT;
                        hoverItem = -1;
                        if (lastEventId == 74 || lastEventId == 75) {
                            busy = false;
                            enterState((byte) 1);
                        }
                    } else {
                        updateInput();
                    }
                } else if (phase2 == 5 && animCur >= ANIM_LIMIT - 5) {
                    phase2 = 1;
                    busy = false;
                }

                if (event == 10) {
                    if (phase2 == 6) {
                        if (instance.hasFlagA(538968320L)) {
                            if (currentKey == 47) {
                                pendingAction = 4;
                            } else if (currentKey == 52) {
                                pendingAction = 5;
                            } else {
                                pendingAction = 2;
                            }

                            skipInput = true;
                            countdown = 0;
                            phase2 = 7;
                            elapsed = 4000L;
                            delay = 30;
                            busy = false;
                            actionTimer = 0;
                            leftOffset = -10;
                            actionActive = false;
                            rightOffset = 192;
                            changeScene((short) -1, false);
                            return;
                        }
                        if (instance.hasFlagA(1073741824L)) {
                            pendingAction = 3;
                            setAction((short) 2, 0);
                            phase2 = 1;
                            elapsed = 0L;
                            busy = false;
                            changeScene((short) -1, false);
                            return;
                        }
                    } else {
                        if (!busy) {

                            if (bossMode) {
                                if (elapsed > 2000L && !skipInput) {
                                    skipInput = true;
                                    countdown = 0;
                                    delay = 30;
                                } else if (elapsed > 2500L && delay == countdown) {
                                    skipInput = false;
                                    cutsceneActive = true;
                                    setScene(9, false, -1);
                                    for (int t = 1; t < 34; ++t) {
                                        if (Actor.actors[t].active) {
                                            Actor.actors[t].active = false;
                                        }
                                    }
                                    resetState();
                                    phase2 = 1;
                                    elapsed = 0L;

                                    player.subState = -1;
                                    player.setAnimFrames((short) 0, (short) 0, (short) 0, (byte) 1, (byte) 2, 12);
                                    player.posX = 491520;
                                    player.posY = 1482752;
                                    player.targetY = player.velY = -8192;
                                    player.targetX = player.velX = 0;
                                    coins2 = 50;
                                }

                                levelFlag = true;
                                return;
                            }

                            if (!skipInput) {
                                if (Assets.soundOn && checked && elapsed > 5500L && !Assets.isReady() || !Assets.soundOn && checked && elapsed > 3000L || !checked && elapsed > 3000L) {
                                    skipInput = true;
                                    countdown = 0;
                                    delay = 30;

                                    if (level == 0 && !extraFlag) {
                                        cameraX = player.posX;
                                        clipX2 = 0;
                                        clipY2 = 8192;
                                        boundsRight = 548864;
                                    }
                                }
                            }

                            if (!checked && elapsed > 3500L || (Assets.soundOn && checked && elapsed > 5500L && !Assets.isReady()) || (!Assets.soundOn && checked && elapsed > 3500L)) {
                                if (delay == countdown) {
                                    stageCounter = 0;
                                    if (checked) {
                                        if (mode != 0 && mode != 1) {
                                            insertTopScore();
                                        }

                                        if (cameraY > cameraMaxY) {
                                            cameraY = cameraMaxY;
                                        }

                                        if (level != 8 && level != 0) {
                                            if (mode == 2) {
                                                Assets.slotStates[level] = 2;
                                                if (Assets.slotFlags[level] == 0) {
                                                    Assets.slotFlags[level] = 1;
                                                }
                                                // Append the cleared level at the first free place
                                                int slot = 1;
                                                while (Assets.orderList[slot++] != -1) {
                                                }
                                                Assets.orderList[--slot] = (byte) (level & 255);
                                                if (adjacentSlots[level].length != 0) {
                                                    for (int m = 0; m < adjacentSlots[level].length; ++m) {
                                                        levelIndex = adjacentSlots[level][m];
                                                        if (Assets.slotStates[levelIndex] == 0) {
                                                            Assets.slotStates[levelIndex] = 1;
                                                        }
                                                    }
                                                }

                                                levelIndex = 0;
                                                for (int m = 1; m < Assets.slotStates.length - 1; ++m) {
                                                    if (Assets.slotStates[m] != 2) {
                                                        levelIndex = 1;
                                                    }
                                                }

                                                // All regular levels cleared: unlock the last one
                                                if (levelIndex == 0) {
                                                    Assets.slotStates[Assets.slotStates.length - 1] = 1;
                                                }

                                                Assets.save();
                                            }
                                        }

                                        if (extraFlag) {
                                            screenState = 2;
                                            Assets.timer = 0;
                                            setScene(1, true, 12);
                                            changeScene((short) -1, true);
                                        } else if (level == 0 && !extraFlag) {
                                            screenState = 2;
                                            Assets.timer = 0;
                                            setScene(1, true, 5);
                                            changeScene((short) -1, false);
                                        } else {
                                            Assets.timer = 0;
                                            screenState = 5;
                                            setScene(1, true, 7);
                                        }

                                        if (mode == 2 && level == 4) {
                                            if (flags[0] == 0) {
                                                flags[0] = 2;
                                            }
                                            if (flags[1] == 0) {
                                                flags[1] = 1;
                                            }
                                        }
                                    } else {
                                        if (pendingAction == 2 || pendingAction == 4 || pendingAction == 5) {
                                            setScene(9, false, -1);

                                            camX = (mapH - 4) * 32 - 298 << 12;
                                            cameraX2 = mapW * 32 - 240 >> 1 << 12;
                                            viewOffset = 0;

                                            armed2 = false;
                                            bossDefeated = false;
                                            dirty = false;
                                            cleared2 = false;
                                            resetFlag = 0;
                                            frameCounter = 0;

                                            loaded = false;

                                            backGraphics2.setClip(0, 0, 288, 352);
                                            backGraphics2.clipRect(0, 0, 288, 352);

                                            initView(camX >> 12);

                                            Actor.initPool();

                                            initEffects();
                                            allocEnemies();
                                            allocBullets();

                                            resetGame(false);
                                            applyMode();
                                            phase2 = 0;
                                            elapsed = 0L;
                                            skipInput = false;
                                            levelFlag = true;
                                            return;
                                        }

                                        restoreAll();

                                        screenState = 2;
                                        Assets.timer = 0;
                                        if (mode == 2) {
                                            setScene(1, true, 5);
                                        } else {
                                            setScene(1, true, 6);
                                        }
                                    }

                                    elapsed = 0L;
                                    return;
                                }
                            }
                        }
                    }
                }

                levelFlag = true;
                return;
            case 17:
                if (phase2 == 0) {
                    loadScene((short) 42);
                    phase2++;
                    levelFlag = true;
                } else if (phase2 == 1) {
                    if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
                        long idx = (activeEventBits & 0x7FFFFFFFL);
                        int state = this.inputState;
                        if (idx < 100L) {
                            if ((state & 1) != 0 || (state & 8) != 0) {
                                cursorPos = (byte) (idx + (long) menuScroll);
                            }

                            if ((state & 2) != 0) {
                                keysPressed = 536870912L;
                            }
                        }
                    }

                    if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
                        long idx = (activeEventBits & 0x7FFFFFFFL);
                        int state = this.inputState;
                        if (idx < 100L) {
                            if ((state & 1) != 0 || (state & 8) != 0) {
                                if (cursorPos > 4) {
                                    cursorPos = (byte) (idx + (long) (cursorPos - 4));
                                } else {
                                    cursorPos = (byte) idx;
                                }
                            }

                            if ((state & 2) != 0) {
                                keysPressed = 536870912L;
                            }
                        }
                    }

                    if (instance.hasFlagA(538968320L)) {
                        switch (cursorPos) {
                            case 0:
                                changeScene((short) -1, false);
                                screenState = 1;
                                Assets.timer = 0;
                                setScene(1, true, 9);
                                break;

                            case 1:
                                if (!canEnterShop()) {
                                    changeScene((short) -1, false);
                                    loadScene((short) 30);
                                    phase2 = 2;
                                } else {
                                    changeScene((short) -1, false);
                                    setScene(8, false, -1);
                                }
                                break;
                        }
                    } else if (instance.hasFlagA(1073741824L)) {
                        setScene(6, false, -1);
                    }

                    updateInput();
                    return;
                } else if (phase2 == 2 && instance.hasFlagA(538968320L)) {
                    phase2 = 0;
                    needsRepaint = true;
                }

                return;

            case 18:
                if (phase2 == 0) {
                    elapsed = 0L;
                    phase2++;
                    animStep = 0;
                    focusX = -1;
                    focusY = -1;
                    hoverItem = -1;
                    iconSlot = -1;
                    animPhase = -1;
                } else if (phase2 == 1) {
                    animPhase = 0;
                    int length = ((short[]) MapData.tileObjects[70].elementAt(1)).length;
                    if (animStep < length) {
                        if (elapsed % 3L == 0L) {
                            ++animStep;
                        }
                    } else {
                        ++phase2;
                        animStep = 0;
                        barLength = countLines(Assets.texts[68]);
                        scrollMax = barLength * 14 - 5;
                        scrollOffset = 0;
                        scrollDirection = 0;
                    }
                } else if (phase2 == 2) {
                    animPhase = 1;
                    int limit = scrollMax + 298 - 10;
                    if (scrollOffset < limit << 8) {
                        scrollOffset += 512;
                    } else {
                        phase2++;
                        setAction((short) 7, 0);
                    }
                } else if (phase2 == 3) {
                    animPhase = 2;
                    if (!actionActive) {
                        phase2++;
                        barLength = countLines(Assets.texts[44]);
                        scrollMax = barLength * 14 - 5;
                        scrollOffset = 0;
                        scrollDirection = 0;
                    }
                } else if (phase2 == 4) {
                    animPhase = 3;
                    int limit = scrollMax + 298 - 10;
                    if (scrollOffset < limit << 8) {
                        scrollOffset += 512;
                    } else {
                        phase2++;
                        elapsed = 0L;
                    }
                } else if (phase2 == 5) {
                    animPhase = 4;
                    if (elapsed > 1000L) {
                        phase2++;
                        setAction((short) 8, 0);
                    }
                } else if (phase2 == 6) {
                    animPhase = 5;
                    if (instance.isBusy())
                    {
                        actionTimer = 0;
                        leftOffset = -10;
                        actionActive = false;
                        rightOffset = 192;

                        phase2 = 0;
                        elapsed = 0L;
                        Assets.timer = 0;
                        screenState = 2;
                        if (mode == 2) {
                            Assets.started = false;
                        }
                        setScene(1, true, 5);
                        changeScene((short) 0, false);
                    }
                }

                levelFlag = true;
                return;

            case 19:
                if (phase2 == 0) {
                    Assets.resetProgress();
                    Assets.started = true;
                    Assets.save();

                    hoverItem = 113;
                    elapsed = 0L;
                    phase2++;
                    levelFlag = true;
                } else if (phase2 == 1) {
                    barLength = countLines(Assets.texts[73]);
                    scrollMax = barLength * 14 - 5;
                    scrollOffset = 0;
                    scrollDirection = 0;
                    ++phase2;
                    return;
                } else if (phase2 == 2) {
                    int limit = scrollMax + 298 - 10 - 20;

                    if (scrollOffset < limit << 8) {
                        scrollOffset += 512;
                    } else {
                        scrollOffset = 0;
                    }

                    if (instance.hasFlagA(538968320L)) {
                        setScene(6, false, -1);
                    }
                }

                return;
        }
    }
}
