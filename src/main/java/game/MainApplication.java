package game;

/**
 * The application's MIDlet. Extends the generic {@link GameMidlet}
 * and hands back a {@link GameScreen} instance from
 * {@link #createScreen()}.
 */
public class MainApplication extends GameMidlet {
    /** Supplies the screen for this MIDlet. */
    @Override
    public final GameCanvas2 createScreen() {
        return new GameScreen(this);
    }
}
