package game;

/**
 * Starts MicroEmulator's window ({@code org.microemu.app.Main}, arguments unchanged) with the
 * emulator's own frame cap, which its options cannot set: the menus ask for a repaint while they
 * paint, and without the cap serviceRepaints waits through paint after paint. Not part of the MIDlet.
 */
public class Run {
    public static void main(String[] args) {
        org.microemu.device.ui.EventDispatcher.maxFps = 50;
        org.microemu.app.Main.main(args);
    }
}
