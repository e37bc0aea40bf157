/*
 * Canvas that drives the game. It forwards input and visibility events to its GameBase engine and
 * paints through the engine, drawing into an off-screen image when the platform does not
 * double-buffer. It also runs a java.util.Timer loop that calls the engine's update and then
 * repaints. The shown flag, cleared on hide and set on show and on loop start, gates each timer
 * run. A non-empty static exclude rectangle limits each timer repaint to the areas around it.
 * PauseState.paused suppresses painting, key handling and updates, but not pointer events.
 */
package game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {

    private GameBase engine;
    private boolean shown = false;
    private boolean useSecondary;
    private Timer timer;
    private Timer secondaryTimer;
    private TimerTask task;
    private TimerTask secondaryTask;
    private int period;
    private int mode;
    private Image buffer;
    private Graphics bufferGraphics;
    private boolean skipFirstPaint = true;
    public static int excludeHeight = 0;
    public static int excludeWidth = 0;
    public static int excludeX = 0;
    public static int excludeY = 0;

    public GameView(GameBase owner) {
        // false keeps key events delivered to keyPressed and keyReleased rather than suppressing
        // them.
        super(false);
        // The buffer exists only in the non-double-buffered case, the same test paint uses to
        // choose where to draw.
        if (!isDoubleBuffered()) {
            buffer = Image.createImage(getWidth(), getHeight());
            bufferGraphics = buffer.getGraphics();
        }
        engine = owner;
    }

    public final void paint(Graphics g) {
        if (skipFirstPaint) {
            skipFirstPaint = false;
            return;
        }
        if (PauseState.paused) {
            return;
        }
        if (isDoubleBuffered()) {
            engine.onPaint(g);
        } else {
            engine.onPaint(bufferGraphics);
            g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        try {
            if (!PauseState.paused) {
                engine.onKeyPressed(keyCode);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        try {
            if (!PauseState.paused) {
                engine.onKeyReleased(keyCode);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public final void pointerPressed(int x, int y) {
        engine.onPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        engine.onPointerReleased(x, y);
    }

    public final void pointerDragged(int x, int y) {
        engine.onPointerDragged(x, y);
    }

    public final void hideNotify() {
        try {
            engine.onHide();
            // onHide runs before shown is cleared, and showNotify sets shown before onShow, so
            // shown is true while the engine handles both callbacks.
            markHidden();
        } catch (Exception e) {
            // ignore
        }
    }

    public final void showNotify() {
        try {
            markShown();
            engine.onShow();
        } catch (Exception e) {
            // ignore
        }
    }

    public final void sizeChanged(int w, int h) {
        engine.onSizeChanged(w, h);
    }

    public final void setFullScreenMode(boolean enabled) {
        super.setFullScreenMode(enabled);
    }

    // Start the internal game loop timer
    public final void startLoop(int periodMs, int modeFlag) {
        // Restarting cancels the previous timer first; because stopLoop leaves task set, every
        // later call takes this path.
        if (task != null) {
            stopLoop();
        }
        mode = modeFlag;
        period = periodMs;
        shown = true;
        useSecondary = false;
        task = new TimerTask() {
            public final void run() {
                // Skip when hidden, or in mode 4 when this run is late by a full period
                if (!shown) return;
                // Fixed-rate scheduling fires catch-up runs after a delay, and mode 4 drops them.
                // With period 50, a run scheduled at 1000 that starts at 1060 is skipped.
                if (mode == 4 && (System.currentTimeMillis() - scheduledExecutionTime()) >= period) {
                    return;
                }
                if (!PauseState.paused) {
                    engine.onUpdate();
                }
                if (!useSecondary) {
                    // Example on a 240x320 canvas with the rectangle at 20,100 sized 200x50:
                    // strips 0,0,240,100 above, 0,150,240,170 below, 0,100,20,50 left and
                    // 220,100,20,50 right. The rectangle itself is not repainted.
                    if (excludeHeight > 0 && excludeWidth > 0) {
                        // repaint the areas around the given rectangle
                        if (excludeY > 0) {
                            repaint(0, 0, getWidth(), excludeY);
                            // Each strip is painted before the next one is requested, so strips
                            // are not coalesced into one larger repaint area.
                            serviceRepaints();
                        }
                        if (excludeY + excludeHeight < getHeight()) {
                            repaint(0, excludeY + excludeHeight, getWidth(),
                                    getHeight() - (excludeY + excludeHeight));
                            serviceRepaints();
                        }
                        if (excludeX > 0) {
                            repaint(0, excludeY, excludeX, excludeHeight);
                            serviceRepaints();
                        }
                        if (excludeX + excludeWidth < getWidth()) {
                            repaint(excludeX + excludeWidth, excludeY,
                                    getWidth() - (excludeX + excludeWidth), excludeHeight);
                            serviceRepaints();
                        }
                    } else {
                        repaint();
                        serviceRepaints();
                    }
                }
            }
        };
        timer = new Timer();
        // Mode 1 uses fixed-delay scheduling, so runs drift after slow frames; any other mode uses
        // fixed-rate, which tries to keep to the period.
        if (modeFlag == 1) {
            timer.schedule(task, 0L, periodMs);
        } else {
            timer.scheduleAtFixedRate(task, 0L, periodMs);
        }
    }

    // Stop and clean up timers
    public final void stopLoop() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        if (useSecondary) {
            if (secondaryTimer != null) {
                secondaryTimer.cancel();
            }
            if (secondaryTask != null) {
                secondaryTask.cancel();
            }
        }
        secondaryTask = null;
        // Clearing shown makes any timer run that still starts return at its first check.
        shown = false;
        useSecondary = false;
        secondaryTimer = null;
        timer = null;
    }

    // Mark canvas as hidden
    private void markHidden() {
        shown = false;
    }

    // Mark canvas as shown
    private void markShown() {
        shown = true;
    }

    public final int getHeight() {
        return super.getHeight();
    }
}
