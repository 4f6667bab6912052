/**
 * Base of every entry of a menu page. A page types its entries in with advance, out with rewind,
 * and asks isComplete whether an entry can be selected.
 */
public abstract class Widget2 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int lineHeight;

    public void paint() {
        draw();
    }

    public void draw() {
    }

    public void select() {
    }

    public void deselect() {
    }

    public void reset() {
        restartTyping();
    }

    public void restartTyping() {
    }

    /** Returns true once the entry is fully shown. */
    public boolean advance() {
        return true;
    }

    /** Returns true once the entry is fully hidden. */
    public boolean rewind() {
        return true;
    }

    /** Returns true if the entry can be selected. */
    public boolean isComplete() {
        return true;
    }

    public void skipToEnd() {
        revealAll();
    }

    public void revealAll() {
    }

    public void setRightEdge(int x) {
    }

    public int getHeight() {
        return lineHeight > 0 ? lineHeight : height;
    }
}
