/*
 * Throttles frame work to a fixed interval. Once intervalMs has passed since the last completed
 * frame, a tick can pass the elapsed time to the owner's input update, then repaints and flushes
 * the shared canvas.
 */
package game;

public final class FrameLoop {

    private GameCanvas2 owner;
    private int intervalMs;
    private boolean active;
    private long lastTickMillis;
    private boolean useElapsed;

    public final void tick() {
        int elapsed = (int) (System.currentTimeMillis() - lastTickMillis);
        if (elapsed >= intervalMs) {
            if (useElapsed) {
                GameCanvas2.updateInputOf(owner, elapsed);
            }
            GameCanvas2.repaintOf(owner);
            GameBase.canvas.serviceRepaints();
            // Set after painting, so the interval counts from the end of the frame.
            lastTickMillis = System.currentTimeMillis();
        }
    }

    public static boolean useElapsedOf(FrameLoop loop) {
        return loop.useElapsed;
    }

    public static boolean activeOf(FrameLoop loop) {
        return loop.active;
    }
}
