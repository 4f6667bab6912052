/**
 * Draws and navigates a tabbed list of rows, where each tab holds up to 50 row objects and the
 * first null ends the list. setTabItems fills a tab. recalculate derives, for the current tab, the
 * row count, how many rows fit, and the scroll bar size and offset. moveUp and moveDown change the
 * selected row and scroll window, then recalculate. paint draws background, tabs, rows, scroll bar
 * and border in that order, with text drawn through GameGlobals.soundPlayer, and subclasses can
 * replace row, scroll bar and move behavior.
 */
public class TabMenu {
    public int x;
    public int y;
    public int width;
    public int height;
    public int textX;
    public int firstRowY;
    public int tabHeight;
    public int rowHeight;
    public String[] tabNames;
    public int[] tabWidths;
    /**
     * One fixed 50-slot array per tab; entries after the first null are never read as rows.
     */
    public Object[][] tabItems;
    public int currentTab;
    public int selectedRow;
    /**
     * Index offset of the last visible row, so visibleRowCount + 1 rows are shown from
     * firstVisibleRow.
     */
    public int visibleRowCount;
    public int scrollBarHeight;
    public int firstVisibleRow;
    public int backgroundColor = 0xff333333;
    public int borderColor = 0xff4a4a4a;
    public int selectedColor = 0xff726257;
    public boolean showBackground = true;
    public boolean showBorder = true;
    public boolean enabled = true;
    public boolean roundedSelection;

    public boolean hasTabNames;
    /**
     * Rows in each tab up to the first null, or 50 when the tab is full.
     */
    public int[] tabItemCounts;
    public int[] columnMaxWidths;
    public int scrollBarOffset;
    public int direction;
    /**
     * 0 means row selection is active; moveDown switches back to 0 from any other value once the
     * tab has a first row.
     */
    public int navigationMode;

    public TabMenu(int x, int y, int width, int height, String[] tabNames) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // With null names, one unnamed tab is made and no tab strip is drawn, so rows start at y
        // instead of below the tabs.
        this.hasTabNames = true;

        if (tabNames == null) {
            tabNames = new String[1];
            tabNames[0] = "";
            this.hasTabNames = false;
        }
        this.tabNames = tabNames;

        this.tabWidths = new int[tabNames.length];
        for (int i = 0; i < tabWidths.length; i++) {
            this.tabWidths[i] = GameGlobals.soundPlayer.measureWidth(tabNames[i]);
        }

        this.tabItems = new Object[tabNames.length][50];
        this.tabItemCounts = new int[tabNames.length];
        for (int i = 0; i < tabItemCounts.length; i++) {
            this.tabItemCounts[i] = 50;
        }

        this.navigationMode = 0;
        this.selectedRow = 0;
        this.currentTab = 0;
        this.firstVisibleRow = 0;
        this.columnMaxWidths = new int[1];
        this.rowHeight = rowHeightOf();
        this.tabHeight = tabHeightOf();
        this.textX = x + 5;

        if (hasTabNames) {
            this.firstRowY = y + tabHeight + 5;
        } else {
            this.firstRowY = y;
        }

        // Each tab is made current in turn so recalculate fills its count, and then the first tab
        // is selected again.
        for (int i = 0; i < tabNames.length; i++) {
            currentTab = i;
            recalculate();
        }
        currentTab = 0;

        this.direction = 0;
        this.showBackground = true;
        this.showBorder = true;
        this.enabled = true;
    }

    public final int rowHeightOf() {
        return GameGlobals.soundPlayer.getLineHeight();
    }

    public final int tabHeightOf() {
        return GameGlobals.soundPlayer.getLineHeight();
    }

    public final void setTabItems(int tabIndex, Object[] items) {
        // An index past the last tab logs an error and changes nothing.
        if (tabIndex > tabItems.length - 1) {
            System.out.println(new StringBuffer().append("ERROR: Tab ").append(tabIndex).append(" not available!").toString());
            return;
        }

        if (items != null) {
            // Items are copied in and old rows past items.length are cleared; more than
            // 50 items throws.
            for (int i = 0; i < items.length; i++) {
                tabItems[tabIndex][i] = items[i];
            }
            for (int i = items.length; i < tabItems[tabIndex].length; i++) {
                tabItems[tabIndex][i] = null;
            }
        }
        // A null items array leaves the tab as it was but still recalculates.
        recalculate();
    }

    // Updates row count, visible rows and scroll bar size for the current tab
    public final void recalculate() {
        scrollBarHeight = 0;

        // measureRow returns one zero width, so columnMaxWidths stays all zero.
        for (int i = 0; i < columnMaxWidths.length; i++) {
            columnMaxWidths[i] = 0;
        }

        tabItemCounts[currentTab] = tabItems[currentTab].length;
        visibleRowCount = tabItems[currentTab].length - 1;

        for (int i = 0; i < tabItems[currentTab].length; i++) {
            if (tabItems[currentTab][i] == null) {
                visibleRowCount = i - 1;
                // A null ends the list here; a full tab keeps the full-capacity count set above.
                tabItemCounts[currentTab] = i;
                break;
            }
            int[] widths = measureRow(tabItems[currentTab][i]);
            for (int j = 0; j < columnMaxWidths.length; j++) {
                if (widths[j] > columnMaxWidths[j]) {
                    columnMaxWidths[j] = widths[j];
                }
            }
        }

        // Worked example: y 0, height 60, firstRowY 20, rowHeight 15 and three rows. Row 0 ends at
        // 35 and row 1 at 50, but row 2 ends at 65, past 60, so visibleRowCount becomes 1 and the
        // thumb height is 40 * 2/3 = 26.
        for (int i = 0; i < tabItemCounts[currentTab]; i++) {
            if (firstRowY + (i + 1) * rowHeight > y + height) {
                visibleRowCount = i - 1;
                scrollBarHeight = (int) ((height - firstRowY + y) * ((float) i / tabItemCounts[currentTab]));
                break;
            }
        }

        // The thumb offset is the list area times the share of rows scrolled past; e.g.
        // firstVisibleRow 1 of 3 rows in a 40-pixel area gives 13. With an empty tab and
        // firstVisibleRow 0, the float division gives NaN, which casts to 0.
        scrollBarOffset = (int) ((height - firstRowY + y) * ((float) firstVisibleRow / tabItemCounts[currentTab]));
    }

    public void moveUp() {
        if (navigationMode == 0 && selectedRow > 0) {
            selectedRow--;
            // Scrolls the window up only when the selection leaves its top.
            if (selectedRow < firstVisibleRow) {
                firstVisibleRow--;
            }
        }
        recalculate();
    }

    public void moveDown() {
        if (navigationMode == 0) {
            // At the last slot of the array nothing changes and recalculate is skipped.
            if (selectedRow != tabItems[currentTab].length - 1) {
                if (tabItems[currentTab][selectedRow + 1] != null) {
                    selectedRow++;
                    // The window scrolls by one only when the selection passes the last visible
                    // row.
                    if (selectedRow > firstVisibleRow + visibleRowCount) {
                        firstVisibleRow++;
                    }
                }
            } else {
                return;
            }
        } else if (tabItems[currentTab][0] != null) {
            navigationMode = 0;
        }
        recalculate();
    }

    public final void paint() {
        paintBackground();
        paintTabs();
        paintRows();
        paintScrollBar();
        paintBorder();
    }

    public void paintRows() {
        for (int i = firstVisibleRow;
                i < tabItems[currentTab].length && tabItems[currentTab][i] != null && i < firstVisibleRow + visibleRowCount + 1;
                i++) {
            GameGlobals.graphics.setColor(selectedColor);
            if (navigationMode == 0 && i == selectedRow && enabled) {
                if (roundedSelection) {
                    UiDraw.drawBlink(x + 1, firstRowY + (i - firstVisibleRow) * rowHeight + 1, width - 4, rowHeight + 1);
                } else {
                    GameGlobals.graphics.fillRect(x + 1, firstRowY + (i - firstVisibleRow) * rowHeight + 1, width - 4, rowHeight + 1);
                }
            }
            paintRow(tabItems[currentTab][i], i);
        }
    }

    public final void paintTabs() {
        if (hasTabNames) {
            // Tabs are laid out left to right, each spaced by its text width plus 5; the current
            // tab gets a filled box behind its name.
            for (int i = 0, offset = 0; i < tabNames.length; offset += tabWidths[i] + 5, i++) {
                if (i == currentTab) {
                    GameGlobals.graphics.setColor(selectedColor);
                    GameGlobals.graphics.fillRect(x + offset + 1, y + 1, tabWidths[i] + 5 + 1, tabHeight + 5 - 1);
                }
                GameGlobals.soundPlayer.drawText(GameGlobals.graphics, textX + offset, y + 1, tabNames[i], 0);
            }
        }
    }

    public void paintScrollBar() {
        if (scrollBarHeight > 0) {
            GameGlobals.graphics.setColor(borderColor);
            GameGlobals.graphics.drawRect(x + width - 4 - 1, firstRowY + 2, 4, height - firstRowY + y - 2);
            GameGlobals.graphics.fillRect(x + width - 4 - 1, firstRowY + 2 + scrollBarOffset, 4, scrollBarHeight - 2);
        }
    }

    public final void paintBackground() {
        if (showBackground) {
            GameGlobals.graphics.setColor(backgroundColor);
            GameGlobals.graphics.fillRect(x, y, width, height);
        }
    }

    public final void paintBorder() {
        if (showBorder) {
            GameGlobals.graphics.setColor(borderColor);
            GameGlobals.graphics.drawRect(x, y, width, height);
            GameGlobals.graphics.drawLine(x, firstRowY, x + width, firstRowY);
        }
    }

    public void paintRow(Object rowData, int rowIndex) {
        GameGlobals.soundPlayer.drawText(GameGlobals.graphics, textX, firstRowY + (rowIndex - firstVisibleRow) * rowHeight, rowData.toString(), direction);
    }

    public final int[] measureRow(Object rowData) {
        // Returns one zero entry, matching the single column tracked in columnMaxWidths.
        return new int[1];
    }

    public final void toggleDirection() {
        // Flips between 0 and 1; the value is passed to drawText for every row.
        direction = 1 - direction;
    }
}
