package game;

public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        reset();
    }

    public Rect(int i, int j, int k, int l) {
        setBounds(i, j, k, l);
    }

    private void reset() {
        setBounds(0, 0, 0, 0);
    }

    public final void setBounds(int i, int j, int k, int l) {
        x = i;
        y = j;
        width = k;
        height = l;
    }

    public final boolean contains(int i, int j) {
        if (x <= i && x + width >= i && y <= j && y + height >= j) {
            return true;
        }
        return false;
    }
}
