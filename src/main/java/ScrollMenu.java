/*
 * Lays out a vertical list whose rows share one height, placing only the window of rows that fits
 * between top + gap and 20 pixels plus rowGap above the bottom. The scroll offset persists between
 * layouts and shifts just enough to keep the focused Page row inside that window; StateMachine
 * children count as rows but are never placed.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A list that starts below the logo (top + gap) and shows only the rows that fit above the soft
 * keys, scrolled so that the focused row stays visible.
 */
public final class ScrollMenu extends MenuContainer {
    private int top;
    private int gap;
    private int rowGap;
    private int scroll;

    public ScrollMenu(int panelWidth, int spacing, int top, int gap, int width, int height, int rowGap, Graphics g) {
        super(panelWidth, spacing, width, height, g);
        this.top = top;
        this.gap = gap;
        this.rowGap = rowGap;
    }

    public final void refreshChildren() {
        int bottom = height - 20 - rowGap;
        int y = top + gap;
        int row = 0;
        int focusRow = 0;
        for (UiTreeNode child = firstChild; child != null; child = child.nextSibling) {
            if (child instanceof Page && ((Page) child).focused) focusRow = row;
            row++;
        }
        Console.selectIndex(0);
        int rowHeight = Console.getCurrentHeight() + spacing;
        // Example: height 200, rowGap 4, top 30, gap 10 and a row height of 16 give (176 - 40) /
        // 16 = 8 visible rows; at least one row is kept even when the space is smaller.
        int rows = Math.max(1, (bottom - y) / rowHeight);
        if (focusRow < scroll) scroll = focusRow;
        if (focusRow >= scroll + rows) scroll = focusRow - rows + 1;
        row = 0;
        for (UiTreeNode child = firstChild; child != null; child = child.nextSibling) {
            if (row >= scroll && row < scroll + rows && !(child instanceof StateMachine)) {
                child.setNodeX((width - child.getNodeState()) / 2);
                child.setNodeY(y + (row - scroll) * rowHeight);
                child.refreshChildren();
            }
            row++;
        }
    }
}
