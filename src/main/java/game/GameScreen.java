/*
 * Runs the whole game on one canvas. runPhase is a per-frame state machine over phases: boot,
 * staged loading, the language and sound prompts, menus, shop, level play, results, the ending and
 * the campaign story. render paints the matching phase into a 240 by 348 back buffer, copies it to
 * the screen at twice its size and registers touch zones. Both paths read and write the same
 * static fields, so the counters for input, loading and drawing are shared. Phases change through
 * changeScreen, menu screens described by menuTable through openScreen and enterScreen, and
 * touches come back as activeEventBits and inputState.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas2 {

    /**
     * Application given to the constructor; getMidlet returns it for reading the WAP-LINK
     * property, for platformRequest and for destroying the application from the link screen.
     */
    private static MainApplication mainApp;

    /**
     * Track held back while an overlay is up: resuming from the pause menu plays it and resets it
     * to -1, and closing an overlay restarts it only when it is 6.
     */
    public static int pendingTrack = -1;

    /**
     * Back buffer created on the first painted frame in render; paintScreen draws into it through
     * screenGraphics, and drawBackBuffer reads it out pixel by pixel.
     */
    public static Image screenBuffer = null;

    public static Graphics screenGraphics = null;

    /**
     * Holds one full read of the 240 by 348 back buffer: 240 × 348 = 83520 ints, one per pixel.
     */
    public static int[] screenPixels = new int[83520];

    /**
     * Output of the doubling in drawBackBuffer: 480 × 696 = 334080 ints, four output pixels for
     * each source pixel.
     */
    public static int[] scaledPixels = new int[334080];

    /**
     * Plain direction masks for packedRows 3 to 6, indexed by row minus 3, so row 3 maps to upMask
     * and row 6 to downMask when render turns those rows into arrow zones.
     */
    public static long[] arrowMasks = new long[]{upMask, leftMask, rightMask, downMask};

    /**
     * Touch buttons as {x, y, width, height, mask, zone type}. y is measured from the bottom edge
     * of the 298-pixel play area, and render doubles all four geometry values. A mask with the top
     * bit set carries a code from 190 to 240 in its low bits; runPhase turns that code into a held
     * key, e.g. row 4's code 220 holds leftMask.
     */
    public static long[][] packedRows = new long[][]{{2, 1, 26, 12, 536870912, 2}, {208, 1, 26, 14, 1073741824, 2}, {108, 18, 24, 8, 536870912, 2}, {106, 1, 26, 15,
            -2147483648 + 210, 4}, {82, 10, 19, 24, -2147483648 + 220, 4}, {139, 8, 18, 25, -2147483648 + 230, 4}, {105, 27, 29, 15, -2147483648 + 240, 4}, {1, 18, 37, 13, 8388608, 2}, {163, 27,
            34, 13, -2147483648 + 200, 4}, {42, 25, 35, 14, 16777216, 2}, {0, 35, 36, 14, 1024, 2}, {203, 35, 36, 14, 8, 2}, {202, 19, 37, 13, -2147483648 + 190, 4}};

    /**
     * Screen mode last passed to paintScreen. render checks it for modes 4, 5, 6 and 12 to decide
     * whether music stops while the wide banner shows and restarts afterwards.
     */
    public static int gameState = 0;

    public static boolean ready = false;

    /**
     * Set when render stops all players because the banner covers a menu phase; the first normal
     * frame afterwards plays track 0 again and clears it.
     */
    public static boolean musicSuspended = false;

    /**
     * Raised on every banner frame and cleared on the next normal frame, when music was not
     * suspended.
     */
    public static boolean started = false;

    public static boolean fullyLoaded = false;

    /**
     * Training lesson taken from cursorPos on screen 32. It selects the map file (10 +
     * lessonIndex), the tile sheet, the text rows in lessonTextId and the checks in
     * lessonStepFailed.
     */
    public static short lessonIndex = 0;

    /**
     * Answer given on the quit prompts 33 and 50: true leaves the level once the wipe finishes,
     * false closes the prompt and returns to play.
     */
    public static boolean pendingExit = false;

    /**
     * Chooses the staged loader that phase 1 runs each frame: 0 startup, 1 level, 2 loadPhaseOne,
     * 3 loadPhaseSix, 4 loadPhaseTwo, 5 loadPhaseThree, 6 loadPhaseFour, 7 loadPhaseFive.
     */
    public static byte loadKind = 0;

    /**
     * Makes the random hint pick run only once per level load; the level loader clears it when the
     * player leaves the finished loading screen.
     */
    public static boolean tipsChosen = false;

    /**
     * Hint text for the level loading screen: chosen hints joined with '||' and wrapped to 230
     * pixels, then drawn by drawLoading at messageY.
     */
    public static String message = null;

    /**
     * Phase a loader switches to when Assets.loadStep reaches 100; changeScreen stores its third
     * argument here.
     */
    public static byte nextScreenId = 0;

    /**
     * 2752512 is 0x200000 | 0x80000 | 0x20000, the extra bits of DOWN_ALT_MASK, RIGHT_ALT_MASK and
     * LEFT_ALT_MASK, so this mask is those three masks joined; pressing any of them opens a
     * power-move window.
     */
    public static final long POWER_MOVE_MASK =
            2752512 | leftMask | rightMask | downMask;

    /**
     * Screen built last; static methods use it for key queries, touch zones, phase numbers and
     * pointer coordinates, so it must be set before any of them run.
     */
    public static GameScreen instance;

    /**
     * Set by pause, resume and drawSlide; paintScreen clears it on each frame of phases 9 and 10.
     */
    public static boolean inFrame = false;

    /**
     * Guards painting: paintScreen and addTouchZones do nothing while it is false, and each phase
     * sets it after its first step has prepared the screen.
     */
    public static boolean levelFlag = false;

    /**
     * True while a menu or message covers play. Gameplay updates, HUD buttons, the bubble and the
     * wipe timing all pause while it is set, and select refuses to open a second overlay.
     */
    public static boolean overlayOpen = false;

    /**
     * True while the bomb key is held and bombs can be used; releasing the key fires one bomb and
     * clears it.
     */
    public static boolean aimingBomb = false;

    /**
     * Set on each aiming frame when Actor.findInRect finds something in the box ahead of the
     * player; drawAimMarker turns the pulsing crosshair red when it is set.
     */
    public static boolean bombOnTarget = false;

    /**
     * Gate for firing, locking, decoys, stealth, bombs and auto-fire. resetGame sets it; the
     * type-0 bubble and spawn-script message kind 9 clear it.
     */
    public static boolean weaponsEnabled = false;

    /**
     * On for 5000 ms after the stealth animation ends. It stops auto-fire and decoys, and firing,
     * bombing or being hit turns it off early.
     */
    public static boolean stealthActive = false;

    public static long stealthStartTime = 0L;

    /**
     * Segment count of the red boss bar drawn by drawHud while a boss is active.
     */
    public static int bossHealthBar = 0;

    /**
     * Millisecond time checked in player sub-state 8: once more than 2000 ms have passed, the
     * player moves on to sub-state 5.
     */
    public static long deathTime = 0L;

    /**
     * Once set, the corner label stays; the centre banner shows only while comboBannerTimer is
     * below 20, which drawHud increments each frame.
     */
    public static boolean comboBannerShown = false;

    public static int comboBannerTimer = 0;

    /**
     * Bit 1 marks the tanker sequence started by resetState. Bit 2 records a sideways power move
     * (sub-state 3) and bit 4 the downward one (sub-state 4). Spawn-script ops 5 and 6 branch on
     * these bits, and lessonStepFailed consumes bits 2 and 4.
     */
    public static short stageFlags = 0;

    public static boolean hitFlag = false;

    /**
     * Counts down once per player update; a respawn sets it to 64, the same value as hitRecoil.
     */
    public static int respawnTimer = 0;

    /**
     * During training it is true only for lesson 0, the one lesson in which the player's automatic
     * bullets are spawned.
     */
    public static boolean easyMode = false;

    public static boolean enemiesHoldFire = false;

    /**
     * Step within the current phase. changeScreen resets it to 0; the results screens use -1 to -5
     * for their reveal and confirm steps.
     */
    public static int subPhase = 0;

    /**
     * Milliseconds spent in the current step, advanced by runPhase from TextUtil's frame times.
     * Many steps compare it with fixed delays such as 2000 or 3500 and reset it when they move on.
     */
    public static long elapsed = 0L;

    /**
     * Copy of elapsed taken by onPause. onResumed and resuming from the pause menu put it back, so
     * time spent paused does not count.
     */
    public static long lastTime = 0L;

    /**
     * Spendable total for the shop and the 20000 boss skip. After each level it is rebuilt as the
     * results total plus previousTotal.
     */
    public static int money = 0;

    /**
     * money at the last fixed point: level start, a purchase or the results. Quitting a level
     * restores money from it.
     */
    public static int previousTotal = 0;

    /**
     * Score earned during play; currentMoney - previousMoney is what the last level earned.
     */
    public static int currentMoney = 0;

    public static int previousMoney = 0;

    /**
     * Amount shown by the shop. Each frame it moves towards money by the largest power of ten, up
     * to 100000, that fits in the gap.
     */
    public static int displayScore = 0;

    /**
     * Top five scores in descending order, maintained by insertTopScore and listed on screen 37.
     */
    public static int[] scores = new int[5];

    /**
     * Indexed [mode 0 or 1][level][field]: best score, best hit ratio and best rank text id. A
     * rank of 0 means no record; buildItemInfo replaces it with 138.
     */
    public static int[][][] bestRecords = new int[2][9][3];

    public static short enemiesKilled = 0;

    public static short comboKills = 0;

    /**
     * Unlock stages for mode 0 and mode 1. Clearing level 4 and level 8 in mode 2, and confirming
     * the notice screens, move them on, and each value picks which notice screen appears before
     * the mode starts.
     */
    public static byte[] modeUnlocks = new byte[5];

    /**
     * Game mode 0 to 4. saveAndConfigure and applyMode give each mode its stats; mode 2 alone uses
     * the shop caps, the level map progress and the saved carry-over counts.
     */
    public static byte mode = 0;

    public static short ammoCount = 0;

    public static short bombCount = 0;

    public static short smartBombCount = 0;

    public static short decoyCount = 0;

    public static boolean hasTarget = false;

    public static boolean nextDecoyLeft = false;

    public static boolean counterLaunched = false;

    /**
     * Frames left to finish a power move after pressing one of the ALT keys; it is set to 16 and
     * decremented on every player update.
     */
    public static short powerMoveWindow = 0;

    /**
     * Which ALT key opened the window: 1 for left, 2 for right, 3 for down. It decides which of
     * the three power moves can start.
     */
    public static byte pendingPowerType = 0;

    /**
     * Splash image for the boot screens; the second splash replaces the first after 2000 ms, and
     * the startup loader drops it.
     */
    public static Image bgImage = null;

    /**
     * Horizontal strip with one cell per language; cellWidth is its width divided by
     * Assets.languages.length, and paintScreen shifts it so one cell shows.
     */
    public static Image languageImage = null;

    public static int cellWidth = 0;

    public static int cellHeight = 0;

    /**
     * Training checklist. Index 0 is set by steering up, 1 by down, 2 by left, 3 by right, 4 by
     * the guided shot, 8 by stealth and 9 by the demo-mode shot. lessonStepFailed tests and clears
     * them.
     */
    public static boolean[] actionFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};

    /**
     * Camera change per frame in 20.12 fixed point, negative while moving up the map. It eases
     * towards targetScrollSpeed by 128 per frame; resetGame starts it at -10930, about 2.67
     * pixels.
     */
    public static int scrollSpeed = 0;

    public static int targetScrollSpeed = 0;

    /**
     * Size of the starting scroll step (10930). updateMarkers places the intro cues in multiples
     * of it, so at constant speed each multiple is one frame.
     */
    public static int baseScrollSpeed = 0;

    public static boolean stageCleared = false;

    /**
     * Decides what the end of play leads to. enterState stores 1 or 2, the retry screens store 4
     * or 5, declining stores 3 and running out of lives stores 6. Values 2, 4 and 5 restart the
     * level in place; the others return to the menus.
     */
    public static byte pendingAction = 0;

    public static byte selectedLevel = 1;

    public static byte lastPlayedLevel = 1;

    /**
     * Kill and target counts that give the hit ratio (kills × 100 / targets). The results setup
     * raises airTargets from 0 to 1, so the ratio never divides by zero.
     */
    public static short groundKills = 0;

    public static short airKills = 0;

    public static short groundTargets = 0;

    public static short airTargets = 0;

    public static int messageId = 0;

    /**
     * Smart-bomb blast clock. Launching sets it to 1, and once above 1 it counts up each update,
     * damaging actors at every multiple of 16 until it reaches 80.
     */
    public static int blastTimer = 0;

    public static int blastX = 0;

    public static int blastY = 0;

    /**
     * Link built by getWapLink during startup loading; null when the property is missing or NO.
     * The link screen opens it before quitting.
     */
    public static String platformUrl = "";

    public static String pendingText = null;

    private static Image overlayImage;

    private static Image fallbackImage;

    /**
     * True whenever the WAP-LINK property exists; enterScreen and startTransition then replace
     * main menu screen 0 with screen 39.
     */
    public static boolean hasWapLink = false;

    /**
     * Help page 0 to 5 on screen 2; left and right wrap and reload the page text.
     */
    public static byte itemIndex = 0;

    /**
     * Frames over which the entry climb brakes: the climb's end divides the upward speed by it. It
     * is 50 at level start and 10 after a respawn.
     */
    public static short entryBrakeFrames = 0;

    public static byte savedLanguage = 0;

    public static String comboText = "";

    public int frame = 0;

    /**
     * Levels opened when a level is cleared in mode 2: level n opens n + 1, and level 8 opens
     * none.
     */
    public static final byte[][] adjacentSlots = new byte[][]{{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {}};

    public static int level = 0;

    public static boolean trainingMode = false;

    /**
     * Frames the bubble text stays after it appears. setAction sets 50, or 0 for the intro's
     * type-0 bubble; drawActionBubble raises it to 70 for type 8.
     */
    public static short timeoutLimit = 50;

    /**
     * Positions of the two bubble sprites. Each frame they move 2 pixels inwards, from -10 to 20
     * and from 192 to 162, until the text appears.
     */
    public static short leftOffset = -10;

    public static short rightOffset = 192;

    public static short bubbleY = 149;

    /**
     * 0 while the bubble sprites slide in, then the number of frames the text has been held;
     * startWarning passes 1 so that the slide is skipped.
     */
    public static short actionTimer = 0;

    /**
     * Bubble kind set by setAction. It selects the text and what happens when the bubble expires;
     * resetGame sets -1, which matches no kind.
     */
    public static short actionType = 0;

    public static boolean actionActive = false;

    public static boolean bossMode = false;

    public static boolean cutsceneActive = false;

    /**
     * Target of the level-exit glide in 20.12 fixed point: 520 << 10 is 130 pixels and 536 << 10
     * is 134. enterState rewrites it for each kind of ending.
     */
    public static int exitTargetX = 520 << 10;

    public static int exitTargetY = 536 << 10;

    /**
     * Per-frame step sizes for stepPlayerTowards during the exit: 9472 is 2.3125 pixels and 8 <<
     * 10 is 2 pixels.
     */
    public static int dockStepX = 9472;

    public static int dockStepY = 8 << 10;

    public static boolean docked = false;

    /**
     * True while a wipe runs. It blocks the pause and quit keys and bubble drawing, and drawSlide
     * clears it when a wipe-out completes.
     */
    public static boolean skipInput;

    /**
     * Level map points as {x, y} percentage pairs for levels 0 to 8; drawTrack scales them by the
     * map sprite size.
     */
    public static final byte[] pathCoords = {28, 52, 24, 40, 31, 35, 52, 45, 62, 36, 8, 37,
            46, 41, 76, 35, 92, 46};

    public static boolean alarm = false;

    public static boolean isWarping = false;

    /**
     * State of the tanker sequence: noInput (-1) when idle, stateStart while the tanker descends,
     * stateClimb while the hose is out, and stateDone while it leaves.
     */
    public static byte refuelState;

    public static byte stateStart = 0;

    public static byte stateClimb = 1;

    public static byte stateDone = 3;

    public static byte noInput = -1;

    /**
     * Tanker position in 20.12 fixed point. resetState places it at 192 pixels (786432), and
     * updatePhysics keeps it between 160 pixels (655360) and 220 pixels (901120).
     */
    public static int tankerX = 600 << 10;

    public static int tankerTargetVX;

    public static int tankerVX;

    public static int tankerY;

    public static int tankerTargetVY;

    public static int tankerVY;

    /**
     * Ring of the last 32 tanker positions. After each write historyIndex points at the oldest
     * entry, so the hook drawn from it trails the tanker by 32 frames.
     */
    public static int[] tankerXHistory = new int[32];

    public static int[] tankerYHistory = new int[32];

    public static int historyIndex;

    /**
     * Hook distance below the tanker in pixels; updatePhysics eases it towards targetHoseLength.
     */
    public static int hoseLength = 0;

    /**
     * Height of the probe drawn above the player; it moves one pixel per frame towards
     * probeTargetLength.
     */
    public static int lineOffset;

    public static int probeTargetLength;

    /**
     * Probe height in pixels. It becomes the probe's target length when the hose extends, and
     * drawScene uses it to place the probe.
     */
    public static int cellSize = 16;

    /**
     * Probe tip in 20.12 fixed point: player x less viewX plus 1 pixel, and player y less 26
     * pixels (106496).
     */
    public static int drawX;

    public static int drawY;

    /**
     * Frames the hook has stayed on the probe. At 15 the relative offset is frozen; above 15 the
     * player is held to the hook and takes on air.
     */
    public static int hitFrames = 0;

    public static int hitOffsetX;

    public static int hitOffsetY;

    /**
     * Height of the black bars drawn during the level 6 boss. It grows to 50 before the boss
     * appears and shrinks once hasSpawned is set.
     */
    public static int letterboxHeight = 0;

    /**
     * Hook screen position from the last frame it was free; it is drawn while latched and
     * trackTarget steers towards it.
     */
    public static int lastX = 0;

    public static int lastY = 0;

    /**
     * Scratch int shared by many methods as a level index, loop result, distance or step. Read it
     * only right after the line that sets it.
     */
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


    /**
     * First visible entry of a list menu. The up and down handlers keep cursorPos - menuScroll
     * within 0 to 3, the four visible rows.
     */
    public static byte menuScroll = 0;

    /**
     * Shop state of each upgrade: 1 on sale, 0 bought or not yet offered. Buying a first tier puts
     * the matching second tier (the next index) on sale.
     */
    public static byte[] itemStates = new byte[]{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

    public static int gapSize = 4;

    public static int borderWidth = 6;

    public static int titleX;

    public static int listX;


    /**
     * Scroll position of the text on screen in 8.8 fixed point, shared by every scrolling text; a
     * step of 1024 is 4 pixels, 256 is 1 pixel.
     */
    public static int scrollOffset;

    /**
     * Fixed at class load from borderWidth 6: 240 - 12 = 228 pixels.
     */
    public static final int panelWidth = 240 - (borderWidth << 1);

    /**
     * Title start position: -(228 + 4 + 32) = -264, fully off the left edge.
     */
    public static final int offLeftX = -(panelWidth + gapSize + 32);

    /**
     * Left edge of a centred panel: (240 - 228) / 2 = 6.
     */
    public static final int centredX = (240 - panelWidth) >> 1;

    /**
     * Body start position: 240 + 8 + 32 = 280, fully off the right edge.
     */
    public static final int offRightX = 240 + (gapSize << 1) + 32;

    /**
     * List start position: -(240 + 4 + 32) = -276.
     */
    public static final int farLeftX = -(240 + gapSize + 32);

    /**
     * Top of the level-map description box: 113 + 16 + 13 + 10 = 152.
     */
    public static final int baseY = 113 + gapSize * 4 + 13 + 10;

    /**
     * Toggled by the key sequence that ends with 33554432. It draws a red E in the corner, lets
     * key bit 8 trigger the type-0 bubble, and lets level 2 end on that bubble.
     */
    public static boolean debugMode = false;

    /**
     * When set, the next spawn event is run as op 10 instead of its own op, so the level ends as
     * cleared.
     */
    public static boolean skipNext = false;

    /**
     * The two key sequences handleKeys checks; the left sequence ends in 65536 and toggles
     * cheatMode, the right one ends in 33554432 and toggles debugMode.
     */
    public static final long[] leftMaskList = new long[]{1024, 131072, 8388608, 65536};

    public static final long[] rightMaskList = new long[]{1024, 65536, 524288, 33554432};

    /**
     * Carry-over counts for mode 2. saveAndConfigure loads them at level start, and quitting or
     * buying stores new values.
     */
    public static short savedAmmoCount = 5;

    public static short savedBombCount = 5;

    public static short savedDecoyCount = 5;

    /**
     * Caps that pickups and refills clamp to. The shop raises them in mode 2, and the setup
     * methods set fixed values in the other modes.
     */
    public static short playerMaxHealth = 100;

    public static short maxAir = 100;

    public static short maxAmmo = 5;

    public static short maxBombs = 5;

    public static short maxDecoys = 5;

    public static byte maxStealthCharges = 1;

    public static short enemyBulletDamage = 5;

    /**
     * Amount a pickup adds, multiplied by pickupMultiplier before clamping to the cap.
     */
    public static short bombStep = 1;

    public static short decoyStep = 1;

    public static short ammoStep = 1;

    /**
     * Air cost in whole units, shifted left by 12 when subtracted from airSupply: airCostPerTick
     * for the downward power move, stageCostPerTick for the sideways one. Neither applies while
     * armed is set.
     */
    public static short airCostPerTick = 10;

    public static short stageCostPerTick = 15;

    public static int bossPatrolVX = 0;           // flipped at the screen edges

    public static int flashTimer = 0;         // boss hit-flash countdown

    public static int holdFireTimer = 0;  // frames since enemiesHoldFire was set

    public static int targetIndex = 0;        // farthest on-screen target found by Actor.findNextTarget

    public static int comboMultiplier = 1;          // combo multiplier of the last kill

    public static int damageBase = 100;       // player bullet damage at weapon level 0

    public static final int[] damageTable = {1, 2, 3, 4, 6, 8, 12, 16, 24, 32}; // factor per weapon level (weaponLevel)

    public static int damageAmount = 0;       // damage of the last bullet hit

    public static int hitDamage = 10000;      // homing-missile damage

    public static int sweepDamage = 200;      // bomb blast damage per frame of contact

    /**
     * Health per actor type index. handleTargetHit gives a type-35 target back a tenth of entry 35
     * when its counter window passes unused on level 7.
     */
    public static int[] typeMaxHealth = new int[]{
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

    public static int[] killReward = new int[]{

            40, 40, 40, 100, 100, 100, 100, 100,
            500, 500, 100, 100, 100, 100, 100, 100,
            200, 200, 100, 100, 100, 100, 100, 100,
            200, 100, 100, 100, 100, 200, 100,
            1000, 2000, 5000, 6000, 10000, 20000
    };

    /**
     * Shop price per itemStates index 0 to 10, which is the range the shop cursor and the upgrade
     * screens 13 to 23 use.
     */
    public static int[] upgradePrices = new int[]{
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

    /**
     * Actor slot 0, assigned by resetGame on every level start and retry.
     */
    public static Actor player;

    public static Actor[] decoys = new Actor[2];

    public static Actor lockedTarget;

    /**
     * Auto-fire countdown. It reloads to fireRate (13) after each shot and drops by one per frame,
     * so a bullet leaves every 14 frames.
     */
    public static short fireDelay;

    public static short fireRate = 0;

    /**
     * Index 0 to 9 into bulletWidths and the player bullet sprite. Pickup type 45 raises it by one
     * up to 9, and the mode setup methods set it directly.
     */
    public static byte weaponLevel = 0;

    public static byte savedWeaponLevel = 0;

    public static byte deathCount;

    /**
     * Air in 20.12 fixed point, maxAir << 12 when full. It drains by 64 (1/64 unit) per frame
     * outside phase 10, and at zero the player loses health.
     */
    public static int airSupply;

    /**
     * Sprite frame whose arrival ends the current animated sub-state (3, 7 or 9).
     */
    public static int targetAnimFrame;

    /**
     * When true, power moves cost no air; resetUpgrades clears it.
     */
    public static boolean armed;

    public static byte stealthCharges = 1;

    public static byte savedStealthCharges = 1;

    public static byte stealthUses = 0;

    /**
     * Extra lives. Losing a life at 0 reaches -1 and shows a retry screen; going below -1 ends
     * play with pendingAction 6.
     */
    public static byte lives = 3;

    public static byte savedLives = 3;

    public static boolean hasSpawned = false;

    public static boolean bossActive = false;

    /**
     * Recomputed every update: true on the intro level outside training, during the level 6 boss
     * and in cutscenes. Key steering is ignored then, but forcedActions still act.
     */
    public static boolean inputLocked = false;

    public static byte shipBossStage = 0;

    /**
     * Steering speed in 20.12 fixed point: 1 << 14 is 4 pixels per frame.
     */
    public static int moveSpeed = 1 << 14;

    /**
     * [0] when the last sideways power move ended and [1] when the last downward one ended; a new
     * move is refused for 5000 ms and 10000 ms respectively.
     */
    public static long[] actionTimes = new long[2];

    public static boolean landed = false;

    public static final int[] bossReward =
            new int[]{0, 1000, 0, 2000, 5000, 6000, 0, 10000, 20000, 0, 0};

    public static final short[] sineTable = new short[]{
            192, 128, 64, 0, 0, -64, -128, -192, -256, -192, -128, -64, 0, 64, 128, 192, 256};

    /**
     * Scripted presses for the intro. updateMarkers raises them by camera height, and
     * updatePlayerState acts on each one like its key and then clears it. Index 0 is left, 1
     * right, 2 up, 3 down, 4 to 6 the three power moves, 7 lock, 8 guided shot, 9 bomb, 10 decoy.
     */
    public static boolean[] forcedActions = new boolean[20];

    public static int[] bulletY;

    public static int[] bulletVX;

    public static int[] bulletVY;

    public static byte[] bulletType;

    public static short[] bulletLife;

    public static byte[] bulletFlash;

    /**
     * Player bullet width in pixels for each weaponLevel, used by findBulletAt for hit boxes.
     */
    public static int[] bulletWidths =
            new int[]{3, 8, 13, 15, 19, 13, 21, 17, 20, 23, 23, 21, 21, 21, 21, 21};

    /**
     * Lightweight sprite slots kept apart from Actors. A script index of -1 marks a free slot;
     * types other than 0 may use only slots 0 to 36, and type 0 may also use 37 to 44.
     */
    public static int[] enemyX;

    public static int[] enemyY;

    public static int[] enemyVX;

    public static int[] enemyVY;

    public static byte[] enemyType;

    public static byte[] enemyScript;

    /**
     * Frames until the next script step. A sprite moves and draws only while enemyWait <=
     * enemyWaitInit, so a delay added after spawning holds it still and hidden.
     */
    public static byte[] enemyWait;

    public static byte[] enemyWaitInit;

    /**
     * Actor index whose position the sprite is drawn relative to, or -1 for a sprite at its own
     * world position that scrolls with the camera.
     */
    public static byte[] enemyOwner;

    /**
     * Frame sequence for each enemyType: icon ids, ending with -1 (the slot is freed) or -2 (the
     * script restarts). A -3 step draws a line along the velocity instead of an icon, and -4 draws
     * nothing.
     */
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

    public static boolean warningActive = false;

    /**
     * Six spawner slots. Each one emits effectCount actors through Actor.spawnFromTable, one every
     * effectDelay frames after an initial wait.
     */
    public static int[] effectX;

    public static int[] effectY;

    public static byte[] effectDelay;

    public static byte[] effectTimer;

    public static byte[] effectKind;

    public static byte[] effectCount;

    public static byte[] effectInit;

    public static byte[] effectParam;

    public static short[] effectFlags;

    /**
     * Spawn events read from the level file: the map column, the kind (an index into
     * Actor.spawnScript), and in eventPos the camera y that fires it.
     */
    public static byte[] eventCol;

    public static byte[] eventKind;

    /**
     * Tile images of 32 by 32 pixels laid out in rows; a tile id is converted to a row and column
     * through tilesPerRow.
     */
    public static Image tileSheet;

    public static int tilesPerRow;

    /**
     * Set after loading, a respawn or a camera jump. On the next drawMap it moves the ring buffer
     * offset up one row.
     */
    private static boolean loaded;

    /**
     * 288 by 352 tile buffer, 9 columns by 11 rows, used as a vertical ring; pendingY is the
     * buffer row that appears at the top of the screen.
     */
    public static Image mapBuffer;

    public static Graphics mapGraphics;

    public static int lastRow;

    public static int pendingX;

    public static int pendingY;

    public static int tileIndexPos;

    public static int startCol;

    public static int startRow;

    public static int offX;

    public static int offY;

    public static int drawW;

    public static int drawH;

    /**
     * Only ever 0 here; drawMap draws the incoming tile row whenever it is 0 or more.
     */
    public static int scrollDir;

    /**
     * Shared scratch values: the language box corner in phase 2, the actor position in findTarget,
     * and the tile source position in drawTileGrid.
     */
    private static int scratchX;

    private static int scratchY;

    /**
     * Evaluated once at class load while scrollOffset is still 0, so it is always 99.
     */
    public static final int centerY = 99 - (scrollOffset >> 8);

    /**
     * Set when a pause arrives while an overlay is already open, so the following resume leaves
     * the overlay open.
     */
    private static boolean frameDirty = false;

    /**
     * Whether the level loader needs each map-data section; markLevelSections fills it for the
     * level being loaded.
     */
    public static boolean[] sectionNeeded = new boolean[100];

    /**
     * Shop cursor over itemStates; -1 when no item is on sale.
     */
    public static byte menuCursor;

    public static byte cursorPos = -1;

    /**
     * Results rows of {text id, value, format}. The format is 0 plain, 1 percent, 2 money and 3
     * for a value that is itself a text id.
     */
    private static int[][] scoreTable;

    /**
     * Stage of the ending sequence that drawStage draws; phase 18 sets it from its step and -1
     * draws nothing.
     */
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

    /**
     * Stores the application and this screen for static use, and selects font 56, the body font
     * the drawing code returns to after using 55 or 57.
     */
    public GameScreen(MainApplication app) {
        super(app, 0);
        mainApp = app;
        instance = this;
        TextUtil.setFontIndex(56);
    }

    /**
     * Prepares the canvas: full screen, sound and vibration switched on, the text tools built and
     * Assets loaded. Pressed keys are cleared so nothing carries into the first phase.
     */
    public final void update() {
        canvas.setFullScreenMode(true);
        setSoundEnabled(true);
        setVibrationEnabled(true);
        new TextUtil();// 初始化文本工具


        Assets.load();  // 加载资源

        keysPressed = 0L;  // 清空已按下按键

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
                select((trainingMode ? (byte) 46 : (byte) 9));
            } else {
                select((byte) 49);
            }
        } else if (!overlayOpen) {
            overlayOpen = true;
        } else {
            frameDirty = true;
        }

    }







    public static short currentScreen = 0;

    public static int rightSoftKey;

    private static boolean frameDone;

    /**
     * Mirror of onPause. Where the pause only raised overlayOpen, the overlay closes unless
     * frameDirty is set; in play the pause menu opens (select does nothing if one is already up).
     * elapsed is restored, and frameDone makes the next runPhase add no time.
     */
    public final void onResumed() {
        inFrame = true;
        if (instance.phase != 9 && instance.phase != 10 || skipInput || actionType == 0 || actionType == 2) {
            if (!frameDirty) {
                overlayOpen = false;
            }
        } else if (mode == 4) {
            if (!frameDirty) {
                overlayOpen = false;
            }
        } else if (mode != 0 && mode != 1) {
            select(trainingMode ? (byte) 46 : (byte) 9);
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
    private static void drawBackBuffer(Graphics graphics) {
        int width = screenBuffer.getWidth();
        int height = screenBuffer.getHeight();
        screenBuffer.getRGB(screenPixels, 0, width, 0, 0, width, height);
        for (int rgbPos = 0; rgbPos < height; rgbPos++) {
            int rowOffset = rgbPos * width;
            // Start of this row's pair in the output: y × 240 × 4 equals y × 480 × 2, two output
            // rows of 480 pixels.
            int scaledPos = rowOffset << 2;
            for (int i = 0; i < width; i++) {
                int rgb = screenPixels[rowOffset + i];
                try {
                    scaledPixels[scaledPos + (i << 1)] = rgb;
                    scaledPixels[(scaledPos + (i << 1)) + 1] = rgb;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Copies the finished 480-pixel row into the row below it, so each source row becomes
            // two output rows.
            System.arraycopy(scaledPixels, scaledPos, scaledPixels, scaledPos + width * 2, width * 2);
        }
        graphics.drawRGB(scaledPixels, 0, width * 2, 0, 0, width * 2, height * 2, false);
    }

    /**
     * Clears a 400 by 188 area to black and centres the banner image in it, inside a clip that is
     * reset afterwards.
     */
    private static void drawBanner(Graphics graphics) {
        if (MapData.bannerImage != null) {
            TextUtil.setClipRect(graphics, 0, 0, 400, 188);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 400, 188);
            graphics.drawImage(MapData.bannerImage, 200, 94, Graphics.HCENTER | Graphics.VCENTER);
            TextUtil.resetClip(graphics);
        }
    }

    /**
     * Paints one frame. On a 400-wide canvas with a banner loaded it shows only the banner.
     * Otherwise it paints the current mode into the back buffer, scales it to the screen and
     * registers the packed touch buttons for this mode. Exceptions are printed and the frame is
     * dropped.
     */
    public final void render(Graphics graphics, int screenMode) {
        try {
            // The first banner frame of phase 4, 5, 6 or 12 (not the link screen 41) stops all
            // players; the next normal frame of those phases plays track 0 again.
            if (canvas.getWidth() == 400 && MapData.bannerImage != null) {
                ready = true;
                started = true;
                if (gameState == -1) {
                    fullyLoaded = true;
                }
                if (Assets.soundOn && currentScreen != 41 && (gameState == 5 || gameState == 4 || gameState == 6 || gameState == 12)) {
                    musicSuspended = true;
                    stopAllPlayers();
                }
                drawBanner(graphics);
                return;
            }
            if (musicSuspended) {
                if (Assets.soundOn && currentScreen != 41 && (gameState == 5 || gameState == 4 || gameState == 6 || gameState == 12)) {
                    started = false;
                    musicSuspended = false;
                    Assets.play(0);
                }
            } else if (started) {
                started = false;
            }
            // The back buffer is created on the first frame that needs it; in phases 9 and 10
            // creation waits for an even tick.
            if ((screenMode != 9 && screenMode != 10 || (TextUtil.tickCount & 1) == 0) && screenBuffer == null) {
                screenBuffer = Image.createImage(240, 348);
                screenGraphics = screenBuffer.getGraphics();
            }
            paintScreen(screenGraphics, screenMode);
            drawBackBuffer(graphics);
            if (pendingText != null) {
                processPendingText();
            }
            if (instance != null) {
                // Registers the 13 packedRows each frame. Rows other than 3 to 6, and every row
                // outside the listed phases and screens, use their own mask and zone type. Inside
                // them rows 3 to 6 act as arrows: a plain direction mask from arrowMasks with type
                // 2, or the row's own mask with type 4 when no overlay is open or play is in phase
                // 9.
                for (int idx = 0; idx < 13; idx++) {
                    if (6 != instance.phase && 9 != instance.phase && 12 != instance.phase && 2 != instance.phase
                            && 5 != instance.phase && 8 != instance.phase && 17 != instance.phase || idx < 3 || idx > 6
                            || currentScreen != 0 && currentScreen != 39 && currentScreen != 43 && currentScreen != 34
                            && currentScreen != 3 && currentScreen != 35 && currentScreen != 2 && currentScreen != 32
                            && currentScreen != 46 && currentScreen != 36 && currentScreen != 9 && currentScreen != 57
                            && currentScreen != 51 && currentScreen != 49 && currentScreen != 58 && currentScreen != 44
                            && currentScreen != 42 && currentScreen != 49 && currentScreen != 1 && currentScreen != 12
                            && currentScreen != 55 && currentScreen != 56) {
                        instance.addZone((int) packedRows[idx][4], (int) packedRows[idx][5], 2 * (int) packedRows[idx][0],
                                2 * ((int) packedRows[idx][1] + 298), 2 * (int) packedRows[idx][2], 2 * (int) packedRows[idx][3]);
                    } else if (currentScreen != 2 && currentScreen != 58 && currentScreen != 49 && currentScreen != 56 || 9 == instance.phase) {
                        if (!overlayOpen && (currentScreen != 0 && currentScreen != 39 && currentScreen != 43 && currentScreen != 34
                                && currentScreen != 3 && currentScreen != 35 && currentScreen != 32 && currentScreen != 57
                                && currentScreen != 51 && currentScreen != 44 && currentScreen != 42 && currentScreen != 1
                                && currentScreen != 12 && currentScreen != 55 || 9 == instance.phase)) {
                            instance.addZone((int) packedRows[idx][4], 4, 2 * (int) packedRows[idx][0],
                                    2 * ((int) packedRows[idx][1] + 298), 2 * (int) packedRows[idx][2], 2 * (int) packedRows[idx][3]);
                        } else {
                            instance.addZone((int) arrowMasks[idx - 3], 2, 2 * (int) packedRows[idx][0],
                                    2 * ((int) packedRows[idx][1] + 298), 2 * (int) packedRows[idx][2], 2 * (int) packedRows[idx][3]);
                        }
                    } else if (idx != 3 && idx != 6) {
                        instance.addZone((int) arrowMasks[idx - 3], 2, 2 * (int) packedRows[idx][0],
                                2 * ((int) packedRows[idx][1] + 298), 2 * (int) packedRows[idx][2], 2 * (int) packedRows[idx][3]);
                    } else {
                        instance.addZone((int) packedRows[idx][4], 4, 2 * (int) packedRows[idx][0],
                                2 * ((int) packedRows[idx][1] + 298), 2 * (int) packedRows[idx][2], 2 * (int) packedRows[idx][3]);
                    }
                }
                addTouchZones(graphics, screenMode);
            }
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
    }

    public static MIDlet getMidlet() {
        return mainApp;
    }

    /**
     * True if any bit of mask is held. The NAV and ALT masks combine two bits, so either of their
     * keys counts.
     */
    private boolean isKeyHeld(long mask) {
        if ((keysHeld & mask) != 0L) {
            return true;
        }
        return false;
    }

    private boolean anyKeyHeld() {
        if (keysHeld != 0L) {
            return true;
        }
        return false;
    }

    private boolean isKeyPressed(long mask) {
        if ((keysPressed & mask) != 0L) {
            return true;
        }
        return false;
    }

    // Reads the WAP-LINK application property; "NO" disables the link.
    private static String getWapLink() {
        String link;
        try {
            String appProperty = getMidlet().getAppProperty("WAP-LINK");
            if (appProperty == null) {
                hasWapLink = false;
                return appProperty;
            }
            hasWapLink = true;
            appProperty = appProperty.trim();
            if (appProperty.toUpperCase().compareTo("NO") == 0) {
                link = null;
            } else {
                link = "http://" + appProperty;
            }
        } catch (Exception e) {
            link = null;
            hasWapLink = false;
        }
        return link;
    }

    /**
     * Draws the link picture when a link exists, and the fallback picture otherwise, at the top
     * left; either way the right soft key becomes text 8.
     */
    private static void drawLinkIcon(Graphics graphics) {
        try {
            if (platformUrl != null) {
                if (overlayImage != null) {
                    graphics.drawImage(overlayImage, 0, 0, 0);
                }
                rightSoftKey = 8;
                return;
            }
            if (fallbackImage != null) {
                graphics.drawImage(fallbackImage, 0, 0, 0);
            }
            rightSoftKey = 8;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Requests a new phase and restarts its timing: subPhase and elapsed go to 0, levelFlag takes
     * the given value, and nextScreen becomes the phase a loader enters at step 100 (-1 when
     * unused).
     */
    public static void changeScreen(int phase, boolean newLevelFlag, int nextScreen) {
        instance.requestPhase(phase);
        levelFlag = newLevelFlag;
        subPhase = 0;
        elapsed = 0L;
        nextScreenId = (byte) nextScreen;
    }

    // Builds the '|' separated info text of the selected item into text slot 14.
    private static void buildItemInfo() {
        Assets.texts[14] = "";
        // A rank of 0 means no record yet and is shown as rank text 138.
        if (bestRecords[mode][selectedLevel][2] == 0) {
            bestRecords[mode][selectedLevel][2] = 138;
        }
        String title = TextUtil.extractLines(Assets.texts[53 + selectedLevel], 0, 1);
        Assets.texts[14] = Assets.texts[14] + title + "|" + Assets.texts[38] + "|" + bestRecords[mode][selectedLevel][0] + "|"
                + Assets.texts[37] + "|" + bestRecords[mode][selectedLevel][1] + "%|" + Assets.texts[133] + "|"
                + Assets.texts[bestRecords[mode][selectedLevel][2]] + "||";
    }

    /**
     * Starts the combo banner with the given label; resetting the timer shows the centre text
     * again for 20 frames.
     */
    private static void showMultiplier(byte step, String text) {
        comboText = text;
        comboBannerShown = true;
        comboBannerTimer = 0;
    }

    /**
     * Maps a kill count to a score multiplier: 1 up to 3, 2 for 4 to 10, 4 for 11 to 20, 8 for 21
     * to 30, 16 for 31 to 50 and 32 from 51. Banners appear at 3, 10, 20, 30 and 50, one kill
     * before the new factor applies; e.g. count 10 returns 2 while showing X4. Training on level 0
     * returns 0.
     */
    public static int getMultiplier(int count) {
        int multiplier = 1;
        if (level == 0 && trainingMode) {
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




    public static short delay;

    public static short countdown;


    public static byte lineCount = 0;

    public static byte pendingScroll = 0;

    public static boolean allowInput = true;

    public static boolean exitRequested = false;










    public static int scrollMax;

    public static byte scrollDirection;





    public static int shownRightSoftKey;

    public static int shownLeftSoftKey;

    public static int leftSoftKey;

    public static int viewX;

    public static int cameraY;

    public static int cameraStartY;

    public static int mapW;

    public static int mapH;

    /**
     * Advances the phase given by event by one frame: updates the clock, turns touch button codes
     * into held keys, then runs that phase's step.
     */
    public final void runPhase(int event) {
        TextUtil.tick();
        // The first frame after onResumed adds no time, so the pause itself does not count towards
        // elapsed.
        if (frameDone && (event == 9 || event == 10)) {
            frameDone = false;
        } else {
            elapsed += TextUtil.currentTime - TextUtil.prevTime;
        }

        if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
            long result = activeEventBits & 0x7FFFFFFFL;
            // Touch on a coded packed button. inputState bit 4 or 0x10 sets frame 1 to 6 from the
            // code, and bit 2 clears frame.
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

        // While frame is non-zero, keysHeld is overwritten each frame with the button's mask, so a
        // touch acts as a held key until released.
        switch (frame) {
            case 1: keysHeld = 33554432L; break;
            case 2: keysHeld = upMask; break;
            case 3: keysHeld = leftMask; break;
            case 4: keysHeld = rightMask; break;
            case 5: keysHeld = downMask; break;
            case 6: keysHeld = 65536L; break;
        }

        switch (event) {
            case 0:
                // Boot step 0 loads the first splash and the pause-key image and marks every map
                // section as needed; a missing banner image is ignored.
                if (subPhase == 0) {
                    bgImage = loadNumberedImage(7);
                    MapData.pauseImage = loadImage("/VirtualKeyBoard.png");
                    try {
                        MapData.bannerImage = Image.createImage("/NO_Trans_3.png");
                    } catch (Exception e) { }

                    subPhase++;
                    elapsed = 0L;
                    levelFlag = true;
                    for (int t = 0; t < 100; t++) {
                        sectionNeeded[t] = true;
                    }
                    return;
                }

                // Initialises Assets and the map data index and loads sections 37 and 56 before
                // the menus.
                if (subPhase == 1) {
                    Assets.init();

                    MapData.loadMapData();

                    MapData.loadSection(37, MapData.tileObjects[37], false);
                    MapData.loadSection(56, MapData.tileObjects[56], true);

                    subPhase += 1;

                    return;
                }

                // After 2000 ms the second splash replaces the first.
                if (subPhase == 2 && elapsed > 2000L) {
                    subPhase = 3;
                    elapsed = 0L;
                    bgImage = null;
                    bgImage = loadNumberedImage(8);
                    return;
                }

                // After another 2000 ms the phase goes to startup loading (leading to phase 3) if
                // a language was already chosen, otherwise to the language picker. The language
                // strip and its cell size are prepared for either path.
                if (subPhase == 3 && elapsed > 2000L) {
                    if (Assets.languageChosen) {
                        Assets.loadStep = 0;
                        loadKind = 0;
                        changeScreen(1, true, 3);
                    } else {
                        changeScreen(2, true, -1);
                    }

                    System.gc();
                    elapsed = 0L;
                    subPhase = 0;
                    languageImage = loadNumberedImage(4);
                    cellWidth = languageImage.getWidth() / Assets.languages.length;
                    cellHeight = languageImage.getHeight();
                    return;
                }

                return;
            case 1:
                try {
                    // Each call runs one step of the selected loader, which increments
                    // Assets.loadStep until 100 and then changes phase.
                    if (loadKind == 0) {
                        loadStartupStep();
                        return;
                    }

                    if (loadKind == 1) {
                        // Builds the loading-screen hints once per load. The intro level shows
                        // text 34; other levels get a few distinct random hints from the texts
                        // starting at 91.
                        if (!tipsChosen) {
                            int added = 0;
                            int count = Assets.randomInt(2, 3);
                            short[] assignedItems = {-1, -1, -1};

                            message = "";

                            if (level == 0 && !trainingMode) {
                                message = Assets.texts[34];
                            } else {
                                // Pick a few distinct hint texts at random
                                while (added < count) {
                                    int val = Assets.randomInt(0, 8);
                                    boolean isDuplicate = false;

                                    // assignedItems starts at -1, which no random value matches,
                                    // so unused slots never count as duplicates.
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

                                lineCount = countLines(message);
                                // Scroll range in pixels: 14 per line minus 5, at least 263; e.g.
                                // 12 lines give 163, which is raised to 263.
                                scrollMax = lineCount * 14 - 5;

                                if (scrollMax < 263) {
                                    scrollMax = 263;
                                }

                                scrollOffset = 0;
                                scrollDirection = 0;
                            }

                            tipsChosen = true;
                        }
                        loadLevelStep();
                        return;
                    }

                    if (loadKind == 2) {
                        loadPhaseOne();
                        return;
                    }

                    if (loadKind == 3) {
                        loadPhaseSix();
                        return;
                    }

                    if (loadKind == 4) {
                        loadPhaseTwo();
                        return;
                    }

                    if (loadKind == 5) {
                        loadPhaseThree();
                        return;
                    }

                    if (loadKind == 6) {
                        loadPhaseFour();
                        return;
                    }

                    if (loadKind == 7) {
                        loadPhaseFive();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            case 2:
                // Picker setup: OK on the left soft key, and a right soft key (text 8) only when
                // the picker was opened from the options menu. The current language is kept so it
                // can be restored on cancel.
                if (subPhase == 0) {
                    clearSoftKeys();
                    levelFlag = true;
                    subPhase++;
                    rightSoftKey = -1;
                    leftSoftKey = -2;
                    if (exitRequested) {
                        rightSoftKey = 8;
                    }
                    savedLanguage = Assets.languageIndex;
                    return;
                }

                if (subPhase == 1) {
                    // Left and right wrap around the language list; e.g. left from index 0 gives
                    // languages.length - 1.
                    if (instance.isKeyPressed(NAV_LEFT)) {
                        if (--Assets.languageIndex == -1) {
                            Assets.languageIndex = (byte) (Assets.languages.length - 1);
                        }
                    } else if (instance.isKeyPressed(NAV_RIGHT)) {
                        if (++Assets.languageIndex == Assets.languages.length) {
                            Assets.languageIndex = 0;
                        }
                    } else if (instance.isKeyPressed(538968320L)) {
                        subPhase++;
                        elapsed = 0L;
                        leftSoftKey = -1;
                        Assets.save();
                    }

                    // Cancel on the options path restores the saved language and reopens options
                    // screen 34 without reloading anything.
                    if (exitRequested && instance.isKeyPressed(1073741824L)) {
                        Assets.languageIndex = savedLanguage;
                        changeScreen(5, true, -1);
                        subPhase = 1;
                        enterScreen((short) 34);
                        allowInput = false;
                        return;
                    }

                    return;
                }

                // A first-time choice continues to the startup loader. A change from options
                // releases the sounds and reloads texts with loadPhaseSix, which opens options
                // screen 34 when it finishes.
                if (!exitRequested) {
                    Assets.languageChosen = true;
                    Assets.loadStep = 0;
                    loadKind = 0;
                    changeScreen(1, true, 3);
                    return;
                }
                Assets.languageChosen = true;
                Assets.releaseSounds();
                Assets.loadStep = 0;
                loadKind = 3;
                changeScreen(1, true, 5);
                return;

            case 3:
                // Opens sound prompt screen 31 with fresh panel animations.
                if (subPhase == 0) {
                    resetAnimations(event);
                    enterScreen((short) 31);
                    elapsed = 0L;
                    subPhase++;
                    levelFlag = true;
                    return;
                }

                if (subPhase == 1) {
                    // The 538968320L key turns sound on and starts track 0; the right soft-key
                    // mask 1073741824L turns it off. Both then slide the prompt away.
                    if (instance.isKeyPressed(538968320L)) {
                        Assets.soundOn = true;
                        setSoundEnabled(Assets.soundOn);
                        subPhase++;
                        elapsed = 0L;
                        Assets.play(0);
                        openScreen((short) -1, true);
                    } else if (instance.isKeyPressed(1073741824L)) {
                        Assets.soundOn = false;
                        setSoundEnabled(Assets.soundOn);
                        subPhase++;
                        elapsed = 0L;
                        openScreen((short) -1, false);
                    }
                    updateInput();
                    return;
                }

                if (subPhase == 2) {
                    changeScreen(4, true, -1);
                    return;
                }
                return;

            case 4:
                // Any key leaves the title. The first run ever plays the intro level 0 in mode 4;
                // later runs open the main menu. The settings are saved either way.
                if (instance.anyKeyPressed()) {
                    elapsed = 0L;
                    if (!Assets.introShown) {
                        mode = 4;
                        Assets.introShown = true;
                        level = 0;
                        loadKind = 1;
                        Assets.loadStep = 0;
                        changeScreen(1, true, 9);
                    } else {
                        changeScreen(5, true, -1);
                    }
                    Assets.save();
                    levelFlag = true;
                }
                return;
            case 5:
                // Menu setup: resetAnimations(5) enters screen 0 (39 with a link), and track 0
                // starts unless music is already playing.
                if (subPhase == 0) {
                    skipInput = false;
                    resetAnimations(event);
                    elapsed = 0L;
                    subPhase++;
                    levelFlag = true;
                    if (Assets.isMusicPlaying()) {
                        return;
                    }
                    Assets.play(0);
                    return;
                }

                if (subPhase == 1) {
                    // Touch input: the low bits hold the index of the touched item
                    if ((activeEventBits & ~0x7FFFFFFFL) != 0L) {
                        // The low 31 bits are the touched row; values from 100 up belong to other
                        // zones and are ignored here.
                        long idx = (activeEventBits & 0x7FFFFFFFL);
                        int state = this.inputState;
                        if (idx < 100L) {
                            // Touching or dragging over a list row moves the cursor to that row
                            // plus the scroll offset, except on the main menu screens 0 and 39.
                            if (((state & 1) != 0 || (state & 8) != 0) && currentScreen != 0 && currentScreen != 39) {
                                cursorPos = (byte) (idx + (long) menuScroll);
                            }

                            if ((state & 2) != 0) {
                                // On the main menu screens a release on row code 0 steps up and on
                                // code 2 steps down, both wrapping. Screen 0 has 5 entries, so up
                                // from 0 gives cursor 4 with scroll 1.
                                if (currentScreen == 0 || currentScreen == 39) {
                                    int length = menuTable[currentScreen].length;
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

                                // Any release on a row also counts as a left soft-key press for
                                // this frame.
                                keysPressed = 536870912L;
                            }
                        }
                    }

                    // Screens other than the main menu and the play-mode lists 43, 44, 1 and 51
                    // handle their own keys in this branch.
                    if (currentScreen != 0 && currentScreen != 40 && currentScreen != 39) {
                        if (currentScreen != 43 && currentScreen != 44 && currentScreen != 1 && currentScreen != 51) {
                            if (currentScreen == 34) {
                                handleSelection();
                            } else if (currentScreen == 41) {
                                // Link screen 41: the 538968320L key opens platformUrl (errors
                                // ignored) and destroys the application; the right soft key
                                // reloads the menu art with loadPhaseFive.
                                if (instance.isKeyPressed(538968320L)) {
                                    try {
                                        if (platformUrl != null) {
                                            getMidlet().platformRequest(platformUrl);
                                        }
                                    } catch (Exception e) { }
                                    mainApp.destroyApp(true);
                                    mainApp.notifyDestroyed();
                                } else if (instance.isKeyPressed(1073741824L)) {
                                    loadKind = 7;
                                    Assets.loadStep = 0;
                                    changeScreen(1, true, 5);
                                }
                            } else if (currentScreen == 6 && instance.isKeyPressed(538968320L)) {
                                openScreen((short) 28, false);
                            } else if (currentScreen == 28 && (instance.isKeyPressed(538968320L) || instance.isKeyPressed(1073741824L))) {
                                if (instance.isKeyPressed(538968320L)) {
                                    elapsed = 0L;
                                    openScreen((short) -1, false);
                                    instance.exit();
                                } else if (instance.isKeyPressed(1073741824L)) {
                                    openScreen((short) 0, true);
                                }
                            } else if (currentScreen == 27 && (instance.isKeyPressed(538968320L) || instance.isKeyPressed(1073741824L))) {
                                if (instance.isKeyPressed(538968320L)) {
                                    Assets.resetProgress();
                                    Assets.started = true;
                                    Assets.save();
                                    subPhase++;
                                    elapsed = 0L;
                                    openScreen((short) -1, false);
                                } else if (instance.isKeyPressed(1073741824L)) {
                                    if (modeUnlocks[0] >= 2) {
                                        if (!Assets.started) {
                                            openScreen((short) 44, true);
                                        } else {
                                            openScreen((short) 51, true);
                                        }
                                    } else if (!Assets.started) {
                                        openScreen((short) 1, true);
                                    } else {
                                        openScreen((short) 43, true);
                                    }
                                }
                            } else if (currentScreen == 2) {
                                if (instance.isKeyPressed(NAV_LEFT)) {
                                    itemIndex--;
                                    if (itemIndex < 0) {
                                        itemIndex = 5;
                                    }
                                    enterScreen((short) 2);
                                } else if (instance.isKeyPressed(NAV_RIGHT)) {
                                    itemIndex++;
                                    if (itemIndex >= 6) {
                                        itemIndex = 0;
                                    }
                                    enterScreen((short) 2);
                                }
                                updateScroll(20);
                            } else if (currentScreen == 37) {
                                if (scrollOffset > 0) {
                                    scrollOffset -= 1024;
                                }
                            } else if (currentScreen == 53 && instance.isKeyPressed(538968320L)) {
                                if (!Assets.started) {
                                    openScreen((short) 44, true);
                                } else {
                                    openScreen((short) 51, true);
                                }
                            } else if (currentScreen == 55 && instance.isKeyPressed(538968320L)) {
                                modeUnlocks[0] = 3;
                                selectedLevel = 1;
                                subPhase++;
                            } else if (currentScreen == 56 && instance.isKeyPressed(538968320L)) {
                                modeUnlocks[1] = 3;
                                selectedLevel = 1;
                                subPhase++;
                            } else if (currentScreen == 57 && instance.isKeyPressed(538968320L)) {
                                subPhase++;
                                selectedLevel = 1;
                            } else if (currentScreen == 58 && instance.isKeyPressed(538968320L)) {
                                selectedLevel = 1;
                                subPhase++;
                            }
                        } else {
                            // Remaps the cursor so each entry text gives the same choice on every
                            // list: text 22 → 0, 110 → 1, 111 → 2, 115 → 3, 189 → 4. Screen 43
                            // lists 22, 110, 189, so cursor 2 becomes 4; screen 1 lists 110, 189;
                            // screen 44 lacks 22, so it adds 1.
                            int choice = cursorPos;
                            if (currentScreen == 43) {
                                if (cursorPos == 2) {
                                    choice = 4;
                                }
                            } else if (currentScreen == 1) {
                                if (cursorPos == 0) {
                                    choice = 1;
                                } else if (cursorPos == 1) {
                                    choice = 4;
                                }
                            } else if (currentScreen == 44) {
                                ++choice;
                            }

                            if (instance.isKeyPressed(538968320L)) {
                                switch (choice) {
                                    // Choice 0 continues the mode 2 campaign at the last played
                                    // level.
                                    case 0:
                                        mode = 2;
                                        selectedLevel = lastPlayedLevel;
                                        subPhase++;
                                        break;

                                    // Choice 1 starts mode 2 from the beginning through nextLevel,
                                    // which first asks on screen 27 when progress exists.
                                    case 1:
                                        mode = 2;
                                        selectedLevel = lastPlayedLevel;
                                        nextLevel();
                                        break;

                                    // Mode 0 shows notice 55 while its unlock stage is 2,
                                    // otherwise 57.
                                    case 2:
                                        mode = 0;
                                        if (modeUnlocks[0] == 2) {
                                            enterScreen((short) 55);
                                        } else {
                                            enterScreen((short) 57);
                                        }
                                        break;

                                    // The mode 1 notice depends on its unlock stage: 3 gives 58, 2
                                    // gives 56, anything else 53.
                                    case 3:
                                        mode = 1;
                                        if (modeUnlocks[1] == 3) {
                                            enterScreen((short) 58);
                                        } else if (modeUnlocks[1] == 2) {
                                            enterScreen((short) 56);
                                        } else {
                                            enterScreen((short) 53);
                                        }
                                        break;

                                    // Choice 4 enters mode 3 and the training list in phase 12.
                                    case 4:
                                        mode = 3;
                                        subPhase++;
                                        elapsed = 0L;
                                        changeScreen(12, false, -1);
                                        openScreen((short) -1, false);
                                        break;
                                }
                            }
                        }
                    } else if (instance.isKeyPressed(538968320L)) {
                        int choice = cursorPos;
                        if (currentScreen == 0 && choice >= 1) {
                            ++choice;
                        }

                        switch (choice) {
                            // Play opens the play-mode list that suits the unlock stage of mode 0
                            // and whether a campaign has started.
                            case 0:
                                if (modeUnlocks[0] >= 2) {
                                    if (!Assets.started) {
                                        openScreen((short) 44, false);
                                    } else {
                                        openScreen((short) 51, false);
                                    }
                                } else if (!Assets.started) {
                                    openScreen((short) 1, false);
                                } else {
                                    openScreen((short) 43, false);
                                }
                                break;

                            // Loads the link screen through loadPhaseFour and stops all music.
                            case 1:
                                loadKind = 6;
                                Assets.loadStep = 0;
                                changeScreen(1, true, 5);
                                stopAllPlayers();
                                break;

                            case 2:
                                openScreen((short) 34, false);
                                break;

                            case 3:
                                itemIndex = 0;
                                openScreen((short) 2, false);
                                break;

                            // Replays the intro level 0 in mode 4.
                            case 4:
                                level = 0;
                                loadKind = 1;
                                Assets.loadStep = 0;
                                mode = 4;
                                changeScreen(1, true, 9);
                                openScreen((short) -1, false);
                                break;

                            case 5:
                                openScreen((short) 28, false);
                                break;
                        }
                    }

                    // The hidden key sequences are checked only on the main menu screens 0, 39 and
                    // 40.
                    updateInput();
                    if (currentScreen == 0 || currentScreen == 39 || currentScreen == 40) {
                        handleKeys(leftMaskList[0], leftMaskList[1], leftMaskList[2], leftMaskList[3]);
                        handleKeys(rightMaskList[0], rightMaskList[1], rightMaskList[2], rightMaskList[3]);
                    }

                    return;
                }

                // Step 2 waits one frame. Step 3 opens the level map (phase 6), or, for a mode 2
                // run without a started campaign, the story phase 19, which resets and starts one.
                if (subPhase == 2) {
                    subPhase++;
                    elapsed = 0L;
                    return;
                }

                if (subPhase == 3) {
                    if (Assets.started || mode != 2) {
                        changeScreen(6, false, -1);
                        return;
                    }

                    changeScreen(19, false, -1);
                    return;
                }

                if (subPhase == 4) {
                    subPhase++;
                    elapsed = 0L;
                    return;
                }

                return;

            case 6:
            case 7:
            case 12:
                // Shared setup for level select (6), results (7) and the training list (12): the
                // panels start off screen and the left soft key shows text 113.
                if (subPhase == 0) {
                    skipInput = false;
                    resetAnimations(event);
                    if ((event == 6 || event == 12) && !Assets.isMusicPlaying()) {
                        Assets.play(0);
                    }
                    elapsed = 0L;
                    subPhase++;
                    levelFlag = true;
                    leftSoftKey = 113;
                    if (event == 6) {
                        rightSoftKey = 8;
                        // In mode 2 the last played level is kept when the slot of the current
                        // selection is neither 0 nor 2; otherwise the first slot in state 1 is
                        // chosen, and a result of 0 becomes level 1.
                        if (mode == 2) {
                            if (lastPlayedLevel != 0) {
                                if (Assets.slotStates[selectedLevel] != 0 && Assets.slotStates[selectedLevel] != 2) {
                                    selectedLevel = lastPlayedLevel;
                                } else {
                                    lastPlayedLevel = 0;
                                }
                            }

                            if (lastPlayedLevel == 0) {
                                selectedLevel = 0;
                                // Scans for the first open slot (state 1) below 8; with none open
                                // it stops at 8.
                                while (selectedLevel < 8 && Assets.slotStates[selectedLevel] != 1) {
                                    ++selectedLevel;
                                }
                            }

                            if (selectedLevel == 0) {
                                selectedLevel = 1;
                            }

                            lineCount = countLines(Assets.texts[53 + selectedLevel]);
                        } else {
                            buildItemInfo();
                            lineCount = countLines(Assets.texts[14]);
                        }

                        // Description scroll range: 14 pixels per line minus 5, starting at the
                        // top.
                        scrollMax = lineCount * 14 - 5;
                        scrollOffset = 0;
                        scrollDirection = 0;
                        return;
                    }

                    if (event == 12) {
                        rightSoftKey = 8;
                        return;
                    }

                    // Results begin at step -1, which reveals one row per frame up to lineCount,
                    // after setting the right soft key to none.
                    subPhase = -1;
                    rightSoftKey = -1;
                    // Makes groundTargets + airTargets at least 1, the divisor of the hit ratio.
                    if (airTargets == 0) {
                        ++airTargets;
                    }

                    buildStatTable(0);
                    return;
                }

                if (subPhase == 1) {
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

                    // Description scroll in 8.8 fixed point: held keys move 4 pixels per frame,
                    // and otherwise it creeps 1 pixel per frame in the last direction. 15104 is
                    // the lower limit of 59 pixels.
                    if (instance.isKeyHeld(NAV_UP)) {
                        if (scrollOffset < scrollMax - 7 << 8) {
                            scrollOffset += 1024;
                            scrollDirection = 0;
                        }
                    } else if (instance.isKeyHeld(NAV_DOWN)) {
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

                if (subPhase == -1) {
                    if (pendingScroll < lineCount) {
                        elapsed = 0L;
                        ++pendingScroll;
                    }
                    if (pendingScroll >= lineCount) {
                        subPhase = -2;
                        return;
                    }

                    return;
                }

                // Step -2 waits for the 538968320L key. Modes 0 and 1 record the score, keep the
                // higher score and ratio and the smaller rank text id (134 is the best rankTextId
                // gives), and go to -4. Mode 2 and the rest build the money table (kind 1) and
                // reveal it at -3.
                if (subPhase == -2) {
                    if (instance.isKeyPressed(538968320L)) {
                        if (mode == 0 || mode == 1 || mode == 2) {
                            if (mode != 2) {
                                insertTopScore(currentMoney);

                                if (scoreTable[0][1] > bestRecords[mode][level][0]) {
                                    bestRecords[mode][level][0] = scoreTable[0][1];
                                }

                                if (scoreTable[1][1] > bestRecords[mode][level][1]) {
                                    bestRecords[mode][level][1] = scoreTable[1][1];
                                }

                                if (scoreTable[4][1] < bestRecords[mode][level][2]) {
                                    bestRecords[mode][level][2] = scoreTable[4][1];
                                }

                                subPhase = -4;
                                scoreTable = (int[][]) null;
                            } else {
                                // A level with no mode 0 record gets this mode 2 run copied as the
                                // record for both modes 0 and 1.
                                if (bestRecords[0][level][0] == 0 && bestRecords[0][level][1] == 0 && bestRecords[0][level][2] == 0) {
                                    for (int t = 0; t <= 1; t++) {
                                        bestRecords[t][level][0] = scoreTable[0][1];
                                        bestRecords[t][level][1] = scoreTable[1][1];
                                        bestRecords[t][level][2] = scoreTable[4][1];
                                    }
                                }

                                subPhase = -3;
                                buildStatTable(1);
                            }
                        } else {
                            subPhase = -3;
                            buildStatTable(1);
                        }
                    }
                } else if (subPhase == -3) {
                    if (pendingScroll < lineCount) {
                        elapsed = 0L;
                        ++pendingScroll;
                    }

                    if (pendingScroll >= lineCount) {
                        subPhase = -4;
                    }
                }

                // Step -4 leaves the results. Clearing level 8 runs the ending (phase 18, through
                // loadPhaseTwo); in mode 2 it also records the level and sets mode 1's stage to 2.
                // Any other level reloads the menus and opens the level map.
                if (subPhase == -4) {
                    if (instance.isKeyPressed(538968320L)) {
                        if (event == 7) {
                            subPhase = 0;
                            elapsed = 0L;
                            if (level == 8 && stageCleared) {
                                if (mode == 2) {
                                    modeUnlocks[1] = 2;
                                    Assets.slotFlags[level] = 1;
                                    Assets.slotStates[level] = 1;
                                    Assets.orderList[level] = (byte) level;
                                    insertTopScore(currentMoney);
                                }

                                selectedLevel = 1;
                                lastPlayedLevel = 1;
                                level = 1;
                                Assets.loadStep = 0;
                                loadKind = 4;
                                changeScreen(1, true, 18);
                                Assets.save();
                                return;
                            }

                            Assets.loadStep = 0;
                            loadKind = 2;
                            changeScreen(1, true, 6);
                            Assets.save();
                            return;
                        }

                        elapsed = 0L;
                        subPhase = -2;
                        listTargetX = farLeftX;
                        return;
                    }

                    return;
                }

                // Step 1 of level select. Training leaves level 0 selected; modes 0 and 1 step
                // left and right past levels whose flag is not 1 (mode 1 treats all as open),
                // wrapping 0 to 8 and 9 to 1. Mode 2 cannot change the level here.
                if (subPhase == 1) {
                    if (event == 12) {
                        updateInput();
                        selectedLevel = 0;
                    } else if (mode != 2) {
                        byte[] bits = {1, 1, 1, 1, 1, 1, 1, 1, 1};

                        if (mode == 0) {
                            bits = Assets.slotFlags;
                        }

                        if (instance.isKeyPressed(NAV_LEFT)) {
                            do {
                                --selectedLevel;
                                if (selectedLevel == 0 || selectedLevel == -1) {
                                    selectedLevel = 8;
                                }
                            } while (bits[selectedLevel] != 1);

                            buildItemInfo();
                            lineCount = countLines(Assets.texts[14]);
                            scrollMax = lineCount * 14 - 5;
                            scrollOffset = 0;
                            scrollDirection = 0;
                        }

                        if (instance.isKeyPressed(NAV_RIGHT)) {
                            do {
                                ++selectedLevel;
                                if (selectedLevel == 9) {
                                    selectedLevel = 1;
                                }

                            } while (bits[selectedLevel] != 1);

                            buildItemInfo();
                            lineCount = countLines(Assets.texts[14]);
                            scrollMax = lineCount * 14 - 5;
                            scrollOffset = 0;
                            scrollDirection = 0;
                        }
                    }

                    // Phase 6 continues with 536871168L (the left soft-key bit plus 256), the
                    // others with 538968320L; the list slides away and step 2 runs.
                    if (instance.isKeyPressed((event == 6) ? 536871168L : 538968320L)) {
                        elapsed = 0L;
                        subPhase++;
                        openScreen((short) -1, false);
                        listX = offRightX;
                        listTargetX = farLeftX;
                        return;
                    }

                    // The right soft key goes to step 3, back to the play-mode list.
                    if (instance.isKeyPressed(1073741824L)) {
                        elapsed = 0L;
                        subPhase = 3;
                        openScreen((short) -1, true);
                        listX = offRightX;
                        listTargetX = farLeftX;
                        return;
                    }

                    return;
                }

                // Level 0 (training) and level 1 load through steps 4 and 5. Higher levels load
                // directly in modes 0 and 1, while other modes pass through the phase 17 menu,
                // which offers the shop.
                if (subPhase == 2) {
                    level = selectedLevel;
                    lastPlayedLevel = selectedLevel;
                    if (level > 1) {
                        if (mode == 1 || mode == 0) {
                            openScreen((short) -1, false);
                            loadKind = 1;
                            Assets.loadStep = 0;
                            changeScreen(1, true, 9);
                            return;
                        }

                        changeScreen(17, false, -1);
                        return;
                    }

                    openScreen((short) -1, false);
                    subPhase = 4;
                    elapsed = 0L;
                    return;
                }

                // Step 3 returns to the menus and reopens the play-mode list with its cursor
                // restored.
                if (subPhase == 3) {
                    Assets.loadStep = 0;
                    loadKind = 2;
                    changeScreen(5, false, -1);
                    subPhase = 1;
                    if (modeUnlocks[0] >= 2) {
                        if (!Assets.started) {
                            openScreen((short) 44, true);
                        } else {
                            openScreen((short) 51, true);
                        }
                    } else if (!Assets.started) {
                        openScreen((short) 1, true);
                    } else {
                        openScreen((short) 43, true);
                    }
                    levelFlag = true;
                    return;
                }

                if (subPhase == -5) {
                    Assets.loadStep = 0;
                    loadKind = 2;
                    changeScreen(1, true, 6);
                    return;
                }

                // Step 4 sets the wipe values (delay 0, countdown 30) and step 5 starts the level
                // load with the tips.
                if (subPhase == 4) {
                    delay = 0;
                    countdown = 30;
                    subPhase++;
                    elapsed = 0L;
                    return;
                }

                if (subPhase == 5) {
                    loadKind = 1;
                    Assets.loadStep = 0;
                    changeScreen(1, true, 9);
                    return;
                }

                return;

            case 8:
                // Shop entry: the shown money starts equal to money, and moving forward from -1
                // lands on the first item on sale.
                if (subPhase == 0) {
                    displayScore = money;
                    elapsed = 0L;
                    subPhase++;
                    levelFlag = true;
                    menuCursor = -1;
                    resetAnimations(event);
                    enterScreen((short) 12);
                    moveSelection(true);
                } else if (subPhase == 1) {
                    // Left and right browse only while the current screen is a list (kind 3); the
                    // header restarts at 240 pixels.
                    if (instance.isKeyPressed(NAV_LEFT) && menuTable[currentScreen][1] == 3) {
                        headerX = 61440;
                        moveSelection(false);
                    } else if (instance.isKeyPressed(NAV_RIGHT) && menuTable[currentScreen][1] == 3) {
                        headerX = 61440;
                        moveSelection(true);
                    }

                    // On shop screen 12 the 538968320L key opens purchase prompt 29 when the item
                    // is affordable, otherwise notice 30. On screen 26 it leaves towards loading.
                    if (instance.isKeyPressed(538968320L)) {
                        if (currentScreen == 26) {
                            subPhase = 3;
                            elapsed = 0L;
                            openScreen((short) -1, false);
                            bodyHeight = centredX;
                        } else if (currentScreen == 12 && menuCursor != -1) {
                            if (money >= upgradePrices[menuCursor]) {
                                subPhase++;
                                enterScreen((short) 29);
                            } else {
                                subPhase = 2;
                                enterScreen((short) 30);
                            }
                        }
                    } else if (instance.isKeyPressed(1073741824L)) {
                        changeScreen(17, false, -1);
                        bodyHeight = centredX;
                    }

                } else if (subPhase == 2) {
                    updateInput();
                    if (instance.isKeyPressed(538968320L) && leftSoftKey != -1) {
                        if (currentScreen == 29) {
                            levelIndex = menuCursor;
                            if (levelIndex != -1) {
                                // Buying subtracts the price and records the new total as
                                // previousTotal, so quitting a later level keeps the purchase;
                                // then the cap rises and the cursor moves to the next item on
                                // sale.
                                money -= upgradePrices[levelIndex];
                                previousTotal = money;
                                buyUpgrade(levelIndex);

                                subPhase = 1;
                                enterScreen((short) 12);
                                moveSelection(true);
                            }
                        } else if (currentScreen == 30) {
                            subPhase = 1;
                            enterScreen((short) 12);
                        }
                    }
                    // The right soft key returns from prompts 29 and 30 to the shop list;
                    // elsewhere it opens screen 26 with its cursor restored.
                    if (instance.isKeyPressed(1073741824L) && rightSoftKey != -1) {
                        if (currentScreen != 29 && currentScreen != 30) {
                            subPhase = 1;
                            openScreen((short) 26, true);
                        } else {
                            subPhase = 1;
                            enterScreen((short) 12);
                        }
                    }
                } else if (subPhase == 3) {
                    subPhase++;
                    elapsed = 0L;
                } else if (subPhase == 4) {
                    subPhase = 6;
                    elapsed = 0L;
                    delay = 0;
                    countdown = 30;
                    skipInput = true;
                    stageCleared = false;
                } else if (subPhase == 5) {
                    changeScreen(6, false, -1);
                } else if (subPhase == 6) {
                    loadKind = 1;
                    Assets.loadStep = 0;
                    changeScreen(1, true, 9);
                }

                // Let the displayed money count down towards the real amount
                if (money != displayScore) {
                    // Subtracts the largest power of ten, up to 100000, that fits in the gap; e.g.
                    // a gap of 2345 falls by 1000, 1000, 100, 100, 100, then by tens and ones.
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
                // Play setup: panels reset and both soft keys hidden. Phase 10 is entered by
                // enterState and when lives run out.
                if (subPhase == 0) {
                    resetAnimations(event);
                    leftSoftKey = rightSoftKey = -1;
                    subPhase++;
                } else if (subPhase == 1) {
                    if (overlayOpen) {
                        return;
                    }

                    // The camera moves by scrollSpeed each frame, except during the level 6 boss.
                    if (level != 6 || !bossActive) {
                        cameraY += scrollSpeed;
                    }

                    // The intro level stops scrolling 600 starting steps above its start.
                    if (level == 0 && !trainingMode && cameraY <= cameraStartY - 600 * baseScrollSpeed) {
                        cameraY = cameraStartY - 600 * baseScrollSpeed;
                    }

                    // Speed eases towards its target by 128 (1/32 pixel) per frame.
                    if (scrollSpeed < targetScrollSpeed) {
                        scrollSpeed += 128;
                    } else if (scrollSpeed > targetScrollSpeed) {
                        scrollSpeed -= 128;
                    }

                    // Frame order: player and input first, then map events, actors, bullets and
                    // enemy sprites, so spawns see the player's new position.
                    updatePlayerState(event);

                    runMapScript();

                    Actor.updateAll();
                    updateBullets();
                    updateEnemies();

                    // On the intro level the left soft key opens skip prompt 33 (training) or 50.
                    // The right soft key opens the pause menu suited to the mode. Neither acts in
                    // phase 10, during a wipe or with bubble type 0 or 2.
                    if (level == 0 && instance.isKeyPressed(536870912L) && event != 10) {
                        if (!skipInput && actionType != 0 && actionType != 2) {
                            select(trainingMode ? (byte) 33 : (byte) 50);
                        }
                    }

                    if (instance.isKeyPressed(1073741824L) && event != 10) {
                        if (!skipInput && actionType != 0 && actionType != 2) {
                            if (mode == 0 || mode == 1) {
                                select((byte) 49);
                            } else if (mode == 3 || mode == 2) {
                                select(trainingMode ? (byte) 46 : (byte) 9);
                            }
                        }
                    }
                } else if (subPhase == 2) {
                    // Step 2 is the pause overlay: touched rows move the cursor and a release
                    // confirms.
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

                    if (currentScreen == 9 || currentScreen == 46 || currentScreen == 49) {
                        if (instance.isKeyPressed(538968320L)) {
                            // Screens 49 and 46 lack entry 182, so cursor 2 is remapped to choice
                            // 3 to match screen 9.
                            int choice = cursorPos;
                            if (currentScreen == 49) {
                                if (cursorPos == 2) {
                                    choice = 3;
                                }
                            } else if (currentScreen == 46) {
                                if (cursorPos == 2) {
                                    choice = 3;
                                }
                            }

                            switch (choice) {
                                // Resume restores the saved clock, closes the overlay and plays
                                // any held track.
                                case 0:
                                    subPhase++;
                                    elapsed = lastTime;
                                    openScreen((short) -1, false);
                                    Assets.play(pendingTrack);
                                    pendingTrack = -1;
                                    break;

                                case 1:
                                    openScreen((short) 36, false);
                                    break;

                                case 2:
                                    // The paid boss skip (screen 48) is offered only outside boss
                                    // and cutscene play and when the player is not in sub-state 5,
                                    // 8 or 9.
                                    if (!cutsceneActive && !bossMode && player.subState != 5 && player.subState != 8 && player.subState != 9) {
                                        openScreen((short) 48, true);
                                        headerTargetX = 61440;
                                    }
                                    break;

                                case 3:
                                    if (currentScreen == 46) {
                                        openScreen((short) 33, false);
                                    } else {
                                        openScreen((short) 45, false);
                                    }
                                    break;
                            }
                        }
                        handleKeys(leftMaskList[0], leftMaskList[1], leftMaskList[2], leftMaskList[3]);
                        handleKeys(rightMaskList[0], rightMaskList[1], rightMaskList[2], rightMaskList[3]);
                    } else if (currentScreen == 33 || currentScreen == 50) {
                        if (instance.isKeyPressed(538968320L)) {
                            subPhase++;
                            elapsed = 0L;
                            pendingExit = true;
                            openScreen((short) -1, false);
                        } else if (instance.isKeyPressed(1073741824L)) {
                            subPhase++;
                            elapsed = 0L;
                            pendingExit = false;
                            openScreen((short) -1, true);
                        }
                    } else if (currentScreen == 45) {
                        if (instance.isKeyPressed(538968320L)) {
                            subPhase++;
                            elapsed = 0L;
                            openScreen((short) -1, false);
                        } else if (instance.isKeyPressed(1073741824L)) {
                            if (mode == 0 || mode == 1) {
                                openScreen((short) 49, true);
                            } else if (mode == 3 || mode == 2) {
                                openScreen(trainingMode ? (short) 46 : (short) 9, true);
                            }
                        }
                    } else if (currentScreen == 36) {
                        handleSelection();
                    } else if (currentScreen == 48) {
                        // The boss skip costs 20000. It ends boss play with bossMode set and
                        // starts the type-1 bubble, whose expiry calls enterState(2). Without
                        // enough money notice 30 shows.
                        if (instance.isKeyPressed(538968320L)) {
                            if (money >= 20000) {
                                money -= 20000;
                                previousTotal = money;
                                openScreen((short) -1, false);
                                overlayOpen = false;
                                subPhase = 1;
                                bossActive = false;
                                inputLocked = false;
                                warningActive = false;
                                bossMode = true;
                                setAction((short) 1, 0);
                            } else {
                                enterScreen((short) 30);
                            }
                        } else if (instance.isKeyPressed(1073741824L)) {
                            openScreen((short) 9, true);
                        }
                    } else if (currentScreen == 30) {
                        if (instance.isKeyPressed(538968320L)) {
                            openScreen(trainingMode ? (short) 46 : (short) 9, true);
                        }
                    } else if (currentScreen == 37) {
                        if (scrollOffset > 0) {
                            scrollOffset -= 1024;
                        }
                    }

                    updateInput();
                } else if (subPhase == 3) {
                    // Step 3 acts once the title slide has settled. On the quit and restart paths
                    // it first starts a 30-wide wipe; after 1200 ms, with the wipe complete, it
                    // reloads the menus or the training list and rolls totals back with
                    // restoreOnExit.
                    if (titleX == titleTargetX) {
                        if (previousScreen == 45 || (currentScreen == 33 || currentScreen == 50) && pendingExit) {
                            if (!skipInput) {
                                elapsed = 500L;
                                skipInput = true;
                                overlayOpen = false;
                                countdown = 0;
                                delay = 30;
                                return;
                            }

                            if (elapsed > 1200L && delay == countdown) {
                                loadKind = 2;
                                Assets.loadStep = 0;
                                elapsed = 0L;

                                if (currentScreen != 33 && currentScreen != 50 || !pendingExit) {
                                    loadKind = 2;
                                    Assets.loadStep = 0;
                                    if (level == 0) {
                                        if (trainingMode) {
                                            changeScreen(1, true, 12);
                                            openScreen((short) -1, true);
                                        } else {
                                            changeScreen(1, true, 5);
                                            openScreen((short) 0, false);
                                        }
                                    } else {
                                        changeScreen(1, true, 5);
                                        openScreen((short) 0, false);
                                    }
                                } else {
                                    if (trainingMode) {
                                        changeScreen(1, true, 12);
                                    } else {
                                        Assets.save();
                                        changeScreen(1, true, 5);
                                        openScreen((short) 0, false);
                                    }
                                    openScreen((short) -1, true);
                                }

                                restoreOnExit();
                            }
                            return;
                        }

                        // Otherwise the overlay closes and play resumes, with track 6 restarted if
                        // it was held.
                        if (pendingTrack == 6) {
                            Assets.play(pendingTrack);
                            pendingTrack = -1;
                        }

                        subPhase = 1;
                        overlayOpen = false;
                    }
                } else if (subPhase == 4) {
                    // Step 4 shows a showMessage text until the 538968320L key. Messages 74 and 75
                    // end the level as cleared when they close.
                    leftSoftKey = 113;
                    if (instance.isKeyPressed(538968320L)) {
                        openScreen((short) -1, false);
                        subPhase++;
                        elapsed = 0L;
                        bodyTargetX = offRightX;
                        leftSoftKey = -1;
                        if (messageId == 74 || messageId == 75) {
                            overlayOpen = false;
                            enterState((byte) 1);
                        }
                    } else {
                        updateInput();
                    }
                } else if (subPhase == 5 && bodyX >= offRightX - 5) {
                    subPhase = 1;
                    overlayOpen = false;
                }

                if (event == 10) {
                    // Step 6 of phase 10 is the retry prompt 47 or 52. Confirming sets
                    // pendingAction 4, 5 or 2 and starts the wipe with 4000 ms already counted;
                    // the right soft key sets pendingAction 3, starts the type-2 bubble and
                    // returns to step 1.
                    if (subPhase == 6) {
                        if (instance.isKeyPressed(538968320L)) {
                            if (currentScreen == 47) {
                                pendingAction = 4;
                            } else if (currentScreen == 52) {
                                pendingAction = 5;
                            } else {
                                pendingAction = 2;
                            }

                            skipInput = true;
                            countdown = 0;
                            subPhase = 7;
                            elapsed = 4000L;
                            delay = 30;
                            overlayOpen = false;
                            actionTimer = 0;
                            leftOffset = -10;
                            actionActive = false;
                            rightOffset = 192;
                            openScreen((short) -1, false);
                            return;
                        }
                        if (instance.isKeyPressed(1073741824L)) {
                            pendingAction = 3;
                            setAction((short) 2, 0);
                            subPhase = 1;
                            elapsed = 0L;
                            overlayOpen = false;
                            openScreen((short) -1, false);
                            return;
                        }
                    } else {
                        if (!overlayOpen) {

                            // After a boss skip: the wipe starts after 2000 ms. Once it completes
                            // after 2500 ms, play returns to phase 9 with actors 1 to 33 removed,
                            // the tanker sequence started, and the player rising from 362 pixels
                            // at 2 pixels per frame.
                            if (bossMode) {
                                if (elapsed > 2000L && !skipInput) {
                                    skipInput = true;
                                    countdown = 0;
                                    delay = 30;
                                } else if (elapsed > 2500L && delay == countdown) {
                                    skipInput = false;
                                    cutsceneActive = true;
                                    changeScreen(9, false, -1);
                                    for (int t = 1; t < 34; ++t) {
                                        if (Actor.actors[t].active) {
                                            Actor.actors[t].active = false;
                                        }
                                    }
                                    resetState();
                                    subPhase = 1;
                                    elapsed = 0L;

                                    player.subState = -1;
                                    player.setAnimFrames((short) 0, (short) 0, (short) 0, (byte) 1, (byte) 2, 12);
                                    player.posX = 491520;
                                    player.posY = 1482752;
                                    player.targetY = player.velY = -8192;
                                    player.targetX = player.velX = 0;
                                    entryBrakeFrames = 50;
                                }

                                levelFlag = true;
                                return;
                            }

                            // Otherwise the wipe starts after 3000 ms, or, after a clear with
                            // sound on, after 5500 ms once the music has ended. The intro also
                            // aims the exit glide at 134 pixels in the player's column.
                            if (!skipInput) {
                                if (Assets.soundOn && stageCleared && elapsed > 5500L && !Assets.isMusicPlaying() || !Assets.soundOn && stageCleared && elapsed > 3000L || !stageCleared && elapsed > 3000L) {
                                    skipInput = true;
                                    countdown = 0;
                                    delay = 30;

                                    if (level == 0 && !trainingMode) {
                                        exitTargetX = player.posX;
                                        dockStepX = 0;
                                        dockStepY = 8192;
                                        exitTargetY = 548864;
                                    }
                                }
                            }

                            // The outcome is applied only after the matching delay and a complete
                            // wipe (delay == countdown).
                            if (!stageCleared && elapsed > 3500L || (Assets.soundOn && stageCleared && elapsed > 5500L && !Assets.isMusicPlaying()) || (!Assets.soundOn && stageCleared && elapsed > 3500L)) {
                                if (delay == countdown) {
                                    if (stageCleared) {
                                        if (mode != 0 && mode != 1) {
                                            insertTopScore(currentMoney);
                                        }

                                        // Keeps ground kills from exceeding ground targets in the
                                        // stored ratio.
                                        if (groundKills > groundTargets) {
                                            groundKills = groundTargets;
                                        }

                                        if (level != 8 && level != 0) {
                                            // Mode 2 progress for levels 1 to 7: the slot becomes
                                            // 2, its flag is set, the level is appended to
                                            // orderList for the map route, and the next level
                                            // opens.
                                            if (mode == 2) {
                                                Assets.slotStates[level] = 2;
                                                if (Assets.slotFlags[level] == 0) {
                                                    Assets.slotFlags[level] = 1;
                                                }
                                                // Append the cleared level at the first free place
                                                int slot = 1;
                                                while (Assets.orderList[slot++] != -1) {
                                                }
                                                Assets.orderList[--slot] = (byte) level;
                                                if (adjacentSlots[level].length != 0) {
                                                    for (int m = 0; m < adjacentSlots[level].length; ++m) {
                                                        levelIndex = adjacentSlots[level][m];
                                                        if (Assets.slotStates[levelIndex] == 0) {
                                                            Assets.slotStates[levelIndex] = 1;
                                                        }
                                                    }
                                                }

                                                levelIndex = 0;
                                                // levelIndex stays 0 only if every slot from 1 to
                                                // length - 2 is 2.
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

                                        // Training returns to its list, the intro returns to the
                                        // menus, and other levels load the results screen through
                                        // loadPhaseThree.
                                        if (trainingMode) {
                                            loadKind = 2;
                                            Assets.loadStep = 0;
                                            changeScreen(1, true, 12);
                                            openScreen((short) -1, true);
                                        } else if (level == 0 && !trainingMode) {
                                            loadKind = 2;
                                            Assets.loadStep = 0;
                                            changeScreen(1, true, 5);
                                            openScreen((short) -1, false);
                                        } else {
                                            Assets.loadStep = 0;
                                            loadKind = 5;
                                            changeScreen(1, true, 7);
                                        }

                                        // Clearing level 4 in mode 2 raises a mode 0 stage of 0 to
                                        // 2 and a mode 1 stage of 0 to 1.
                                        if (mode == 2 && level == 4) {
                                            if (modeUnlocks[0] == 0) {
                                                modeUnlocks[0] = 2;
                                            }
                                            if (modeUnlocks[1] == 0) {
                                                modeUnlocks[1] = 1;
                                            }
                                        }
                                    } else {
                                        // Retry values 2, 4 and 5 rebuild the level in place:
                                        // camera reset, tile buffer redrawn, actor pool, enemy and
                                        // bullet arrays remade, and stats set by resetGame(false)
                                        // and applyMode.
                                        if (pendingAction == 2 || pendingAction == 4 || pendingAction == 5) {
                                            changeScreen(9, false, -1);

                                            // Same start as loadLevel: four rows above the bottom
                                            // minus the 298-pixel view, centred horizontally; e.g.
                                            // a 9 by 100 map gives 2774 and 24 pixels.
                                            cameraY = (mapH - 4) * 32 - 298 << 12;
                                            viewX = mapW * 32 - 240 >> 1 << 12;

                                            bossActive = false;
                                            inputLocked = false;
                                            warningActive = false;
                                            letterboxHeight = 0;

                                            loaded = false;

                                            mapGraphics.setClip(0, 0, 288, 352);
                                            mapGraphics.clipRect(0, 0, 288, 352);

                                            initView(cameraY >> 12);

                                            Actor.initPool();

                                            resetHistory();
                                            allocEnemies();
                                            allocBullets();

                                            resetGame(false);
                                            applyMode();
                                            subPhase = 0;
                                            elapsed = 0L;
                                            skipInput = false;
                                            levelFlag = true;
                                            return;
                                        }

                                        // Any other ending records the score and either ends the
                                        // mode 2 campaign or rolls back totals, then reloads the
                                        // menus.
                                        restoreAll();

                                        loadKind = 2;
                                        Assets.loadStep = 0;
                                        if (mode == 2) {
                                            changeScreen(1, true, 5);
                                        } else {
                                            changeScreen(1, true, 6);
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
                // Opens the between-levels menu 42 (continue or shop).
                if (subPhase == 0) {
                    enterScreen((short) 42);
                    subPhase++;
                    levelFlag = true;
                } else if (subPhase == 1) {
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

                    // Second touch pass: with the cursor past 4 the touched row is shifted by
                    // cursorPos - 4, which overrides the first pass for scrolled lists.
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

                    if (instance.isKeyPressed(538968320L)) {
                        // Continue loads the level. The shop opens phase 8 if some item on sale is
                        // affordable, otherwise notice 30 at step 2, whose confirm rebuilds this
                        // menu.
                        switch (cursorPos) {
                            case 0:
                                openScreen((short) -1, false);
                                loadKind = 1;
                                Assets.loadStep = 0;
                                changeScreen(1, true, 9);
                                break;

                            case 1:
                                if (!hasAffordableItem()) {
                                    openScreen((short) -1, false);
                                    enterScreen((short) 30);
                                    subPhase = 2;
                                } else {
                                    openScreen((short) -1, false);
                                    changeScreen(8, false, -1);
                                }
                                break;
                        }
                    } else if (instance.isKeyPressed(1073741824L)) {
                        // The right soft key returns to the level map.
                        changeScreen(6, false, -1);
                    }

                    updateInput();
                    return;
                } else if (subPhase == 2 && instance.isKeyPressed(538968320L)) {
                    subPhase = 0;
                }

                return;

            case 18:
                // Ending setup: soft keys hidden and nothing drawn until step 1.
                if (subPhase == 0) {
                    elapsed = 0L;
                    subPhase++;
                    animStep = 0;
                    shownLeftSoftKey = -1;
                    shownRightSoftKey = -1;
                    leftSoftKey = -1;
                    rightSoftKey = -1;
                    animPhase = -1;
                } else if (subPhase == 1) {
                    animPhase = 0;
                    // Step 1 plays the frames of section 70, then prepares text 68 for scrolling.
                    int length = ((short[]) MapData.tileObjects[70].elementAt(1)).length;
                    if (animStep < length) {
                        // The frame advances only when the millisecond count is a multiple of 3,
                        // so its speed depends on frame timing.
                        if (elapsed % 3L == 0L) {
                            ++animStep;
                        }
                    } else {
                        ++subPhase;
                        animStep = 0;
                        lineCount = countLines(Assets.texts[68]);
                        scrollMax = lineCount * 14 - 5;
                        scrollOffset = 0;
                        scrollDirection = 0;
                    }
                } else if (subPhase == 2) {
                    animPhase = 1;
                    // Text scrolls 2 pixels per frame until it has moved its own height plus 288
                    // pixels, then the type-7 bubble starts.
                    int limit = scrollMax + 298 - 10;
                    if (scrollOffset < limit << 8) {
                        scrollOffset += 512;
                    } else {
                        subPhase++;
                        setAction((short) 7, 0);
                    }
                } else if (subPhase == 3) {
                    animPhase = 2;
                    // Waits for the type-7 bubble to expire, then prepares text 44.
                    if (!actionActive) {
                        subPhase++;
                        lineCount = countLines(Assets.texts[44]);
                        scrollMax = lineCount * 14 - 5;
                        scrollOffset = 0;
                        scrollDirection = 0;
                    }
                } else if (subPhase == 4) {
                    animPhase = 3;
                    int limit = scrollMax + 298 - 10;
                    if (scrollOffset < limit << 8) {
                        scrollOffset += 512;
                    } else {
                        subPhase++;
                        elapsed = 0L;
                    }
                } else if (subPhase == 5) {
                    animPhase = 4;
                    // After a 1000 ms still the type-8 bubble starts; it never expires by itself.
                    if (elapsed > 1000L) {
                        subPhase++;
                        setAction((short) 8, 0);
                    }
                } else if (subPhase == 6) {
                    animPhase = 5;
                    if (instance.anyKeyPressed())
                    {
                        // Any key resets the bubble and returns to the menus; mode 2 also marks
                        // the campaign as not started.
                        actionTimer = 0;
                        leftOffset = -10;
                        actionActive = false;
                        rightOffset = 192;

                        subPhase = 0;
                        elapsed = 0L;
                        Assets.loadStep = 0;
                        loadKind = 2;
                        if (mode == 2) {
                            Assets.started = false;
                        }
                        changeScreen(1, true, 5);
                        openScreen((short) 0, false);
                    }
                }

                levelFlag = true;
                return;

            case 19:
                // Campaign start: progress is reset, marked started and saved before the story
                // text shows.
                if (subPhase == 0) {
                    Assets.resetProgress();
                    Assets.started = true;
                    Assets.save();

                    leftSoftKey = 113;
                    elapsed = 0L;
                    subPhase++;
                    levelFlag = true;
                } else if (subPhase == 1) {
                    lineCount = countLines(Assets.texts[73]);
                    scrollMax = lineCount * 14 - 5;
                    scrollOffset = 0;
                    scrollDirection = 0;
                    ++subPhase;
                    return;
                } else if (subPhase == 2) {
                    // Text 73 scrolls 2 pixels per frame and starts over once past its height plus
                    // 268 pixels; the 538968320L key opens the level map.
                    int limit = scrollMax + 298 - 10 - 20;

                    if (scrollOffset < limit << 8) {
                        scrollOffset += 512;
                    } else {
                        scrollOffset = 0;
                    }

                    if (instance.isKeyPressed(538968320L)) {
                        changeScreen(6, false, -1);
                    }
                }

                return;
        }
    }


    public static Actor carrier;

    /**
     * Returns every shop-controlled cap and carry-over count to its base value and clears armed.
     */
    public static void resetUpgrades() {
        savedAmmoCount = 5;
        maxAmmo = 5;
        savedDecoyCount = 5;
        maxDecoys = 5;
        savedBombCount = 5;
        maxBombs = 5;
        playerMaxHealth = 100;
        maxAir = 100;
        savedStealthCharges = 1;
        maxStealthCharges = 1;
        armed = false;
    }

    /**
     * Applies a bought shop item. Pairs 0/1, 2/3 and 4/5 raise the ammo, decoy and bomb caps to 8
     * and then 10; 6/7 raise health to 120 and 140; 8/9 raise air to 120 and 140; 10 gives 2
     * stealth charges. A first tier puts its second tier on sale.
     */
    private static void buyUpgrade(int slot) {
        switch (slot) {
            case 0:
                savedAmmoCount = 8;
                maxAmmo = 8;
                itemStates[slot] = 0;
                itemStates[1] = 1;
                break;
            case 1:
                savedAmmoCount = 10;
                maxAmmo = 10;
                itemStates[slot] = 0;
                break;
            case 2:
                savedDecoyCount = 8;
                maxDecoys = 8;
                itemStates[slot] = 0;
                itemStates[3] = 1;
                break;
            case 3:
                savedDecoyCount = 10;
                maxDecoys = 10;
                itemStates[slot] = 0;
                break;
            case 4:
                savedBombCount = 8;
                maxBombs = 8;
                itemStates[slot] = 0;
                itemStates[5] = 1;
                break;
            case 5:
                savedBombCount = 10;
                maxBombs = 10;
                itemStates[slot] = 0;
                break;
            case 6:
                playerMaxHealth = 120;
                itemStates[slot] = 0;
                itemStates[7] = 1;
                break;
            case 7:
                playerMaxHealth = 140;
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
                savedStealthCharges = 2;
                maxStealthCharges = 2;
                itemStates[slot] = 0;
                break;
        }
    }

    /**
     * Frees level-only memory: tile buffer and map data, bullet and enemy arrays, the actor pool,
     * the carrier and player references and the sounds, with garbage collection in between.
     */
    private static void releaseResources() {
        releaseImages();
        freeBullets();
        freeEnemies();
        Actor.releasePool();
        carrier = null;
        player = null;
        System.gc();
        Assets.releaseSounds();
        System.gc();
        Assets.trimCache();
    }

    /**
     * Registers the phase's touch zones after the frame; it does nothing until levelFlag is set,
     * and skips one frame after allowInput was cleared.
     */
    private static void addTouchZones(Graphics graphics, int layer) {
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
                if (Assets.loadStep == 100 && loadKind == 1) {
                    instance.addZone(536870912L, 2, pad1, pad2, pad3 + 480, pad4 + 1394);
                }
                break;
            case 2: {
                setSoftKeys(-2, (exitRequested ? 8 : -1));
                // Language picker zones: left of the flag box is left and right of it is right.
                // Both use the left margin width, which equals the right one because the box is
                // centred; the box itself also counts as left.
                int leftX = pad1 + (120 - (cellWidth >> 1));
                instance.addZone(leftMask, 2, pad1 + 0, pad2 + 0, (leftX << 1), pad4 + 516);
                int rightX = pad1 + (120 + (cellWidth >> 1));
                instance.addZone(rightMask, 2, (rightX << 1), pad2 + 0, (leftX << 1), pad4 + 516);
                instance.addZone(leftMask, 2, (scratchX << 1), (scratchY << 1), (cellWidth << 1), (cellHeight << 1));
                break;
            }
            case 3:
                setSoftKeys(leftSoftKey, rightSoftKey);
                break;
            case 4:
                instance.addZone(536870912L, 2, pad1, pad2, pad3 + 480, pad4 + 1394);
                break;
            case 5:
                setSoftKeys(leftSoftKey, rightSoftKey);
                break;
            case 6:
            case 7:
            case 12:
            case 17:
                setSoftKeys(leftSoftKey, rightSoftKey);
                break;
            case 8:
                setSoftKeys(leftSoftKey, rightSoftKey);
                break;
            case 9:
            case 10:
                // In play with no overlay up: the right soft-key corner appears outside the intro
                // and the left one on it, and none in phase 10, during a wipe or with bubble type
                // 0 or 2.
                if (!overlayOpen || skipInput) {
                    if (layer == 10 || layer == 1 || skipInput || actionType == 0 || actionType == 2) {
                        break;
                    }
                    if (level != 0 || trainingMode) {
                        instance.addZone(1073741824L, 2, pad1 + 400, pad2 + 516, pad3 + 80, pad4 + 80);
                    }
                    if (level == 0) {
                        instance.addZone(536870912L, 2, pad1 + 0, pad2 + 516, pad3 + 80, pad4 + 80);
                    }
                    break;
                }
                if ((level != 0 || trainingMode) || currentScreen == 50) {
                    setSoftKeys(leftSoftKey, rightSoftKey);
                }
                break;
            case 18:
                setSoftKeys(leftSoftKey, rightSoftKey);
                instance.addZone(536870912L, 2, pad1, pad2, pad3 + 480, pad4 + 596);
                break;
            case 19:
                setSoftKeys(leftSoftKey, rightSoftKey);
                break;
        }
    }

    /**
     * Paints screenId into the back buffer: a white frame with the pause-key image at the bottom,
     * then the phase's scene. gameState records screenId even when painting is skipped.
     */
    private static void paintScreen(Graphics graphics, int screenId) {
        gameState = screenId;
        if (!levelFlag) {
            return;
        }
        TextUtil.resetClip(graphics);
        // A cleared allowInput skips one frame of painting and is set again.
        if (!allowInput) {
            allowInput = true;
            return;
        }
        TextUtil.setClipRect(graphics, 0, 0, 240, 348);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 348);
        if (MapData.pauseImage != null) {
            graphics.drawImage(MapData.pauseImage, 120, 323, Graphics.HCENTER | Graphics.VCENTER);
        }
        TextUtil.resetClip(graphics);
        switch (screenId) {
            case 0:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                if (bgImage != null) 
                    graphics.drawImage(bgImage, 120, 149, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
                drawLoading(graphics);
                break;
            case 2: {
                int pad3 = 0, pad4 = 0, pad6 = 0;
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                graphics.setColor(0);
                // Centres the language box; these corners are kept for the touch zone on the box.
                scratchX = (240 - cellWidth) >> 1;
                scratchY = (298 - cellHeight) >> 1;
                graphics.fillRect(scratchX - 1, scratchY - 1, cellWidth + 2, cellHeight + 2);
                int edgeX = scratchX - 4;
                int arrowH = cellHeight / 3;
                int arrowY = scratchY + arrowH;
                // Each side arrow is an outline triangle, hidden while its key is held.
                if (!(instance.isKeyHeld(NAV_LEFT))) {
                    graphics.drawLine(edgeX, arrowY, edgeX, arrowY + (arrowH - 1)); // vertical left
                    graphics.drawLine(edgeX, arrowY, edgeX - arrowH, scratchY + (cellHeight >> 1)); // diag top
                    graphics.drawLine(edgeX, arrowY + (arrowH - 1), edgeX - arrowH, scratchY + (cellHeight >> 1)); // diag bottom
                }
                if (!(instance.isKeyHeld(NAV_RIGHT))) {
                    int rightEdgeX = scratchX + 3 + cellWidth;
                    graphics.drawLine(rightEdgeX, arrowY, rightEdgeX, arrowY + (arrowH - 1)); // vertical right
                    graphics.drawLine(rightEdgeX, arrowY, rightEdgeX + arrowH, scratchY + (cellHeight >> 1)); // diag top
                    graphics.drawLine(rightEdgeX, arrowY + (arrowH - 1), rightEdgeX + arrowH, scratchY + (cellHeight >> 1)); // diag bottom
                }
                TextUtil.setClipRect(graphics, scratchX, scratchY, cellWidth, cellHeight);
                if (languageImage != null) {
                    // The strip is shifted left one cell per language index inside a clip, so only
                    // the chosen language's cell shows.
                    graphics.drawImage(languageImage, scratchX - (cellWidth * Assets.languageIndex), scratchY, 0x14);
                }
                TextUtil.resetClip(graphics);
                drawSoftKeys(graphics, -2, (exitRequested ? 8 : -1));
                int leftX = pad3 + (120 - (cellWidth >> 1));
                instance.addZone(leftMask, 2, pad3 + 0, pad4 + 0, (leftX << 1), pad6 + 516);
                int rightX = pad3 + (120 + (cellWidth >> 1));
                instance.addZone(rightMask, 2, (rightX << 1), pad4 + 0, (leftX << 1), pad6 + 516);
                instance.addZone(leftMask, 2, (scratchX << 1), (scratchY << 1), (cellWidth << 1), (cellHeight << 1));
                break;
            }
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 298);
                drawFrame(graphics, 0, 0x8e, 240, 13);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 149, 0, 0, null, 0);
                TextUtil.drawAligned(graphics, Assets.texts[0x23], 120, 0x8e, 2);
                drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                break;
            case 4: {
                graphics.setColor(268435455);
                graphics.fillRect(0, 0, 240, 298);
                TextUtil.tickCount++;
                graphics.setColor(11390434);
                graphics.fillRect(0, 0, 240, 298);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[2], 120, 149, 0, -1, null, 0);
                // Text 126 blinks: it shows while the low four tick bits exceed 7, half of every
                // 16 ticks.
                if ((TextUtil.tickCount & 0xf) > 7) {
                    TextUtil.drawAligned(graphics, Assets.texts[0x7e], 120, 0x10a, 2);
                }
                int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
                instance.addZone(536870912L, 2, pad1 + 0, pad2 + 0, pad3 + 480, pad4 + 1394);
                break;
            }
            case 5:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                if (currentScreen == 41) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 298);
                    drawLinkIcon(graphics);
                    drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                } else {
                    if (currentScreen == 0 || currentScreen == 39 || currentScreen == 40) {
                        drawMainMenu(graphics);
                    } else {
                        drawMenuBackground(graphics);
                        drawMenuPanel(graphics, screenId);
                    }
                    drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                }
                break;
            case 6:
            case 7:
            case 12:
            case 17:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                drawMenuBackground(graphics);
                drawMenuPanel(graphics, screenId);
                drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                drawSlide(graphics);
                break;
            case 8:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                drawMenuBackground(graphics);
                if (currentScreen == 12) {
                    drawShop(graphics);
                } else {
                    drawMenuPanel(graphics, screenId);
                }
                drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                drawSlide(graphics);
                break;
            case 9:
            case 10:
                if (inFrame) {
                    inFrame = false;
                }
                graphics.translate(0, 0);
                try {
                    // Layers from back to front: map, enemy layer 0, ground actors, enemy layer 1,
                    // actors, bullets, enemy layer 2, the tanker scene, then the HUD.
                    drawMap(graphics, (viewX >> 12), (cameraY >> 12));
                    drawEnemies(graphics, 0);
                    Actor.renderGround(graphics);
                    drawEnemies(graphics, 1);
                    Actor.renderActors(graphics);
                    drawBullets(graphics);
                    drawEnemies(graphics, 2);
                    drawScene(graphics);
                    TextUtil.resetClip(graphics);
                    drawHud(graphics);
                } catch (Exception ex) {
                    System.out.println(" paint throw an exception ");
                }
                if (aimingBomb) {
                    drawAimMarker(graphics);
                }
                if (hasTarget) {
                    drawTarget(graphics);
                }
                graphics.translate(0, 0);
                TextUtil.resetClip(graphics);
                drawActionBubble(graphics);
                updateLevelExit(graphics, screenId);
                drawSlide(graphics);
                if (((TextUtil.tickCount >> 1) % 32) > 16) {
                    graphics.setColor(-13619152);
                }
                // The pause menu draws over play except during a wipe; on the intro it shows only
                // for skip prompt 50.
                if (overlayOpen && !skipInput) {
                    TextUtil.resetClip(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(0, 298, 240, 0);
                    graphics.fillRect(240, 0, 0, 298);
                    graphics.fillRect(0, 0, 0, 298);
                    if ((level != 0 || trainingMode) || currentScreen == 50) {
                        drawMenuPanel(graphics, screenId);
                        drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                    }
                } else {
                    // HUD corners in play: the right soft-key icon and zone outside the intro, and
                    // text 132 with the left zone on the intro.
                    if (screenId != 10 && screenId != 1 && !skipInput && actionType != 0 && actionType != 2) {
                        int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
                        if (level != 0 || trainingMode) {
                            Assets.drawIcon(graphics, 150, 224, 288);
                            instance.addZone(1073741824L, 2, pad1 + 400, pad2 + 516, pad3 + 80, pad4 + 80);
                        }
                        // In debug mode holding key bit 8 starts the type-0 bubble.
                        if (debugMode) {
                            if (instance.isKeyHeld(8L)) {
                                setAction((short) 0, 0);
                            }
                        }
                        if (level == 0) {
                            TextUtil.drawAligned(graphics, Assets.texts[0x84], 0, 284, 0);
                            instance.addZone(536870912L, 2, pad1 + 0, pad2 + 516, pad3 + 80, pad4 + 80);
                        }
                    }
                }
                break;
            case 18: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                drawStage(graphics);
                drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                int pad1 = 0, pad2 = 0, pad3 = 0, pad4 = 0;
                instance.addZone(536870912L, 2, pad1 + 0, pad2 + 0, pad3 + 480, pad4 + 596);
                break;
            }
            case 19:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 298);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[4], 120, 149, 0, -1, null, 0);
                TextUtil.setClipRect(graphics, 0, 5, 240, 273);
                TextUtil.drawLines(graphics, Assets.texts[0x49], 118, 273 - (scrollOffset >> 8), 0, lineCount, 2);
                TextUtil.resetClip(graphics);
                drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
                break;
        }
        if (debugMode) {
            graphics.setColor(0xff0000);
            graphics.drawString("E", 2, 2, 0);
        }
    }

    /**
     * Starts the bubble of the given type with a start timer; a running type-1 bubble cannot be
     * replaced. The intro's type-0 bubble gets a limit of 0 frames and every other one 50.
     */
    public static void setAction(short type, int timer) {
        if (actionType == 1 && actionActive) {
            return;
        }
        actionActive = true;
        actionType = type;
        actionTimer = (short) timer;
        if (actionType == 0 && level == 0 && !trainingMode) {
            timeoutLimit = 0;
        } else {
            timeoutLimit = 50;
        }
    }

    /**
     * Draws the bubble: while actionTimer is 0 the two sprites slide in, then the text holds while
     * actionTimer counts frames; on expiry the bubble type decides what happens next.
     */
    private static void drawActionBubble(Graphics graphics) {
        if (!actionActive || overlayOpen) {
            return;
        }
        int bubbleIndex = 0;
        // The type picks the text id. Type 0 also switches weapons off while shown, and type 8
        // extends its limit to 70 frames.
        if (actionType == 0) {
            bubbleIndex = 105;
            weaponsEnabled = false;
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
            // With both sprites in place the text blinks; the training type-0 bubble also stops
            // the scroll, and a tick with (tick / 3) % 3 == 2 starts the hold count.
            if (leftOffset == 20) {
                if (level == 0 && trainingMode && actionType == 0) {
                    targetScrollSpeed = 0;
                    scrollSpeed = 0;
                }
                if (((TextUtil.tickCount / 3) % 3) == 2) {
                    actionTimer++;
                } else {
                    TextUtil.setFontIndex(57);
                    TextUtil.drawAligned(graphics, Assets.texts[bubbleIndex], 120, bubbleY, 2);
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
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[58], leftOffset, bubbleY + 10, 0, -1, null, 0);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[58], rightOffset, bubbleY + 10, 0, -1, null, 0);
            }
        }
        if (actionTimer > 0) {
            actionTimer = (short) (actionTimer + 1);
            TextUtil.setFontIndex(57);
            TextUtil.drawAligned(graphics, Assets.texts[bubbleIndex], 120, bubbleY, 2);
            TextUtil.setFontIndex(56);
            // Expires after timeoutLimit frames, except warning text 125, which lasts while
            // warningActive; type 8 never expires here.
            if ((actionTimer > timeoutLimit && bubbleIndex != 125) || (bubbleIndex == 125 && !warningActive)) {
                if (actionType == 8) {
                    return;
                }
                actionTimer = 0;
                leftOffset = -10;
                actionActive = false;
                rightOffset = 192;
                // Type 0 on expiry: levels 4 and 8 show messages 74 or 75 at their unlock stage,
                // levels other than 2 end as cleared, and level 2 ends only in debug mode, with
                // weapon level 8.
                if (actionType == 0) {
                    if (level == 4 && modeUnlocks[0] == 0) {
                        showMessage(0x4a);
                        return;
                    } else if (level == 8 && modeUnlocks[1] == 1) {
                        showMessage(0x4b);
                        return;
                    } else if (level != 2) {
                        enterState((byte) 1);
                        return;
                    } else if (debugMode) {
                        enterState((byte) 1);
                        weaponLevel = 8;
                        savedWeaponLevel = 8;
                        return;
                    }
                } else if (actionType == 1) {
                    enterState((byte) 2);
                    return;
                } else if (actionType == 2 && currentScreen != 47 && currentScreen != 52) {
                    subPhase = 1;
                }
            }
        }
    }

    // Moves the player one step towards the target and returns the steps taken.
    private static int[] stepPlayerTowards(int targetX, int targetY, int maxStepX, int maxStepY) {
        int stepX = 0;
        int[] steps = { 0, 0 };
        if (Math.abs(targetX - player.posX) > 0) {
            // Dividing the difference by its absolute value gives its sign, so the step is
            // +maxStep, -maxStep or 0.
            stepX = ((targetX - player.posX) / Math.abs(targetX - player.posX)) * maxStepX;
        }
        int stepY = 0;
        if (Math.abs(targetY - player.posY) > 0) {
            stepY = ((targetY - player.posY) / Math.abs(targetY - player.posY)) * maxStepY;
        }
        // A gap smaller than one step snaps the player onto the target; e.g. 3000 left with a 9472
        // step snaps.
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

    /**
     * Exit animation in phase 10: the player glides towards exitTarget each frame while text 105
     * or 78 blinks for bubble types 0 and 2; docking and fly-off follow.
     */
    private static void updateLevelExit(Graphics graphics, int screenId) {
        if (screenId != 10 || overlayOpen) {
            return;
        }
        if (player.subState == 6 || player.subState == 9) {
            return;
        }
        if (actionType == 0 || actionType == 2) {
            int iconIndex = (actionType == 0 ? 105 : 78);
            if ((TextUtil.tickCount & 0xf) > 7) {
                TextUtil.setFontIndex(57);
                TextUtil.drawAligned(graphics, Assets.texts[iconIndex], 120, 149, 2);
                TextUtil.setFontIndex(56);
            }
        }
        int[] steps = stepPlayerTowards(exitTargetX, exitTargetY, dockStepX, dockStepY);
        if (actionType == 0 && (level != 0 || trainingMode)) {
            // For a clear outside the intro: once the sideways step is 0 or the vertical gap is
            // within a step, the player docks, turns towards x 130 pixels (532480) with no
            // vertical step, and plays a tilt animation.
            if ((steps[0] == 0 || Math.abs(exitTargetY - player.posY) <= Math.abs(steps[1])) && !docked) {
                docked = true;
                dockStepX = 9472;
                exitTargetX = 532480;
                dockStepY = 0;
                exitTargetY = player.posY;
                player.subState = 3;
                player.setAnimFrames((short) 9, (short) 9, (short) 17, (byte) 1, (byte) 4, 4);
            }
        }
        if (Math.abs(player.posY - exitTargetY) <= Math.abs(steps[0]) && Math.abs(player.posX - exitTargetX) <= Math.abs(steps[1])) {
            // On arrival a docked clear accelerates upwards; a type-1 ending or the intro sets
            // sub-state 10 and flies off right and up, faster in the intro.
            if (actionType == 0 && docked && (level != 0 || trainingMode)) {
                player.subState = 0;
                player.setAnimFrames((short) 0, (short) 0, (short) 0, (byte) 1, (byte) 2, 12);
                player.velY = -12288;
                player.targetY = -20480;
                player.accelY = -1280;
            } else if (actionType == 1 || (level == 0 && !trainingMode)) {
                docked = true;
                player.subState = 10;
                player.setAnimFrames((short) 217, (short) 217, (short) 221, (byte) 1, (byte) 4, 12);
                player.velX = 9472;
                player.targetX = 0x4000;
                player.accelX = 2048;
                player.velY = -9472;
                if (level == 0 && !trainingMode) {
                    player.targetY = -17664;
                    player.accelY = -4096;
                } else {
                    player.targetY = -13568;
                    player.accelY = -1536;
                }
            }
        }
    }

    /**
     * Wipe of white stripes every 30 pixels while skipInput is set. Going from delay 0 towards
     * countdown 30, the stripes narrow by 3 pixels a frame and skipInput clears at the end.
     * Starting at delay 30 with countdown 0, they widen until delay reaches 0, covering the
     * screen. Neither moves while an overlay is open.
     */
    private static void drawSlide(Graphics graphics) {
        if (!skipInput) {
            return;
        }
        inFrame = true;
        TextUtil.resetClip(graphics);
        graphics.setColor(16777215);
        if (delay < countdown) {
            if (!overlayOpen) {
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
                if (!overlayOpen) {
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

   public static int targetHoseLength = 100;

   public static int baseX;

   /**
    * True once trackTarget has snapped the player onto the hook; tanker physics stop while it is
    * set.
    */
   public static boolean hookLatched;

   private static int lineStartX;

   private static int lineStartY;

   private static int lineEndX;

   private static int lineEndY;

   /**
    * Draws the route on the level map: lines through levels in orderList order, then to the shown
    * level, then a marker per level, green for state 2 and red for state 1.
    */
   private static void drawTrack(Graphics graphics, int screenId) {
      if (screenId == 6) {
         levelIndex = selectedLevel;
      } else {
         levelIndex = level;
      }

      byte[] markers = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
      if (mode == 0) {
         markers = Assets.slotFlags;
      } else if (mode == 2) {
         markers = Assets.slotStates;
      }

      if (screenId == 12) {
         levelIndex = 0;
      }

      TextUtil.resetClip(graphics);
      int originX = baseX;
      graphics.setColor(-8355712);
      short[] size = MapData.getSpriteSize(MapData.tileObjects[3], 120, 149, 0, 0);
      // Points are percentages of the map sprite size, starting at level 1's point; e.g. a
      // 200-pixel-wide map puts x 24 at 48 pixels right of baseX.
      lineStartX = pathCoords[2] * size[0] / 100 + originX;
      lineStartY = pathCoords[3] * size[1] / 100 + 13;

      // Visits orderList from index 1 until -1, skipping entries of 0.
      for(int step = 1; step < Assets.orderList.length && Assets.orderList[step] != -1; ++step) {
         if (Assets.orderList[step] != 0) {
            lineEndX = pathCoords[Assets.orderList[step] << 1] * size[0] / 100 + originX;
            lineEndY = pathCoords[(Assets.orderList[step] << 1) + 1] * size[1] / 100 + 13;
            graphics.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);
            lineStartX = lineEndX;
            lineStartY = lineEndY;
         }
      }

      lineEndX = pathCoords[levelIndex << 1] * size[0] / 100 + originX;
      lineEndY = pathCoords[(levelIndex << 1) + 1] * size[1] / 100 + 13;
      graphics.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);

      // the current level's marker blinks
      for(int index = 2; index < pathCoords.length; index += 2) {
         // Markers start at level 1; the current level's marker is skipped on half of each 16
         // ticks so it blinks.
         if (index >> 1 != levelIndex || (TextUtil.tickCount & 15) > 7) {
            lineStartX = pathCoords[index] * size[0] / 100 + originX;
            lineStartY = pathCoords[index + 1] * size[1] / 100 + 13;
            if (markers[index >> 1] == 2) {
               graphics.setColor(-16711936);
            } else if (markers[index >> 1] == 1) {
               graphics.setColor(-65536);
            }

            // Cleared levels always show; open ones show only on the level map (6) and the
            // training list (12).
            if (markers[index >> 1] == 2 || (screenId == 6 || screenId == 12) && markers[index >> 1] == 1) {
               graphics.fillRect(lineStartX, lineStartY, 2, 2);
               graphics.setColor(-16777216);
               graphics.drawRect(lineStartX - 1, lineStartY - 1, 3, 3);
            }
         }
      }

      int pending = 0;

      for(int index = 1; index < markers.length; ++index) {
         if (markers[index] == 1) {
            ++pending;
         }
      }

      // Outside mode 2, side arrows blink when more than one level is open.
      if (mode != 2 && pending > 1 && (TextUtil.tickCount & 15) > 7 && screenId == 6) {
         int offset = TextUtil.tickCount / 9 % 3 + 1 + 116;
         MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 - offset, 110, 0, 0, null, 0);
         MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 + offset, 110, 0, 1, null, 0);
      }
   }

   /**
    * Text id for a training message: group from the spawn script, row from lessonIndex. Some rows
    * also clear the alarm or refill ammo to 5; unlisted pairs give 0.
    */
   private static int lessonTextId(int group, int row) {
      int textId = 0;
      switch(group) {
         case 0:
            if (row == 0) {
               textId = 190;
               break;
            }

            if (row == 1) {
               textId = 200;
               alarm = false;
               break;
            }

            if (row == 2) {
               textId = 205;
               break;
            }

            if (row == 3) {
               textId = 209;
               break;
            }

            if (row == 4) {
               textId = 211;
               break;
            }

            if (row == 5) {
               textId = 210;
            }
            break;
         case 1:
            if (row == 0) {
               textId = 196;
               break;
            }

            if (row == 1) {
               textId = 201;
               alarm = false;
               ammoCount = 5;
            }
            break;
         case 2:
            if (row == 0) {
               textId = 198;
               break;
            }

            if (row == 1) {
               textId = 202;
               break;
            }

            if (row == 2) {
               textId = 207;
            }
            break;
         case 3:
            if (row == 0) {
               textId = 195;
            }
            break;
         default:
            break;
      }

      return textId;
   }

   /**
    * Checks a training checkpoint and returns true on failure. Slot 1 at lesson 0 needs all four
    * steering flags; otherwise lessonIndex picks the flag or stageFlags bit to test. A failure
    * refills health and air and shows text 187 (188 for lesson 1's shot outside demo mode); a
    * passed power-move check shows 197 or 199.
    */
   private static boolean lessonStepFailed(int slot, int variant) {
      boolean failed = false;
      int textId = 187;
      int consumed = 0;
      switch(slot) {
      case 1:
         if (variant == 0) {
            if (actionFlags[1] && actionFlags[0] && actionFlags[2] && actionFlags[3]) {
               actionFlags[1] = false;
               actionFlags[0] = false;
               actionFlags[2] = false;
               actionFlags[3] = false;
            } else {
               failed = true;
            }
         } else if (lessonIndex == 1) {
            // The slot-2 failure in lesson 1 sets isWarping, so the next slot-1 check is skipped
            // once.
            if (isWarping) {
               isWarping = false;
            } else {
               if (enemiesKilled < 1 || !actionFlags[9]) {
                  failed = true;
                  hasTarget = false;
                  alarm = true;
                  if (!Assets.demoMode) {
                     textId = 188;
                  }

                  ammoCount = 5;
               }

               enemiesKilled = 0;
               actionFlags[9] = false;
            }
         } else if (lessonIndex == 2) {
            if (actionFlags[5]) {
               actionFlags[5] = false;
            } else {
               failed = true;
               bombCount = 5;
            }
         } else if (lessonIndex == 3) {
            if (actionFlags[7]) {
               actionFlags[7] = false;
            } else {
               failed = true;
               decoyCount = 5;
            }
         } else if (lessonIndex == 4) {
            if (actionFlags[6]) {
               actionFlags[6] = false;
            } else {
               failed = true;
               counterLaunched = false;
            }
         } else if (lessonIndex == 5) {
            if (actionFlags[8]) {
               actionFlags[8] = false;
            } else {
               failed = true;
            }
         }
         break;
      case 2:
         if (lessonIndex == 0) {
            // A passed power-move check clears its stageFlags bit (2 or 4), so each move counts
            // only once.
            if ((stageFlags & 2) == 0) {
               failed = true;
            } else {
               stageFlags = (short)(stageFlags & -3);
               consumed = 1;
            }
         } else if (lessonIndex == 1) {
            if (enemiesKilled < 1 || !actionFlags[4]) {
               failed = true;
               hasTarget = false;
               isWarping = true;
               alarm = true;
               ammoCount = 5;
            } else {
               showMessage(203);
            }

            enemiesKilled = 0;
            actionFlags[4] = false;
         }
         break;
      case 3:
         if (lessonIndex == 0) {
            if ((stageFlags & 4) == 0) {
               failed = true;
            } else {
               stageFlags = (short)(stageFlags & -5);
               consumed = 1;
            }
         }
      }

      if (failed) {
         showMessage(textId);
         player.setHealth(playerMaxHealth);
         airSupply = maxAir << 12;
      } else if (consumed != 0) {
         showMessage(slot == 2 ? 197 : 199);
      }

      return failed;
   }

   /**
    * Copies the text into slot 212, which screen 11 shows, opens it as an overlay and moves play
    * to step 4, which waits for confirm.
    */
   private static void showMessage(int textId) {
      Assets.texts[212] = Assets.texts[textId];
      enterScreen((short)11);
      overlayOpen = true;
      subPhase = 4;
      elapsed = 0L;
      messageId = textId;
   }

   /**
    * New empty trails and the sequence switched off.
    */
   private static void resetHistory() {
      tankerXHistory = new int[32];
      tankerYHistory = new int[32];
      refuelState = noInput;
   }

   /**
    * Starts the tanker sequence: tanker at 192 pixels across and 0 down, trail filled with that
    * point so the hook starts under it, hose 20 pixels up, and a downward target speed of 2
    * pixels.
    */
   private static void resetState() {
      tankerX = 786432;
      tankerY = 0;
      historyIndex = 0;
      stageFlags = (short)(stageFlags | 1);

      for(int i = 0; i < 32; ++i) {
         tankerXHistory[i] = tankerX;
         tankerYHistory[i] = tankerY;
      }

      targetHoseLength = -20;
      hoseLength = -20;
      hitFrames = 0;
      lineOffset = 0;
      probeTargetLength = 0;
      refuelState = stateStart;
      tankerTargetVY = 8192;
   }

   /**
    * Registers four side buttons while no overlay is up, then draws money, the counters, health
    * and air bars, carrier and boss bars, the combo label and the level 6 letterbox.
    */
   private static void drawHud(Graphics graphics) {
      if (!overlayOpen) {
         instance.addZone(1024L, 2, 406, 80, 40, 40);
         instance.addZone(8L, 2, 406, 120, 40, 40);
         // These masks have the top bit set with low values 200 and 190, codes that runPhase maps
         // to frames 1 and 6, holding 33554432 and 65536.
         instance.addZone(-2147483448L, 4, 406, 160, 40, 40);
         instance.addZone(-2147483458L, 4, 406, 200, 40, 40);
      }

      if (!trainingMode) {
         TextUtil.drawAligned(graphics, Assets.texts[144] + " " + currentMoney, 210, 0, 1);
      }

      levelIndex = 30;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 10, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.drawAligned(graphics, "" + (lives < 0 ? 0 : lives), 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 7, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.drawAligned(graphics, "" + ammoCount, 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 6, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.drawAligned(graphics, "" + decoyCount, 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 9, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.drawAligned(graphics, "" + bombCount, 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 214, levelIndex + 2, 11, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.drawAligned(graphics, "" + stealthCharges, 224, levelIndex - 2, 0);
      levelIndex += 20;
      if (level == 0 && !trainingMode) {
         TextUtil.setFontIndex(57);
         if ((TextUtil.tickCount & 31) > 15) {
            // Spreads the letters of text 34 over 148 pixels, one per step.
            int spacing = 148 / (Assets.texts[34].length() - 1);

            for(int i = 0; i < Assets.texts[34].length(); ++i) {
               TextUtil.drawAligned(graphics, String.valueOf(Assets.texts[34].charAt(i)), 30 + i * spacing, 74, 0);
            }
         }

         TextUtil.setFontIndex(56);
      }

      TextUtil.resetClip(graphics);
      // One 6-pixel segment per 10 health; four 3-pixel strips, each clipped a pixel shorter, give
      // a slanted end. E.g. health 55 gives 5 segments, 30 pixels.
      int bars = player.health / 10;
      // an empty health bar blinks with one segment
      if (bars == 0 & (TextUtil.tickCount & 15) > 7) {
         bars = 1;
      }

      int width = bars * 6;
      TextUtil.setClipRect(graphics, 1, 1, width + 4, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.setClipRect(graphics, 1, 4, width + 3, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.setClipRect(graphics, 1, 7, width + 2, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.setClipRect(graphics, 1, 10, width + 1, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, Graphics.TOP | Graphics.LEFT);
      TextUtil.resetClip(graphics);
      // The air segment count scales with maxAir: full air shows 13 segments at 100, 18 at 120 and
      // 22 at 140.
      if (maxAir == 100) {
         drawSegmentBar(graphics, (airSupply >> 12) * 13 / maxAir, 2, 14, 4, 3, -16711936);
      } else if (maxAir == 120) {
         drawSegmentBar(graphics, (airSupply >> 12) * 18 / maxAir, 2, 14, 4, 3, -16711936);
      } else {
         drawSegmentBar(graphics, (airSupply >> 12) * 22 / maxAir, 2, 14, 4, 3, -16711936);
      }

      if ((level == 2 || level == 5 || level == 7) && carrier != null && carrier.inView && carrier.health > 0) {
         // Carrier health as one segment per 16 points, on levels 2, 5 and 7 while the carrier is
         // in view.
         drawSegmentBar(graphics, carrier.health >> 4, 2, 40, 4, 3, -256);
      }

      if (comboBannerShown) {
         ++comboBannerTimer;
         if (comboBannerTimer < 20) {
            TextUtil.setFontIndex(57);
            TextUtil.drawAligned(graphics, comboText, 120, 149, 2);
            TextUtil.setFontIndex(56);
         }

         TextUtil.setFontIndex(55);
         TextUtil.drawAligned(graphics, comboText, 240, 0, 1);
         TextUtil.setFontIndex(56);
      }

      if (bossActive && !cutsceneActive && !bossMode) {
         drawSegmentBar(graphics, bossHealthBar, 2, 30, 5, 3, 16711680);
         if (level == 6) {
            // Letterbox bars grow to 50 pixels before the boss spawns and shrink after; they
            // freeze while an overlay is open.
            fillBar(graphics, 0, 0, 0, 240, letterboxHeight, 0);
            fillBar(graphics, 1, 0, 298, 240, letterboxHeight, 0);
            if (overlayOpen) {
               return;
            }

            if (hasSpawned) {
               if (letterboxHeight > 0) {
                  --letterboxHeight;
                  return;
               }
            } else if (letterboxHeight < 50) {
               ++letterboxHeight;
            }
         }
      }

   }

   /**
    * Draws count segments left to right with black separators and an outline; segments from the
    * fourteenth on use the shaded colour instead of color.
    */
   private static void drawSegmentBar(Graphics graphics, int count, int x, int y, int width, int height, int color) {
      int startX = x;
      int[] shade = new int[]{0, -13, 18};
      int[] offsets = new int[3];

      for(int segment = 0; segment < count; ++segment) {
         // segments past the thirteenth are drawn in a shaded color
         if (segment > 12) {
            // The offsets grow every two segments; e.g. segment 15 adds 18 to the red byte of
            // 7053967 and takes 13 from its green byte.
            for(int channel = 0; channel < shade.length; ++channel) {
               offsets[channel] = shade[channel] * ((segment - 13) / 2);
            }

            setShadedColor(graphics, 7053967, offsets);
         } else {
            graphics.setColor(color);
         }

         graphics.fillRect(x, y, width, height);
         graphics.setColor(-16777216);
         graphics.drawLine(x + width, y, x + width, y + height);
         x += width + 1;
      }

      graphics.drawRect(startX - 1, y, count * (width + 1), height);
   }

   /**
    * Side 0 grows down from y; side 1 grows up from y, used for the bottom bar.
    */
   private static void fillBar(Graphics graphics, int side, int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.fillRect(x, side == 0 ? y : y - height, width, height);
   }

   /**
    * Adds the offsets to the blue, green and red bytes (index 0 is the lowest byte), clamps each
    * to 0..255, and sets the colour.
    */
   private static void setShadedColor(Graphics graphics, int rgb, int[] offsets) {
      int[] channels = new int[]{0, 0, 0};

      for(int i = 0; i < 3; ++i) {
         channels[i] = rgb >> i * 8 & 255;
         channels[i] += offsets[i];
         channels[i] = Math.min(255, Math.max(0, channels[i]));
      }

      graphics.setColor(channels[2], channels[1], channels[0]);
   }

   /**
    * Tanker scene. Updates the tanker unless latched, puts the hook at the trailing point plus
    * hoseLength, tests it against the probe, and draws hook, cables, probe, tanker and player.
    * After 15 frames on target it holds the player to the hook and refills air.
    */
   private static void drawScene(Graphics graphics) {
      if (refuelState != noInput) {
         if (!overlayOpen && !hookLatched) {
            updatePhysics();
         }

         // positions are 20.12 fixed point
         int anchorX = tankerX - viewX >> 12;
         int anchorY = tankerY >> 12;
         // The trail entry read is 32 frames old; while the tanker is still descending the newest
         // entry is read instead.
         levelIndex = historyIndex;
         if (refuelState == stateStart) {
            --levelIndex;
            if (levelIndex == -1) {
               levelIndex = 31;
            }
         }

         int hookX = tankerXHistory[levelIndex] - viewX >> 12;
         int hookY = (tankerYHistory[levelIndex] >> 12) + hoseLength;
         if (hookLatched) {
            hookX = lastX;
            hookY = lastY;
         } else {
            lastX = hookX;
            lastY = hookY;
         }

         drawX = player.posX - viewX + 4096;
         drawY = player.posY - 106496;
         TextUtil.resetClip(graphics);
         boolean onTarget = false;
         if (refuelState != stateDone && !overlayOpen) {
            onTarget = checkTarget(hookX, hookY, drawX >> 12, drawY >> 12);
         }

         int color = -1;
         // The hook flashes green every fourth tick while on target.
         if (onTarget & (TextUtil.tickCount & 3) == 0) {
            color = -16711936;
         }

         // Five lines fan out from the hook, each shade made by clearing bits of the current
         // colour.
         graphics.setColor(~0x3f3f3f & color);
         graphics.drawLine(hookX, hookY, hookX - 8, hookY + 16);
         graphics.setColor(~0x5f3f5f & color);
         graphics.drawLine(hookX, hookY, hookX - 4, hookY + 16);
         graphics.setColor(~0x7f7f7f & color);
         graphics.drawLine(hookX, hookY, hookX, hookY + 16);
         graphics.setColor(~0x9f9f9f & color);
         graphics.drawLine(hookX, hookY, hookX + 4, hookY + 16);
         graphics.setColor(~0xbfbfbf & color);
         graphics.drawLine(hookX, hookY, hookX + 8, hookY + 16);
         graphics.setColor(~0x7f7f7f & color);
         graphics.drawLine(hookX + 8, hookY + 16, hookX - 8, hookY + 16);
         if (onTarget) {
            // Capture lines close in as hitFrames rises to 15.
            levelIndex = 15 - hitFrames;
            graphics.drawLine(hookX, hookY - levelIndex, hookX - 8 - (levelIndex * 5 >> 2), hookY + 16 + levelIndex);
            graphics.drawLine(hookX, hookY - levelIndex, hookX + 8 + (levelIndex * 5 >> 2), hookY + 16 + levelIndex);
            graphics.drawLine(hookX + 8 + (levelIndex * 5 >> 2), hookY + 16 + levelIndex, hookX - 8 - (levelIndex * 5 >> 2), hookY + 16 + levelIndex);
         }

         graphics.setColor(-4144960);
         graphics.drawLine(anchorX - 1, anchorY, hookX - 1, hookY);
         graphics.setColor(-12566464);
         graphics.drawLine(anchorX + 1, anchorY, hookX + 1, hookY);
         graphics.setColor(-8355712);
         graphics.drawLine(anchorX, anchorY, hookX, hookY);
         if (onTarget && (TextUtil.tickCount & 3) == 0) {
            graphics.setColor(-2039584);
         }

         graphics.drawRect(drawX >> 12, (drawY >> 12) + cellSize - lineOffset, 1, lineOffset);
         TextUtil.resetClip(graphics);
         Assets.drawIcon(graphics, 132, tankerX - viewX >> 12, tankerY >> 12);
         player.render(graphics, false);
         if (!overlayOpen) {
            // Held: the player keeps the frozen offset and air rises by one unit (4096) per frame.
            // Once above maxAir the sequence ends and the tanker climbs away; play then continues
            // with the type-0 bubble, or ends through enterState(2) in boss mode.
            if (hitFrames > 15) {
               int hookFixedX = hookX << 12;
               int hookFixedY = hookY << 12;
               player.posX = hookFixedX + (-hitOffsetX << 12) + viewX + 4096;
               player.posY = hookFixedY + (-hitOffsetY << 12) + 106496;
               airSupply += 4096;
               if (airSupply <= maxAir << 12) {
                  return;
               }

               hitFrames = 0;
               targetHoseLength = 0;
               probeTargetLength = 0;
               refuelState = stateDone;
               hookLatched = false;
               tankerTargetVY = -2048;
               stageFlags = (short)(stageFlags & -2);
               if (bossMode) {
                  bossMode = false;
                  enterState((byte)2);
                  return;
               }

               setAction((short)0, 0);
            }

         }
      }
   }

   /**
    * One frame of tanker motion: records the trail, eases probe and hose, and eases velocity
    * towards targets that change at random, bouncing between 160 and 220 pixels across and 0 and
    * 20 down. The intro gets no random changes.
    */
   private static void updatePhysics() {
      if (refuelState == noInput) {
         return;
      }

      tankerXHistory[historyIndex] = tankerX;
      tankerYHistory[historyIndex] = tankerY;
      if (++historyIndex == 32) {
         historyIndex = 0;
      }

      if (lineOffset < probeTargetLength) {
         ++lineOffset;
      } else if (lineOffset > probeTargetLength) {
         --lineOffset;
      }

      if (hoseLength < targetHoseLength) {
         // The hose grows by a 32nd of the gap, at least 1 and at most 3 pixels; e.g. from -20
         // towards 128 the gap 148 gives 4, capped to 3.
         levelIndex = targetHoseLength - hoseLength >> 5;
         if (levelIndex > 3) {
            levelIndex = 3;
         }

         if (levelIndex == 0) {
            levelIndex = 1;
         }

         hoseLength += levelIndex;
      } else if (hoseLength > targetHoseLength) {
         --hoseLength;
      }

      if (tankerVX > tankerTargetVX) {
         tankerVX -= 64;
      } else if (tankerVX < tankerTargetVX) {
         tankerVX += 64;
      }

      tankerX += tankerVX;
      if (Assets.randomInt(0, 100) < 8 && level != 0) {
         tankerTargetVX = Assets.randomInt(-12288, 12288);
      }

      // At a side limit the target reverses and the velocity drops to a quarter.
      if (tankerX < 655360 && tankerTargetVX < 0) {
         tankerTargetVX = -tankerTargetVX;
         tankerVX >>= 2;
      }

      if (tankerX > 901120 && tankerTargetVX > 0) {
         tankerTargetVX = -tankerTargetVX;
         tankerVX >>= 2;
      }

      if (tankerVY > tankerTargetVY) {
         tankerVY -= 48;
      } else if (tankerVY < tankerTargetVY) {
         tankerVY += 48;
      }

      tankerY += tankerVY;
      if (refuelState != stateDone) {
         // While descending the tanker drops another half pixel per frame; past 10 pixels the hose
         // extends to 128 and the probe rises.
         if (refuelState == stateStart) {
            tankerY += 2048;
            if (tankerY > 40960) {
               targetHoseLength = 128;
               probeTargetLength = cellSize;
               refuelState = stateClimb;
            }
         }

         if (Assets.randomInt(0, 100) < 16 && level != 0) {
            tankerTargetVY = Assets.randomInt(-4096, 4096);
         }

         if (tankerY < 0 && tankerTargetVY < 0) {
            tankerTargetVY = -tankerTargetVY;
            tankerVY >>= 1;
         }

         if (tankerY > 81920 && tankerTargetVY > 0) {
            tankerTargetVY = -tankerTargetVY;
            tankerVY >>= 1;
            return;
         }
      } else if (hoseLength < 50 && tankerY < -163840) {
         refuelState = noInput;
      }

   }

   /**
    * Probe hit test. Counts frames the probe tip stays inside the hook's cone, 16 pixels tall and
    * 16 wide, where the sideways offset must be under half the vertical gap; leaving resets the
    * count. At 15 the offset is stored, and from then on it stays 16 and always hits. E.g. hook
    * (100, 50) and tip (104, 60): half of 10 is 5 > 4, a hit.
    */
   private static boolean checkTarget(int hookX, int hookY, int targetX, int targetY) {
      if (hitFrames >= 15) {
         hitFrames = 16;
         return true;
      } else if (hookY < targetY && hookY + 16 > targetY && hookX >= targetX - 8 && hookX <= targetX + 8) {
         levelIndex = Math.abs(hookX - targetX);
         if (targetY - hookY >> 1 > levelIndex) {
            ++hitFrames;
            if (hitFrames == 15) {
               hitOffsetX = hookX - targetX;
               hitOffsetY = hookY - targetY;
            }

            return true;
         } else {
            hitFrames = 0;
            return false;
         }
      } else {
         hitFrames = 0;
         return false;
      }
   }


    /**
     * Each ALT or NAV mask adds an extra key bit to a direction mask, so either key triggers it.
     */
    public static final long DOWN_ALT_MASK = 0x200000L | downMask;

    public static final long LEFT_ALT_MASK = 0x20000L | leftMask;

    public static final long RIGHT_ALT_MASK = 0x80000L | rightMask;

    public static final long NAV_LEFT = 0x100000L | leftMask;

    public static final long NAV_RIGHT = 0x400000L | rightMask;

    public static final long NAV_UP = 0x40000L | upMask;

    public static final long NAV_DOWN = 0x1000000L | downMask;




    public static int timer;




    /**
     * Cursor and scroll per menu screen, saved when leaving and restored when a screen is entered
     * with restore set.
     */
    public static byte[][] savedPositions = new byte[menuTable.length][2];

    public static short nextScreen = 0;


    public static short previousScreen = 0;

    public static boolean restorePosition = false;

    public static byte textScroll = 0;


    public static byte visibleLines = 0;

    /**
     * True from startTransition until the title has settled at centre; updateInput only reads menu
     * keys once it is false.
     */
    public static boolean transitioning = true;

    public static int blinkFrame;

    public static int demoScore;

    public static int marqueeX;
























    /**
     * Checked by enterScreen on upgrade screens: -1 or 1 hides the buy key.
     */
    private static int unlockState;




    /**
     * Menu keys once the transition is over: touch rows, up and down with wrap in a four-row
     * window, paging in text screens, toggles on screens 3 and 35, the lesson pick on 32, and back
     * with the right soft key. During a transition it enters the next screen once the title is off
     * to the left, and ends the transition once it is centred.
     */
    private void updateInput() {
        if (!transitioning) {
            // The top bit marks a pointer event; the low bits hold the touched row.
            if ((activeEventBits & ~0x7fffffffL) != 0L) {
                long row = activeEventBits & 0x7fffffffL;
                int action = this.inputState;
                if (row < 100L) {
                    if (currentScreen != 0 && currentScreen != 39 && currentScreen != 34 && currentScreen != 36
                            && currentScreen != 32
                            && ((action & 1) != 0 || (action & 8) != 0)) {
                        // With the cursor past row 3 the list is taken as scrolled by cursorPos -
                        // 3.
                        if (cursorPos > 3) {
                            cursorPos = (byte) (row + (cursorPos - 3));
                        } else {
                            cursorPos = (byte) row;
                        }
                    }
                    if ((action & 2) != 0) {
                        keysPressed = 536870912L;
                    }
                }
            }
            // Entries past the first four values of a scene row are menu items, four of them visible at once.
            int length = menuTable[currentScreen].length;
            // Up from the top wraps to the last entry and scrolls to show the last four; e.g. the
            // 11 shop entries give cursor 10, scroll 7.
            if (instance.isKeyPressed(NAV_UP) && menuTable[currentScreen][1] == 3) {
                if (cursorPos > 0) {
                    cursorPos--;
                } else {
                    cursorPos = (byte) (length - 4 - 1);
                    menuScroll = (byte) (length - 4 - 4);
                }
                if (cursorPos < menuScroll) {
                    menuScroll--;
                    if (menuScroll < 0) {
                        menuScroll = 0;
                    }
                }
            } else if (instance.isKeyPressed(NAV_DOWN) && menuTable[currentScreen][1] == 3) {
                if (cursorPos + 1 < length - 4) {
                    cursorPos++;
                } else {
                    cursorPos = 0;
                    menuScroll = 0;
                }
                // Keeps the cursor within the four visible rows.
                if (cursorPos > menuScroll + 4 - 1) {
                    menuScroll = (byte) (cursorPos - 4 + 1);
                }
            }
            if (menuTable[currentScreen][1] == 1) {
                if (instance.isKeyPressed(NAV_UP)) {
                    if (textScroll > 0) {
                        // Text pages move by visibleLines + 1 lines, never above the first line.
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
                    Assets.soundOn = !Assets.soundOn;
                    if (!Assets.soundOn) {
                        stopAllPlayers();
                    } else if (instance.gameState != 9 && instance.gameState != 10) {
                        Assets.play(0);
                    }
                    setSoundEnabled(Assets.soundOn);
                }
                if (currentScreen == 35) {
                    Assets.vibrationEnabled = !Assets.vibrationEnabled;
                    setVibrationEnabled(Assets.vibrationEnabled);
                }
            }
            // On the training list the 538968320L key records the lesson and turns training on;
            // phase 12's own steps then load it.
            if (instance.isKeyPressed(538968320L)) {
                if (currentScreen == 32) {
                    lessonIndex = (short) cursorPos;
                    trainingMode = true;
                    return;
                }
            } else if (instance.isKeyPressed(1073741824L)) {
                // Back targets: settings and info screens return to previousScreen, play-mode
                // lists and options 34 to the main menu, and in-game options 36 to the pause menu
                // of the mode.
                short target;
                if (currentScreen != 28 && currentScreen != 2 && currentScreen != 3 && currentScreen != 4
                        && currentScreen != 37 && currentScreen != 38 && currentScreen != 5 && currentScreen != 35) {
                    if (currentScreen != 34 && currentScreen != 43 && currentScreen != 44 && currentScreen != 1
                            && currentScreen != 51) {
                        if (currentScreen != 36) {
                            return;
                        }
                        if (mode != 0 && mode != 1) {
                            if (mode != 3 && mode != 2) {
                                return;
                            }
                            target = trainingMode ? (short) 46 : (short) 9;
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
        if (titleX <= offLeftX && titleTargetX == offLeftX) {
            enterScreen(nextScreen);
            return;
        }
        if (titleTargetX == titleX && titleX == centredX) {
            transitioning = false;
        }
    }

    /**
     * With saved progress it asks on screen 27 first; otherwise it moves to the next menu step at
     * once.
     */
    private static void nextLevel() {
        if (Assets.started) {
            openScreen((short) 27, false);
            return;
        }
        subPhase++;
        elapsed = 0L;
        openScreen((short) -1, false);
    }

    /**
     * Starts a transition and enters its target immediately; with restore set, the screen gets its
     * saved cursor back.
     */
    private static void openScreen(short screen, boolean restore) {
        startTransition(screen, false, restore);
        enterScreen(nextScreen);
    }

    /**
     * Saves the current cursor, remembers the target, and sends the title (and, unless keepFade,
     * the body) off screen while the soft keys clear. Screen 0 becomes 39 when a link exists.
     */
    private static void startTransition(short screen, boolean keepFade, boolean restore) {
        if (screen == 0 && hasWapLink) {
            screen = 39;
        }
        previousScreen = currentScreen;
        savedPositions[previousScreen][0] = cursorPos;
        savedPositions[previousScreen][1] = menuScroll;
        restorePosition = restore;
        nextScreen = screen;
        transitioning = true;
        titleTargetX = offLeftX;
        if (!keepFade) {
            bodyTargetX = offRightX;
        }
        textScroll = 0;
        leftSoftKey = -1;
        rightSoftKey = -1;
        shownRightSoftKey = -1;
        shownLeftSoftKey = -1;
    }

    /**
     * Makes screen current: restores or zeroes the cursor, centres the title (and the body for
     * kinds 1 and 2), sizes the body from its text and sets the soft keys from menuTable. -1 is
     * ignored.
     */
    private static void enterScreen(short screen) {
        if (screen == -1) {
            return;
        }
        if (screen == 0 && hasWapLink) {
            screen = 39;
        }
        currentScreen = screen;
        if (restorePosition) {
            cursorPos = savedPositions[screen][0];
            menuScroll = savedPositions[screen][1];
            restorePosition = false;
        } else {
            cursorPos = 0;
            menuScroll = 0;
        }
        titleTargetX = centredX;
        // Text screens (kind 1) size the body by content, capped at 143; kind 2 screens get one
        // 13-pixel row.
        if (menuTable[currentScreen][1] != 0 && menuTable[currentScreen][1] != 3) {
            bodyTargetX = centredX;
        }
        if (menuTable[currentScreen][1] == 1) {
            int height;
            if (currentScreen == 37) {
                lineCount = (byte) scores.length;
                height = lineCount * 31;
            } else if (currentScreen == 2) {
                Assets.texts[80] = Assets.getHelpText(itemIndex, (byte) 1);
                setAnimation(80);
                height = 143;
            } else if (currentScreen == 5) {
                setAnimation(menuTable[screen][4]);
                height = scrollMax;
            } else if (currentScreen == 38) {
                setAnimation(menuTable[screen][4]);
                height = 143;
            } else {
                lineCount = countLines(Assets.texts[menuTable[screen][4]]);
                // Plain text: (lines - 1) × 14; e.g. 12 lines give 154, capped to 143.
                height = (lineCount - 1) * 14;
            }
            if (height > 143) {
                bodyHeight = 143;
            } else {
                bodyHeight = height;
            }
        } else if (menuTable[currentScreen][1] == 2) {
            bodyHeight = 13;
        }
        // Lines that fit in the body, less one, used as the page size for paging.
        visibleLines = (byte) (bodyHeight / TextUtil.lineHeight() - 1);
        shownLeftSoftKey = leftSoftKey = menuTable[screen][2];
        shownRightSoftKey = rightSoftKey = menuTable[screen][3];
        // Upgrade screens 13 to 23 map to items 0 to 10: the body text is the title id plus 1, and
        // the buy key is hidden when the item cannot be paid for.
        if (currentScreen >= 13 && currentScreen <= 23) {
            Assets.texts[173] = new String(Assets.texts[menuTable[currentScreen][0] + 1]);
            levelIndex = currentScreen - 13;
            if (unlockState == -1 || unlockState == 1 || money < upgradePrices[levelIndex]) {
                leftSoftKey = -1;
            }
        }
        textScroll = 0;
    }

    /**
     * Counts '|' and newline characters, the separators the wrapped texts use.
     */
    private static byte countLines(String text) {
        byte count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|' || text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Main menu scene: three bars with touch zones, animated side arrows, a cycling counter, and
     * three entries from the cursor on.
     */
    private static void drawMainMenu(Graphics graphics) {
        TextUtil.resetClip(graphics);
        graphics.setColor(11390434);
        graphics.fillRect(0, 0, 240, 298);
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[43], 120, 140, 0, -1, null, Graphics.TOP | Graphics.LEFT);
        drawBar(graphics, 44, 58, 94, 126, 13);
        instance.addZone(upMask, 2, 116, 118, 252, 60);
        // -2147483648L and -2147483646L carry row codes 0 and 2, which phase 5 reads as a step up
        // and a step down.
        instance.addZone(-2147483648L, 2, 116, 188, 252, 40);
        drawBar(graphics, 45, 52, 124, 137, 13);
        instance.addZone(536870912L, 2, 116, 248, 252, 60);
        drawBar(graphics, 46, 58, 159, 126, 13);
        instance.addZone(downMask, 2, 116, 372, 252, 80);
        instance.addZone(-2147483646L, 2, 116, 318, 252, 40);
        int arrowOffset = TextUtil.tickCount / 5 % 3 + 1 + 68;
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 - arrowOffset, 132, 0, 0, null, Graphics.TOP | Graphics.LEFT);
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 + arrowOffset, 132, 0, 1, null, Graphics.TOP | Graphics.LEFT);
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[47], 120, 267, TextUtil.tickCount / 5, -1, null, Graphics.TOP | Graphics.LEFT);
        drawUpArrow(graphics, 117, 82, 0);
        drawDownArrow(graphics, 117, 185, 0);
        // The counter moves on by 100 every 5 ticks, cycling from 100 to 900.
        if (TextUtil.tickCount % 5 == 0) {
            blinkFrame++;
            if (blinkFrame >= 10) {
                blinkFrame = 0;
            }
            demoScore += 100;
            if (demoScore > 900) {
                demoScore = 100;
            }
        }
        TextUtil.drawAligned(graphics, "" + demoScore, 149, 185, 0);
        TextUtil.drawAligned(graphics, "" + demoScore, 80, 185, 0);
        TextUtil.resetClip(graphics);
        drawScrollList(graphics, 91, 3, 33);
        transitioning = false;
    }

    // Draws a bar from a left cap, repeated middle tiles and a right cap.
    private static void drawBar(Graphics graphics, int image, int x, int y, int width, int tile) {
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[image], x, y, 0, 0, null, 0);
        // Middle tiles fill the width between the caps; a remainder adds one tile placed to end
        // flush. E.g. width 126, tile 13: 100 / 13 gives 7 tiles with 9 left, so one more at x +
        // 100 that ends at the right cap.
        int count = (width - 2 * tile) / tile;
        for (int n = 0; n < count; n++) {
            MapData.drawSpriteGroup(graphics, MapData.tileObjects[image], x + tile + n * tile, y, 2, 0, null, 0);
        }
        int rest = (width - 2 * tile) % tile;
        if (rest != 0) {
            MapData.drawSpriteGroup(graphics, MapData.tileObjects[image], x + (count + 1) * tile - (tile - rest), y, 2, 0, null, 0);
        }
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[image], x + width - tile, y, 1, 0, null, 0);
    }

    /**
     * Shop screen 12: title, item picture, money, the chosen item's icon with its new amount, the
     * price, the name, and a scrolling description.
     */
    private static void drawShop(Graphics graphics) {
        String[] names;
        maxTextWidth(names = getMenuItems());
        int icon = 0;
        int offset = 0;
        String label = "";
        int textY = 156;
        MapData.drawFrame(graphics, MapData.tileObjects[53], 10, 0, 220, 40, 8099487, 1, 12, 12, false, 3, 5);
        TextUtil.setClipRect(graphics, 13, 5, 214, 30);
        graphics.setColor(8099487);
        graphics.fillRect(13, 5, 214, 30);
        TextUtil.resetClip(graphics);
        TextUtil.drawAligned(graphics, Assets.texts[146], 120, 13, 2);
        MapData.drawFrame(graphics, MapData.tileObjects[53], 40, 40, 160, 108, 67895, 1, 12, 12, true, 5, 7);
        TextUtil.resetClip(graphics);
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[66], 120, 94, 0, -1, null, Graphics.HCENTER | Graphics.VCENTER);
        TextUtil.resetClip(graphics);
        MapData.drawFrame(graphics, MapData.tileObjects[53], 40, 148, 160, 65, 67895, 1, 12, 12, true, 5, 7);
        TextUtil.drawAligned(graphics, Assets.texts[16] + " " + money + " $", 120, 156, 2);
        int spareX = 0;
        int spareY = 0;
        instance.addZone(leftMask, 2, 80, 296, 320, 130);
        textY += 18;
        if (menuCursor != -1) {
            // Icons by item: 7 for 0 and 1, 6 for 2 and 3, 9 for 4 and 5, 13 health, 12 air, 11
            // stealth; the label gives the new amount.
            if (menuCursor <= 1) {
                icon = menuCursor / 2;
            }
            switch (menuCursor) {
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
                TextUtil.drawAligned(graphics, label, 120, 174, 0);
            }
            if (icon > 0) {
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 120 - offset, 178, icon, -1, null, 0);
            }
            textY += 18;
        }
        if (menuCursor != -1) {
            TextUtil.drawAligned(graphics, Assets.texts[128] + " " + upgradePrices[menuCursor] + " $",
                    120, textY, 2);
        }
        drawBar(graphics, 51, 42, 213, 156, 6);
        int arrowOffset = TextUtil.tickCount / 5 % 3 + 1 + 70;
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 - arrowOffset, 221, 0, 0, null, 0);
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 + arrowOffset, 221, 0, 1, null, 0);
        // Side touch zones reach 10 pixels past each arrow, in doubled coordinates.
        int touchWidth = 120 - arrowOffset + 10;
        instance.addZone(leftMask, 2, 0, 0, 2 * touchWidth, 516);
        instance.addZone(rightMask, 2, 2 * (240 - touchWidth), 0, 2 * touchWidth, 516);
        // The item name blinks once it can be afforded.
        if (menuCursor != -1 && (money < upgradePrices[menuCursor] || money >= upgradePrices[menuCursor] && (TextUtil.tickCount & 0xf) > 7)) {
            TextUtil.drawAligned(graphics, names[menuCursor], 120, 219, 2);
        }
        MapData.drawFrame(graphics, MapData.tileObjects[53], 0, 238, 240, 40, 67895, 1, 12, 12, true, 5, 7);
        if (menuCursor != -1) {
            int descWidth = TextUtil.measureText(Assets.texts[menuCursor + 160]);
            // Scrolls the description leftwards in 8.8 fixed point.
            marqueeX -= 256;
            // Once the text is fully off to the left it restarts at 240 pixels (61440 in 8.8).
            if (marqueeX < -descWidth << 8) {
                marqueeX = 61440;
            }
            TextUtil.setClipRect(graphics, 8, 238, 224, 40);
            TextUtil.drawAligned(graphics, Assets.texts[menuCursor + 160], marqueeX >> 8, 251, 0);
            TextUtil.resetClip(graphics);
        }
    }

    private static void drawMenuBackground(Graphics graphics) {
        graphics.setColor(11390434);
        graphics.fillRect(0, 0, 240, 298);
        MapData.drawSpriteGroup(graphics, MapData.tileObjects[2], 120, 140, 0, -1, null, 0);
    }

    /**
     * Frame grown by borderWidth on each side: a dark fill, two grey outlines, and a lighter
     * outline between them.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        TextUtil.resetClip(graphics);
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

    /**
     * Sends every panel off screen along with its target, then chooses what slides in for the
     * phase: the footer for 8, list and header for 6, 7 and 12. Phase 5 enters screen 0 and phase
     * 12 screen 32.
     */
    private static void resetAnimations(int mode) {
        titleX = titleTargetX = offLeftX;
        bodyX = bodyTargetX = offRightX;
        footerX = footerTargetX = offLeftX;
        // A header already resting at 8 stays there instead of being sent off screen.
        if (headerX != 8) {
            headerX = headerTargetX = offRightX;
        }
        listX = listTargetX = farLeftX;
        clearSoftKeys();
        titleTargetX = centredX;
        if (mode == 8) {
            footerTargetX = 0;
        } else if (mode == 6 || mode == 7 || mode == 12) {
            listTargetX = 0;
            headerTargetX = 8;
        }
        visibleLines = 0;
        lineCount = 0;
        textScroll = 0;
        if (mode == 5) {
            enterScreen((short) 0);
        } else if (mode == 12) {
            enterScreen((short) 32);
        }
        transitioning = true;
    }




	public static byte scrollLine = 0;

	/**
	 * Ticker position in 8.8 fixed point for screen 48's title.
	 */
	public static int tickerX;

	public static int headerX;

	public static int headerTargetX;

	public static int listTargetX;

	public static int titleTargetX;

	public static int bodyX;

	public static int bodyTargetX;

	public static int bodyHeight;

	public static int footerX;

	public static int footerTargetX;



	/**
	 * Progress 0 to 3 through a handleKeys sequence.
	 */
	public static int cheatStep;

	public static boolean cheatMode;

	public static Actor pendingTarget;

	/**
	 * Frames of protection after a hit, decremented every other tick; a new hit needs it at 0.
	 */
	public static byte hitRecoil;


	public static int listRowSpacing = 35;

	/**
	 * Draws menu panels. width receives the phase: 6 the level map with description and route, 12
	 * the training list, 7 the results, otherwise the current screen's title and body.
	 */
	private static void drawMenuPanel(final Graphics g, final int width) {
		// Panels snap straight to their target positions.
		if (titleX < titleTargetX || titleX > titleTargetX) {
			titleX = titleTargetX;
		}
		if (footerX < footerTargetX || footerX > footerTargetX) {
			footerX = footerTargetX;
		}
		if (listX < listTargetX || listX > listTargetX) {
			listX = listTargetX;
		}
		if (bodyX < bodyTargetX || bodyX > bodyTargetX) {
			bodyX = bodyTargetX;
		}
		if (headerX < headerTargetX || headerX > headerTargetX) {
			headerX = headerTargetX;
		}
		if (width == 6) {
			drawFrame(g, headerX, 13, 224, 113);
			MapData.drawSpriteGroup(g, MapData.tileObjects[3], headerX, 13, 0, 0, null,
					(Graphics.LEFT | Graphics.TOP));
			int zoneX = 0;
			int zoneY = 0;
			final GameScreen leftZone = instance;
			leftZone.addZone(leftMask, 2, zoneX, zoneY, 240, 516);
			final GameScreen rightZone = instance;
			rightZone.addZone(rightMask, 2, 240, 0, 240, 516);
			MapData.drawFrame(g, MapData.tileObjects[1], listX, baseY - 2, 240, 76, 67895,
					1, 36, 36, false, 6, 6);
			MapData.drawSpriteGroup(g, MapData.tileObjects[1], listX + 7, baseY + 6, 0, 0, null,
					(Graphics.LEFT | Graphics.TOP));
			// Arrows show when the description can scroll further: above 59 pixels or below
			// scrollMax - 7.
			if (scrollOffset > 15104) {
				drawUpArrow(g, listX + 144 - 3, baseY - 2, 1);
			}
			if (scrollOffset < (scrollMax - 7) << 8) {
				drawDownArrow(g, listX + 144 - 3, baseY + 72 - 6,
						1);
			}
			if (listX == listTargetX) {
				TextUtil.setClipRect(g, listX, baseY + 7, 240, 58);
				visibleLines = (byte) (72 / TextUtil.lineHeight() - 5);
				if (mode != 2) {
					TextUtil.drawLines(g, Assets.texts[14], (listX - 2) + 144, baseY
							+ 72 - 7 - (scrollOffset >> 8), 0, lineCount, 2);
				} else {
					TextUtil.drawLines(g, Assets.texts[53 + selectedLevel], listX + 144,
							baseY + 72 - 7 - (scrollOffset >> 8), 0, lineCount, 2);
				}
				TextUtil.resetClip(g);
				drawTrack(g, width);
			}
			return;
		}
		if (width == 12) {
			if (((int) menuTable[currentScreen][1]) == 3) {
				drawListMenu(g, -1, 93, 4, (listRowSpacing));
			}
			return;
		}
		if (width == 7) {
			drawStatsScreen(g);
			return;
		}
		if (((int) menuTable[currentScreen][1]) == 3) {
			if (menuTable[currentScreen].length - 4 > 4) {
				drawListMenu(g, -1, 93, 4, (listRowSpacing));
			} else {
				drawListMenu(g, -1, 93, 4, (listRowSpacing));
			}
		} else if (((int) menuTable[currentScreen][0]) != -1) {
			// The title frame grows upward 10 pixels per extra line, keeping its bottom at 268.
			byte titleLines = countLines(Assets.texts[menuTable[currentScreen][0]]);
			drawFrame(g, titleX, 258 - titleLines * 10, panelWidth, (titleLines + 1) * 10);
			if (titleX == titleTargetX) {
				if (currentScreen == 48) {
					// Title scrolls as a ticker.
					int tickerWidth = TextUtil.measureText(Assets.texts[menuTable[currentScreen][0]] + " [" + Assets.texts[16]
							+ money + " $]");
					tickerX -= 256;
					if (tickerX < -(tickerWidth << 8)) {
						tickerX = 61440;
					}
					TextUtil.setClipRect(g, titleX, 258 - titleLines * 10, panelWidth, (titleLines + 1) * 10);
					TextUtil.drawAligned(g, Assets.texts[menuTable[currentScreen][0]] + " [" + Assets.texts[16] + money + " $]",
							tickerX >> 8, 258, 0);
					TextUtil.resetClip(g);
				} else if (titleLines > 1) {
					TextUtil.drawLines(g, Assets.texts[menuTable[currentScreen][0]], titleX
							+ (panelWidth >> 1), 258 - (titleLines - 1) * 10, 0, titleLines, 2);
				} else {
					// List titles are wrapped in braces.
					TextUtil.drawAligned(g, (menuTable[currentScreen][1] == 3 ? "{ " : "") + Assets.texts[menuTable[currentScreen][0]]
							+ (menuTable[currentScreen][1] == 3 ? " }" : ""), titleX + (panelWidth >> 1), 258, 2);
				}
			}
		}
		drawFrame(g, bodyX, 74, panelWidth, bodyHeight + 2);
		if (bodyX == bodyTargetX) {
			if (menuTable[currentScreen][1] == 1) {
				// Score list: rank numbers on the left and absolute scores on the right, one line
				// height plus 17 pixels apart, shifted by the scroll.
				if (currentScreen == 37) {
					MapData.drawSpriteGroup(g, MapData.tileObjects[64], 120, 77 + (bodyHeight >> 1) - 2, 0, -1,
							null, (Graphics.LEFT | Graphics.TOP));
					Assets.texts[83] = "";
					TextUtil.setClipRect(g, bodyX, 74, panelWidth, bodyHeight + 2);
					for (int i2 = 1; i2 < scores.length + 1; ++i2) {
						TextUtil.drawAligned(g, "" + i2, bodyX + 5, 79
								+ (i2 - 1) * (TextUtil.lineHeight() + 17)
								- (scrollOffset >> 8), 0);
						TextUtil.drawAligned(g, "" + Math.abs(scores[i2 - 1]), bodyX
								+ panelWidth - 5, 79 + (i2 - 1) * (TextUtil.lineHeight() + 17)
								- (scrollOffset >> 8), 1);
					}
					TextUtil.resetClip(g);
					if ((scrollLine > 0)) {
						drawUpArrow(g, bodyX + (panelWidth >> 1), 77 - TextUtil.lineHeight() + 2,
								1);
					}
					if (scrollLine + visibleLines + 1 < lineCount - 2) {
						drawDownArrow(g, bodyX + (panelWidth >> 1), 77 + bodyHeight
								- 5, 1);
					}
					return;
				} else {
					// Help page: arrows, page title, scrolling text and four touch zones. Left and
					// right change the page; the top and bottom halves scroll.
					if (currentScreen == 2) {
						final int i2 = (TextUtil.tickCount / 5) % 3 + 1 + panelWidth
								/ 2;
						int centerX = 120;
						int offset = i2;
						int arrowY = 77 + bodyHeight - 15;
						MapData.drawSpriteGroup(g, MapData.tileObjects[48], centerX - offset, arrowY, 0, 0,
								null, 0);
						int centerX2 = 120;
						int offset2 = i2;
						int arrowY2 = 77 + bodyHeight - 15;
						MapData.drawSpriteGroup(g, MapData.tileObjects[48], centerX2 + offset2, arrowY2, 0, 1,
								null, 0);
						int x1 = 120;
						String text = Assets.getHelpText(itemIndex, (byte) 0);
						int textY = 77 + bodyHeight - 14;
						TextUtil.drawAligned(g, text, x1, textY, 2);
						if ((scrollOffset > (bodyHeight - 18) << 8)) {
							drawUpArrow(g, bodyX + (panelWidth >> 1)
									- 3, 77 - TextUtil.lineHeight() + 2, 1);
						}
						if (scrollOffset < scrollMax << 8) {
							drawDownArrow(g, bodyX + (panelWidth >> 1)
									- 3, 77 + bodyHeight - 5, 1);
						}
						TextUtil.setClipRect(g, 0, 79, 240, bodyHeight - 17);
						TextUtil.drawLines(g, Assets.texts[80], 118, 77 + bodyHeight
								- (scrollOffset >> 8) - 18, 0, lineCount, 2);
						TextUtil.resetClip(g);
						final int zoneX = 0;
						final GameScreen leftZone = instance;
						leftZone.addZone(leftMask, 2, zoneX, 0, 30, 516);
						final GameScreen rightZone = instance;
						rightZone.addZone(rightMask, 2, 450, 0, 30, 516);
						final GameScreen upperZone = instance;
						upperZone.addZone(upMask, 6, 32, 0, 416, 298);
						final GameScreen lowerZone = instance;
						lowerZone.addZone(downMask, 6, 32, 298, 416, 214);
						return;
					} else if ((currentScreen == 5) || (currentScreen == 38)) {
						if ((scrollOffset > ((bodyHeight - 4) << 8))) {
							drawUpArrow(g, bodyX + (panelWidth >> 1)
									- 3, 77 - TextUtil.lineHeight() + 2, 1);
						}
						if (scrollOffset < scrollMax << 8) {
							drawDownArrow(g, bodyX + (panelWidth >> 1)
									- 3, 77 + bodyHeight - 5, 1);
						}
						TextUtil.setClipRect(g, 0, 77, 240, bodyHeight - 7);
						TextUtil.drawLines(g,
								Assets.texts[menuTable[currentScreen][4]], 118,
								77 + bodyHeight - (scrollOffset >> 8) - 2, 0,
								lineCount, 2);
						TextUtil.resetClip(g);
						return;
					} else {
						// Other text screens draw one page from scrollLine.
						TextUtil.drawLines(g,
								Assets.texts[menuTable[currentScreen][4]], bodyX
										+ (panelWidth >> 1), 77, scrollLine, scrollLine
										+ visibleLines, 2);
						if ((scrollLine > 0)) {
							drawUpArrow(g, bodyX + (panelWidth >> 1)
									- 3, 77 - TextUtil.lineHeight() + 2, 1);
						}
						if (scrollLine + visibleLines < lineCount - 2) {
							drawDownArrow(g, bodyX + (panelWidth >> 1)
									- 3, 77 + bodyHeight - 5, 1);
						}
						return;
					}
				}
			} else {
				// Toggle screens 3 and 35 show the current state with left and right zones;
				// updateInput flips the setting on either key.
				if (currentScreen == 3 || currentScreen == 4 || currentScreen == 35) {
					final int i2 = (TextUtil.tickCount / 5) % 3 + 1 + panelWidth
							/ 2;
					int centerX = 120;
					int offset = i2;
					int arrowY = 78;
					MapData.drawSpriteGroup(g, MapData.tileObjects[48], centerX - offset, arrowY, 0, 0,
							null, 0);
					int centerX2 = 120;
					int offset2 = i2;
					int arrowY2 = 78;
					MapData.drawSpriteGroup(g, MapData.tileObjects[48], centerX2 + offset2, arrowY2, 0, 1,
							null, 0);
					if (currentScreen == 3) {
						TextUtil.drawAligned(g, Assets.texts[119 + (!Assets.soundOn ? 0
								: 1)], bodyX + (panelWidth >> 1), 79, 2);
					} else if (currentScreen == 35) {
						final int x12 = bodyX + (panelWidth >> 1);
						String text2 = (!Assets.vibrationEnabled ? Assets.texts[6]
								: Assets.texts[174]);
						final int textY = 79;
						TextUtil.drawAligned(g, text2, x12, textY, 2);
					}
					final int zoneX = 0;
					final GameScreen leftZone = instance;
					leftZone.addZone(leftMask, 2, zoneX, 0, 240, 516);
					final GameScreen rightZone = instance;
					rightZone.addZone(rightMask, 2, 240, 0, 240, 516);
				}
			}
		}
	}

	/**
	 * Hides both shown labels, puts text 113 on the left soft key and removes the right one.
	 */
	private static void clearSoftKeys()
	{
		shownLeftSoftKey = -1;
		shownRightSoftKey = -1;
		leftSoftKey = 113;
		rightSoftKey = -1;
	}

	/**
	 * Draws the soft-key labels at the bottom of the 298-pixel area and registers their zones. A
	 * -1 label keeps the one shown before, and -2 on the left draws OK.
	 */
	private static void drawSoftKeys(final Graphics g, final int leftLabel, final int rightLabel)
	{
		final int barHeight = TextUtil.lineHeight() + 5;
		if (leftLabel != -1)
			shownLeftSoftKey = leftLabel;
		if (rightLabel != -1)
			shownRightSoftKey = rightLabel;
		final int n1 = -borderWidth;
		final int barY = 298 - barHeight - 1;
		if (shownLeftSoftKey != -1)
		{
			MapData.drawSpriteGroup(g, MapData.tileObjects[37], 0, barY, 0, -1, null, 0);
		}
		if (shownLeftSoftKey >= 0)
		{
			TextUtil.drawAligned(g, Assets.texts[shownLeftSoftKey], (n1 + 52) >> 1, barY
					+ (barHeight >> 1) - (TextUtil.lineHeight() >> 1) + 2, 2);
		}
		else
		{
			if (shownLeftSoftKey == -2)
			{
				TextUtil.drawAligned(g, "OK", (n1 + 52) >> 1, barY + (barHeight >> 1)
						- (TextUtil.lineHeight() >> 1) + 2, 2);
			}
		}
		final int n2 = 0;
		if ((mode == 4) || (mode == 3) || (mode == 1) || (mode == 2)
				|| (mode == 0))
		{
			canvas.repaint();
		}
		if (shownLeftSoftKey != -1)
		{
			final int n3 = 0;
			final GameScreen gameScreen = instance;
			// Left zone is 100 by 80 at the bottom-left; the right zone starts at twice the right
			// label's x, both in doubled coordinates.
			gameScreen.addZone(536870912L, 2, n3, 516, 100, 80);
		}
		final int x2 = n2 + 224 - 36 + borderWidth;
		if (shownRightSoftKey != -1)
		{
			MapData.drawSpriteGroup(g, MapData.tileObjects[37], x2, barY, 1, -1, null, 0);
			TextUtil.drawAligned(g, Assets.texts[shownRightSoftKey], x2 + 26, barY
					+ (barHeight >> 1) - (TextUtil.lineHeight() >> 1) + 2, 2);
		}
		final int n4 = x2;
		if (shownRightSoftKey != -1)
		{
			final int n5 = 100;
			final GameScreen gameScreen2 = instance;
			gameScreen2.addZone(1073741824L, 2, n4 * 2, 516, n5, 80);
		}
	}

	/**
	 * Same state and zones as drawSoftKeys without drawing anything.
	 */
	private static void setSoftKeys(final int leftLabel, final int rightLabel)
	{
		if (leftLabel != -1)
			shownLeftSoftKey = leftLabel;
		if (rightLabel != -1)
			shownRightSoftKey = rightLabel;
		final int n = 0;
		final int n2 = 0;
		if ((mode == 4) || (mode == 3) || (mode == 1) || (mode == 2)
				|| (mode == 0))
		{
			canvas.repaint();
		}
		if (shownLeftSoftKey != -1)
		{
			final int n3 = 0;
			final GameScreen gameScreen = instance;
			gameScreen.addZone(536870912L, 2, n3, 516, 100, 80);
		}
		int x = n + 224 - 36 + borderWidth;
		if (shownRightSoftKey != -1)
		{
			x = n + 224 - 36 + borderWidth;
			final int n4 = 100;
			final GameScreen gameScreen2 = instance;
			gameScreen2.addZone(1073741824L, 2, x * 2, 516, n4, 80);
		}
	}

	/**
	 * Opens an overlay menu screen during play and sets play to step 2; ignored while another
	 * overlay is up.
	 */
	public static void select(final byte item) {
		if (GameScreen.overlayOpen) {
			return;
		}
		GameScreen.overlayOpen = true;
		enterScreen((short) item);
		GameScreen.currentScreen = (short) item;
		GameScreen.subPhase = 2;
	}

	// Steps through a four-key sequence; completing it toggles a hidden mode.
	private static void handleKeys(final long n, final long n2, final long n3,
			final long n4) {
		{
			final GameScreen gameScreen = instance;
			// Key bit 8 restarts the sequence; a wrong key leaves the step unchanged.
			if (gameScreen.isKeyPressed(0x8L)) {
				GameScreen.cheatStep = 0;
			}
		}
		switch (cheatStep) {
		case 0: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n)) {
				cheatStep = 1;
				return;
			}
			break;
		}
		case 1: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n2)) {
				cheatStep = 2;
				return;
			}
			break;
		}
		case 2: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n3)) {
				cheatStep = 3;
				return;
			}
			break;
		}
		case 3: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n4)) {
				cheatStep = 0;
				// A sequence ending in 33554432 toggles debugMode; any other toggles cheatMode.
				if (n4 == 33554432L) {
					GameScreen.debugMode = !GameScreen.debugMode;
					if (GameScreen.debugMode) {
						return;
					}
					break;
				}
				GameScreen.cheatMode = !GameScreen.cheatMode;
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Resets a level to its start: flags and counters cleared, actor 0 becomes the player below
	 * the view at 120 pixels across and 362 down, climbing at 4 pixels per frame. It also
	 * allocates effect spawners, sets an upward scroll of 10930 per frame and, outside the intro,
	 * spawns four type-29 actors 32 and 64 pixels around the player.
	 */
	private static void resetGame(final boolean save) {
		TextUtil.tickCount = 0;
		GameScreen.moveSpeed = 16384;
		GameScreen.carrier = null;
		GameScreen.blastTimer = 0;
		GameScreen.isWarping = false;
		GameScreen.docked = false;
		GameScreen.actionActive = false;
		GameScreen.landed = false;
		GameScreen.hookLatched = false;
		GameScreen.alarm = false;
		GameScreen.hitFlag = false;
		GameScreen.bossMode = false;
		GameScreen.cutsceneActive = false;
		GameScreen.actionType = -1;
		// Clears stageFlags bits 1, 2 and 4.
		GameScreen.stageFlags &= 0xFFFFFFFE;
		GameScreen.stageFlags &= 0xFFFFFFFD;
		GameScreen.stageFlags &= 0xFFFFFFFB;
		GameScreen.comboKills = 0;
		GameScreen.comboBannerShown = false;
		GameScreen.comboBannerTimer = 0;
		GameScreen.player = Actor.actors[0];
		GameScreen.player.flags |= 0x400;
		GameScreen.player.active = true;
		GameScreen.player.visible = true;
		GameScreen.player.spriteFrame = 0;
		GameScreen.player.posX = GameScreen.viewX
				+ 491520;
		GameScreen.player.posY = 1482752;
		GameScreen.player.type = 100;
		GameScreen.player.setBounds(-8, -16, 8, 16);
		GameScreen.player.subState = -1;
		final Actor playerRef = GameScreen.player;
		GameScreen.player.velY = -16384;
		playerRef.targetY = -16384;
		GameScreen.entryBrakeFrames = 50;
		GameScreen.counterLaunched = false;
		GameScreen.shipBossStage = 0;
		GameScreen.inputLocked = false;
		GameScreen.decoys[0] = null;
		GameScreen.decoys[1] = null;
		GameScreen.pendingTarget = null;
		GameScreen.lockedTarget = null;
		GameScreen.airKills = 0;
		GameScreen.airTargets = 0;
		GameScreen.groundKills = 0;
		GameScreen.groundTargets = 0;
		// save is true on a fresh load; a retry passes false and lets applyMode set the counts
		// instead.
		if (save) {
			GameScreen.saveAndConfigure();
		}
		GameScreen.fireDelay = 0;
		GameScreen.hitRecoil = 0;
		GameScreen.enemiesKilled = 0;
		GameScreen.powerMoveWindow = 0;
		GameScreen.pendingPowerType = 0;
		GameScreen.bossActive = false;
		GameScreen.warningActive = false;
		GameScreen.hasSpawned = false;
		GameScreen.letterboxHeight = 0;
		GameScreen.bossHealthBar = 0;
		allocEffects();
		GameScreen.aimingBomb = false;
		GameScreen.overlayOpen = false;
		GameScreen.weaponsEnabled = true;
		if (GameScreen.trainingMode) {
			// In training only lesson 0 spawns the automatic bullets.
			GameScreen.easyMode = (GameScreen.lessonIndex == 0);
			for (int i = 0; i < GameScreen.actionFlags.length; ++i){
				GameScreen.actionFlags[i] = false;
			}
		}
		GameScreen.stageCleared = false;
		GameScreen.scrollSpeed = (GameScreen.targetScrollSpeed = -10930);
		GameScreen.baseScrollSpeed = 10930;
		GameScreen.fireRate = 13;
		if (GameScreen.level != 0) {
			Actor.spawn((short) 29, GameScreen.player.posX
					+ 131072, GameScreen.player.posY
					+ 131072);
			Actor.spawn((short) 29, GameScreen.player.posX
					- 131072, GameScreen.player.posY
					+ 131072);
			Actor.spawn((short) 29, GameScreen.player.posX
					+ 262144, GameScreen.player.posY
					+ 262144);
			Actor.spawn((short) 29, GameScreen.player.posX
					- 262144, GameScreen.player.posY
					+ 262144);
		}
		GameScreen.stealthUses = 0;
	}

	/**
	 * During the tanker sequence, with the hook below 90 pixels, moves the player 2 pixels a frame
	 * towards it on each axis and latches once the probe tip is within 7 pixels.
	 */
	private static void trackTarget() {
		if (lastY > 90 && !hookLatched && ((stageFlags & 0x1) != 0)) {
			if ((drawY >> 12) - lastY < 7
					&& Math.abs((drawX >> 12) - lastX) < 7) {
				hookLatched = true;
				player.posX = (lastX << 12) + viewX
						- 4096 + 8192;
				player.posY = (lastY << 12) + 32768 + 106496;
				return;
			}
			if (((drawY >> 12) > (lastY))) {
				player.posY -= 8192;
			}
			if (((drawY >> 12) < (lastY))) {
				player.posY += 8192;
			}
			if (((drawX >> 12) > (lastX))) {
				player.posX -= 8192;
			}
			if (((drawX >> 12) < (lastX))) {
				player.posX += 8192;
			}
		}
	}

	/**
	 * Scripted intro. As the camera passes heights given in multiples of baseScrollSpeed from
	 * cameraStartY, forcedActions entries are raised (some cleared at exact heights) so the player
	 * moves and acts by itself. At constant speed each multiple is one frame, so the equality
	 * tests fire on those frames. In the level 6 boss fight it instead steers the player to (130,
	 * 188) pixels.
	 */
	private static void updateMarkers() {
		if (GameScreen.level == 0 && !trainingMode) {
			if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 33 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY >= GameScreen.cameraStartY
							- 50 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 51 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 80 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 80 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 81 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 118 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 118 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 119 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 145 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 145 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 146 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 179 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 179 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 180 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 194 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 194 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 195 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY >= GameScreen.cameraStartY
							- 213 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 223 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY >= GameScreen.cameraStartY
							- 241 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 242 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 260 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 260 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[7] = true;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 282 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 299 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 299 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 301 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 320 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 330 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[10] = true;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 350 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 360 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 360 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[2] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 365 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 375 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 375 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[3] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 378 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 403 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 403 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 404 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 423 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 424 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 444 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 444 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 446 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 468 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 468 * GameScreen.baseScrollSpeed) {
				// Frame 468 also opens a 3-frame power move window with the downward move forced.
				GameScreen.forcedActions[1] = false;
				GameScreen.forcedActions[6] = true;
				GameScreen.powerMoveWindow = 3;
			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 544 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 561 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[2] = true;

			} else if (GameScreen.cameraY <= GameScreen.cameraStartY
					- 561 * GameScreen.baseScrollSpeed
					&& GameScreen.cameraY > GameScreen.cameraStartY
							- 575 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.cameraY == GameScreen.cameraStartY
					- 575 * GameScreen.baseScrollSpeed) {
				GameScreen.forcedActions[1] = false;
			}
		} else {
			if (GameScreen.level == 6 && GameScreen.bossActive
					&& !GameScreen.cutsceneActive) {
				stepPlayerTowards(532480, 770048, 8192, 8192);
			}
		}
	}

	// Area is {x, y, width, height}; y is offset by 298.
	private static boolean containsPoint(final long[] array, final int x,
			final int y) {
		if (x >= 1 * array[0]
				&& x <= 1 * (array[0] + array[2])) {
			if (y >= 1 * (array[1] + 298)
					&& y <= 1 * (array[1] + array[3] + 298)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Sideways drift while riding above the carrier without input; it eases towards 8192 / (6 -
     * rideHeight).
     */
    public static int driftSpeed;

    public static byte pickupMultiplier = 1;

    public static int targetDriftSpeed;


    /**
     * Vertical speed while landed on the carrier: -2048 until landing, and 0 once the landing
     * bubble starts.
     */
    public static int recoilSpeed;



	/**
	 * Per-frame player logic for phases 9 and 10: touch buttons and drag steering, input lock,
	 * intro script, smart-bomb blast, air and stealth, hits and pickups, bounds, the sub-state
	 * machine with auto-fire, and finally power-move windows.
	 */
	private static void updatePlayerState(int state) {
		// Touch zones 4..6 press the matching key masks.
		if ((instance.inputState & 1) != 0 && player.subState == 0) {
			if (containsPoint(packedRows[4], instance.logicalX, instance.logicalY)) {
				instance.keysPressed |= LEFT_ALT_MASK;
			}
			if (containsPoint(packedRows[5], instance.logicalX, instance.logicalY)) {
				instance.keysPressed |= RIGHT_ALT_MASK;
			}
			if (containsPoint(packedRows[6], instance.logicalX, instance.logicalY)) {
				instance.keysPressed |= DOWN_ALT_MASK;
			}
		}

		// Outside the on-screen buttons, a held touch pulls the player towards the touch point.
		if (596 > instance.logicalY && (instance.logicalX <= 406 || instance.logicalX >= 446 || instance.logicalY <= 80 || instance.logicalY >= 240)) {

			// dx and dy compare the touch with doubled player coordinates, x shifted by 30 touch
			// units. The player then moves 10 pixels along that direction while the touch is more
			// than 10 units away.
			int touchState = instance.inputState;

			int touchX = instance.logicalX << 12;
			int touchY = instance.logicalY << 12;

			long touchDistance = 0L;
			int step = 10 << 12;
			long stepX = 0L;
			long stepY = 0L;
			int follow = 0;

			if ((touchState & 0x10) != 0 || (touchState & 0x8) != 0) {
				long dx = touchX - (2 * player.posX - 2 * 61440);
				long dy = touchY - 2 * player.posY;

				touchDistance = (long) Math.sqrt(dx * dx + dy * dy);

				stepX = dx * step / touchDistance;
				stepY = dy * step / touchDistance;
				follow = 1;
			}

			if (player.subState == 6) {
				follow = 0;
			}

			if (instance.phase == 10) {
				follow = 0;
			}

			if (mode == 4) {
				follow = 0;
			}

			if (level == 6 && bossActive || cutsceneActive) {
				follow = 0;
			}

			if (follow == 1 && touchDistance > step) {
				player.posX = (int) (player.posX + stepX);
				player.posY = (int) (player.posY + stepY);
			}
		}

		if (overlayOpen) {
			return;
		}

		// Steering is locked on the intro outside training, during the level 6 boss and in
		// cutscenes.
		if (level == 0 && !trainingMode || level == 6 && bossActive || cutsceneActive) {
			inputLocked = true;
		} else {
			inputLocked = false;
		}

		updateMarkers();

		// Smart-bomb blast: at tick 3 the player starts the downward move. At ticks 16, 32, 48 and
		// 64, actors inside a square of half-size 64, 96, 128 and 160 pixels take 100 damage; at
		// 80 it stops.
		if (blastTimer > 1) {
			blastTimer++;
			if (blastTimer == 3) {
				player.subState = 4;
				player.setAnimFrames((short) 18, (short) 18, (short) 33, (byte) 1, (byte) 4, 12);
				player.velY = -8192;
				player.targetY = -12288;
				player.accelY = -1024;
			}
			int n16 = (blastTimer >> 4) + 1;
			if (n16 > 5) {
				blastTimer = 0;
			} else {
				int radius = n16 * 131072;
				if ((blastTimer & 0xF) == 0) {
					for (int index = 1; index < 34; index++) {
						if (Actor.overlapsRect(32, 0, blastX - radius, blastY - radius, blastX + radius, blastY + radius, Actor.actors[index]) && Actor.actors[index].health > 0) {
							// applyDamage with a negative amount lowers health; the health pickups
							// call it with positive amounts.
							Actor.actors[index].applyDamage(-100);
						}
					}
				}
			}
		}

		// Air drains by 1/64 unit per frame outside phase 10; at zero the player loses 1 health
		// every other tick unless in sub-state 5.
		if (state != 10) {
			airSupply -= 64;
		}

		if (airSupply <= 0) {
			airSupply = 0;

			if (TextUtil.tickCount % 2 == 0 && player.subState != 5) {
				player.applyDamage(-1);
			}
		}

		// Stealth ends 5000 ms after it began.
		if (stealthActive && System.currentTimeMillis() - stealthStartTime > 5000L) {
			stealthActive = false;
			enemiesHoldFire = true;
		}

		int n18;
		// An enemy bullet (type mask 4) touching the player is removed and deals
		// enemyBulletDamage, then 16 steps of protection follow. It does not apply during power
		// moves, while a bubble shows or in phase 10.
		if (hitRecoil == 0 && player.subState != 4 && player.subState != 3 && (n18 = findTarget(player, (byte) 4)) != -1) {
			if (!actionActive && state != 10) {
				stealthActive = false;
				enemiesHoldFire = true;
				removeBullet(n18);
				player.applyDamage(-enemyBulletDamage);
				hitRecoil = 16;
			}
		}

		// The entry climb ends above 266 pixels: it brakes over entryBrakeFrames frames, and
		// outside the intro actors 1 to 4 drift outwards.
		if (player.subState == -1 && player.posY < 1089536) {
			player.targetY = 0;
			player.accelY = -player.velY / entryBrakeFrames;
			player.subState = 0;

			if (level != 0 && Actor.actors[1].subState == 100) {
				Actor.actors[1].targetX = 2048;
				Actor.actors[1].accelX = 128;
				Actor.actors[2].targetX = -2048;
				Actor.actors[2].accelX = -128;
				Actor.actors[3].targetX = 3072;
				Actor.actors[3].accelX = 192;
				Actor.actors[4].targetX = -3072;
				Actor.actors[4].accelX = -192;
			}
		}

		// Touching an actor with flag 0x20 costs both 10 health. Any other touched actor is a
		// pickup, applied by type and then removed together with its attached sprites.
		Actor hit = player.findOverlapping(160, 768);
		if (hit != null) {
			if ((hit.flags & 0x20) != 0) {
				if (hitRecoil == 0 && player.subState != 3 && player.subState != 4 && player.subState != -1) {
					hit.applyDamage(-10);

					stealthActive = false;
					enemiesHoldFire = true;
					player.applyDamage(-10);
					hitRecoil = 16;
				}
			} else {
				switch (hit.type) {
				case 43:
					Assets.play(2);
					decoyCount += pickupMultiplier * decoyStep;
					if (decoyCount > maxDecoys) {
						decoyCount = maxDecoys;
					}
					break;
				case 44:
				case 50:
					// Health pickups restore a tenth of the maximum, clamped to it; e.g. max 120
					// at 115 health gains 5.
					if (player.health + playerMaxHealth / 10 > playerMaxHealth) {
						player.applyDamage(playerMaxHealth - player.health);
					} else {
						player.applyDamage(playerMaxHealth * 10 / 100);
					}
					Assets.play(2);
					break;
				case 45:
					if (weaponLevel < 9) {
						weaponLevel++;
					}
					break;
				case 46:
					Assets.play(2);
					// The air pickup adds a tenth of maxAir, clamped to full.
					if (airSupply + (maxAir / 10 << 12) > maxAir << 12) {
						airSupply += (maxAir << 12) - airSupply;
					} else {
						airSupply += maxAir / 10 << 12;
					}
					break;
				case 47:
					Assets.play(2);
					ammoCount += pickupMultiplier * ammoStep;
					if (ammoCount > maxAmmo) {
						ammoCount = maxAmmo;
					}
					break;
				case 48:
					Assets.play(2);
					bombCount += pickupMultiplier * bombStep;
					if (bombCount > maxBombs) {
						bombCount = maxBombs;
					}
					break;
				case 49:
					Assets.play(2);
					smartBombCount++;
					break;
				}
				clearEnemiesOwnedBy(Actor.indexOf(hit));
				hit.active = false;
			}
		}

		if (hitRecoil != 0 && (TextUtil.tickCount & 0x1) == 0) {
			hitRecoil--;
		}

		// Keeps the player 15 pixels inside the map sides and, after the entry climb, between 32
		// and about 276 pixels down.
		if (player.posX < 61440 && state != 10) {
			player.posX = 61440;
			player.accelX = 0;
			player.velX = 0;
			player.targetX = 0;
		} else if (player.posX > mapWidthFx - 61440 && state != 10) {
			player.posX = mapWidthFx - 61440;
			player.accelX = 0;
			player.velX = 0;
			player.targetX = 0;
		}

		if ((state != 10 || player.subState == 6) && player.subState != -1) {
			if (player.posY < 131072) {
				player.posY = 131072;
				player.accelY = 0;
				player.velY = 0;
				player.targetY = 0;
			} else if (player.posY > 1132544) {
				player.posY = 1132544;
				player.accelY = 0;
				player.velY = 0;
				player.targetY = 0;
			}
		}

		if (powerMoveWindow > 0) {
			powerMoveWindow--;
		}

		if (respawnTimer > 0) {
			--respawnTimer;
		}

		// Sub-states: 0 idle, 1 and 2 steering, 3 sideways move, 4 downward move, 5 countdown with
		// explosions, 6 riding the carrier, 7 stealth start, 8 a 2000 ms wait, 9 life loss, 10
		// exit flight.
		switch (player.subState) {
		case 0:
		case 10:
			if (state == 10) {
				break;
			}
			// Inside a power move window the ALT key that opened it starts its move. During the
			// cooldown (5000 ms sideways, 10000 ms down) only a pose plays; forced intro moves
			// skip the sideways cooldown.
			if (powerMoveWindow > 0 && (stageFlags & 0x1) == 0) {
				if ((!inputLocked && instance.isKeyPressed(RIGHT_ALT_MASK) && pendingPowerType == 2) || forcedActions[5]) {
					if (System.currentTimeMillis() - actionTimes[0] < 5000L && !forcedActions[5]) {
						targetAnimFrame = 9;
						player.setAnimFrames((short) 9, (short) 9, (short) 9, (byte) 1, (byte) 4, 12);
						break;
					}
					if (forcedActions[5]) {
						forcedActions[5] = false;
					}
					targetAnimFrame = 17;
					player.subState = 3;
					player.setAnimFrames((short) 9, (short) 9, (short) 17, (byte) 1, (byte) 4, 12);
					player.velX = 2048;
					player.targetX = 4096;
					player.accelX = 512;
					stageFlags |= 2;
					break;
				}
				if ((!inputLocked && instance.isKeyPressed(LEFT_ALT_MASK) && pendingPowerType == 1) || forcedActions[4]) {
					if (System.currentTimeMillis() - actionTimes[0] < 5000L && !forcedActions[4]) {
						targetAnimFrame = 17;
						player.setAnimFrames((short) 17, (short) 17, (short) 17, (byte) 1, (byte) 4, 12);
						break;
					}
					if (forcedActions[4]) {
						forcedActions[4] = false;
					}
					targetAnimFrame = 9;
					player.subState = 3;
					player.setAnimFrames((short) 17, (short) 17, (short) 9, (byte) -1, (byte) 4, 12);
					player.velX = -2048;
					player.targetX = -4096;
					player.accelX = -512;
					stageFlags |= 2;
					break;
				}
				if ((!inputLocked && instance.isKeyPressed(DOWN_ALT_MASK) && pendingPowerType == 3) || forcedActions[6]) {
					if (System.currentTimeMillis() - actionTimes[1] < 10000L) {
						targetAnimFrame = 18;
						player.setAnimFrames((short) 18, (short) 18, (short) 18, (byte) 1, (byte) 4, 12);
						break;
					}
					if (forcedActions[6]) {
						forcedActions[6] = false;
					}
					player.subState = 4;
					player.setAnimFrames((short) 18, (short) 18, (short) 33, (byte) 1, (byte) 4, 12);
					player.velY = -8192;
					player.targetY = -12288;
					player.accelY = -1024;
					stageFlags |= 4;
					break;
				}
			}
			// Key 2097152 launches a smart bomb rising at 4 pixels per frame, slowing by 1/64 of
			// its speed per frame, and starts the blast clock.
			if (!inputLocked && instance.isKeyPressed(2097152L) && smartBombCount > 0 && (stageFlags & 0x1) == 0) {
				smartBombCount--;
				blastTimer = 1;
				Actor shot;
				(shot = Actor.spawnAtDefault((short) 40, player.posX, player.posY)).velY = -16384;
				shot.targetY = 0;
				shot.accelY = -(shot.velY >> 6);
			} else {
				if ((!inputLocked && instance.isKeyHeld(LEFT_ALT_MASK)) || forcedActions[0]) {
					if (forcedActions[0]) {
						forcedActions[0] = false;
					}
					player.subState = 1;
					player.setAnimFrames((short) 1, (short) 1, (short) 3, (byte) 1, (byte) 2, 12);
					player.targetX = -moveSpeed;
					player.accelX = -moveSpeed;
					actionFlags[2] = true;
				} else if ((!inputLocked && instance.isKeyHeld(RIGHT_ALT_MASK)) || forcedActions[1]) {
					if (forcedActions[1]) {
						forcedActions[1] = false;
					}
					player.subState = 2;
					player.setAnimFrames((short) 5, (short) 5, (short) 7, (byte) 1, (byte) 2, 12);
					player.targetX = moveSpeed;
					player.accelX = moveSpeed;
					actionFlags[3] = true;
				} else if ((!inputLocked && instance.isKeyPressed(0x0000000000000400L) && ammoCount > 0 && (stageFlags & 0x1) == 0 && weaponsEnabled) || forcedActions[7]) {
					stealthActive = false;
					enemiesHoldFire = true;

					if (!Assets.demoMode) {
						if (forcedActions[7]) {
							forcedActions[7] = false;
						}

						lockedTarget = player.findNextTarget();
						hasTarget = (lockedTarget != null);
					} else {
						if (forcedActions[7]) {
							forcedActions[7] = false;
						}

						ammoCount--;
						actionFlags[9] = true;
						Actor.spawnAtDefault((short) 38, player.posX, player.posY);
					}
				} else if ((!inputLocked && hasTarget && instance.isKeyPressed(0x0000000000800000L) && ammoCount > 0 && (stageFlags & 0x1) == 0 && weaponsEnabled) || forcedActions[8]) {
					if (forcedActions[8]) {
						forcedActions[8] = false;
					}
					stealthActive = false;
					ammoCount--;
					actionFlags[4] = true;
					Actor.spawnAtDefault((short) 38, player.posX, player.posY);
				} else if ((!inputLocked && !stealthActive && instance.isKeyPressed(0x8L) && decoyCount > 0 && (stageFlags & 0x1) == 0 && weaponsEnabled) || forcedActions[10]) {
					if (forcedActions[10]) {
						forcedActions[10] = false;
					}
					decoyCount--;
					Actor.spawnAtDefault((short) 41, player.posX, player.posY);
					nextDecoyLeft = true;
					Actor.spawnAtDefault((short) 42, player.posX, player.posY);
				} else if ((!inputLocked && instance.isKeyHeld(0x10000L) && stealthCharges > 0 && weaponsEnabled)) {
					stealthCharges--;
					stealthUses++;
					actionFlags[8] = true;
					player.subState = 7;
					targetAnimFrame = 192;
					player.setAnimFrames((short) 184, (short) 184, (short) 192, (byte) 1, (byte) 2, 12);
				}
				// Bombs are barred on levels 1 and 4 and during the tanker sequence; holding
				// 0x2000000 aims and releasing fires.
				if ((stageFlags & 0x1) == 0) {
					if (!aimingBomb) {
						if (bombCount > 0 && ((!inputLocked && instance.isKeyHeld(0x2000000L) && weaponsEnabled) || forcedActions[9]) && level != 1 && level != 4) {
							if (forcedActions[9]) {
								forcedActions[9] = false;
							}
							aimingBomb = true;
						}
					} else if (!instance.isKeyHeld(0x2000000L) && !forcedActions[9]) {
						// Releasing the charge launches the shot.
						stealthActive = false;
						enemiesHoldFire = true;
						bombCount--;
						aimingBomb = false;

						Actor shot;
						(shot = Actor.spawnAtDefault((short) 40, player.posX, player.posY)).velY = -16384;
						shot.targetY = 0;
						shot.accelY = -(shot.velY >> 6);
					} else {
						bombOnTarget = false;
						int centerX = player.posX;
						// Aim box centred 96 pixels above the player with a half-size of 74.5
						// pixels.
						int centerY = player.posY - 393216;
						if (Actor.findInRect(2560, 0, centerX - 305152, centerY - 305152, centerX + 305152, centerY + 305152) != null) {
							bombOnTarget = true;
						}
					}
				} else {
					aimingBomb = false;
				}
			}
			break;
		case 1:
			// Letting go of the steer key, or phase 10, returns to idle, braking and zeroing any
			// velocity in the opposite direction.
			if (!instance.isKeyHeld(LEFT_ALT_MASK) || state == 10) {
				if (!forcedActions[0]) {
					player.subState = 0;
					player.setAnimFrames((short) 3, (short) 3, (short) 0, (byte) 1, (byte) 2, 12);
					player.targetX = 0;
					player.accelX = 2560;
					if (player.velX > 0) {
						player.velX = 0;
					}
				}
			}
			break;
		case 2:
			if (!instance.isKeyHeld(RIGHT_ALT_MASK) || state == 10) {
				if (!forcedActions[1]) {
					player.subState = 0;
					player.setAnimFrames((short) 7, (short) 7, (short) 4, (byte) 1, (byte) 2, 12);
					player.targetX = 0;
					player.accelX = -2560;
					if (player.velX < 0) {
						player.velX = 0;
					}
				}
			}
			break;
		case 3:
			// The sideways move ends at targetAnimFrame, stamping the cooldown and charging air
			// unless armed; at its midpoint (frame 16 or 10) it starts braking.
			if (player.spriteFrame == targetAnimFrame) {
				player.subState = 0;
				actionTimes[0] = System.currentTimeMillis();
				if (!armed) {
					airSupply -= stageCostPerTick << 12;
				}
			}
			if (player.targetX > 0 && player.spriteFrame == 16 || player.targetX < 0 && player.spriteFrame == 10) {
				player.targetX = 0;
				player.accelX = -player.velX >> 3;
			}
			break;
		case 4:
			// Downward move profile by sprite frame: dive at 21, level out at 25, climb at 29, end
			// at 33. On level 8 in phase 10 it repeats.
			switch (player.spriteFrame) {
			case 21:
				player.targetY = 16384;
				player.accelY = 2048;
				break;

			case 25:
				player.targetY = 0;
				player.accelY = -1024;
				break;

			case 29:
				player.targetY = -8192;
				player.accelY = -512;
				break;

			case 33:
				if (level != 8 || state != 10) {
					if (!armed) {
						airSupply -= airCostPerTick << 12;
					}
				}
				actionTimes[1] = System.currentTimeMillis();
				if (level == 8 && state == 10) {
					player.subState = 4;
					player.setAnimFrames((short) 18, (short) 18, (short) 33, (byte) 1, (byte) 4, 12);
					player.velY = -8192;
					player.targetY = -12288;
					player.accelY = -1024;
					break;
				}
				player.subState = 0;
				player.targetY = 0;
				player.accelY = 2048;
				break;
			}
			break;
		case 5:
			powerMoveWindow = 0;
			pendingPowerType = 0;
			shipBossStage = 0;

			// player.timer counts down; an explosion spawns every 16 frames, and at 0 the
			// life-loss animation (sub-state 9) begins.
			if (--player.timer == 0) {
				targetAnimFrame = 210;
				player.setAnimFrames((short) 207, (short) 207, (short) 210, (byte) 1, (byte) 10, 12);
				player.subState = 9;
			} else if ((player.timer & 0xF) == 0) {
				spawnEffect(6, player.posX + Assets.randomInt(-32, 32), player.posY + Assets.randomInt(-32, 32));
			}
			break;
		case 6: {
			aimingBomb = false;

			// Height of the player above the carrier, in steps of 16 pixels, clamped to 0..5.
			int rideHeight = (player.posY - (carrier.posY + 253952)) / 65536;

			// Adding 1 and clamping gives 0 at the deck and up to 5; e.g. 40 pixels above gives 2
			// + 1 = 3.
			if (++rideHeight < 0) {
				rideHeight = 0;
			}
			if (rideHeight > 5) {
				rideHeight = 5;
			}

			// Sprite frames 168 to 173 by height: the lower the player, the higher the frame.
			player.spriteFrame = (short) (168 + (5 - rideHeight) & 0xFF);
			player.flags &= ~0xC;

			if (rideHeight != 0 && !landed) {
				if ((!inputLocked && instance.isKeyHeld(RIGHT_ALT_MASK)) || forcedActions[1]) {
					if (forcedActions[1]) {
						forcedActions[1] = false;
					}

					// Steering is stronger the lower the player: 14336 / (6 - h), e.g. 14336 at h
					// 5 and 2867 at h 1.
					player.targetX = 14336 / (6 - rideHeight);
					player.velX = player.targetX >> 2;
					player.accelX = player.targetX >> 3;
				} else if ((!inputLocked && instance.isKeyHeld(LEFT_ALT_MASK)) || forcedActions[0]) {
					if (forcedActions[0]) {
						forcedActions[0] = false;
					}

					player.targetX = -14336 / (6 - rideHeight);
					player.velX = player.targetX >> 2;
					player.accelX = player.targetX >> 3;
				} else {
					// Without input the player drifts left by twice driftSpeed, which moves an
					// eighth of the way to 8192 / (6 - h) each frame.
					player.posX -= driftSpeed * 2;

					targetDriftSpeed = 8192 / (6 - rideHeight);
					if (driftSpeed < targetDriftSpeed || driftSpeed > targetDriftSpeed) {
						driftSpeed += targetDriftSpeed - driftSpeed >> 3;
					}
					player.targetX = 0;
					player.accelX = -player.velX >> 4;
				}
				recoilSpeed = -2048;
				break;
			}

			// Landed on the carrier: follow it and slide towards its centre.
			landed = true;

			// Landed: the player cancels the camera scroll, follows the carrier's vertical speed
			// and slides 0.25 pixel per frame towards its x, snapping within 0.5 pixel.
			player.extraVelocity = 0;
			player.accelY = 0;

			player.velY = recoilSpeed;
			player.targetY = recoilSpeed;

			player.posY -= scrollSpeed;
			player.posY += carrier.velY;

			// Sliding off the carrier is fatal (1000 damage).
			if (!player.collidesWith(0, 0, carrier)) {
				player.applyDamage(-1000);
				break;
			}
			if (player.posX > carrier.posX) {
				player.posX -= 1024;

				if (Math.abs(player.posX - carrier.posX) < 2048) {
					player.posX = carrier.posX;
				}
			} else if (player.posX < carrier.posX) {
				player.posX += 1024;

				if (Math.abs(player.posX - carrier.posX) < 2048) {
					player.posX = carrier.posX;
				}
			}

			player.timer++;

			// At 10 landed frames two type-12 sprites spawn; at 64 the type-0 bubble starts the
			// end of the level.
			if (player.timer == 10) {
				addEnemyAt((byte) 12, player, 0, 1024, (byte) 4);
				addEnemy((byte) 12, player.posX + 4096, player.posY, 0, 1024, (byte) 4);
			} else if (player.timer == 64) {
				setAction((short) 0, 0);
				elapsed = 0L;
				recoilSpeed = 0;
			}
			player.velX = 0;
			player.accelX = 0;
			player.targetX = 0;
			break;
		}
		case 7:
			if (player.spriteFrame == targetAnimFrame) {
				player.subState = 0;
				stealthActive = true;
				stealthStartTime = System.currentTimeMillis();
			}
			break;
		case 8:
			if (System.currentTimeMillis() - deathTime > 2000L) {
				player.subState = 5;
			} else if (player.subState == 8 && Assets.randomInt(0, 10) < 2) {
				spawnEffect(1, player.posX, player.posY);
			}
			break;
		case 9:
			if (player.spriteFrame == targetAnimFrame && state != 10) {
				// Life lost: below -1 play ends (pendingAction 6); at -1 the retry screen is 47,
				// or 52 in mode 2. Landing on level 6 also leads to screen 47. Otherwise the
				// player respawns from below with full health and air and 64 steps of protection.
				lives -= 1;
				if (lives < -1) {
					pendingAction = 6;
					changeScreen(10, false, -1);
					setAction((short) 2, 0);
					targetScrollSpeed = scrollSpeed = lives = 0;
				} else if (lives < 0) {
					changeScreen(10, false, -1);
					if (mode != 2) {
						select((byte) 47);
						pendingAction = 4;
						lives = 0;
					} else {
						select((byte) 52);
					}
					subPhase = 6;
					targetScrollSpeed = scrollSpeed = 0;
				} else if (level == 6 && landed) {
					changeScreen(10, false, -1);
					select((byte) 47);
					pendingAction = 4;
					subPhase = 6;
					targetScrollSpeed = scrollSpeed = 0;
				} else {
					// Respawn with a short invulnerability period.
					deathCount += 1;
					hitRecoil = 64;
					player.setHealth(playerMaxHealth);
					player.setAnimFrames((short) 0, (short) 0, (short) 0, (byte) 1, (byte) 1, 12);
					aimingBomb = false;
					airSupply = maxAir << 12;
					player.subState = -1;
					player.velY = -12288;
					player.targetY = -12288;
					entryBrakeFrames = 10;
					player.posX = viewX + 491520;
					player.posY = 1482752;
					loaded = false;
					respawnTimer = hitRecoil;
				}
			}
			break;
		}

		if (state != 10 || player.subState == 6) {
			switch (player.subState) {
			case 0:
			case 1:
			case 2:
				// Vertical steering in sub-states 0 to 2: up aims for -moveSpeed and accelerates
				// towards it from either side; releasing brakes back to 0 at 2560 per frame.
				if ((!inputLocked && instance.isKeyHeld(NAV_UP)) || forcedActions[2]) {
					if (forcedActions[2]) {
						forcedActions[2] = false;
					}
					player.targetY = -moveSpeed;
					if (player.targetY < player.velY) {
						player.accelY = -moveSpeed;
					} else {
						player.accelY = moveSpeed;
					}
					actionFlags[0] = true;
				} else {
					if (player.targetY < 0) {
						player.targetY = 0;
						player.accelY = 2560;
					}
				}
				if ((!inputLocked && instance.isKeyHeld(DOWN_ALT_MASK)) || forcedActions[3]) {
					if (forcedActions[3]) {
						forcedActions[3] = false;
					}
					player.targetY = moveSpeed;
					player.accelY = moveSpeed;
					actionFlags[1] = true;
				} else {
					if (player.targetY > 0) {
						player.targetY = 0;
						player.accelY = -2560;
					}
				}
				break;
			}

			// Auto-fire: one bullet every 14 frames, 14 pixels above the player at 7 pixels per
			// frame. None while stealthed, in the downward move or a death state, or during the
			// tanker sequence.
			if (!stealthActive && weaponsEnabled && player.subState != 5 && player.subState != 8 && player.subState != 9
					&& player.subState != 4 && refuelState == noInput) {
				if (fireDelay == 0) {
					fireDelay = fireRate;
					if (!trainingMode || easyMode) {
						addBullet((byte) 1, player.posX + 0, player.posY - 57344, 0, -28672, (short) 64);
					}
				} else {
					fireDelay--;
				}
			}
		}

		// Any ALT key with more than 5 units of air opens a 16-frame power move window and records
		// the key: left 1, right 2, down 3. Not during a blast or on a type-27 carrier.
		if (!inputLocked && instance.isKeyPressed(POWER_MOVE_MASK) && airSupply > 20480 && blastTimer == 0
				&& (carrier == null || carrier.type != 27)) {
			powerMoveWindow = 16;
			if (instance.isKeyPressed(0x0000000000020000L) || instance.isKeyPressed(leftMask)) {
				pendingPowerType = 1;
			} else if (instance.isKeyPressed(0x0000000000080000L) || instance.isKeyPressed(rightMask)) {
				pendingPowerType = 2;
			} else {
				pendingPowerType = 3;
			}
		}
	}


    public static int[] bulletX;




    public static int frameIndex;



    public static long warningStartTime;

    /**
     * Tile ids in row order, mapW per row.
     */
    public static short[] mapTiles;

    /**
     * Camera y in 20.12 that fires each event: (row + 1) × 32 pixels.
     */
    public static int[] eventPos;

    public static int nextEventIndex;

    public static int mapWidthFx;

    public static void spawnEffect(int kind, int x, int y) {
        spawnByType(kind, x, y, 0);
    }

    /**
     * Spawns sprite effects by kind: 0 and 1 at a point, while 2, 3 and 12 use x as an actor index
     * and spawn at that actor. 4, 5, 9, 10 and 14 to 16 are debris moving in direction param at
     * the given speed, and 6 and 7 are bursts of several kinds in random directions.
     */
    public static void spawnByType(int kind, int x, int y, int param) {
        int slot;
        switch (kind) {
            case 0:
                addEnemy((byte)0, x, y, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 1:
                addEnemy((byte)1, x, y, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 2:
                addEnemy((byte)0, Actor.actors[x].posX, Actor.actors[x].posY, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 3:
                addEnemy((byte)1, Actor.actors[x].posX, Actor.actors[x].posY, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 4:
                slot = addEnemy((byte)4, x, y, Assets.velocityX(param, 12288), Assets.velocityY(param, 12288), (byte)Assets.randomInt(1, 3));
                // Adds a random extra wait; until it counts back down the sprite neither moves nor
                // draws.
                enemyWait[slot] += Assets.randomInt(5, 15);
                return;
            case 5:
                addEnemy((byte)5, x, y, Assets.velocityX(param, 8192), Assets.velocityY(param, 8192), (byte)0);
                return;
            case 6:
                spawnEffect(0, x, y);
                spawnByType(15, x, y, Assets.randomInt(0, 255));
                spawnByType(14, x, y, Assets.randomInt(0, 255));
                spawnByType(16, x, y, Assets.randomInt(0, 255));
                spawnByType(15, x, y, Assets.randomInt(0, 255));
                spawnByType(14, x, y, Assets.randomInt(0, 255));
                spawnByType(16, x, y, Assets.randomInt(0, 255));
                return;
            case 7:
                spawnEffect(0, x, y);
                spawnByType(4, x, y, Assets.randomInt(0, 255));
                spawnByType(4, x, y, Assets.randomInt(0, 255));
                spawnByType(9, x, y, Assets.randomInt(0, 255));
                spawnByType(5, x, y, Assets.randomInt(0, 255));
                spawnByType(5, x, y, Assets.randomInt(0, 255));
                spawnByType(4, x, y, Assets.randomInt(0, 255));
                spawnByType(4, x, y, Assets.randomInt(0, 255));
                spawnByType(9, x, y, Assets.randomInt(0, 255));
                spawnByType(10, x, y, Assets.randomInt(0, 255));
                spawnByType(5, x, y, Assets.randomInt(0, 255));
                spawnByType(5, x, y, Assets.randomInt(0, 255));
                return;
            case 8:
                return;
            case 9:
                addEnemy((byte)7, x, y, Assets.velocityX(param, 12288), Assets.velocityY(param, 12288), (byte)Assets.randomInt(1, 3));
                return;
            case 10:
                addEnemy((byte)8, x, y, Assets.velocityX(param, 12288), Assets.velocityY(param, 12288), (byte)Assets.randomInt(1, 3));
                return;
            case 11:
                addEnemy((byte)9, x, y, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 12:
                addEnemy((byte)9, Actor.actors[x].posX, Actor.actors[x].posY, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 13:
                addEnemy((byte)6, x, y, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 14:
                addEnemy((byte)7, x, y, Assets.velocityX(param, 4096), Assets.velocityY(param, 4096), (byte)Assets.randomInt(1, 3));
                return;
            case 15:
                slot = addEnemy((byte)4, x, y, Assets.velocityX(param, 2048), Assets.velocityY(param, 2048), (byte)Assets.randomInt(0, 2));
                enemyWait[slot] += Assets.randomInt(2, 6);
                return;
            case 16:
                addEnemy((byte)5, x, y, Assets.velocityX(param, 2048), Assets.velocityY(param, 2048), (byte)0);
                return;
            case 17:
                addEnemy((byte)24, x, y, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
            case 18:
                addEnemy((byte)25, x, y, 0, 0, (byte)Assets.randomInt(1, 3));
                return;
        }
    }

    /**
     * 32 bullet slots; a life of 0 marks a free slot.
     */
    private static void allocBullets() {
        bulletX = new int[32];
        bulletY = new int[32];
        bulletVX = new int[32];
        bulletVY = new int[32];
        bulletType = new byte[32];
        bulletLife = new short[32];
        bulletFlash = new byte[32];
    }

    private static void freeBullets() {
        bulletX = null;
        bulletY = null;
        bulletVX = null;
        bulletVY = null;
        bulletType = null;
        bulletLife = null;
        bulletFlash = null;
    }

    /**
     * Moves live bullets and frees those that leave 0 to 288 by 0 to 330 pixels or run out of
     * life.
     */
    private static void updateBullets() {
        for (int bullet = 0; bullet < 32; bullet++) {
            if (bulletLife[bullet] != 0) {
                bulletLife[bullet] = (short)(bulletLife[bullet] - 1);
                bulletX[bullet] += bulletVX[bullet];
                bulletY[bullet] += bulletVY[bullet];
                if (bulletX[bullet] < 0 || bulletX[bullet] > 288 * 4096 || bulletY[bullet] < 0 || bulletY[bullet] > 330 * 4096) {
                    bulletLife[bullet] = 0;
                }
            }
        }
    }

    /**
     * Returns the first bullet slot overlapping an actor's box for typeMask, or -1. For the player
     * it tests a tall box (about 6.8 by 21.8 pixels each side) first and then a wide one.
     */
    public static int findTarget(Actor bullet, byte typeMask) {
        scratchX = bullet.posX;
        scratchY = bullet.posY;
        if (bullet == player) {
            int target = findBulletAt(scratchX - 27927, scratchY - 89367, scratchX + 27927, scratchY + 89367, typeMask);
            if (target == -1) {
                target = findBulletAt(scratchX - 66578, scratchY - 22192, scratchX + 66578, scratchY + 33289, typeMask);
            }
            return target;
        }
        return findBulletAt(scratchX + bullet.boundLeft, scratchY + bullet.boundTop, scratchX + bullet.boundRight, scratchY + bullet.boundBottom, typeMask);
    }

    /**
     * Bullet width comes from the current weaponLevel, scaled by 240/176/3 to the left and
     * 298/220/4 to the right. Enemy bullets (mask 4) are points; others are tested 5 pixels above
     * their y. typeMask -1 matches any type.
     */
    public static int findBulletAt(int minX, int minY, int maxX, int maxY, byte typeMask) {
        for (int bullet = 0; bullet < 32; bullet++) {
            int bulletMinX = bulletX[bullet] - (bulletWidths[weaponLevel] << 12) * 240 / 176 / 3;
            int bulletMaxX = bulletX[bullet] + (bulletWidths[weaponLevel] << 12) * 298 / 220 / 4;
            int bulletY2 = 20480;
            if (typeMask == 4) {
                bulletMaxX = bulletX[bullet];
                bulletMinX = bulletX[bullet];
                bulletY2 = 0;
            }
            if (bulletLife[bullet] != 0
                    && (bulletMinX >= minX && bulletMinX <= maxX || bulletMaxX <= maxX && bulletMaxX >= minX)
                    && bulletY[bullet] - bulletY2 >= minY
                    && bulletY[bullet] - bulletY2 <= maxY
                    && (typeMask == -1 || (bulletType[bullet] & typeMask) != 0)) {
                return bullet;
            }
        }
        return -1;
    }

    public static void fireBullet(byte type, int x, int y, int speed, int clip, short life) {
        addBullet(type, x, y, Assets.velocityX(speed, clip), Assets.velocityY(speed, clip), life);
    }

    /**
     * Uses the first free slot and drops the bullet when all 32 are busy; life is doubled. A
     * player bullet fired during frames 22 to 28 of the downward move flies the other way.
     */
    private static void addBullet(byte type, int x, int y, int vx, int vy, short life) {
        if (type == 1 && player.subState == 4 && player.spriteFrame > 21 && player.spriteFrame < 29) {
            vy = -vy;
        }
        for (int bullet = 0; bullet < 32; bullet++) {
            if (bulletLife[bullet] == 0) {
                bulletLife[bullet] = (short) (life << 1);
                bulletType[bullet] = type;
                bulletX[bullet] = x;
                bulletY[bullet] = y;
                bulletVX[bullet] = vx;
                bulletVY[bullet] = vy;
                if (type == 4) {
                    bulletFlash[bullet] = 1;
                }
                return;
            }
        }
    }

    public static void removeBullet(int slot) {
        bulletLife[slot] = 0;
    }

    /**
     * Type 1 uses the weapon-level sprite; others use actor frame 0 or, for type 4, frames 37 to
     * 40 by life. A new type-4 bullet skips its first draw.
     */
    private static void drawBullets(Graphics g) {
        try {
            for (int bullet = 0; bullet < 32; bullet++) {
                if (bulletLife[bullet] != 0) {
                    frameIndex = 0;
                    switch (bulletType[bullet]) {
                        case 4:
                            frameIndex = 37 + bulletLife[bullet] % 4;
                            break;
                    }
                    if (bulletFlash[bullet] > 0) {
                        bulletFlash[bullet] = (byte)(bulletFlash[bullet] - 1);
                    } else if (bulletType[bullet] == 1) {
                        MapData.drawSpriteGroup(g, MapData.tileObjects[42], bulletX[bullet] - viewX >> 12, bulletY[bullet] >> 12, weaponLevel, -1, null, Graphics.TOP | Graphics.LEFT);
                    } else {
                        Assets.drawActor(g, frameIndex, 0, bulletX[bullet] - viewX >> 12, bulletY[bullet] >> 12, null);
                    }
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("DMGame::drawBullets Exception " + e.getMessage());
            return;
        }
    }

    /**
     * 46 entries with 45 used, all starting free; the extra entry lets callers index the no-slot
     * result 45 without an exception.
     */
    private static void allocEnemies() {
        enemyX = new int[46];
        enemyY = new int[46];
        enemyVX = new int[46];
        enemyVY = new int[46];
        enemyType = new byte[46];
        enemyScript = new byte[46];
        enemyWaitInit = new byte[46];
        enemyWait = new byte[46];
        enemyOwner = new byte[46];
        for (int enemy = 0; enemy < 45; enemy++) {
            enemyScript[enemy] = -1;
        }
    }

    private static void freeEnemies() {
        enemyX = null;
        enemyY = null;
        enemyVX = null;
        enemyVY = null;
        enemyScript = null;
        enemyType = null;
        enemyWait = null;
        enemyWaitInit = null;
        enemyOwner = null;
    }

    /**
     * Unowned sprites scroll with the camera. Moving sprites add their velocity, and when the wait
     * reaches 0 it reloads and the script steps, ending at -1 or looping at -2.
     */
    private static void updateEnemies() {
        for (int enemy = 0; enemy < 45; enemy++) {
            if (enemyScript[enemy] != -1) {
                if (enemyOwner[enemy] == -1) {
                    enemyY[enemy] -= scrollSpeed;
                }
                if (enemyWait[enemy] <= enemyWaitInit[enemy]) {
                    enemyX[enemy] += enemyVX[enemy];
                    enemyY[enemy] += enemyVY[enemy];
                }
                if (enemyWait[enemy] == 0) {
                    enemyWait[enemy] = enemyWaitInit[enemy];
                    if (enemyScript[enemy] != -1) {
                        enemyScript[enemy] = (byte)(enemyScript[enemy] + 1);
                    }
                    // -1 ends the script, -2 restarts it; entries with high bits set take an extra step
                    if (scriptTable[enemyType[enemy]][enemyScript[enemy]] == -1) {
                        enemyScript[enemy] = -1;
                    } else if (scriptTable[enemyType[enemy]][enemyScript[enemy]] == -2) {
                        enemyScript[enemy] = 0;
                    } else if (scriptTable[enemyType[enemy]][enemyScript[enemy]] != -3
                            && scriptTable[enemyType[enemy]][enemyScript[enemy]] != -4
                            && (scriptTable[enemyType[enemy]][enemyScript[enemy]] & ~0x7fff) != 0) {
                        enemyScript[enemy] = (byte)(enemyScript[enemy] + 1);
                    }
                } else {
                    enemyWait[enemy] = (byte)(enemyWait[enemy] - 1);
                }
            }
        }
    }

    public static void clearEnemiesOwnedBy(int owner) {
        for (int enemy = 0; enemy < 45; enemy++) {
            if (enemyOwner[enemy] == owner) {
                enemyScript[enemy] = -1;
            }
        }
    }

    /**
     * Frees the eight slots 37 to 44, which only type 0 can take.
     */
    public static void releaseSlots() {
        for (int enemy = 37; enemy < 45; enemy++) {
            enemyScript[enemy] = -1;
        }
    }

    public static int addEnemy(byte type, int x, int y, int vx, int vy, byte wait) {
        return addEnemyWithOwner(type, x, y, vx, vy, wait, -1);
    }

    public static int addEnemyAt(byte type, Actor owner, int vx, int vy, byte wait) {
        return addEnemyWithOwner(type, owner.posX, owner.posY, vx, vy, wait, -1);
    }

    /**
     * Finds the first free slot. Types other than 0 may use only slots 0 to 36, and 45 means none
     * was free. With an owner, x and y are kept in whole pixels and drawn relative to that actor.
     */
    public static int addEnemyWithOwner(byte type, int x, int y, int vx, int vy, byte wait, int owner) {
        for (int enemy = 0; enemy < 45; enemy++) {
            if (type != 0 && enemy >= 37) {
                return 45;
            }
            if (enemyScript[enemy] == -1) {
                enemyOwner[enemy] = (byte) owner;
                if (owner != -1) {
                    enemyX[enemy] = x >> 12;
                    enemyY[enemy] = y >> 12;
                } else {
                    enemyX[enemy] = x;
                    enemyY[enemy] = y;
                }
                enemyVX[enemy] = vx;
                enemyVY[enemy] = vy;
                enemyScript[enemy] = 0;
                enemyType[enemy] = type;
                enemyWait[enemy] = enemyWaitInit[enemy] = wait;
                return enemy;
            }
        }
        return 45;
    }

    /**
     * Crosshair 96 pixels above the player, pulsing 0 to 255 and back every 32 ticks: grey when
     * nothing is in the aim box, red when something is.
     */
    private static void drawAimMarker(Graphics g) {
        TextUtil.resetClip(g);
        int color = 0xff000000;
        int c = TextUtil.tickCount << 4 & 0x1ff;
        if (c > 255) {
            c = 511 - c;
        }
        if (!bombOnTarget) {
            color |= c | c << 8 | c << 16;
        } else {
            color |= c << 16;
        }
        g.setColor(color);
        int x = player.posX - viewX >> 12;
        int y = player.posY >> 12;
        y -= 96;
        g.drawRect(x - 8, y - 1, 5, 2);
        g.drawRect(x + 3, y - 1, 5, 2);
        g.drawRect(x - 1, y - 8, 2, 5);
        g.drawRect(x - 1, y + 3, 2, 5);
    }

    /**
     * Draws the lock marker on lockedTarget, switching to the closest target when it leaves the
     * 230 by 288 view; for type 30 the marker is raised 56 pixels.
     */
    private static void drawTarget(Graphics g) {
        TextUtil.resetClip(g);
        if (lockedTarget == null) {
            return;
        }
        int x = (lockedTarget.posX >> 12) - (viewX >> 12);
        int y = lockedTarget.posY >> 12;
        if (x > 230 || x < 0 || y < 0 || y > 288) {
            lockedTarget = player.findClosestTarget();
            if (lockedTarget == null) {
                return;
            }
            x = (lockedTarget.posX >> 12) - (viewX >> 12);
            y = lockedTarget.posY >> 12;
        }
        if (lockedTarget.type == 30) {
            y -= 56;
            x -= 6;
        }
        MapData.drawSpriteGroup(g, MapData.tileObjects[41], x, y, 0, 0, null, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the sprites of one layer: types 6, 10 and 11 on layer 0, 13, 14, 16 and 18 to 23 on
     * layer 1, the rest on layer 2. A -3 step draws a coloured line along the velocity; owned
     * sprites draw relative to their owner.
     */
    private static void drawEnemies(Graphics g, int layer) {
        if (cutsceneActive) {
            return;
        }
        try {
            for (int enemy = 0; enemy < 45; enemy++) {
                if (enemyScript[enemy] != -1 && enemyWait[enemy] <= enemyWaitInit[enemy]) {
                    if (enemyType[enemy] == 4) {
                        enemyType[enemy] = 4;
                    }
                    switch (enemyType[enemy]) {
                        case 6:
                        case 10:
                        case 11:
                            if (layer != 0) {
                                continue;
                            }
                            break;
                        case 13:
                        case 14:
                        case 16:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            if (layer != 1) {
                                continue;
                            }
                            break;
                        default:
                            if (layer != 2) {
                                continue;
                            }
                            break;
                    }
                    if (scriptTable[enemyType[enemy]][enemyScript[enemy]] == -3) {
                        TextUtil.resetClip(g);
                        g.setColor(-65536 + (enemy & 15) * 4112);
                        int x = enemyX[enemy] - viewX >> 12;
                        int y = enemyY[enemy] >> 12;
                        g.drawLine(x, y, x + (enemyVX[enemy] >> 10), y + (enemyVY[enemy] >> 10));
                    } else if (scriptTable[enemyType[enemy]][enemyScript[enemy]] != -4 && enemyScript[enemy] != -1) {
                        if (enemyOwner[enemy] == -1) {
                            Assets.drawIcon(g, scriptTable[enemyType[enemy]][enemyScript[enemy]], enemyX[enemy] - viewX >> 12, enemyY[enemy] >> 12);
                        } else {
                            try {
                                Assets.drawIcon(g, scriptTable[enemyType[enemy]][enemyScript[enemy]], (Actor.actors[enemyOwner[enemy]].posX - viewX >> 12) + enemyX[enemy], (Actor.actors[enemyOwner[enemy]].posY >> 12) + enemyY[enemy]);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the warning bubble at once (timer 1) and records when the warning began.
     */
    public static void startWarning() {
        setAction((short)6, 1);
        warningActive = true;
        warningStartTime = System.currentTimeMillis();
    }

    /**
     * During the warning window, key 16777216 launches one counter shot at target. If the window
     * passes without one the warning ends: a type-35 target on level 6 sets boss stage 4 and
     * spawns type 39, and on level 7 it regains a tenth of its maximum health.
     */
    public static void handleTargetHit(Actor target, int duration) {
        if (System.currentTimeMillis() - warningStartTime < duration) {
            if (instance.isKeyPressed(16777216L) && !counterLaunched && player.subState != 9 && player.subState != 5 && player.subState != 8) {
                counterLaunched = true;
                pendingTarget = target;
                Actor.spawnAtDefault((short)38, player.posX, player.posY);
            }
        } else if (!counterLaunched) {
            warningActive = false;
            if (target.type == 35) {
                if (level == 6) {
                    shipBossStage = 4;
                    setAction((short)9, 1);
                    Actor.spawnAtDefault((short)39, target.posX, target.posY);
                } else if (level == 7) {
                    target.health += typeMaxHealth[35] / 10;
                    setAction((short)9, 1);
                }
            }
        }
    }

    /**
     * Six spawner slots, all marked unused (-1).
     */
    private static void allocEffects() {
        effectX = new int[6];
        effectY = new int[6];
        effectDelay = new byte[6];
        effectTimer = new byte[6];
        effectKind = new byte[6];
        effectCount = new byte[6];
        effectInit = new byte[6];
        effectParam = new byte[6];
        effectFlags = new short[6];
        for (int effect = 0; effect < 6; effect++) {
            effectInit[effect] = -1;
        }
    }

    /**
     * Each spawner with emissions left emits one actor when its timer reaches 0 and reloads the
     * timer with its delay.
     */
    private static void updateEffects() {
        for (int effect = 0; effect < 6; effect++) {
            if (effectCount[effect] > 0) {
                if (effectTimer[effect] == 0) {
                    effectTimer[effect] = effectDelay[effect];
                    effectCount[effect] = (byte)(effectCount[effect] - 1);
                    Actor actor = Actor.spawnFromTable((short)effectKind[effect], effectX[effect], effectY[effect], (byte) effect);
                    actor.setAnim(effectParam[effect], 0);
                } else {
                    effectTimer[effect] = (byte)(effectTimer[effect] - 1);
                }
            }
        }
    }

    /**
     * Takes the first slot marked -1. Slots are not marked unused again until allocEffects, so at
     * most six spawners exist per level start.
     */
    private static void addEffect(byte kind, int x, int y, byte count, byte delay, byte initialWait, byte param, short flags) {
        for (int effect = 0; effect < 6; effect++) {
            if (effectInit[effect] == -1) {
                effectTimer[effect] = initialWait;
                effectDelay[effect] = delay;
                effectCount[effect] = count;
                effectInit[effect] = count;
                effectX[effect] = x;
                effectY[effect] = y;
                effectKind[effect] = kind;
                effectParam[effect] = param;
                effectFlags[effect] = flags;
                return;
            }
        }
    }

    /**
     * Loads a level: a tile sheet chosen by level (training lessons 1 and 2 use 18), then the map
     * file with width, height, tiles as little-endian shorts, and events of column, row and kind.
     * The camera starts four rows above the bottom, centred.
     */
    private static void loadLevel(int levelIndex) {
        try {
            System.gc();
            if (mapBuffer == null) {
                mapBuffer = Image.createImage(288, 352);
            }
            if (mapGraphics == null) {
                mapGraphics = mapBuffer.getGraphics();
            }
            lastRow = -1;
            pendingX = 0;
            pendingY = 0;
            loaded = true;
            tileSheet = null;
            System.gc();
            byte[] roomData = null;
            if (levelIndex != 1 && levelIndex != 4) {
                if (levelIndex != 2 && levelIndex != 6) {
                    if (levelIndex != 3 && levelIndex != 7) {
                        tileSheet = ResourceLoader.loadImage(16);
                    } else {
                        tileSheet = ResourceLoader.loadImage(18);
                    }
                } else {
                    tileSheet = ResourceLoader.loadImage(17);
                }
            } else if (levelIndex == 4) {
                tileSheet = ResourceLoader.loadImage(20);
            } else {
                tileSheet = ResourceLoader.loadImage(19);
            }
            if (levelIndex != 0 || trainingMode) {
                if (trainingMode) {
                    if (lessonIndex == 1 || lessonIndex == 2) {
                        tileSheet = ResourceLoader.loadImage(18);
                    } else {
                        tileSheet = ResourceLoader.loadImage(16);
                    }
                }
            } else {
                tileSheet = ResourceLoader.loadImage(16);
            }
            tilesPerRow = tileSheet.getWidth() / 32;
            try {
                if (levelIndex == 0 && !trainingMode) {
                    roomData = ResourceLoader.loadBytes(1);
                } else if (trainingMode) {
                    roomData = ResourceLoader.loadBytes(10 + lessonIndex);
                } else {
                    roomData = ResourceLoader.loadBytes(1 + levelIndex);
                }
            } catch (Exception ignored) {
            }
            int index = 0;
            // Header values are little-endian 16-bit numbers.
            mapW = roomData[index++] & 255 | roomData[index++] << 8;
            mapH = roomData[index++] & 255 | roomData[index++] << 8;
            mapTiles = new short[mapW * mapH];
            mapWidthFx = mapW * 32 << 12;

            for (int loadRow = 0; loadRow < mapTiles.length; loadRow++) {
                mapTiles[loadRow] = (short)roomData[index++];
                mapTiles[loadRow] = (short)(mapTiles[loadRow] & 255 | roomData[index++] << 8 & 0xff00);
            }

            // E.g. a 9 by 100 map starts at (96 × 32) - 298 = 2774 pixels down and (288 - 240) / 2
            // = 24 across.
            cameraY = (mapH - 4) * 32 - 298 << 12;
            viewX = (mapW * 32 - 240 >> 1) << 12;
            eventPos = new int[roomData[index++] & 255 | roomData[index++] << 8 & 0xff00];
            eventCol = new byte[eventPos.length];
            eventKind = new byte[eventPos.length];
            nextEventIndex = 0;

            for (int entry = 0; entry < eventPos.length; entry++) {
                eventCol[entry] = roomData[index++];
                eventPos[entry] = roomData[index++] & 255;
                eventPos[entry] |= roomData[index++] << 8 & 0xff00;
                // The stored row plus 1, times 32 pixels, is the camera y that fires the event.
                eventPos[entry]++;
                eventPos[entry] *= 131072;
                eventKind[entry] = roomData[index++];
            }

            initView(cameraY >> 12);
            cameraStartY = cameraY;
        } catch (Exception e) {
        }
    }

    public static boolean releasePending = false;


    private static int tileId;

    private static int srcY;

    private static int srcX;

    public static int messageY;

    private static void releaseImages() {
        mapBuffer = null;
        mapGraphics = null;
        tileSheet = null;
        eventPos = null;
        eventCol = null;
        eventKind = null;
        mapTiles = null;
    }

    /**
     * Ends play: stops scrolling, enters phase 10, freezes the player (or slows the carrier while
     * riding it) and sets the exit glide. Mode 1 is a clear with track 6; mode 2 aims the glide up
     * to 45 pixels and sets bossMode when no tanker sequence is running.
     */
    private static void enterState(byte mode) {
        if (mode == 1) {
            Assets.play(6);
        }

        targetScrollSpeed = 0;
        scrollSpeed = 0;
        changeScreen(0xa, false, -1);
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
            carrier.speed = 1024;
            carrier.targetSpeed = 1024;
            player.velY = 0;
        }
        if (mode == 1) {
            subPhase = 1;
            elapsed = 0L;
            stageCleared = true;
        }
        if (mode == 2) {
            subPhase = 1;
            elapsed = 0L;
            stageCleared = false;
            actionActive = false;
            if (refuelState == noInput) {
                bossMode = true;
            }
            exitTargetY = 0x2d000;
            dockStepY = 0x2500;
            exitTargetX = player.posX;
            dockStepX = 0;
        } else if (level == 0 && !trainingMode) {
            exitTargetY = player.posY;
            dockStepY = 0x2500;
            exitTargetX = player.posX;
            dockStepX = 0;
        } else {
            exitTargetX = player.posX;
            dockStepX = 0;
            dockStepY = 0x2000;
            exitTargetY = 0x86000;
        }
        pendingAction = mode;
    }

    private static void runMapScript() {
        viewX = (mapWidthFx - 0xf0000 >> 12) * (player.posX / (mapW * 32));
        if (player.posX > mapWidthFx - 0xf000) {
            viewX = (mapWidthFx - 0xf0000 >> 12) * ((mapWidthFx - 0xf000) / (mapW * 32));
        }
        if (!bossMode && !cutsceneActive) {
        while (nextEventIndex < eventPos.length && eventPos[nextEventIndex] > cameraY - 0x20000) {
            levelIndex = eventKind[nextEventIndex] & 255;
            short[] spec;
            short op = (spec = Actor.spawnScript[levelIndex])[0];
            if (skipNext) { skipNext = false; op = 10; }
            switch (op) {
                case 0: {
                    if (level == 5 && spec[1] == 33) spec[1] = 34;
                    if (spec[1] == 44) break;
                    Actor spawned;
                    int[] slot;
                    if ((spawned = Actor.spawn((short) ((slot = Actor.actorTypeTable[spec[1]])[0]), (eventCol[nextEventIndex] + spec[2]) * 32 << 12, spec[3] * 131072 - 131072)) != null) {
                        spawned.setAnim((short) spec[4], 0);
                        spawned.frameStart = (short) slot[1];
                        spawned.frameEnd = (short) slot[2];
                        spawned.frameDir = 1;
                        spawned.spriteFrame = spawned.frameStart;
                        spawned.frameDelay = (byte) slot[3];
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
                    addEffect((byte) spec[1], (eventCol[nextEventIndex] + spec[2]) * 32 << 12, spec[3] * 131072 - 131072, (byte) spec[4], (byte) spec[5], (byte) spec[6], (byte) spec[7], spec[8]);
                    break;
                case 5:
                    if ((stageFlags & spec[1]) != 0) {
                        cameraY += spec[2] * 131072;
                        while (nextEventIndex >= 0 && eventPos[nextEventIndex] < cameraY) --nextEventIndex;
                        ++nextEventIndex; loaded = true; return;
                    } else {
                        ++nextEventIndex; return;
                    }
                case 6:
                    if ((stageFlags & spec[1]) == 0) {
                        cameraY += spec[2] * 131072;
                        while (nextEventIndex >= 0 && eventPos[nextEventIndex] < cameraY) --nextEventIndex;
                        ++nextEventIndex; loaded = true; return;
                    } else {
                        ++nextEventIndex; return;
                    }
                case 7:
                    if (trainingMode) showMessage(lessonTextId(spec[1], lessonIndex));
                    else showMessage(spec[1]);
                    break;
                case 8:
                    resetState();
                    break;
                case 9: {
                    short advance = 0;
                    if (spec[1] >= 1 && spec[1] <= 5 && lessonStepFailed(spec[1], lessonIndex)) {
                            advance = spec[2];
                            if (lessonIndex == 1) {
                                advance = spec[1] == 2 ? (short) 30 : (short) 20;
                            } else if (lessonIndex == 2) {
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
                            if (spec[1] == 9) weaponsEnabled = false;
                        } break;
                    }
                    if (advance == 0) break;
                    cameraY += advance * 131072;
                    while (nextEventIndex >= 0 && eventPos[nextEventIndex] < cameraY) --nextEventIndex;
                    ++nextEventIndex; loaded = true; return;
                }
                case 10:
                    enterState((byte)1);
                    break;
                case 11:
                    addEnemy((byte) (19 + (Assets.randomInt(0, 2) << 1)), (eventCol[nextEventIndex] - Assets.randomInt(0, 9)) * 32 << 12, -131072, Assets.randomInt(-2048, -4096), 0, (byte)96);
                    break;
                case 12:
                    addEnemy((byte) (18 + (Assets.randomInt(0, 2) << 1)), (eventCol[nextEventIndex] + Assets.randomInt(0, 9)) * 32 << 12, -98304, Assets.randomInt(2048, 4096), 0, (byte)96);
                    break;
                case 17: {
                    actionTimer = 0;
                    switch (spec[1]) {
                        case 0: setAction((short)3, 0); break;
                        case 1: setAction((short)0, 0); break;
                        case 2: setAction((short)4, 0); break;
                    }
                } break;
            }
            ++nextEventIndex;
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
        drawTileGrid(mapGraphics, 0, 0);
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
            TextUtil.resetClip(graphics);
            offX = 0;
            RegionDrawer.drawClippedRegion(graphics, mapBuffer, pendingX, pendingY, drawW, drawH, 0, offX, offY, 0x14);
            RegionDrawer.drawClippedRegion(graphics, mapBuffer, pendingX, 0, drawW, pendingY, 0, offX, drawH + offY, 0x14);
            return;
        } catch (Exception e) {
            System.out.println("DMGame::drawMap Exception " + e.getMessage());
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
            mapGraphics.drawRegion(tileSheet, (tileId % tilesPerRow) * 32, (tileId / tilesPerRow) * 32, 32, 32, 0, screenX, screenY, 0x14);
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
        mapBuffer.getWidth();
        mapBuffer.getHeight();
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
                scratchY = (tileId / tilesPerRow) * 32;
                scratchX = (tileId % tilesPerRow) * 32;
                try {
                    graphics.drawRegion(tileSheet, scratchX, scratchY, 32, 32, 0, x, y, 0x14);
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
        TextUtil.resetClip(graphics);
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
        if (loadKind == 1) {
            if (level == 0 && !trainingMode) {
                TextUtil.setFontIndex(0x39);
                int step = 140 / (Assets.texts[34].length() - 1);
                for (int ci = 0; ci < Assets.texts[34].length(); ci++) {
                    TextUtil.drawAligned(graphics, String.valueOf(Assets.texts[34].charAt(ci)), 50 + (step * ci), 0xae, 2);
                }
                TextUtil.setFontIndex(0x38);
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 0x95, 0, 0, null, 0);
            } else if (trainingMode) {
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 0x95, 0, 0, null, 0);
            } else {
                TextUtil.setClipRect(graphics, 0, 0, 240, 267);
                TextUtil.drawLines(graphics, message, 118, messageY, 0, lineCount, 2);
                TextUtil.resetClip(graphics);
            }
        } else if (loadKind == 2) {
            TextUtil.resetClip(graphics);
            MapData.drawSpriteGroup(graphics, MapData.tileObjects[0], 120, 0x95, 0, 0, null, 0);
        }
        // when loading is done, blink the prompt and register the touch zone that continues
        if (Assets.loadStep == 0x64 && loadKind == 1) {
            if ((TextUtil.tickCount & 0xf) > 7) {
                TextUtil.drawAligned(graphics, Assets.texts[126], 120, 264, 2);
            }
            instance.addZone(536870912L, 2, 0, 0, 480, 1394);
        }
        if (loadKind != 1 || loadKind == 1 && Assets.loadStep != 100) {
            TextUtil.drawAligned(graphics, Assets.loadStep + "%", 120, 264, 2);
        }
        if (frameDone && Assets.loadStep == 0x64 && loadKind == 1) {
            frameDone = false;
            TextUtil.drawAligned(graphics, Assets.texts[126], 120, 264, 2);
        }
    }

    public static void skipSection78() {
        sectionNeeded[78] = false;
    }

    private static void markLevelSections(byte code) {
        for (int id = 0; id < 100; id++) {
            sectionNeeded[id] = true;
        }
        sectionNeeded[7] = false;
        sectionNeeded[59] = false;
        sectionNeeded[60] = false;
        sectionNeeded[61] = false;
        sectionNeeded[62] = false;
        sectionNeeded[63] = false;
        if (code == 1 || code == 4) {
            sectionNeeded[6] = false;
            sectionNeeded[14] = false;
            sectionNeeded[17] = false;
            sectionNeeded[24] = false;
            sectionNeeded[27] = false;
            for (int id = 27; id <= 33; id++) {
                sectionNeeded[id] = false;
            }
        }
        sectionNeeded[28] = true;
        switch (code) {
            case 0:
                sectionNeeded[61] = true;
                return;
            case 1:
                sectionNeeded[7] = true;
                return;
            case 3:
                sectionNeeded[59] = true;
                return;
            case 4:
                sectionNeeded[60] = true;
                return;
            case 5:
                sectionNeeded[61] = true;
                return;
            case 6:
                sectionNeeded[62] = true;
                return;
            case 7:
                sectionNeeded[62] = true;
                return;
            case 8:
                sectionNeeded[63] = true;
                return;
            default:
                return;
        }
    }

    private static void loadStartupStep() {
        if ((Assets.loadStep >= 0 && Assets.loadStep <= 4) || ((Assets.loadStep == 25) || ((Assets.loadStep >= 43 && Assets.loadStep <= 55) || (Assets.loadStep == 57) 
                || Assets.loadStep == 66))) {
            if ((Assets.loadStep == 3) || ((Assets.loadStep == 50) || (Assets.loadStep == 54) || (Assets.loadStep == 55) || (Assets.loadStep == 57) || (Assets.loadStep == 66))) {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
            } else if (Assets.loadStep == 4) {
                if (!Assets.started) {
                    MapData.loadSection(4, MapData.tileObjects[Assets.loadStep], false);
                }
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            }
        } else if (Assets.loadStep == 10) {
            bgImage = null;
            platformUrl = getWapLink();
        } else if (Assets.loadStep == 20) {
            Assets.initTexts();
        } else if (Assets.loadStep == 70) {
            Assets.loadTextPart(0);
        } else if (Assets.loadStep == 75) {
            Assets.loadTextPart(1);
        } else if (Assets.loadStep == 80) {
            Assets.loadTextPart(2);
        } else if (Assets.loadStep == 85) {
            Assets.loadTextPart(3);
        } else if (Assets.loadStep == 88) {
            Assets.loadTextPart(4);
        } else if (Assets.loadStep == 90) {
            Assets.loadSounds(false, false);
        } else if (Assets.loadStep == 95) {
            Assets.prepareLoad();
        } else if (Assets.loadStep == 100) {
            changeScreen(nextScreenId, true, -1);
            System.gc();
            return;
        }
        Assets.loadStep++;
    }

    private static void loadLevelStep() {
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
            languageImage = null;
            Assets.releaseSounds();
            markLevelSections((byte) level);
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
            Assets.loadSounds(true, true);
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
                deathCount = 0;
            }
        }
        if (Assets.loadStep == 100) {
            if (instance.anyKeyPressed()) {
                tipsChosen = false;
                changeScreen(nextScreenId, false, -1);
                System.gc();
                return;
            }
        } else {
            Assets.loadStep++;
        }
    }


    public static byte scrollOffset2 = 0;

    public static byte barIndex = 0;

    public static boolean flashingA = false;

    public static boolean flashingB = false;

    // 分步加载资源，每次调用推进一步，到第 100 步时切换场景
    private static void loadPhaseOne() {
        if (Assets.loadStep != 3 && Assets.loadStep != 4 && Assets.loadStep != 25 && Assets.loadStep != 37
                && (Assets.loadStep < 43 || Assets.loadStep > 48)
                && (Assets.loadStep < 51 || Assets.loadStep > 53) && Assets.loadStep != 55 && Assets.loadStep != 66) {
            if (Assets.loadStep == 0) {
                hookLatched = false;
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
                Assets.loadSounds(true, false);
            } else if (Assets.loadStep == 83) {
                MapData.loadSection(1, MapData.tileObjects[1], false);
                MapData.loadSection(2, MapData.tileObjects[2], true);
            } else if (Assets.loadStep == 85) {
                MapData.loadSection(57, MapData.tileObjects[57], true);
                languageImage = loadNumberedImage(4);
                cellWidth = languageImage.getWidth() / Assets.languages.length;
                cellHeight = languageImage.getHeight();
            }
        } else if (Assets.loadStep != 37 && Assets.loadStep != 64 && Assets.loadStep != 55 && Assets.loadStep != 66) {
            if (Assets.loadStep == 4) {
                if (!Assets.started) {
                    MapData.loadSection(4, MapData.tileObjects[4], false);
                }
            } else {
                MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], false);
            }
        } else {
            MapData.loadSection(Assets.loadStep, MapData.tileObjects[Assets.loadStep], true);
        }

        if (Assets.loadStep == 100) {
            trainingMode = false;
            changeScreen(nextScreenId, false, -1);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseTwo() {
        if (Assets.loadStep == 10) {
            loadCommonImages();
        } else if (Assets.loadStep == 20) {
            Assets.texts[44] = Assets.wrapText(Assets.texts[44], panelWidth - 10);
        } else if (Assets.loadStep == 30) {
            Assets.texts[68] = Assets.wrapText(Assets.texts[68], 230);
        } else if (Assets.loadStep == 50) {
            loadFinalAssets();
        } else if (Assets.loadStep == 100) {
            changeScreen(nextScreenId, true, -1);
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
            changeScreen(nextScreenId, true, -1);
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
            changeScreen(nextScreenId, true, -1);
            subPhase = 1;
            openScreen((short) 41, false);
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
            changeScreen(nextScreenId, true, -1);
            subPhase = 1;
            openScreen(previousScreen, true);
            Assets.play(0);
            System.gc();
            return;
        }

        ++Assets.loadStep;
    }

    private static void loadPhaseSix() {
        if (Assets.loadStep == 10) {
            Assets.initTexts();
        } else if (Assets.loadStep == 20) {
            Assets.loadTextPart(0);
        } else if (Assets.loadStep == 30) {
            Assets.loadTextPart(1);
        } else if (Assets.loadStep == 40) {
            Assets.loadTextPart(2);
        } else if (Assets.loadStep == 50) {
            Assets.loadTextPart(3);
        } else if (Assets.loadStep == 60) {
            Assets.loadTextPart(4);
        } else if (Assets.loadStep == 80) {
            Assets.loadSounds(false, false);
        } else if (Assets.loadStep == 100) {
            changeScreen(nextScreenId, true, -1);
            enterScreen((short) 34);
            Assets.play(0);
            subPhase = 1;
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
        String[] items = new String[menuTable[currentScreen].length - 4];

        for (int i = 0; i < items.length; ++i) {
            items[i] = Assets.texts[menuTable[currentScreen][i + 4]];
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

    private static void drawListMenu(Graphics g, int x, int y, int count, int spacing) {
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
        instance.addZone(upMask, 2, 108, 2 * (rowY - 35), 262, 70);
        instance.addZone(downMask, 2, 108, 2 * (rowY + count * 35), 262, 70);

        for (int i = 0; i < count; ++i) {
            int index = (i + menuScroll) % items.length;
            if (index == cursorPos) {
                if ((currentScreen != 51 && currentScreen != 44 || index != items.length - 2 || modeUnlocks[1] < 1)
                        && (currentScreen != 42 || index != items.length - 1 || hasAffordableItem())) {
                    drawBar(g, 51, 54, rowY, 131, 6);
                    if (currentScreen == 42 && (hasAffordableItem() && index == 1 && (TextUtil.tickCount & 0xf) > 7 || index != 1)
                            || currentScreen != 42) {
                        TextUtil.setFontIndex(55);
                        TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
                        TextUtil.setFontIndex(56);
                    }
                } else {
                    TextUtil.setLineSpacing(11);
                    drawBar(g, 51, 54, rowY, 131, 6);
                    TextUtil.setLineSpacing(0);
                    TextUtil.setFontIndex(55);
                    if (currentScreen != 42) {
                        TextUtil.setLineSpacing(5);
                    }

                    TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
                    TextUtil.setLineSpacing(0);
                    TextUtil.setFontIndex(56);
                }
            } else if ((currentScreen != 51 && currentScreen != 44 || index != items.length - 2 || modeUnlocks[1] < 1)
                    && (currentScreen != 42 || index != 1 || hasAffordableItem())) {
                drawBar(g, 52, 59, rowY, 121, 6);
                if (currentScreen == 42 && (hasAffordableItem() && index == 1 && (TextUtil.tickCount & 0xf) > 7 || index != 1)
                        || currentScreen != 42) {
                    TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
                }
            } else {
                TextUtil.setLineSpacing(11);
                drawBar(g, 52, 59, rowY, 121, 6);
                TextUtil.setLineSpacing(0);
                TextUtil.drawAligned(g, items[index], 119, rowY + 10 - 3 - 1, 2);
            }

            if (trainingMode) {
                canvas.repaint();
            }

            if (currentScreen == 9 || currentScreen == 36 || currentScreen == 49) {
                canvas.repaint();
            }

            instance.addZone(0xFFFFFFFF80000000L | i, 6, 108, 2 * rowY, 262, 60);
            rowY += spacing;
        }

        drawUpArrow(g, x + (width >> 1), y, 1);
        drawDownArrow(g, x + (width >> 1), y + height + 4, 1);
    }

    private static int healthPenalty(int baseCost) {
        return (playerMaxHealth - baseCost) * 20;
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
            scoreTable[1][1] = (groundKills + airKills) * 100 / (groundTargets + airTargets);
            scoreTable[1][2] = 1;
            scoreTable[2][0] = 79;
            scoreTable[2][1] = player.health * 100 / playerMaxHealth;
            scoreTable[2][2] = 1;
            scoreTable[3][0] = 90;
            scoreTable[3][1] = deathCount;
            scoreTable[4][0] = 133;
            scoreTable[4][1] = rankTextId();
            scoreTable[4][2] = 3;
            barIndex = 1;
            lineCount = (byte) scoreTable.length;
            return;

        case 1:
            scoreTable = new int[5][3];
            scoreTable[1][0] = 140;
            scoreTable[1][1] = -healthPenalty(player.health);
            scoreTable[2][0] = 48;
            scoreTable[2][1] = -(maxAir - (airSupply >> 12)) * 10;
            scoreTable[3][0] = 40;
            scoreTable[3][1] = (maxDecoys - decoyCount + (maxBombs - bombCount) + (maxAmmo - ammoCount)) * 10 + stealthUses * 150 >= 0
                    ? (maxDecoys - decoyCount + (maxBombs - bombCount) + (maxAmmo - ammoCount)) * -10 - stealthUses * 150 : 0;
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
            lineCount = (byte) scoreTable.length;
            break;

        default:
            break;
        }
    }

    private static int rankTextId() {
        int ratio = (groundKills + airKills) * 100 / (groundTargets + airTargets);
        if (deathCount <= 0) {
            if (player.health < 90 && ratio < 80) {
                return 135;
            }
            return 134;
        }

        if (deathCount <= 1) {
            if (player.health < 60 && ratio < 70) {
                return 136;
            }
            return 135;
        }

        if (deathCount <= 2) {
            if (player.health < 40 && ratio < 60) {
                return 137;
            }
            return 136;
        }

        if (deathCount <= 3) {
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
        TextUtil.resetClip(g);
        TextUtil.setFontIndex(57);
        TextUtil.setLineSpacing(6);
        TextUtil.drawLines(g, Assets.texts[36], 120, 25, 0, 2, 2);
        TextUtil.setFontIndex(56);
        TextUtil.setLineSpacing(0);
        MapData.drawSpriteGroup(g, MapData.tileObjects[64], 120, 228, 0, -1, null, Graphics.TOP | Graphics.LEFT);

        int index = 0;
        int yPos = 176 / scoreTable.length;
        for (int i = 0; i < scoreTable.length; i++) {
            if (i < scrollOffset2 + barIndex) {
                if (scoreTable[i][0] != -1) {
                    TextUtil.drawAligned(g, Assets.texts[scoreTable[i][0]], 16, 90 + yPos * i, 0);
                }

                if (scoreTable[i][1] != -1) {
                    if (scoreTable[i][2] == 0) {
                        if (i == 0 && (mode == 0 || mode == 1)) {
                            if (scoreTable[i][1] - bestRecords[mode][level][0] > 0) {
                                TextUtil.setLineSpacing(9);
                            } else {
                                TextUtil.setLineSpacing(10);
                            }

                            TextUtil.drawAligned(g, Integer.toString(scoreTable[i][1])
                                    + "(" + (scoreTable[i][1]
                                    - bestRecords[mode][level][0] > 0 ? "+" : "")
                                    + (scoreTable[i][1]
                                    - bestRecords[mode][level][0]) + ")", 224, 90 + yPos * i, 1);
                            TextUtil.setLineSpacing(0);
                        } else {
                            TextUtil.drawAligned(g, Integer.toString(scoreTable[i][1]), 224, 90 + yPos * i, 1);
                        }
                    } else if (scoreTable[i][2] == 1) {
                        if (i == 1 && (mode == 0 || mode == 1)) {
                            if (scoreTable[i][1] - bestRecords[mode][level][1]
                                    > 0) {
                                TextUtil.setLineSpacing(9);
                            } else {
                                TextUtil.setLineSpacing(10);
                            }

                            TextUtil.drawAligned(g, scoreTable[i][1] + "%"
                                    + "(" + (scoreTable[i][1]
                                    - bestRecords[mode][level][1] > 0 ? "+" : "")
                                    + (scoreTable[i][1]
                                    - bestRecords[mode][level][1]) + "%)", 224, 90 + yPos * i, 1);
                            TextUtil.setLineSpacing(0);
                        } else {
                            TextUtil.drawAligned(g, scoreTable[i][1] + "%", 224, 90 + yPos * i, 1);
                        }
                    } else if (scoreTable[i][2] == 2) {
                        TextUtil.drawAligned(g, scoreTable[i][1] + " $", 224, 90 + yPos * i, 1);
                    } else if (i == 4 && (mode == 0 || mode == 1)) {
                        if (scoreTable[i][1] - bestRecords[mode][level][2] < 0) {
                            TextUtil.setLineSpacing(9);
                        } else {
                            TextUtil.setLineSpacing(10);
                        }

                        TextUtil.drawAligned(g, Assets.texts[scoreTable[i][1]] + "("
                                + Assets.texts[bestRecords[mode][level][2]].charAt(0)
                                + ")", 224, 90 + yPos * i, 1);
                        TextUtil.setLineSpacing(0);
                    } else {
                        TextUtil.drawAligned(g, Assets.texts[scoreTable[i][1]], 224, 90 + yPos * i, 1);
                    }
                }
            }
        }
    }

    private static void loadCommonImages() {
        languageImage = loadNumberedImage(4);
    }

    private static void processPendingText() {
        pendingText = null;
    }

    private boolean anyKeyPressed() {
        return keysPressed != 0L;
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
            if (itemStates[i] == 1 && money >= upgradePrices[i]) {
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
                    if (menuCursor == (byte) (menuTable[12].length - 4)) {
                        menuCursor = 0;
                    }
                } while (itemStates[menuCursor] != 1);
                return;
            }

            do {
                --menuCursor;
                if (menuCursor == -1) {
                    menuCursor = (byte) (menuTable[12].length - 4 - 1);
                }
            } while (itemStates[menuCursor] != 1);
            return;
        }

        menuCursor = (byte) -1;
        shownLeftSoftKey = -1;
        leftSoftKey = -1;
    }

    private static void drawUpArrow(Graphics g, int cx, int cy, int dim) {
        if (flashingA) {
            MapData.drawSpriteGroup(g, MapData.tileObjects[49], cx, cy, TextUtil.tickCount, -1, null, 0);
            if (TextUtil.tickCount % 2 == 1) {
                flashingA = false;
            }
        } else {
            MapData.drawSpriteGroup(g, MapData.tileObjects[49], cx, cy, dim, -1, null, 0);
        }
    }

    private static void drawDownArrow(Graphics g, int cx, int cy, int dim) {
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


   public static int startX;

   private static void drawStage(Graphics g) {
      if(animPhase == 0) {
         MapData.drawSpriteGroup(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         MapData.drawSpriteGroup(g, MapData.tileObjects[70], 120, 149, animStep, -1, null, 0);
         return;
      } else if(animPhase == 1) {
         MapData.drawSpriteGroup(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         TextUtil.setClipRect(g, 0, 5, 240, 293);
         TextUtil.drawLines(g, Assets.texts[68], 118, 293 - (scrollOffset >> 8), 0, lineCount, 2);
      } else if(animPhase == 2) {
         MapData.drawSpriteGroup(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         drawActionBubble(g);
         return;
      } else if(animPhase == 3) {
         MapData.drawSpriteGroup(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         TextUtil.setClipRect(g, 0, 5, 240, 293);
         TextUtil.drawLines(g, Assets.texts[44], 118, 293 - (scrollOffset >> 8), 0, lineCount, 2);
      } else if(animPhase == 4) {
         MapData.drawSpriteGroup(g, MapData.tileObjects[38], 120, 149, 0, -1, null, Graphics.TOP | Graphics.LEFT);
         return;
      } else if(animPhase == 5) {
         MapData.drawSpriteGroup(g, MapData.tileObjects[38], 120, 149, 0, -1, null, Graphics.TOP | Graphics.LEFT);
         drawActionBubble(g);
         if((TextUtil.tickCount & 15) > 7) {
            TextUtil.drawAligned(g, Assets.texts[126], 120, 266, 2);
         }
      } else {
         return;
      }

      TextUtil.resetClip(g);
   }

   private static void setAnimation(int animIndex) {
      lineCount = countLines(Assets.texts[animIndex]);
      scrollMax = lineCount * 14;
      scrollOffset = 0;
      scrollDirection = 0;
   }

   // scroll offsets are kept in 8.8 fixed point
   private static void updateScroll(int maxVisible) {
      if(instance.isKeyHeld(NAV_UP)) {
         if(scrollOffset < scrollMax << 8) {
            scrollOffset += 1024;
            if(scrollOffset > scrollMax << 8) {
               scrollOffset = scrollMax << 8;
            }

            scrollDirection = 0;
         }
      } else if(instance.isKeyHeld(NAV_DOWN)) {
         if(scrollOffset > bodyHeight - maxVisible << 8) {
            scrollOffset -= 1024;
            if(scrollOffset < bodyHeight - maxVisible << 8) {
               scrollOffset = bodyHeight - maxVisible << 8;
            }

            scrollDirection = 1;
         } else {
            scrollDirection = 0;
         }
      } else if(scrollDirection == 0) {
         if(scrollOffset < scrollMax << 8) {
            scrollOffset += 256;
            if(scrollOffset > scrollMax << 8) {
               scrollOffset = scrollMax << 8;
            }
         }
      } else if(scrollOffset > bodyHeight - maxVisible << 8) {
         scrollOffset -= 256;
         if(scrollOffset < bodyHeight - maxVisible << 8) {
            scrollOffset = bodyHeight - maxVisible << 8;
         }
      }

   }

   private static void saveAndConfigure() {
      savedWeaponLevel = weaponLevel;
      previousTotal = money;
      previousMoney = currentMoney;
      if(mode == 2) {
         maxAmmo = 5;
         maxDecoys = 5;
         maxBombs = 5;
         maxStealthCharges = 1;
         playerMaxHealth = 100;
         maxAir = 100;
         if(itemStates[0] == 0) {
            maxAmmo = 8;
            if(itemStates[1] == 0) {
               maxAmmo = 10;
            }
         }

         if(itemStates[2] == 0) {
            maxDecoys = 8;
            if(itemStates[3] == 0) {
               maxDecoys = 10;
            }
         }

         if(itemStates[4] == 0) {
            maxBombs = 8;
            if(itemStates[5] == 0) {
               maxBombs = 10;
            }
         }

         if(itemStates[6] == 0) {
            playerMaxHealth = 120;
            if(itemStates[7] == 0) {
               playerMaxHealth = 140;
            }
         }

         if(itemStates[8] == 0) {
            maxAir = 120;
            if(itemStates[9] == 0) {
               maxAir = 140;
            }
         }

         if(itemStates[10] == 0) {
            maxStealthCharges = 2;
         }

         lives = savedLives;
         player.setHealth(playerMaxHealth);
         airSupply = maxAir << 12;
         ammoCount = savedAmmoCount;
         bombCount = savedBombCount;
         decoyCount = savedDecoyCount;
         stealthCharges = savedStealthCharges;
         smartBombCount = 0;
      } else if(mode == 4) {
         money = 0;
         currentMoney = 0;
         lives = 3;
         weaponLevel = 8;
         setupNormalStats();
      } else if(mode == 3) {
         lives = 3;
         setupNormalStats();
         weaponLevel = 8;
      } else if(mode == 0) {
         money = 0;
         currentMoney = 0;
         lives = 3;
         setupNormalStats();
         weaponLevel = (byte)level;
         if(level == 8) {
            weaponLevel += 1;
         }

         stealthCharges = 1;
      } else if(mode == 1) {
         money = 0;
         currentMoney = 0;
         lives = 3;
         setupHardStats();
         weaponLevel = 9;
      }

   }

   private static void restoreOnExit() {
      if(instance.gameState == 9 || instance.gameState == 10) {
         money = previousTotal;
         currentMoney = previousMoney;
         weaponLevel = savedWeaponLevel;
         if(mode == 2) {
            savedLives = lives;
            savedAmmoCount = ammoCount;
            savedBombCount = bombCount;
            savedDecoyCount = decoyCount;
            savedStealthCharges = stealthCharges;
            return;
         }
      }

   }

   private static void restoreBackup() {
      if(mode == 2) {
         savedStealthCharges = maxStealthCharges;
         savedWeaponLevel = weaponLevel;
         savedAmmoCount = maxAmmo;
         savedBombCount = maxBombs;
         savedDecoyCount = maxDecoys;
         savedLives = lives;
      } else {
         money = previousTotal;
         currentMoney = previousMoney;
         weaponLevel = savedWeaponLevel;
      }

   }

   private static void restoreAll() {
      if(level != 0) {
         insertTopScore(currentMoney);
      }

      if(mode == 2) {
         Assets.resetProgress();
         Assets.started = false;
         Assets.save();
      } else {
         money = previousTotal;
         currentMoney = previousMoney;
         weaponLevel = savedWeaponLevel;
      }

   }

   private static void applyMode() {
      if(mode == 2) {
         player.setHealth(playerMaxHealth);
         airSupply = maxAir << 12;
         if(pendingAction != 2) {
            stealthCharges = savedStealthCharges;
            weaponLevel = savedWeaponLevel;
            ammoCount = savedAmmoCount;
            bombCount = savedBombCount;
            decoyCount = savedDecoyCount;
            money = previousTotal;
            currentMoney = previousMoney;
         }

         if(pendingAction == 4) {
            return;
         }

         if(pendingAction == 2) {
            return;
         }
      } else if(mode == 4) {
         money = previousTotal;
         currentMoney = previousMoney;
         weaponLevel = savedWeaponLevel;
      } else if(mode == 3) {
         money = previousTotal;
         currentMoney = previousMoney;
         weaponLevel = savedWeaponLevel;
         player.setHealth(playerMaxHealth);
         airSupply = maxAir << 12;
      } else if(mode == 0) {
         money = 0;
         currentMoney = 0;
         player.setHealth(playerMaxHealth);
         airSupply = maxAir << 12;
         ammoCount = 5;
         bombCount = 5;
         decoyCount = 5;
         smartBombCount = 0;
         stealthCharges = 1;
         weaponLevel = (byte)level;
         if(level == 8) {
            weaponLevel += 1;
         }
      } else if(mode == 1) {
         money = 0;
         currentMoney = 0;
         weaponLevel = savedWeaponLevel;
         stealthCharges = savedStealthCharges;
         player.setHealth(playerMaxHealth);
         airSupply = maxAir << 12;
         ammoCount = 10;
         bombCount = 10;
         decoyCount = 10;
         smartBombCount = 0;
         stealthCharges = 2;
         weaponLevel = 9;
      }

   }

   private static void setupHardStats() {
      playerMaxHealth = 140;
      maxAir = 140;
      player.setHealth(playerMaxHealth);
      airSupply = maxAir << 12;
      ammoCount = 10;
      bombCount = 10;
      decoyCount = 10;
      smartBombCount = 0;
      maxAmmo = 10;
      maxBombs = 10;
      maxDecoys = 10;
      stealthCharges = 2;
   }

   private static void setupNormalStats() {
      playerMaxHealth = 100;
      maxAir = 100;
      player.setHealth(playerMaxHealth);
      airSupply = maxAir << 12;
      ammoCount = 5;
      bombCount = 5;
      decoyCount = 5;
      smartBombCount = 0;
      maxAmmo = 5;
      maxBombs = 5;
      maxDecoys = 5;
      stealthCharges = 1;
   }

   private static void handleSelection() {
      if(instance.isKeyPressed(538968320L)) {
         int choice = cursorPos;
         if(choice > 0) {
            choice += 1;
         }

         switch(choice) {
         case 0:
            openScreen((short)3, false);
            return;
         case 1:
            openScreen((short)4, false);
            return;
         case 2:
            openScreen((short)35, false);
            return;
         case 3:
            lineCount = 10;
            openScreen((short)37, false);
            scrollOffset = 36608;
            return;
         case 4:
            openScreen((short)38, false);
            return;
         case 5:
            openScreen((short)5, false);
            return;
         case 6:
            exitRequested = true;
            openScreen((short)-1, false);
            changeScreen(2, true, -1);
            break;
         default:
            break;
         }
      }
   }

}
