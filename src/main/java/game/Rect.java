/*
 * Mutable integer rectangle with a point test. contains includes all four edges, so a 10x10
 * rectangle at 0,0 contains 10,10 but not 11,5.
 */
package game;

public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * The no-argument form gives an empty rectangle at the origin.
     */
    public Rect() {
        reset();
    }

    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    private void reset() {
        setBounds(0, 0, 0, 0);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean contains(int px, int py) {
        if (x <= px && x + width >= px && y <= py && y + height >= py) {
            return true;
        }
        return false;
    }
}
