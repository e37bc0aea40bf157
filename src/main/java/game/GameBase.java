package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameBase {

    public static GameView canvas;
    public static MIDlet midlet;
    private static int dataTable[] = null;

    // Lazily reads eight big-endian ints from the data file; zeros on failure
    public static int getTableEntry(int i) {
        if (dataTable == null) {
            DataInputStream datainputstream = null;
            dataTable = new int[8];
            byte abyte0[] = new byte[4];
            try {
                datainputstream = new DataInputStream(
                        (new Object()).getClass().getResourceAsStream("/res/WRdat.res"));
                datainputstream.skipBytes(4);
                for (int j = 0; j < dataTable.length; j++) {
                    for (int k = 0; k < 4; k++) {
                        abyte0[k] = datainputstream.readByte();
                    }
                    dataTable[j] = ((abyte0[0] & 0xff) << 24) + ((abyte0[1] & 0xff) << 16) + ((abyte0[2] & 0xff) << 8) + (abyte0[3] & 0xff);
                }
            } catch (Exception exception) {
                for (int l = 0; l < dataTable.length; l++) {
                    dataTable[l] = 0;
                }
            } finally {
                try {
                    if (datainputstream != null) {
                        datainputstream.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
        return dataTable[i];
    }


    public GameBase(MIDlet app) {
        midlet = app;
        canvas = new GameView(this);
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
