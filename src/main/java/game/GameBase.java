/*
 * Base for a game engine. The constructor stores the MIDlet and a GameView in static fields shared
 * with other classes, loads RegionDrawer so its static setup runs, and then shows the view.
 * GameView then forwards key, pointer, visibility, size, paint and timer callbacks to the abstract
 * methods here. getTableEntry serves a small integer table read once from a resource.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameBase {

    public static GameView canvas;
    public static MIDlet midlet;
    private static int[] dataTable = null;

    // Lazily reads eight big-endian ints from the data file; zeros on failure
    public static int getTableEntry(int index) {
        // The table is assigned before reading, so a failed load stays cached as zeros and is
        // never retried; index must be 0 to 7.
        if (dataTable == null) {
            DataInputStream in = null;
            dataTable = new int[8];
            try {
                in = new DataInputStream(
                        (new Object()).getClass().getResourceAsStream("/res/WRdat.res"));
                in.skipBytes(4);
                for (int i = 0; i < dataTable.length; i++) {
                    dataTable[i] = in.readInt();
                }
            } catch (Exception e) {
                for (int i = 0; i < dataTable.length; i++) {
                    dataTable[i] = 0;
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return dataTable[index];
    }


    public GameBase(MIDlet app) {
        midlet = app;
        canvas = new GameView(this);
        // Constructing RegionDrawer runs its static initializer, which creates the default
        // FontHolder and so loads the data table before the view is shown.
        new RegionDrawer();
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    public abstract void onKeyPressed(int i);

    public abstract void onKeyReleased(int i);

    public abstract void onPointerPressed(int i, int j);

    public abstract void onPointerReleased(int i, int j);

    public abstract void onPointerDragged(int i, int j);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onSizeChanged(int i, int j);

    public abstract void onPaint(Graphics g);

    public abstract void onUpdate();
}
