package game;

public final class PauseState {

    /**
     * Shared static flag starting false; any class can read or set it directly.
     */
    public static boolean paused = false;
}
