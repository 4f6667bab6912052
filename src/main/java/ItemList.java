/*
 * Entries are kept in insertion order. current stays -1 until the first entry whose isComplete is
 * true is added. prev and next wrap around to the nearest such entry, deselecting the old entry
 * and selecting the new one.
 */
import java.util.Vector;

/**
 * Ordered entries of a menu page with one current entry; the selection skips entries that
 * cannot be selected.
 */
public abstract class ItemList {
    protected Vector items = new Vector();
    protected int current = -1;

    public void add(Widget2 item) {
        items.addElement(item);
        // The first selectable entry becomes current without select being called on it.
        if (current < 0 && item.isComplete()) {
            current = items.size() - 1;
        }
    }

    public void addItem(Widget2 item) {
        add(item);
    }

    public int size() {
        return items.size();
    }

    public Widget2 get(int i) {
        return (Widget2) items.elementAt(i);
    }

    public Widget2 getCurrent() {
        return current < 0 ? null : get(current);
    }

    /** Runs the current entry's action in place. */
    public void complete() {
        Widget2 item = getCurrent();
        if (item instanceof MenuItem2 && item.isComplete()) {
            ((MenuItem2) item).toggle.execute();
        }
    }

    public void prev() {
        move(-1);
    }

    public void next() {
        move(1);
    }

    private void move(int step) {
        int count = items.size();
        for (int i = 1; i <= count; i++) {
            // Adding count * count keeps the index non-negative when stepping back: with 4
            // entries, current 0 and step -1, (0 - 1 + 16) % 4 gives 3. When current is -1 the
            // search starts from 0, so entry 0 is checked last. With an empty list or no
            // selectable entry, nothing changes.
            int k = ((current < 0 ? 0 : current) + step * i + count * count) % count;
            if (get(k).isComplete()) {
                if (current >= 0) {
                    get(current).deselect();
                }
                current = k;
                get(k).select();
                return;
            }
        }
    }
}
