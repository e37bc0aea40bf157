/*
 * Drives a game canvas. On each tick onUpdate latches the key and pointer events gathered by the
 * callbacks, applies auto-repeat and touch zones, switches to a pending phase, calls the
 * subclass's runPhase and requests a repaint; onPaint then calls render. Display mode 0 draws
 * straight to the screen. Modes 1 and 2 render into a back buffer with width and height swapped
 * and blit it rotated 90 or 270 degrees, with pointer coordinates, clip rectangles and direction
 * key masks remapped to match. Static services load resources by base-36 numbers, count loading
 * progress, run sound channels 0 and 1, and keep an 8-byte options record. Input, pause and paint
 * state each change under their own lock.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameCanvas2 extends GameBase {
    /**
     * Guards the busy check on the loading loop.
     */
    private final Object stateLock = new Object();

    // Anchors for the three soft-key panels, one row per display mode
    private static final int[][] panelAnchors = {
            { 36, 33, 40 },
            { 40, 10, 24 },
            { 20, 6, 36 }
    };

    /**
     * Player currently assigned to each of the two channels, or null.
     */
    private static Player[] channelPlayers;
    /**
     * Loop count given to each channel; -1 marks the tracks that resume after pause or when sound
     * is turned on.
     */
    private static int[] channelLoopCounts;
    /**
     * Byte layout is described at initOptions.
     */
    private static byte[] options;
    /**
     * Raw soft key codes that mapKey turns into actions 61 and 62.
     */
    private static int softLeftKey = -6;
    private static int softRightKey = -7;
    /**
     * Bits 1 << action for Canvas.UP=1, LEFT=2, RIGHT=5 and DOWN=6. setDisplayMode swaps them so
     * logical up still means up when the screen is rotated.
     */
    public static long downMask = 64L;
    public static long upMask = 2L;
    public static long leftMask = 4L;
    public static long rightMask = 32L;
    /**
     * Filled by the event callbacks and copied into keysPressed and keysHeld once per tick.
     */
    private long pendingPressed;
    private long pendingHeld;
    private long pendingReleased;
    public long keysPressed;
    public long keysHeld;
    /**
     * Only keys in this mask auto-repeat; a display mode change sets it to 0.
     */
    public long keyFilter;
    private int initialRepeatDelay;
    private int repeatDelay;
    private int repeatTimer;
    private boolean firstRepeat;
    private final Object inputLock = new Object();
    /**
     * Bits: 1 pressed, 2 released, 4 pointer down, 8 dragged. Repeats add 16 to inputState.
     */
    private int inputFlags;
    public int inputState;
    private int pointerX;
    private int pointerY;
    /**
     * Pointer position in logical (unrotated) canvas coordinates.
     */
    public int logicalX;
    public int logicalY;
    /**
     * Event bits of the touch zone hit on this tick, or 0.
     */
    public long activeEventBits = 0L;
    /**
     * Parallel lists of zone, event bits and input mask, rebuilt every tick.
     */
    private Vector pendingZones = new Vector();
    private Vector pendingEvents = new Vector();
    private Vector pendingMasks = new Vector();
    /**
     * Logical canvas size; in rotated modes this is the screen size swapped.
     */
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * Dirty rectangle in logical coordinates, used when fullRepaint is false.
     */
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    /**
     * Starts at -1, so the first setDisplayMode call always applies its mode.
     */
    private static int displayMode = -1;
    private static Image backBuffer;
    private static Graphics backGraphics;
    /**
     * Counts repaint requests that are still in flight; requestRepaint allows only one at a time.
     */
    private int paintDepth;
    private final Object paintLock = new Object();
    public boolean fullRepaint;

    /**
     * Milliseconds passed to updateInput for auto-repeat timing.
     */
    public int tickDelta;
    private static int initializationProgress;
    private static FrameLoop loadingLoop;

    public boolean paused = false;
    public boolean destroyed = false;
    public Object pauseLock = new Object();
    /**
     * Number of launches, persisted in options bytes 4..7.
     */
    private int launchCount;
    public long lastTickMillis;

    /**
     * Current phase; pendingPhase replaces it at the start of the next tick.
     */
    public int phase = -1;
    private int pendingPhase = -1;
    private boolean pendingFlagA;
    private boolean pendingFlagB;
    private boolean pendingFlagC;
    private boolean phaseChanged;

    /**
     * Touch rectangles for the three panels; layoutMap gives, per phase, an image index for each
     * panel, or -1 for none.
     */
    private Rect[] panelZones;
    private byte[][] layoutMap;
    private Image[] layoutImages;
    private int layoutGapX;
    private int layoutMargin;

    /**
     * Options load before anything else. The starting phase is only queued and takes effect on the
     * first tick.
     */
    public GameCanvas2(MIDlet midlet, int phase) {
        super(midlet);
        lastTickMillis = System.currentTimeMillis();
        initOptions();
        setPhase(phase, false, true, false);
    }

    // Options record: [1] sound, [2] vibration, [3] display mode, [4..7] launch counter
    private void initOptions() {
        byte[] saved = readRecord("AppOptions");
        // Any record other than exactly 8 bytes is replaced by zeros: sound off, vibration off,
        // mode 0, count 0.
        if (saved != null && saved.length == 8) {
            options = saved;
        } else {
            options = new byte[8];
        }

        fullRepaint = true;
        // Big-endian int from bytes 4..7; & 255 stops sign extension. Example: bytes 0,0,1,2 give
        // 258.
        launchCount = (options[4] & 255) << 24 | (options[5] & 255) << 16 | (options[6] & 255) << 8 | options[7] & 255;
        ++launchCount;
        // The incremented count is written back; setDisplayMode below saves it, because
        // displayMode starts at -1 and the first call always writes.
        options[4] = (byte)((launchCount & 0xFF000000) >> 24);
        options[5] = (byte)((launchCount & 0xFF0000) >> 16);
        options[6] = (byte)((launchCount & 0xFF00) >> 8);
        options[7] = (byte) launchCount;
        // Full screen is set before setDisplayMode reads the canvas size.
        canvas.setFullScreenMode(true);
        setDisplayMode(options[3]);
    }

    public final void startGame() {
        update();
        GameBase.canvas.startLoop(20, 1);
    }

    public static void stopGame() {
        GameBase.canvas.stopLoop();
    }

    public final void onUpdate() {
        // A pause/resume cycle clears latched input and restarts endlessly looping sound.
        if (GameScreen.ready) {
            pause();
            resume();
            GameScreen.ready = false;
        }

        // After loading into state -1, full screen mode is reapplied and a repaint requested,
        // once.
        if (GameScreen.gameState == -1 && GameScreen.fullyLoaded) {
            canvas.setFullScreenMode(false);
            canvas.setFullScreenMode(true);
            GameScreen.fullyLoaded = false;
            canvas.repaint();
        }

        // A long gap between ticks means the app was suspended
        if (System.currentTimeMillis() - lastTickMillis > 3000L) {
            // Pausing and resuming drops input gathered during the gap and restarts looping
            // channels.
            pause();
            resume();
            lastTickMillis = System.currentTimeMillis();
        } else {
            lastTickMillis = System.currentTimeMillis();
        }

        try {
            // While the loading loop reports busy, events stay pending instead of being latched.
            if (!isBusy()) {
                updateInput(tickDelta);
            }

            // The queued phase switches only here, so runPhase and this tick's repaint see the
            // same phase.
            if (phaseChanged) {
                phase = pendingPhase;
                phaseChanged = false;
            }

            runPhase(phase);
            requestRepaint();
            canvas.serviceRepaints();
        } catch (Throwable error) {
            System.out.println(" exception ein main run method ");
            onError(error);
        }
    }

    public abstract void update();

    public abstract void render(Graphics graphics, int i);

    public abstract void runPhase(int i);

    public abstract void onResumed();

    /**
     * Does nothing unless paused and not destroyed. Clears all input so keys held across the pause
     * do not fire, then restarts endlessly looping channels without rewinding.
     */
    public final void resume() {
        synchronized(pauseLock) {
            if (!paused || destroyed) {
                return;
            }

            paused = false;
        }

        synchronized(inputLock) {
            keysPressed = 0L;
            keysHeld = 0L;
            pendingPressed = 0L;
            pendingHeld = 0L;
            pendingReleased = 0L;
            inputState = 0;
            inputFlags = 0;
        }

        restartLoopingChannels(false);
        fullRepaint = true;
        onResumed();
    }

    public abstract void onPause();

    /**
     * Does nothing if already paused or destroyed; stops both channels and vibration before
     * onPause.
     */
    public final void pause() {
        synchronized(pauseLock) {
            if (paused || destroyed) {
                return;
            }

            paused = true;
        }

        stopAllPlayers();
        stopVibration();
        onPause();
    }

    public final void exit() {
        // Set first, so later pause or resume calls return at once.
        destroyed = true;
        clearPlayers();
        stopGame();
        midlet.notifyDestroyed();
    }

    public final void onShow() {
        resume();
    }

    public final void onHide() {
        pause();
    }

    public abstract void onError(Throwable throwable);

    private boolean isBusy() {
        synchronized(stateLock) {
            // True only while a loading loop exists and FrameLoop reports it as busy.
            return loadingLoop != null && FrameLoop.useElapsedOf(loadingLoop);
        }
    }

    /**
     * Sets the action's bit as both newly pressed and held.
     */
    public final void onKeyPressed(int keyCode) {
        int action = mapKey(keyCode);
        synchronized(inputLock) {
            pendingPressed |= (1 << action);
            pendingHeld |= (1 << action);
        }
    }

    /**
     * Clears held and marks released.
     */
    public final void onKeyReleased(int keyCode) {
        int action = mapKey(keyCode);
        synchronized(inputLock) {
            pendingHeld &= ~(1 << action);
            pendingReleased |= (1 << action);
        }
    }

    // Digits, '#' and '*' keep their code; soft keys become 61 and 62
    private static int mapKey(int keyCode) {
        // Any other key becomes a game action from getGameAction, such as UP = 1.
        if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR) {
            if (keyCode == softLeftKey) {
                return 61;
            } else {
                return keyCode == softRightKey ? 62 : canvas.getGameAction(keyCode);
            }
        } else {
            return keyCode;
        }
    }

    public final void onPointerPressed(int x, int y) {
        synchronized(inputLock) {
            pointerX = x;
            pointerY = y;
            // Bit 1 marks a press on this tick; bit 4 stays set while the pointer is down.
            inputFlags |= 1;
            inputFlags |= 4;
        }
    }

    public final void onPointerReleased(int x, int y) {
        synchronized(inputLock) {
            pointerX = x;
            pointerY = y;
            // -5 clears only bit 4 (down); bit 2 marks the release.
            inputFlags &= -5;
            inputFlags |= 2;
        }
    }

    public final void onPointerDragged(int x, int y) {
        synchronized(inputLock) {
            pointerX = x;
            pointerY = y;
            inputFlags |= 8;
        }
    }

    /**
     * Latches pending input, converts the pointer to logical coordinates, then applies auto-repeat
     * and touch zones.
     */
    private void updateInput(int dt) {
        synchronized(inputLock) {
            keysPressed = pendingPressed;
            keysHeld = pendingHeld;
            pendingPressed = 0L;
            pendingReleased = 0L;
            inputState = inputFlags;
            // Rotated modes turn screen coordinates into logical ones. Example in mode 1 with
            // canvasHeight 240: a touch at (10, 30) becomes (30, 230).
            switch(displayMode) {
                case 0:
                    logicalX = pointerX;
                    logicalY = pointerY;
                    break;
                case 1:
                    logicalX = pointerY;
                    logicalY = canvasHeight - pointerX;
                    break;
                case 2:
                    logicalX = canvasWidth - pointerY;
                    logicalY = pointerX;
            }

            // Keeps only the down bit, so press, release and drag are reported for one tick.
            inputFlags &= 4;
        }

        // Key and pointer auto-repeat while held
        if (keysPressed == 0L && (inputState & 1) == 0) {
            if (keysHeld != 0L || (inputState & 4) != 0) {
                repeatTimer += dt;
                if (firstRepeat && repeatTimer >= initialRepeatDelay || !firstRepeat && repeatTimer >= repeatDelay) {
                    firstRepeat = false;
                    repeatTimer = 0;
                    // Held keys repeat only when they are in keyFilter; bit 16 marks a pointer
                    // repeat.
                    keysPressed |= keysHeld & keyFilter;
                    if ((inputState & 4) != 0) {
                        inputState |= 16;
                    }
                }
            }
        } else {
            // A new press restarts the timer, so the longer first delay applies again.
            firstRepeat = true;
            repeatTimer = 0;
        }

        // Panel zones are added for the current phase before the hit test, so they take part in
        // it.
        if (layoutMap != null && phase >= 0) {
            for(int i = 0; i < 3; ++i) {
                if (layoutMap[phase][i] != -1) {
                    layoutPanel(i, layoutImages[layoutMap[phase][i]].getWidth(), layoutImages[layoutMap[phase][i]].getHeight(), layoutGapX, layoutMargin);
                }
            }
        }

        activeEventBits = 0L;
        if (inputState != 0) {
            // Searches from the last zone added, so a later zone wins where zones overlap; the
            // first hit ends the search.
            for(int i = pendingZones.size() - 1; i >= 0; --i) {
                if (((Rect)pendingZones.elementAt(i)).contains(logicalX, logicalY)) {
                    activeEventBits = (Long)pendingEvents.elementAt(i);
                    // Bits are merged into keysPressed only when none of bits 31 and up are set
                    // and the zone's mask matches the current input. Panels use mask 2, so they
                    // fire on release.
                    if ((activeEventBits & -2147483648L) == 0L && (inputState & (Integer)pendingMasks.elementAt(i)) != 0) {
                        keysPressed |= activeEventBits;
                    }
                    break;
                }
            }
        }

        // Zones last one tick; callers must add them again before the next updateInput.
        pendingZones.removeAllElements();
        pendingEvents.removeAllElements();
        pendingMasks.removeAllElements();
    }

    public final void addZone(long eventBits, int inputMask, int x, int y, int width, int height) {
        addEntry(eventBits, inputMask, new Rect(x, y, width, height));
    }

    public final void addEntry(long eventBits, int inputMask, Rect rect) {
        pendingZones.addElement(rect);
        pendingEvents.addElement(new Long(eventBits));
        pendingMasks.addElement(new Integer(inputMask));
    }

    /**
     * Places a panel at the bottom edge, or at a side edge in rotated modes. Example in mode 0
     * with canvasWidth 240, width 40 and gap 5: panel 0 gets x 5, panel 1 gets x 100 (centred),
     * and panel 2 gets x 195.
     */
    private void layoutPanel(int index, int width, int height, int gap, int margin) {
        switch(displayMode) {
            case 0:
                panelZones[index].setBounds(index * (canvasWidth >> 1) - (index == 1 ? width >> 1 : (index - 1) * gap + (index == 2 ? width : 0)), canvasHeight - margin - height, width, height);
                break;
            case 1:
                panelZones[index].setBounds(canvasWidth - margin - width, (2 - index) * (canvasHeight >> 1) + (index == 1 ? -height >> 1 : (index - 1) * gap - (index == 0 ? height : 0)), width, height);
                break;
            case 2:
                panelZones[index].setBounds(margin, index * (canvasHeight >> 1) - (index == 1 ? height >> 1 : (index - 1) * gap + (index == 2 ? height : 0)), width, height);
        }

        // Each panel reports one bit: 2^29, 2^8 or 2^30.
        long eventBits = 0L;
        switch(index) {
            case 0:
                eventBits = 536870912L;
                break;
            case 1:
                eventBits = 256L;
                break;
            case 2:
                eventBits = 1073741824L;
        }

        addEntry(eventBits, 2, panelZones[index]);
    }

    /**
     * A second request while a paint is pending is dropped; onPaint releases the count.
     */
    private void requestRepaint() {
        synchronized(paintLock) {
            ++paintDepth;
            if (paintDepth > 1) {
                --paintDepth;
                return;
            }
        }

        if (!fullRepaint) {
            switch(displayMode) {
                case 0:
                    canvas.repaint(clipX, clipY, clipW, clipH);
                    break;
                case 1:
                    // Turns the logical clip into screen coordinates for the rotation used in
                    // onPaint.
                    canvas.repaint(canvasHeight - clipY - clipH, clipX, clipH, clipW);
                    break;
                case 2:
                    canvas.repaint(clipY, canvasWidth - clipX - clipW, clipH, clipW);
            }
        } else {
            canvas.repaint();
        }

    }

    /**
     * Draws panel images at the edge points that layoutPanel uses, letting panelAnchors align each
     * one.
     */
    private void drawLayout(Graphics g) {
        if (layoutMap != null && phase != -1) {
            for(int i = 0; i < 3; ++i) {
                byte imgIndex = layoutMap[phase][i];
                if (imgIndex != -1) {
                    switch(displayMode) {
                        case 0:
                            g.drawImage(layoutImages[imgIndex], i * (canvasWidth >> 1) - (i == 1 ? 0 : (i - 1) * layoutGapX), canvasHeight - layoutMargin, panelAnchors[0][i]);
                            break;
                        case 1:
                            g.drawImage(layoutImages[imgIndex], canvasWidth - layoutMargin, (2 - i) * (canvasHeight >> 1) + (i == 1 ? 0 : (i - 1) * layoutGapX), panelAnchors[1][i]);
                            break;
                        case 2:
                            g.drawImage(layoutImages[imgIndex], layoutMargin, i * (canvasHeight >> 1) - (i == 1 ? 0 : (i - 1) * layoutGapX), panelAnchors[2][i]);
                    }
                }
            }
        }
    }

    /**
     * The finally block resets fullRepaint and releases paintDepth even when render throws, so
     * later repaints are not blocked.
     */
    public final void onPaint(Graphics g) {
        try {
            try {
                switch(displayMode) {
                    case 0:
                        if (!fullRepaint) {
                            g.setClip(clipX, clipY, clipW, clipH);
                        } else {
                            g.setClip(0, 0, canvasWidth, canvasHeight);
                        }

                        render(g, phase);
                        drawLayout(g);
                        break;
                    case 1:
                        // Rotated modes draw into the back buffer, then blit it rotated
                        if (!fullRepaint) {
                            g.setClip(canvasHeight - clipY - clipH, clipX, clipH, clipW);
                            backGraphics.setClip(clipX, clipY, clipW, clipH);
                        } else {
                            g.setClip(0, 0, canvasHeight, canvasWidth);
                            backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                        }

                        render(backGraphics, phase);
                        drawLayout(backGraphics);
                        // The logical-size buffer is drawn rotated to fill the swapped screen.
                        g.drawRegion(backBuffer, 0, 0, canvasWidth, canvasHeight, Sprite.TRANS_ROT90, 0, 0, 0);
                        break;
                    case 2:
                        if (!fullRepaint) {
                            g.setClip(clipY, canvasWidth - clipX - clipW, clipH, clipW);
                            backGraphics.setClip(clipX, clipY, clipW, clipH);
                        } else {
                            g.setClip(0, 0, canvasHeight, canvasWidth);
                            backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                        }

                        render(backGraphics, phase);
                        drawLayout(backGraphics);
                        g.drawRegion(backBuffer, 0, 0, canvasWidth, canvasHeight, Sprite.TRANS_ROT270, 0, 0, 0);
                }
            } catch (Throwable error) {
                onError(error);
            }

        } finally {
            fullRepaint = false;
            synchronized(paintLock) {
                --paintDepth;
            }

        }
    }

    /**
     * Clips the rectangle to the logical canvas. Example: x=-10 and width 30 give clipX 0 and
     * clipW 20. Throws when the rectangle is empty or lies wholly outside.
     */
    public final void setClipRect(int x, int y, int width, int height) {
        if (width > 0 && height > 0) {
            if (x > -width && y > -height && x < canvasWidth && y < canvasHeight) {
                int right = Math.min(canvasWidth, x + width);
                int bottom = Math.min(canvasHeight, y + height);
                clipX = Math.max(0, x);
                clipY = Math.max(0, y);
                clipW = right - clipX;
                clipH = bottom - clipY;
            } else {
                throw new IllegalArgumentException("The paint zone is totally out of the ZenCanvas dimension");
            }
        } else {
            throw new IllegalArgumentException("Width and/or height of the paint zone must be > 0");
        }
    }

    /**
     * Does nothing for the current mode. Rotated modes swap the screen size and keep the back
     * buffer when its size already matches; mode 0 drops it.
     */
    public final void setDisplayMode(int mode) {
        if (mode != displayMode) {
            switch(mode) {
                case 2:
                    canvasWidth = canvas.getHeight();
                    canvasHeight = canvas.getWidth();
                    if (backBuffer == null || backBuffer.getWidth() != canvasWidth || backBuffer.getHeight() != canvasHeight) {
                        backBuffer = Image.createImage(canvasWidth, canvasHeight);
                        backGraphics = backBuffer.getGraphics();
                    }

                    upMask = 4L;
                    leftMask = 64L;
                    rightMask = 2L;
                    downMask = 32L;
                    break;
                case 1:
                    canvasWidth = canvas.getHeight();
                    canvasHeight = canvas.getWidth();
                    if (backBuffer == null || backBuffer.getWidth() != canvasWidth || backBuffer.getHeight() != canvasHeight) {
                        backBuffer = Image.createImage(canvasWidth, canvasHeight);
                        backGraphics = backBuffer.getGraphics();
                    }

                    upMask = 32L;
                    leftMask = 2L;
                    rightMask = 64L;
                    downMask = 4L;
                    break;
                case 0:
                    canvasWidth = canvas.getWidth();
                    canvasHeight = canvas.getHeight();
                    backBuffer = null;
                    upMask = 2L;
                    leftMask = 4L;
                    rightMask = 32L;
                    downMask = 64L;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported display mode");
            }

            // Repeat filtering restarts empty after a mode change.
            keyFilter = 0L;
            displayMode = mode;
            options[3] = (byte)mode;
            writeRecord("AppOptions", options);
            // onSizeChanged takes screen dimensions, so rotated modes pass the logical ones
            // swapped back.
            if (displayMode == 0) {
                onSizeChanged(canvasWidth, canvasHeight);
            } else {
                onSizeChanged(canvasHeight, canvasWidth);
            }

        }
    }

    /**
     * Takes the screen size and derives the logical one; rotated modes rebuild the buffer only
     * when the swapped size changed. Before any mode is set it returns without changes.
     */
    public final void onSizeChanged(int width, int height) {
        switch(displayMode) {
            case 0:
                canvasWidth = width;
                canvasHeight = height;
                break;
            case 1:
                if (height != canvasWidth || width != canvasHeight) {
                    backBuffer = Image.createImage(height, width);
                    backGraphics = backBuffer.getGraphics();
                }

                canvasWidth = height;
                canvasHeight = width;
                break;
            case 2:
                if (height != canvasWidth || width != canvasHeight) {
                    backBuffer = Image.createImage(height, width);
                    backGraphics = backBuffer.getGraphics();
                }

                canvasWidth = height;
                canvasHeight = width;
                break;
            default:
                return;
        }

        setClipRect(0, 0, canvasWidth, canvasHeight);
        fullRepaint = true;
        requestRepaint();
    }

    /**
     * 0..9 map to digits and 10..35 to 'A'..'Z'.
     */
    private static String digitChar(int value) {
        return new String(new char[]{(char)(value < 10 ? '0' + value : 'A' + (value - 10))});
    }

    // Resource names are numbers written in base 36, up to three digits
    private static String encodeBase36(int value) {
        // Handles values up to 46655 (three digits). Examples: 47 → "1B", 1300 → "104", 12 → "C".
        int quotient = value / 36;
        int remainder = value % 36;
        if (quotient == 0) {
            return digitChar(remainder);
        } else {
            int highDigit = quotient / 36;
            int midDigit = quotient % 36;
            return highDigit == 0 ? digitChar(quotient).concat(digitChar(remainder)) : digitChar(highDigit).concat(digitChar(midDigit).concat(digitChar(remainder)));
        }
    }

    private static String resourceName(int value) {
        return "/" + encodeBase36(value);
    }

    /**
     * Joins the two encodings, so (1, 2) gives "/12".
     */
    private static String pairResourceName(int major, int minor) {
        return "/" + encodeBase36(major) + encodeBase36(minor);
    }

    public static InputStream openResource(String path) {
        // Resource paths are absolute; a missing resource gives null.
        return Runtime.getRuntime().getClass().getResourceAsStream(path);
    }

    public static InputStream openNumberedStream(int value) {
        return openResource(resourceName(value));
    }

    public static InputStream openGridStream(int first, int second) {
        return openResource(pairResourceName(first, second));
    }

    /**
     * Reads the stream twice, because its size is only known after counting. Returns null on any
     * failure and counts progress only on success.
     */
    public static byte[] readBytes(String path) {
        DataInputStream in = null;
        byte[] data = null;

        try {
            in = new DataInputStream(openResource(path));

            // First pass only counts the bytes
            int size;
            for(size = 0; in.read() != -1; ++size) {
            }

            in.close();
            in = new DataInputStream(openResource(path));
            data = new byte[size];
            in.readFully(data);
            in.close();
            countLoad();
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }

        }

        return data;
    }

    public static byte[] readNumberedBytes(int value) {
        return readBytes(resourceName(value));
    }

    public static byte[] readGridBytes(int first, int second) {
        return readBytes(pairResourceName(first, second));
    }

    /**
     * The strings have variable lengths, so earlier ones must be read to skip them. Returns null
     * on any IOException, including running out of strings.
     */
    public static String[] readStrings(int value, int skip, int count) {
        DataInputStream in = null;
        String[] strings = null;

        try {
            in = new DataInputStream(openNumberedStream(value));

            for(int i = 0; i < skip; ++i) {
                in.readUTF();
            }

            strings = new String[count];

            for(int i = 0; i < count; ++i) {
                strings[i] = in.readUTF();
            }

            countLoad();
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }

        }

        return strings;
    }

    /**
     * Returns null when the image cannot be read.
     */
    public static Image loadImage(String path) {
        Image img = null;

        try {
            img = Image.createImage(path);
            countLoad();
        } catch (IOException e) {
        }

        return img;
    }

    public static Image loadNumberedImage(int value) {
        return loadImage(resourceName(value));
    }

    public static Image loadGridImage(int first, int second) {
        return loadImage(pairResourceName(first, second));
    }

    private static String emptyString() {
        return null;
    }

    private static Image emptyImage() {
        return null;
    }

    /**
     * Stop and close errors are ignored. Any channel holding this player is cleared; returns null
     * so callers can assign the result.
     */
    private static Player closePlayer(Player player) {
        try {
            player.stop();
        } catch (MediaException e) {
        } catch (IllegalStateException e) {
        }

        try {
            player.close();
        } catch (Exception e) {
        }

        if (player == channelPlayers[0]) {
            channelPlayers[0] = null;
        }

        if (player == channelPlayers[1]) {
            channelPlayers[1] = null;
        }

        return null;
    }

    /**
     * Returns null for every input, so callers write x = releaseResources(x). Arrays are emptied
     * in place, players are closed, and other objects are just dropped.
     */
    public static Object releaseResources(Object resource) {
        if (resource == null) {
            return null;
        } else {
            int i;
            if (resource instanceof Image) {
                return null;
            } else if (resource instanceof Image[]) {
                Image[] images = (Image[]) resource;

                for(i = images.length - 1; i >= 0; --i) {
                    images[i] = emptyImage();
                }

                return null;
            } else if (resource instanceof Player) {
                closePlayer((Player)resource);
                return null;
            } else if (resource instanceof Player[]) {
                Player[] players = (Player[]) resource;

                for(i = players.length - 1; i >= 0; --i) {
                    players[i] = closePlayer(players[i]);
                }

                return null;
            } else if (resource instanceof String) {
                return null;
            } else if (resource instanceof String[]) {
                String[] strings = (String[]) resource;

                for(i = strings.length - 1; i >= 0; --i) {
                    strings[i] = emptyString();
                }

                return null;
            } else if (!(resource instanceof String[][])) {
                return null;
            } else {
                String[][] grid = (String[][]) resource;

                for(i = grid.length - 1; i >= 0; --i) {
                    for(int j = grid[i].length - 1; j >= 0; --j) {
                        grid[i][j] = emptyString();
                    }

                    grid[i] = null;
                }

                return null;
            }
        }
    }

    /**
     * Called after each successful load so the loading loop can advance.
     */
    public static void countLoad() {
        ++initializationProgress;
        if (loadingLoop != null && FrameLoop.activeOf(loadingLoop)) {
            loadingLoop.tick();
        }

    }

    /**
     * Ignores channel indexes outside 0..1. A busy channel keeps its player unless force is set.
     * With sound off, the player and loop count are recorded but not started, so turning sound on
     * can start looping tracks later.
     */
    public static void startPlayer(Player player, int loopCount, boolean force, int index) {
        if (index >= 0 && index < 2) {
            try {
                if (channelPlayers[index] != null && channelPlayers[index].getState() == Player.STARTED) {
                    if (!force) {
                        return;
                    }

                    if (options[1] != 0) {
                        channelPlayers[index].stop();
                    }
                }

                if (player != null) {
                    player.setLoopCount(loopCount);
                    if (options[1] != 0) {
                        player.start();
                    }
                }

                channelLoopCounts[index] = loopCount;
                channelPlayers[index] = player;
            } catch (MediaException e) {
            }

        }
    }

    public static void stopAllPlayers() {
        try {
            if (channelPlayers[0] != null) {
                channelPlayers[0].stop();
            }

            if (channelPlayers[1] != null) {
                channelPlayers[1].stop();
            }
        } catch (MediaException e) {
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Forgets both channel players after stopping them, without closing them.
     */
    public static void clearPlayers() {
        stopAllPlayers();
        channelPlayers[0] = null;
        channelPlayers[1] = null;
    }

    public static void restartLoopingChannels(boolean rewind) {
        restartLoopingChannel(0, rewind);
        restartLoopingChannel(1, rewind);
    }

    // Restarts a channel's player if it loops forever, optionally from the start
    private static void restartLoopingChannel(int index, boolean rewind) {
        // Only endlessly looping channels restart; force false leaves a channel that is still
        // playing alone.
        if (channelPlayers[index] != null && channelLoopCounts[index] == -1) {
            if (rewind) {
                try {
                    channelPlayers[index].setMediaTime(0L);
                } catch (MediaException e) {
                }
            }

            startPlayer(channelPlayers[index], -1, false, index);
        }

    }

    /**
     * Writes only on a change; turning sound on rewinds looping tracks to the start.
     */
    public static void setSoundEnabled(boolean enabled) {
        if (isSoundEnabled() != enabled) {
            if (!enabled) {
                stopAllPlayers();
                options[1] = 0;
            } else {
                options[1] = 1;
                restartLoopingChannels(true);
            }

            writeRecord("AppOptions", options);
        }
    }

    public static boolean isSoundEnabled() {
        return options[1] != 0;
    }

    public final void stopVibration() {
        // A duration of 0 stops any running vibration.
        Display.getDisplay(midlet).vibrate(0);
    }

    public static void setVibrationEnabled(boolean enabled) {
        if (isVibrationEnabled() != enabled) {
            if (!enabled) {
                options[2] = 0;
            } else {
                options[2] = 1;
            }

            writeRecord("AppOptions", options);
        }
    }

    public static boolean isVibrationEnabled() {
        return options[2] != 0;
    }

    /**
     * Reads record id 1 only; returns null when the store does not exist.
     */
    public static byte[] readRecord(String name) {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        } catch (RecordStoreException e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }

        }

        return data;
    }

    /**
     * Creates the store if needed. A new store gets its first record added, later writes overwrite
     * record 1, and the result is false on a store error.
     */
    public static boolean writeRecord(String name, byte[] data) {
        System.out.println("SAVE RECORD : " + name);
        RecordStore store = null;

        boolean ok;
        try {
            if ((store = RecordStore.openRecordStore(name, true)) != null) {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            }

            ok = true;
        } catch (RecordStoreException e) {
            ok = false;
            return ok;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }

        }

        return ok;
    }

    public final void requestPhase(int newPhase) {
        setPhase(newPhase, false, false, false);
    }

    /**
     * Only queues the change; onUpdate applies it at the start of the next tick.
     */
    public final void setPhase(int newPhase, boolean flagA, boolean flagB, boolean flagC) {
        if (newPhase < 0) {
            throw new IllegalArgumentException("A phase cannot be negative");
        } else {
            phaseChanged = true;
            pendingPhase = newPhase;
            pendingFlagA = flagA;
            pendingFlagB = flagB;
            pendingFlagC = flagC;
        }
    }

    public static void updateInputOf(GameCanvas2 target, int dt) {
        target.updateInput(dt);
    }

    public static void repaintOf(GameCanvas2 target) {
        target.requestRepaint();
    }

    static {
        // Shared by all instances and created once when the class loads.
        initializationProgress = 0;
        channelPlayers = new Player[2];
        channelLoopCounts = new int[2];
    }
}
