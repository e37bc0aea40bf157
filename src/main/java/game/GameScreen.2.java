package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas2 {

    private static MainApplication mainApp;

    public static int pendingTrack = -1;

    public static Image backBuffer3 = null;

    public static Graphics backBufferGraphics = null;

    public static int[] backBufferPixels = new int[83520];

    public static int[] scaledPixels = new int[334080];

    public static long[] flagTable = new long[]{keyMaskB, keyMaskC, keyMaskD, keyMaskA};

    public static long[][] packedRows = new long[][]{{2, 1, 26, 12, 536870912, 2}, {208, 1, 26, 14, 1073741824, 2}, {108, 18, 24, 8, 536870912, 2}, {106, 1, 26, 15,
            -2147483648 + 210, 4}, {82, 10, 19, 24, -2147483648 + 220, 4}, {139, 8, 18, 25, -2147483648 + 230, 4}, {105, 27, 29, 15, -2147483648 + 240, 4}, {1, 18, 37, 13, 8388608, 2}, {163, 27,
            34, 13, -2147483648 + 200, 4}, {42, 25, 35, 14, 16777216, 2}, {0, 35, 36, 14, 1024, 2}, {203, 35, 36, 14, 8, 2}, {202, 19, 37, 13, -2147483648 + 190, 4}};

    public static int gameState = 0;

    public static boolean ready = false;

    public static boolean paused2 = false;

    public static boolean started = false;

    public static boolean fullyLoaded = false;

    public static short difficulty = 0;

    public static boolean pendingExit = false;

    public static byte screenState = 0;

    public static boolean restartPending = false;

    public static String message = null;

    public static byte nextScreenId = 0;

    public static boolean initialized2 = false;

    public static final long keyLeftMask = 262144 | keyMaskB;

    public static final long keyActionMask = 2097152 | keyMaskA;

    public static final long keyJumpMask = 131072 | keyMaskC;

    public static final long KEY_FIRE = 524288 | keyMaskD;


    public static final long enemyFlagMask = 1048576 | keyMaskC;


    public static final long keyNextMask = 4194304 | keyMaskD;


    public static final long KEY_LEFT = 262144 | keyMaskB;

    public static final long KEY_RIGHT = 16777216 | keyMaskA;

    public static final long MASK_MENU_ALL =
            2752512 | keyMaskC | keyMaskD | keyMaskA;

    public static GameScreen instance;

    public static boolean inFrame = false;

    public static boolean levelFlag = false;

    public static boolean busy = false;

    public static boolean chargingJump = false;

    public static boolean grayscale = false;

    public static boolean bubbleShown = false;

    public static boolean delayPending = false;

    public static long frameTime = 0L;

    public static int counter = 0;

    public static int tickCount = 0;

    public static long frameTime2 = 0L;


    public static boolean fired = false;

    public static int messageTimer = 0;

    public static short flags2 = 0;

    public static boolean hitFlag = false;

    public static int respawnTimer = 0;

    public static boolean easyMode = false;

    public static boolean needsRefresh = false;

    public static byte pendingState = 0;

    public static int phase2 = 0;

    public static long elapsed = 0L;

    public static long lastTime = 0L;

    public static int money = 0;

    public static int previousTotal = 0;

    public static int currentMoney = 0;

    public static int previousMoney = 0;



    public static int displayScore = 0;

    public static int barCount = 0;

    public static int[] scores = new int[5];

    public static int[][][] costTable = new int[2][9][3];

    public static short hitCount = 0;

    public static short angle = 0;

    public static byte[] flags = new byte[5];

    public static byte mode = 0;

    public static short ammoCount = 0;

    public static short baseFood = 0;

    public static short keyCount = 0;

    public static short baseFuel = 0;

    public static boolean hasTarget = false;

    public static int slotIndex = 0;

    public static boolean fireHeld = false;

    public static boolean alerted = false;

    public static short attackCooldown = 0;

    public static byte pendingPowerType = 0;

    public static Image bgImage = null;

    public static Image gaugeImage = null;

    public static int cellWidth = 0;

    public static int cellHeight = 0;

    public static boolean[] actionFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};

    public static int counterA = 0;

    public static int counterB = 0;

    public static int difficulty2 = 0;

    public static boolean checked = false;

    public static byte pendingAction = 0;

    public static byte defaultVariant = 1;

    public static byte lastSelected = 1;

    public static short hp = 0;

    public static short cameraY = 0;

    public static short ammo2 = 0;

    public static short cameraMaxY = 0;

    public static short maxStatB = 0;

    public static int messageId = 0;

    public static int baseX2 = 0;

    public static int distance = 0;

    public static int cameraPivotX = 0;

    public static int cameraPivotY = 0;

    public static byte phase3 = 1;

    public static String platformUrl = "";

    public static String pendingText = null;

    private static Image overlayImage;

    private static Image fallbackImage;

    public static boolean hasWapLink = false;

    public static byte itemIndex = 0;

    public static short coins2 = 0;

    public static byte savedSlot = 0;

    public static String message2 = "";

    public int frame = 0;

    public static final byte[][] adjacentSlots = new byte[][]{{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {}};

    public static int level = 0;

    public static boolean extraFlag = false;



    public static short timeoutLimit = 50;

    public static short leftOffset = -10;

    public static short rightOffset = 192;

    public static short baseY2 = 149;

    public static short actionTimer = 0;

    public static short actionType = 0;

    public static boolean actionActive = false;

    public static boolean bossMode = false;

    public static boolean cutsceneActive = false;

    public static int cameraX = 520 << 10;

    public static int boundsRight = 536 << 10;

    public static int clipX2 = 9472;

    public static int clipY2 = 8 << 10;

    public static boolean docked = false;

    public static short hitX;

    public static short hitY;

    public static boolean skipInput;

    public static final byte[] pathCoords = {28, 52, 24, 40, 31, 35, 52, 45, 62, 36, 8, 37,
            46, 41, 76, 35, 92, 46};

    public static boolean alarm = false;

    public static boolean isWarping = false;

    public static byte lastInput;

    public static byte stateStart = 0;

    public static byte stateClimb = 1;

    public static byte stateDone = 3;

    public static byte noInput = -1;

    public static int altitude = 600 << 10;

    public static int climbRate;

    public static int accel;

    public static int hudX;

    public static int hudY;

    public static int entityCount;

    public static int[] altitudeHistory = new int[32];

    public static int[] positionHistory = new int[32];

    public static int historyIndex;

    public static int mapOffsetX = 0;

    public static int maxSpeed = 100;

    public static int lineOffset;

    public static int lastIndex;

    public static int cellSize = 16;

    public static int drawX;

    public static int drawY;

    public static int hitFrames = 0;

    public static int hitOffsetX;

    public static int hitOffsetY;

    public static int frameCounter = 0;

    public static int lastX = 0;

    public static int lastY = 0;

    public static int levelIndex;

    // Menu definitions: header values followed by the entry ids
    public static final short[][] menuTable = new short[][]{{-1, 3, 113, -1, 132, 52, 121, 81, 34}, {-1, 3, 113, 8, 110, 189},
            {81, 1, -1, 8, 80}, {179, 2, -1, 8}, {218, 2, -1, 8}, {4, 1, -1, 8, 0}, {132, 0, 113, -1}, {},
            {23, 0, 113, -1}, {-1, 3, 113, -1, 23, 121, 182, 100}, {132, 0, 113, -1}, {-1, 1, -1, -1, 212},
            {15, 3, 113, 8, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158}, {148, 1, 15, 8, 160},
            {149, 1, 15, 8, 161}, {150, 1, 15, 8, 162}, {151, 1, 15, 8, 163}, {152, 1, 15, 8, 164},
            {153, 1, 15, 8, 165}, {154, 1, 15, 8, 166}, {155, 1, 15, 8, 167}, {156, 1, 15, 8, 167},
            {157, 1, 15, 8, 168}, {159, 1, 15, 8, 170}, {159, 1, 15, 8, 171}, {15, 1, 113, 8, 15},
            {130, 1, 113, 8, 130}, {41, 0, 220, 118}, {130, 0, 220, 118}, {147, 0, 220, 118}, {172, 0, 113, -1},
            {35, 0, 220, 118}, {189, 3, 113, 8, 24, 142, 103, 47, 129, 181}, {130, 0, 220, 118},
            {121, 3, 113, 8, 179, 141, 82, 25, 4, 86}, {141, 2, -1, 8}, {121, 3, 113, 8, 179, 141, 82, 25, 4},
            {82, 1, -1, 8, 83}, {25, 1, -1, 8, 26}, {-1, 3, 113, -1, 132, 52, 108, 121, 81, 34},
            {-1, 3, 113, -1, 132, 110, 108, 121, 81, 34}, {-1, 3, 113, -1, 110, 108, 121, 81, 132, 34},
            {-1, 3, 113, 8, 106, 146}, {-1, 3, 113, 8, 22, 110, 189}, {-1, 3, 113, 8, 110, 111, 115, 189},
            {131, 0, 220, 118}, {-1, 3, 113, -1, 23, 121}, {187, 0, 220, 118}, {10, 0, 220, 118},
            {-1, 3, 113, -1, 23, 121, 100}, {130, 0, 220, 118}, {-1, 3, 113, 8, 22, 110, 111, 115, 189},
            {87, 0, 220, 118}, {116, 0, 113, -1}, {-1, 3, 113, 8, 106}, {-1, 1, 113, -1, 74}, {-1, 1, 113, -1, 75},
            {-1, 1, 113, -1, 77}, {-1, 1, 113, -1, 76}};

    public static byte[][] menuSelection = new byte[menuTable.length][2];

    public static short menuIndex = 0;

    public static short menuScroll = 0;

    public static short menuTick = 0;

    public static boolean menuOpen = false;

    public static byte menuDepth = 0;

    public static byte menuItem = 0;

    public static byte menuPrev = 0;

    public static boolean musicOn = true;

    public static boolean effectsOn = true;

    public static boolean menuLocked = false;

    public static boolean confirmShown = false;

    public static boolean helpShown = false;

    public static int animFrame = 0;

    public static int coins = 0;

    public static int moveAmount = 0;

    public static int prevMoveX = 0;

    public static byte[] blinkPattern = new byte[]{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

    public static int gapSize = 4;

    public static int borderWidth = 6;

    public static int panelX;

    public static int panelY;

    public static int panelTargetX;

    public static int panelTargetY;

    public static int panelStep;

    public static int titleX;

    public static int titleY;

    public static int listX;

    public static int listY;

    public static int listStep;

    public static int scrollPos;

    public static int scrollOffset;

    public static int scrollTarget;

    public static byte panelState;

    public static final int itemWidth = 240 - (borderWidth << 1);

    public static final int idleState = -(itemWidth + gapSize + 32);

    public static final int activeState = (240 - itemWidth) >> 1;

    public static final int hudTopLimit = -(itemWidth + gapSize + 32);

    public static final int hiddenState = 240 + (gapSize << 1) + 32;

    public static final int panelWidth = 240 - (borderWidth << 1);

    public static final int slideState = (240 - panelWidth) >> 1;

    public static final int fadeState = 240 + (gapSize << 1) + 32;

    public static final int defaultSel = -(240 + gapSize + 32);

    public static final int baseY = 113 + gapSize * 4 + 13 + 10;

    public static int slideFromX;

    public static int slideToX;

    public static int slideFromY;

    public static int slideToY;

    public static int slideProgress = 0;

    public static boolean toggleA = false;

    public static boolean debugMode = false;

    public static boolean skipNext = false;

    public static final long[] leftMaskList = new long[]{1024, 131072, 8388608, 65536};

    public static final long[] rightMaskList = new long[]{1024, 65536, 524288, 33554432};

    public static short slot0SizeA = 5;

    public static short slot2SizeA = 5;

    public static short slot1SizeA = 5;

    public static short exitCode = 100;

    public static short maxAir = 100;

    public static short maxAmmo = 5;

    public static short maxJumps = 5;

    public static short maxBombs = 5;

    public static byte maxLevel = 1;

    public static int dropCount = 100;

    public static int dropLimit = 100;

    public static short coinValue = 10000;

    public static short bonusPoints = 200;

    public static short bounceForce = 5;

    public static short jumpStep = 1;

    public static short bombStep = 1;

    public static short ammoStep = 1;

    public static short airCostPerTick = 10;

    public static short stageCostPerTick = 15;

    public static byte startLives = 3;

    public static final int[] powerTable = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768};

    public static int[] bonusValues = new int[]{
            1, 8, 8, 5,
            8, 8, 10, 300,

            4500, 245760, 100, 100, 10, 300, 200,
            1000, 200, 200, 100, 100, 100,

            100, 100, 100, 200, 100,
            100, 0, 2000, 0,

            3333,
            8000,


            48000,
            128000,
            272000,
            1152000,
            5120000
    };

    public static int[] priceTable = new int[]{

            40, 40, 40, 100, 100, 100, 100, 100,
            500, 500, 100, 100, 100, 100, 100, 100,
            200, 200, 100, 100, 100, 100, 100, 100,
            200, 100, 100, 100, 100, 200, 100,
            1000, 2000, 5000, 6000, 10000, 20000
    };

    public static int[] levelCosts = new int[]{
            10000,
            50000,
            10000,
            50000,


            5000,
            30000,
            10000,
            30000,


            10000,
            30000,
            40000,
            150000,
            80000
    };

    public static GameActor player;

    public static GameActor hitEffect;

    public static GameActor[] enemies = new GameActor[2];

    public static GameActor boss;

    public static GameActor effect2;

    public static short fireDelay;

    public static short fireRate = 0;

    public static byte backupMode = 0;

    public static byte backupMode2 = 0;

    public static byte saveSlot;

    public static byte difficultyLevel;

    public static int airSupply;

    public static int targetAnimFrame;

    public static boolean armed;

    public static byte ammo = 1;

    public static byte backupFlag2 = 1;

    public static byte livesUsed = 0;

    public static byte deathCounter = 3;


    public static byte speedBackup2 = 3;

    public static byte bonusRate = 0;

    public static boolean hasSpawned = false;

    public static boolean armed2 = false;

    public static boolean bossDefeated = false;

    public static byte kills = 0;

    public static int moveSpeed = 1 << 14;

    public static long[] actionTimes = new long[2];

    public static boolean landed = false;

    public static boolean grounded = false;

    public static int frameStep;

    public static final int[] thresholds =
            new int[]{0, 1000, 0, 2000, 5000, 6000, 0, 10000, 20000, 0, 0};

    public static final short[] sineTable = new short[]{
            192, 128, 64, 0, 0, -64, -128, -192, -256, -192, -128, -64, 0, 64, 128, 192, 256};

    public static boolean[] visitedFlags = new boolean[20];

    public static int[] slotTimers;

    public static int[] bulletY;

    public static int[] bulletVX;

    public static int[] bulletVY;

    public static byte[] bulletType;

    public static short[] bulletLife;

    public static byte[] bulletFlash;

    public static int[] levelSizes =
            new int[]{3, 8, 13, 15, 19, 13, 21, 17, 20, 23, 23, 21, 21, 21, 21, 21};

    public static int animTimer;

    public static int[] enemyX;

    public static int[] enemyY;

    public static int[] enemyVX;

    public static int[] enemyVY;

    public static byte[] enemyType;

    public static byte[] enemyScript;

    public static byte[] enemyWait;

    public static byte[] enemyWaitInit;

    public static byte[] enemyOwner;

    public static final short[][] scriptTable = new short[][]{
            {44, 45, 46, 47, 48, 49, -1},
            {50, 51, 52, 53, 54, 55, -1},
            {67, 68, 69, 70, 71, -2},
            {59, 60, 61, -2},
            {193, 194, 195, 196, -1},
            {-3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -1},


            {73, 74, 75, 76, 77, 78, 79, 80, -1},

            {81, 82, 83, 84, 85, -1},
            {86, 87, 88, 89, 90, -1},
            {91, 92, 93, 94, 95, 96, -1},
            {99, 100, 101, -2},
            {102, 103, 104, 105, 106, -2},
            {128, 129, 130, 131, -1},

            {43, 42, 41, -1},
            {56, 57, -2},
            {-4, 128, 129, 130, 131, -1},
            {-4, -4, 128, 129, 130, 131, -1},
            {111, 112, 113, 114, -2},

            {161, 161, 161, 161, -1},
            {162, 162, 162, 162, -1},
            {163, 163, 163, 163, -1},
            {164, 164, 164, 164, -1},
            {165, 165, 165, 165, -1},
            {166, 166, 166, 166, -1},

            {207, 208, 209, 210, -1},
            {211, 212, 213, 214, 215, 216, -1},
    };


    public static boolean dirty = false;


    public static long tickMask = 0L;


    public static int[] effectX;

    public static int[] effectY;

    public static byte[] effectDelay;

    public static byte[] effectTimer;

    public static byte[] effectKind;

    public static byte[] effectCount;

    public static byte[] effectInit;

    public static byte[] effectParam;

    public static short[] effectFlags;

    public static int effectSlot;

    public static int effectStep;

    public static int effectBase;

    public static short[] effectScale;

    public static int[] effectAlpha;

    public static byte[] eventCol;

    public static byte[] eventKind;

    public static int eventIndex;

    public static int eventCount;

    public static int eventMax;

    public static int eventLimit;

    public static Image tileSheet;

    public static int tilesPerRow;

    private static boolean loaded;

    public static Image backBuffer2;

    public static Graphics backGraphics2;

    public static int lastRow;

    public static int pendingX;

    public static int pendingY;

    public static boolean showAlt = false;

    public static int tileIndexPos;

    public static int startCol;

    public static int startRow;

    public static int offX;

    public static int offY;

    public static int drawW;

    public static int drawH;

    public static int scrollDir;

    private static int tempX;

    private static int tempY;

    private static int tempW;

    private static int lastDir;

    private static int lastY2;

    private static int curX;

    private static int curY;

    public static final int centerY = 99 - (scrollOffset >> 8);

    private static boolean wasPaused = false;

    private static boolean frameDirty = false;

    public static boolean[] keyHeld = new boolean[100];

    public static byte menuCursor;

    public static byte lastMode;

    public static byte cursorPos = -1;

    public static byte cursorOffset = 0;

    public static int bossHp = 36;

    private static int[][] scoreTable;

    private static byte animPhase;

    public static byte animStep;

    // Tables built at class load but never read
    static {
        int[] levelCostsAlt = {10000, 50000, 10000, 50000, 5000, 30000, 10000, 30000, 10000, 30000, 150000, 30000};
        short[] tileOverridesA = {14, 0, 87, 0, 92, 0, 93, 0, 94, 0, 95, 0, 110, 0, 116, 0};
        short[] tileOverridesB = {111, 0, 113, 0, 114, 0, 115, 0, 119, 0, 120, 0, 130, 0, 131, 0, 133, 0, 144, 0, 145, 0, 146, 0,
                152, 0, 153, 0, 154, 0, 155, 0, 156, 0, 157, 0, 158, 0, 159, 0, 160, 0, 161, 0, 162, 0, 168, 0, 172, 0,
                174, 0, 175, 0, 176, 0, 177, 0, 178, 0, 179, 0, 180, 0, 181, 0, 182, 0, 183, 0, 184, 0, 185, 0, 186, 0,
                187, 0, 188, 0, 189, 0, 190, 0, 191, 0, 195, 0, 197, 0, 202, 0, 210, 0, 215, 0, 216, 0, 220, 0, 221, 0,
                222, 0, 223, 0, 224, 105, 225, 0, 226, 0, 227, 0, 228, 0, 229, 0, 230, 0, 231, 0, 232, 0, 235, 0, 238,
                0};
        short[] tileOverridesC = {9, 0, 15, 0, 16, 0, 33, 0, 37, 0, 108, 0, 109, 0, 110, 0, 111, 0, 124, 0, 125, 0, 130, 0, 132, 0,
                134, 0, 137, 0, 139, 0, 140, 0, 154, 0, 158, 0, 159, 0, 160, 0, 161, 0, 179, 171, 180, 169};
        short[] tileOverridesD = {88, 0, 89, 0, 90, 0, 91, 0, 92, 0, 94, 0, 95, 0, 96, 0, 97, 0, 98, 0, 99, 0, 100, 0, 101, 0, 103,
                0, 106, 0, 107, 0, 112, 0, 113, 0, 114, 0, 115, 0, 116, 0, 117, 0, 118, 0, 138, 0, 140, 0, 141, 0, 150,
                0, 157, 0, 158, 0, 169, 0, 170, 0, 174, 0, 175, 0, 185, 0};
        byte[] bobOffsets = {0, 3, 5, 6, 5, 3, 0, -3, -5, -6, -5, -3, 0};
    }

    public GameScreen(MainApplication app) {
        super(app, 0);
        mainApp = app;
        instance = this;
        TextUtil.init(56);
    }

    public final void update() {
        canvas.setFullScreenMode(true);
        setSoundEnabled(true);
        setVibrationEnabled(true);
        new TextUtil();// 初始化文本工具


        Assets.load();  // 加载资源

        keyPressed = 0L;  // 清空已按下按键

    }


    public final void onError(Throwable error) {
        error.printStackTrace();
    }


    // 暂停事件
    public final void onPause() {
        inFrame = true;
        lastTime = elapsed;
        if (((instance.phase == 9) || (instance.phase == 10)) && !skipInput
                && (actionType != 0) && (actionType != 2) && (mode != 4)) {
            if ((mode != 0) && (mode != 1)) {
                select((extraFlag ? (byte) 46 : (byte) 9));
            } else {
                select((byte) 49);
            }
        } else if (!busy) {
            busy = true;
        } else {
            frameDirty = true;
        }

    }


}
