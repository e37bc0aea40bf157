/*
 * Bridges the MIDlet lifecycle to a game screen: the first startApp creates it through
 * createScreen and starts the game, later starts resume it, and pause and destroy are forwarded to
 * it.
 */
package game;

import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {

    private GameCanvas2 screen;

    public final void startApp() {
        if (screen != null) {
            screen.resume();
        } else {
            screen = createScreen();
            screen.startGame();
        }
    }

    public final void pauseApp() {
        screen.pause();
    }

    public final void destroyApp(boolean flag) {
        screen.exit();
    }

    public abstract GameCanvas2 createScreen();
}
