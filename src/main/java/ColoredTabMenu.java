/**
 * Reskins TabMenu with its own background and selection color, and keeps the border color as
 * highlightColor for the scroll bar. When the menu is enabled, moving up and down defers to the
 * parent. When it is disabled, each move scrolls the view by one row and puts selectedRow at
 * firstVisibleRow + visibleRowCount. A selected row can get a blink highlight sized to its
 * measured text instead of a full-width bar, and the scroll bar thumb is drawn with UiDraw effects
 * instead of a plain fill.
 */
public final class ColoredTabMenu extends TabMenu {
    public int highlightColor;

    public ColoredTabMenu(int x, int y, int width, int height, String[] tabs) {
        super(x, y, width, height, tabs);
        // Captured before the colors below are overwritten, so the scroll bar keeps the parent's
        // border color.
        highlightColor = borderColor;
        backgroundColor = -10263709;
        selectedColor = -10263709;
    }

    public final void moveDown() {
        if (enabled) {
            super.moveDown();
            return;
        } else if (navigationMode == 0) {
            // The end of the row array is checked before the next row is read.
            if (selectedRow + 1 < tabItems[currentTab].length && tabItems[currentTab][selectedRow + 1] != null) {
                // With no visible cursor the window scrolls instead, and selectedRow follows the
                // bottom visible row; e.g. firstVisibleRow 2 and visibleRowCount 4 give
                // selectedRow 6.
                firstVisibleRow++;
                selectedRow = firstVisibleRow + visibleRowCount;
            }
        } else if (tabItems[currentTab][0] != null) {
            navigationMode = 0;
        }
        recalculate();
    }

    public final void moveUp() {
        if (enabled) {
            super.moveUp();
            return;
        } else if (navigationMode == 0 && firstVisibleRow > 0) {
            firstVisibleRow--;
            selectedRow = firstVisibleRow + visibleRowCount;
        }
        recalculate();
    }

    public final void paintRows() {
        for (int i = firstVisibleRow;
                i < tabItems[currentTab].length && tabItems[currentTab][i] != null && i < firstVisibleRow + visibleRowCount + 1;
                i++) {
            GameGlobals.graphics.setColor(selectedColor);
            if (navigationMode == 0 && i == selectedRow && enabled) {
                if (roundedSelection) {
                    // The highlight follows the text: measured width plus 5, line height plus 2,
                    // starting 2 pixels above the row.
                    UiDraw.drawBlink(x, firstRowY + (i - firstVisibleRow) * rowHeight - 2,
                        GameGlobals.soundPlayer.measureWidth((String) tabItems[currentTab][i]) + 5, GameGlobals.soundPlayer.getLineHeight() + 2);
                } else {
                    GameGlobals.graphics.fillRect(x + 1, firstRowY + (i - firstVisibleRow) * rowHeight + 1, width - 4, rowHeight + 1);
                }
            }
            paintRow(tabItems[currentTab][i], i);
        }
    }

    public final void paintScrollBar() {
        if (scrollBarHeight > 0) {
            GameGlobals.graphics.setColor(highlightColor);
            GameGlobals.graphics.drawRect(x + width - 4 - 1, firstRowY + 2, 4, height - firstRowY + y - 2);
            // Here roundedSelection picks drawHighlight for the thumb, while rows use drawBlink
            // for the same flag.
            if (roundedSelection) {
                UiDraw.drawHighlight(x + width - 4 - 1, firstRowY + 2 + scrollBarOffset, 4, scrollBarHeight - 2);
            } else {
                UiDraw.drawBlink(x + width - 4 - 1, firstRowY + 2 + scrollBarOffset, 4, scrollBarHeight - 2);
            }
            GameGlobals.graphics.setColor(highlightColor);
        }
    }

    public final void paintRow(Object rowData, int rowIndex) {
        GameGlobals.soundPlayer.drawText(GameGlobals.graphics, textX, firstRowY + (rowIndex - firstVisibleRow) * rowHeight, rowData.toString(), direction);
    }
}
