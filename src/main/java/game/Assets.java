/*
 * Holds the game's shared state and helpers in static fields. Saved progress is written to one
 * record as a fixed sequence of bytes, ints and shorts, and read back from it. Texts are filled in
 * five slices from a numbered resource. Sounds are kept as one Player per id and handed to
 * GameCanvas2's two channels. load reads arrays at their current lengths, so resetProgress must
 * have sized them first, and save must write the same fields in the same order. Angles use 256
 * steps per turn.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's services: texts, loading progress, saved progress, sound,
 * random numbers, angles and the drawing of actor frames.
 */
public final class Assets {

    /** Numbered resource of the first language's texts: "/C". */
    private static final int TEXT_RESOURCE = 12;

    /** Texts per language, read in five parts. */
    private static final int TEXT_PART = 46;

    /** Section of /10 that holds the actor, bullet and particle frames. */
    private static final int ACTOR_SECTION = 5;

    /**
     * Record store name for progress; the options live in a separate store that GameCanvas2
     * manages.
     */
    private static final String SAVE_STORE = "GameSave";

    /**
     * One generator shared by every randomInt call.
     */
    private static final Random rand = new Random();

    // loading screen progress, 0..100
    public static int loadStep;

    // texts of the chosen language
    public static String[] texts;

    // languages (cells of image 4) and the chosen one
    public static String[] languages;
    /**
     * Added to TEXT_RESOURCE to pick the text resource, so index 1 would read resource 13.
     */
    public static byte languageIndex;
    public static boolean languageChosen;

    // saved progress
    public static boolean introShown;
    public static boolean started;
    public static byte[] slotStates;   // campaign state per level: 0 locked, 1 open, 2 cleared
    public static byte[] slotFlags;    // 1 = level playable in free mode
    public static byte[] orderList;    // cleared levels in order, -1 = none

    // options
    public static boolean soundOn;
    public static boolean vibrationEnabled;
    public static boolean demoMode;    // '*' fires a missile at once instead of choosing a target

    // sound: one player per id, music on channel 0, effects on channel 1
    private static final Player[] sounds = new Player[7];
    /**
     * Only id 0 loops; play also sends the one-shot id 6 to the music channel.
     */
    private static final boolean[] looping = {true, false, false, false, false, false, false};
    /**
     * The listener gets the same arrays, so it sees players that loadSounds adds later.
     */
    private static final MediaPlayerListener listener = new MediaPlayerListener(sounds, looping);
    /**
     * The last player started on channel 0, checked by isMusicPlaying and cleared by
     * releaseSounds.
     */
    private static Player music;

    /**
     * Only one language exists, so a saved index that is out of range falls back to 0.
     */
    public static void init() {
        languages = new String[]{"en"};
        if (languageIndex >= languages.length) {
            languageIndex = 0;
        }
    }

    /**
     * Resets first, so a missing record leaves a fresh campaign with level 1 open. Sound and
     * vibration come from the options record, not from this one.
     */
    public static void load() {
        resetProgress();
        introShown = false;
        soundOn = GameCanvas2.isSoundEnabled();
        vibrationEnabled = GameCanvas2.isVibrationEnabled();
        byte[] data = GameCanvas2.readRecord(SAVE_STORE);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The field order here is the record format and must match save exactly.
            languageIndex = in.readByte();
            languageChosen = in.readBoolean();
            introShown = in.readBoolean();
            started = in.readBoolean();
            // readFully reads exactly the array's length, which is 9 after resetProgress. The
            // lengths set elsewhere therefore define how many bytes each section takes.
            in.readFully(slotStates);
            in.readFully(slotFlags);
            in.readFully(orderList);
            in.readFully(GameScreen.modeUnlocks);
            in.readFully(GameScreen.itemStates);
            for (int i = 0; i < GameScreen.scores.length; i++) {
                GameScreen.scores[i] = in.readInt();
            }
            // 2 × 9 × 3 = 54 ints, read in the same nesting order that save uses.
            for (int m = 0; m < 2; m++) {
                for (int l = 0; l < 9; l++) {
                    for (int k = 0; k < 3; k++) {
                        GameScreen.bestRecords[m][l][k] = in.readInt();
                    }
                }
            }
            GameScreen.money = in.readInt();
            // Ten shorts in a fixed order; the indexes below follow the array literal in save.
            short[] stats = readStats(in);
            GameScreen.savedAmmoCount = stats[0];
            GameScreen.savedDecoyCount = stats[1];
            GameScreen.savedBombCount = stats[2];
            GameScreen.maxAmmo = stats[3];
            GameScreen.maxDecoys = stats[4];
            GameScreen.maxBombs = stats[5];
            GameScreen.playerMaxHealth = stats[6];
            GameScreen.maxAir = stats[7];
            // These two are stored as shorts and narrowed back to bytes.
            GameScreen.stealthCharges = (byte) stats[8];
            GameScreen.weaponLevel = (byte) stats[9];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[] readStats(DataInputStream in) throws Exception {
        short[] stats = new short[10];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = in.readShort();
        }
        return stats;
    }

    /**
     * Mirrors load field for field and replaces the single record in SAVE_STORE.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(languageIndex);
            out.writeBoolean(languageChosen);
            out.writeBoolean(introShown);
            out.writeBoolean(started);
            out.write(slotStates);
            out.write(slotFlags);
            out.write(orderList);
            out.write(GameScreen.modeUnlocks);
            out.write(GameScreen.itemStates);
            for (int i = 0; i < GameScreen.scores.length; i++) {
                out.writeInt(GameScreen.scores[i]);
            }
            for (int m = 0; m < 2; m++) {
                for (int l = 0; l < 9; l++) {
                    for (int k = 0; k < 3; k++) {
                        out.writeInt(GameScreen.bestRecords[m][l][k]);
                    }
                }
            }
            out.writeInt(GameScreen.money);
            // Each value is widened to a short; byte fields sign-extend and narrow back unchanged
            // on load.
            short[] stats = {GameScreen.savedAmmoCount, GameScreen.savedDecoyCount, GameScreen.savedBombCount, GameScreen.maxAmmo,
                    GameScreen.maxDecoys, GameScreen.maxBombs, GameScreen.playerMaxHealth, GameScreen.maxAir,
                    GameScreen.stealthCharges, GameScreen.weaponLevel};
            for (int i = 0; i < stats.length; i++) {
                out.writeShort(stats[i]);
            }
            GameCanvas2.writeRecord(SAVE_STORE, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // a new campaign: only level 1 open
    public static void resetProgress() {
        // Nine level slots with index 1 open; index 0 stays locked.
        slotStates = new byte[9];
        slotStates[1] = 1;
        // Free-mode flags are kept when already allocated, so a new campaign does not relock them.
        if (slotFlags == null) {
            slotFlags = new byte[9];
            slotFlags[1] = 1;
        }
        // Slot 0 starts as 0 and the rest as -1 (none).
        orderList = new byte[]{0, -1, -1, -1, -1, -1, -1, -1, -1};
    }

    // texts
    public static void initTexts() {
        // 46 × 5 = 230 slots; loadTextPart must run for parts 0..4 to fill them.
        texts = new String[TEXT_PART * 5];
    }

    public static void loadTextPart(int part) {
        // readStrings skips the earlier strings and reads one slice. For example, part 2 skips 92
        // strings and fills texts[92..137].
        String[] read = GameCanvas2.readStrings(TEXT_RESOURCE + languageIndex, part * TEXT_PART, TEXT_PART);
        System.arraycopy(read, 0, texts, part * TEXT_PART, TEXT_PART);
    }

    // breaks a text into '|' ended lines of at most width pixels
    public static String wrapText(String text, int width) {
        // Each output line ends with '|'. An explicit '\n' is copied through as the line end
        // instead.
        StringBuffer out = new StringBuffer();
        int lineStart = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Explicit breaks are copied with their break character, and the width count restarts
            // after them.
            if (c == '|' || c == '\n') {
                out.append(text.substring(lineStart, i + 1));
                lineStart = i + 1;
                lastSpace = -1;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            // Breaks only at a space after the line start, so one word wider than width stays
            // whole. Example: "ab cd", where only "ab" fits. At i=4 the measured "ab cd" is too
            // wide and lastSpace=2, so "ab|" is appended and the line restarts at "cd".
            if (lastSpace > lineStart && TextUtil.measureSubstring(text, lineStart, i + 1 - lineStart) > width) {
                out.append(text.substring(lineStart, lastSpace)).append('|');
                lineStart = lastSpace + 1;
                lastSpace = -1;
            }
        }
        // Appends the last line with '|'; nothing is added when the text already ended with a
        // break.
        if (lineStart < text.length()) {
            out.append(text.substring(lineStart)).append('|');
        }
        return out.toString();
    }

    // help page: its name (mode 0) or its body (mode 1)
    public static String getHelpText(int index, byte mode) {
        // Names start at text 27 and bodies at 222; with 230 texts, body indexes stop at 7.
        return texts[(mode == 0 ? 27 : 222) + index];
    }

    // numbers
    public static int randomInt(int a, int b) {
        // Inclusive on both ends, whatever the argument order. Masking the sign bit keeps the
        // modulo non-negative. Example: randomInt(5, 2) gives min 2 and range 4, so results fall
        // in 2..5.
        int min = Math.min(a, b);
        return min + (rand.nextInt() & 0x7FFFFFFF) % (Math.abs(b - a) + 1);
    }

    // x part of speed (20.12) at angle (256 a turn, 0 = up, 64 = right, 128 = down)
    public static int velocityX(int angle, int speed) {
        // angle × π/128 converts to radians, so angle 64 gives sin = 1 and the full speed goes to
        // x.
        return (int) (speed * Math.sin(angle * Math.PI / 128));
    }

    public static int velocityY(int angle, int speed) {
        // Negated because screen y grows downward, so angle 0 gives -speed and the actor moves up.
        return (int) (-speed * Math.cos(angle * Math.PI / 128));
    }

    public static int angleBetween(int x1, int y1, int x2, int y2) {
        // atan2(dx, -dy) is 0 for a target straight up. It is scaled to 256 steps and rounded, and
        // & 255 wraps negative results. Example: a target 10 to the left gives -π/2 → -64 → 192.
        return (int) Math.floor(Math.atan2(x2 - x1, y1 - y2) * 128 / Math.PI + 0.5) & 255;
    }

    // rotation frame for a heading: the placeholder art has one frame per actor
    public static int getFrame(int angle, byte set) {
        return 0;
    }

    public static int getFrameAlt(int angle) {
        return 0;
    }

    // drawing
    public static boolean drawActor(Graphics g, int frame, int rot, int x, int y, short[] flags) {
        // frame + rot indexes the actor section of the map data, drawn from its top-left corner;
        // returns drawSpriteGroup's result.
        return MapData.drawSpriteGroup(g, MapData.tileObjects[ACTOR_SECTION], x, y, frame + rot, -1, flags, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws an actor frame with no rotation and no flags.
     */
    public static void drawIcon(Graphics g, int frame, int x, int y) {
        drawActor(g, frame, 0, x, y, null);
    }

    // sound
    public static void loadSounds(boolean replace, boolean inGame) {
        // Replacing releases every loaded sound, including ids not reloaded below.
        if (replace) {
            releaseSounds();
        }
        // In game only ids 1, 2 and 6 are loaded; outside the game only id 0.
        int[] ids = inGame ? new int[]{1, 2, 6} : new int[]{0};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            // Players already loaded are kept, so a repeated call does not create them again.
            if (sounds[id] == null) {
                sounds[id] = createPlayer(id);
            }
        }
    }

    private static Player createPlayer(int id) {
        // Ids 0 and 6 load "/sndN.mid" as MIDI; every other id loads "/sndN.wav".
        boolean midi = id == 0 || id == 6;
        Player p = null;
        try {
            p = Manager.createPlayer(GameCanvas2.openResource("/snd" + id + (midi ? ".mid" : ".wav")),
                    midi ? "audio/midi" : "audio/x-wav");
            p.addPlayerListener(listener);
            // Realizing and prefetching here moves the media setup out of play.
            p.realize();
            p.prefetch();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partly built player is closed, and null leaves the slot empty for a
            // later loadSounds to retry.
            return (Player) GameCanvas2.releaseResources(p);
        }
    }

    // id -1: no track
    public static void play(int id) {
        // Id -1 or a sound that is not loaded plays nothing.
        Player p = id < 0 ? null : sounds[id];
        if (p == null) {
            return;
        }
        // Music goes to channel 0 and replaces whatever plays there; the looping id repeats
        // without end (-1), while id 6 plays once.
        if (looping[id] || id == 6) {
            music = p;
            GameCanvas2.startPlayer(p, looping[id] ? -1 : 1, true, 0);
        } else {
            // Effects use channel 1; force stops a running effect before the new one starts.
            GameCanvas2.startPlayer(p, 1, true, 1);
        }
    }

    // true while the music plays
    public static boolean isMusicPlaying() {
        return music != null && music.getState() == Player.STARTED;
    }

    public static void releaseSounds() {
        // Each slot is closed and set to null; closing also clears GameCanvas2's channel reference
        // to that player.
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = (Player) GameCanvas2.releaseResources(sounds[i]);
        }
        music = null;
    }

    /**
     * Only asks the VM to collect garbage.
     */
    public static void trimCache() {
        System.gc();
    }

    public static void prepareLoad() {
        trimCache();
    }
}
