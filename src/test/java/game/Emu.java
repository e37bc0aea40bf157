package game;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.EventDispatcher;

/**
 * JUnit helper: runs the MIDlet in MicroEmulator 2.0.4 Headless inside this JVM.
 * Record stores are files {@code home/.microemulator/suite-null/<store>.rs} (--rms file; the suite name
 * stays "null" with --propertiesjad too); start again with the same home to relaunch with the same stores.
 * Only one emulator runs at a time; stop() it before the next start().
 * Setup comes from system properties that the pom sets: emu.appclasspath (the MIDlet's classes),
 * emu.jad (JAD lines separated by '|'), emu.home (= HOME: scratch dir for runs and the null-ALSA .asoundrc).
 * MicroEmulator can be restarted in the same JVM (start, stop, start); surefire still forks one JVM per class.
 */
public final class Emu {
    /**
     * STAR and POUND are the character codes of '*' and '#'. W and H are the default screen size.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35, W = 480, H = 696;
    public static final String MIDLET = "game.MainApplication";
    /** The screen (width, height) that the next start() gives the device. */
    public static int[] size = {W, H};

    /** The user.home of this run: holds .microemulator/ (record stores) and the JAD. */
    public final File home;
    /** The running MIDlet (loaded by the emulator's class loader: read its fields by reflection). */
    public final MIDlet midlet;
    private final MIDletAccess access;

    private Emu(File home, MIDletAccess access) {
        this.home = home;
        this.access = access;
        this.midlet = access.midlet;
    }

    /** Starts the MIDlet with a fresh, empty home: no record stores, the first-launch path. */
    public static Emu start() throws Exception {
        File base = new File(System.getProperty("emu.home", "target/emu-home"));
        base.mkdirs();
        // Each start() gets its own new directory, so runs never share record stores.
        return start(Files.createTempDirectory(base.toPath(), "run").toFile());
    }

    /** Starts the MIDlet with its record stores in {@code home}; extra JAD lines ("Key: value") win over emu.jad. */
    public static Emu start(File home, String... jadLines) throws Exception {
        soundOff();
        // The game's menus ask for a repaint while they paint, and the emulator's serviceRepaints then mostly waits
        // through several paints: 0 to 2 ticks a second, and a tick over 3 s late clears the keys (a suspension to the
        // game). The emulator's own frame cap (its applet's "maxfps") leaves a gap between paints: about 20 ticks a second.
        EventDispatcher.maxFps = 50;
        home.mkdirs();
        File jad = new File(home, "test.jad");
        // The JAD lines from emu.jad come first and the extra lines follow them.
        StringBuilder sb = new StringBuilder(System.getProperty("emu.jad",
                "MIDlet-1: Game,,game.MainApplication|MIDlet-Name: Game|MIDlet-Vendor: Game|MIDlet-Version: 1.0.0")
                .replace('|', '\n')).append('\n');
        for (String l : jadLines) {
            sb.append(l).append('\n');
        }
        Files.write(jad.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        // Config caches ${user.home}/.microemulator in a static field: clear it so a new home takes effect.
        System.setProperty("user.home", home.getAbsolutePath());
        Field meHome = Config.class.getDeclaredField("meHome");
        meHome.setAccessible(true);
        meHome.set(null, null);
        if (MIDletBridge.getMIDletAccess() != null) {
            new Emu(home, MIDletBridge.getMIDletAccess()).stop();     // left running by a failed test: its rerun starts clean
        }
        // Keep the current access so the wait below cannot mistake a previous MIDlet for the new
        // one.
        final MIDletAccess before = MIDletBridge.getMIDletAccess();
        final String[] args = {"--logCallLocation", "false", "--rms", "file", "--resizableDevice", "" + size[0], "" + size[1],
            "--appclasspath", System.getProperty("emu.appclasspath", "target/classes"),
            System.getProperty("emu.midlet", MIDLET), "--propertiesjad", jad.getAbsolutePath()};
        // Headless runs on its own thread so this thread can go on to poll. As a daemon thread, it
        // does not keep the JVM alive.
        Thread t = new Thread(() -> Headless.main(args), "emu-start");
        t.setDaemon(true);
        t.start();
        // The emulator counts as ready only once the new MIDlet shows a displayable, so the first
        // events have a target.
        waitFor(() -> {
            MIDletAccess a = MIDletBridge.getMIDletAccess();
            return a != null && a != before && a.getDisplayAccess() != null
                    && a.getDisplayAccess().getCurrent() != null;
        }, 30000);
        return new Emu(home, MIDletBridge.getMIDletAccess());
    }

    /** Writes $HOME/.asoundrc (null ALSA device), but only if HOME is the pom's scratch dir emu.home. */
    private static void soundOff() throws IOException {
        String h = System.getenv("HOME"), scratch = System.getProperty("emu.home");
        // Absolute paths are compared, so relative and absolute forms of the scratch dir match.
        // Any other HOME gets no file.
        if (h != null && scratch != null && new File(h).getAbsoluteFile().equals(new File(scratch).getAbsoluteFile())) {
            new File(h).mkdirs();
            Files.write(new File(h, ".asoundrc").toPath(), "pcm.!default { type null }\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Polls {@code c} every 20 ms; fails with AssertionError after {@code timeoutMs}. */
    public static void waitFor(BooleanSupplier c, long timeoutMs) {
        // The condition is tested before the deadline, so one that holds late still passes. The
        // last check can fall up to 20 ms past the timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }

    public DisplayAccess display() {
        return access.getDisplayAccess();
    }

    /** Delivers an event unless the MIDlet has exited meanwhile (its DisplayAccess is then null). */
    private void send(Consumer<DisplayAccess> event) {
        // The display is read again for each event, because it becomes null when the MIDlet exits.
        DisplayAccess d = display();
        if (d != null) {
            event.accept(d);
        }
    }

    /** True while this MIDlet is the one the emulator shows (false after notifyDestroyed). */
    public boolean running() {
        return MIDletBridge.getMIDletAccess() == access;
    }

    /** One key stroke: press, 30 ms, release. Codes: the constants above, or '0'..'9'. */
    public void key(int code) {
        hold(code, 30);
    }

    /** Press, hold {@code ms} (repeats are not sent), release. */
    public void hold(int code, long ms) {
        send(d -> d.keyPressed(code));
        sleep(ms);
        send(d -> d.keyReleased(code));
        // The pause after the release keeps the next press from merging with this one.
        sleep(30);
    }

    /** Several key strokes with {@code gapMs} between them. */
    public void keys(long gapMs, int... codes) {
        for (int c : codes) {
            key(c);
            sleep(gapMs);
        }
    }

    /** Pointer press and release at canvas (x, y); the game's coordinates are half of these. */
    public void tap(int x, int y) {
        send(d -> d.pointerPressed(x, y));
        sleep(30);
        send(d -> d.pointerReleased(x, y));
        sleep(30);
    }

    /** Press at (x1, y1), {@code steps} drags to (x2, y2), release there. */
    public void drag(int x1, int y1, int x2, int y2, int steps) {
        send(d -> d.pointerPressed(x1, y1));
        for (int i = 1; i <= steps; i++) {
            // Integer steps: the last one (i = steps) lands exactly on (x2, y2). For 0 to 100 in 3
            // steps, x is 33, 66, 100.
            int x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            sleep(20);
            send(d -> d.pointerDragged(x, y));
        }
        sleep(20);
        send(d -> d.pointerReleased(x2, y2));
        sleep(30);
    }

    /** A copy of the last frame the MIDlet painted (480x696 in full-screen mode). */
    public BufferedImage screen() throws Exception {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Field ctx = J2SEDeviceDisplay.class.getDeclaredField("context");
        ctx.setAccessible(true);
        J2SEMutableImage last = (J2SEMutableImage) ((NoUiDisplayComponent) ((org.microemu.EmulatorContext)
                ctx.get(d)).getDisplayComponent()).getDisplayImage();
        // Full-screen mode uses the full device size; otherwise only the canvas area.
        boolean full = display().isFullScreenMode();
        BufferedImage img = new BufferedImage(full ? d.getFullWidth() : d.getWidth(),
                full ? d.getFullHeight() : d.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        // Before the first painted frame there is no image, so the displayable is painted
        // directly.
        if (last != null) {
            g.drawImage(last.getImage(), 0, 0, null);
        } else {
            d.paintDisplayable(g, 0, 0, img.getWidth(), img.getHeight());
        }
        g.dispose();
        return img;
    }

    /** Saves {@link #screen()} as a PNG. */
    public void screenshot(File png) throws Exception {
        png.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(screen(), "png", png);
    }

    /** RGB (0xRRGGBB) of the last frame at canvas (x, y). */
    public int pixel(int x, int y) throws Exception {
        // The mask drops the alpha byte that getRGB adds.
        return screen().getRGB(x, y) & 0xffffff;
    }

    /** The game class {@code name} ("GameScreen"), as the emulator loaded it. */
    private Class<?> type(String name) throws Exception {
        // This must be the MIDlet's loader: the same name loaded by the test's loader is another
        // class with its own statics.
        return Class.forName("game." + name, true, midlet.getClass().getClassLoader());
    }

    /** A static field of the game, "Class.field" or "Class.field.member" (e.g. "GameScreen.player.posX"). */
    public Object get(String path) throws Exception {
        String[] p = path.split("\\.");
        // The first two parts name a static field. Each later part is a field declared in the
        // value's own class, not inherited. A null on the way throws.
        Field f = type(p[0]).getDeclaredField(p[1]);
        f.setAccessible(true);
        Object v = f.get(null);
        for (int i = 2; i < p.length; i++) {
            Field m = v.getClass().getDeclaredField(p[i]);
            m.setAccessible(true);
            v = m.get(v);
        }
        return v;
    }

    /** A numeric or boolean static field as an int (true = 1). */
    public int num(String path) throws Exception {
        Object v = get(path);
        // Any other type throws ClassCastException.
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    /** Sets a static field: a test's own setup, such as money "with enough money". */
    public void set(String path, Object value) throws Exception {
        String[] p = path.split("\\.");
        Field f = type(p[0]).getDeclaredField(p[1]);
        f.setAccessible(true);
        // Only "Class.field" is supported, with no member path. The value must fit the field's
        // type exactly, e.g. byte[] for a byte[] field.
        f.set(null, value);
    }

    /** Calls a static method of the game by name, "Class.method". */
    public Object call(String path, Object... args) throws Exception {
        String[] p = path.split("\\.");
        for (java.lang.reflect.Method m : type(p[0]).getDeclaredMethods()) {
            // The first method matching name and argument count is called. Overloads with the same
            // count come in no fixed order.
            if (m.getName().equals(p[1]) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(path);
    }

    /** True when the numeric field {@code path} equals {@code value}; false while it cannot be read. */
    public boolean is(String path, int value) {
        try {
            return num(path) == value;
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits until the numeric field {@code path} equals {@code value}. */
    public void until(String path, int value, long timeoutMs) throws Exception {
        try {
            waitFor(() -> is(path, value), timeoutMs);
        } catch (AssertionError e) {
            // The field is read again for the message, and that read can itself throw.
            throw new AssertionError(path + " is " + num(path) + ", not " + value + " after " + timeoutMs + " ms");
        }
    }

    /** Presses {@code code} until {@code path} becomes {@code value}. */
    public void press(int code, String path, int value) throws Exception {
        try {
            press(code, () -> is(path, value));
        } catch (AssertionError e) {
            throw new AssertionError(path + " is " + num(path) + ", not " + value + " after 5 presses");
        }
    }

    /** Presses {@code code} until {@code done} holds; again when it has not after 2 s and five game ticks
     *  (a key sent while a screen slides in is lost, and so is one before a tick that comes over 3 s late). */
    public void press(int code, BooleanSupplier done) throws Exception {
        // There are at most five presses; none is sent if done already holds.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            key(code);
            long end = System.currentTimeMillis() + 2000;
            // An array, so the lambda can update it.
            int[] tick = {ticks(), 0};      // the last count seen, and how many ticks have passed
            waitFor(() -> {
                int t = ticks();
                if (t != tick[0]) {
                    tick[0] = t;
                    tick[1]++;
                }
                // A retry waits for both 2 s and five ticks, so slow ticks do not trigger an early
                // second press. If ticks stop, waitFor fails after 60 s.
                return done.getAsBoolean() || tick[1] >= 5 && System.currentTimeMillis() > end;
            }, 60000);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no effect after 5 presses of " + code);
        }
    }

    /** The game's tick count (TextUtil.tickCount, one a frame; it starts again from 0 with a new game). */
    private int ticks() {
        try {
            // An unreadable count reads as 0 and is seen as no tick.
            return num("TextUtil.tickCount");
        } catch (Exception e) {
            return 0;
        }
    }

    /** Types a key code ('*' and three digits) a key at a time, each again while GameScreen.cheatStep has not
     *  moved on: the game takes one step of a code a tick, so two keys in one tick would lose one. */
    public void code(int... keys) throws Exception {
        for (int k : keys) {
            // The step is read before each key. The key counts as taken once cheatStep differs
            // from it.
            int step = num("GameScreen.cheatStep");
            press(k, () -> !is("GameScreen.cheatStep", step));
        }
    }

    /** From a fresh home: language, sound (yes or no), title, the first-run demo and its quit dialog, to the main menu. */
    public void firstRunToMenu(boolean sound) throws Exception {
        until("GameScreen.gameState", 2, 30000);
        sleep(300);
        press(FIRE, "GameScreen.gameState", 1);
        toMenu(sound);
    }

    /** From the sound question through the title to the main menu; on a first run through the demo. */
    public void toMenu(boolean sound) throws Exception {
        until("GameScreen.gameState", 3, 20000);
        sleep(500);
        boolean demo = num("Assets.introShown") == 0;     // read before a slow title may already be left
        press(sound ? SOFT_LEFT : SOFT_RIGHT, "GameScreen.gameState", 4);
        sleep(500);
        // On a first run the title leads to the demo's loading screen (1); otherwise it leads
        // straight to the menu (5).
        press(FIRE, "GameScreen.gameState", demo ? 1 : 5);
        if (demo) {
            startLevel();
            sleep(1000);
            quitDemo();
        }
        until("GameScreen.gameState", 5, 20000);
        sleep(1500);
    }

    /** In the demo: its exit menu (50), Yes (the menu closes: subPhase 3), then back to the main menu. */
    public void quitDemo() throws Exception {
        press(SOFT_LEFT, "GameScreen.currentScreen", 50);
        sleep(500);
        press(SOFT_LEFT, "GameScreen.subPhase", 3);
        until("GameScreen.gameState", 5, 20000);
    }

    /** From the main menu: Play, New game, the story, the route map, then level 1 starts. */
    public void newGame() throws Exception {
        press('5', "GameScreen.currentScreen", 1);
        press('5', "GameScreen.gameState", 19);
        sleep(500);
        press(SOFT_LEFT, "GameScreen.gameState", 6);
        sleep(1000);
        press(SOFT_LEFT, "GameScreen.gameState", 1);
        startLevel();
    }

    /** Waits for the level loading screen to finish, then presses a key to start the level. */
    public void startLevel() throws Exception {
        until("GameScreen.gameState", 1, 30000);
        until("Assets.loadStep", 100, 30000);
        sleep(300);
        press(FIRE, "GameScreen.gameState", 9);
    }

    /** Destroys the MIDlet (its Timers and MIDlet threads end) so that start() can run again. */
    public void stop() throws Exception {
        if (running()) {
            // destroyApp(true) is unconditional: the MIDlet cannot refuse.
            access.destroyApp(true);
        }
        // Done once the emulator shows another MIDlet or none.
        waitFor(() -> !running(), 5000);
    }
}
