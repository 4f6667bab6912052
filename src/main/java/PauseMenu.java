/**
 * In-flight pause menu: Resume, Options (the title menu's toggles), Quit mission.
 */
public final class PauseMenu {
    /**
     * Text ids passed to TitleMenu.text for the first and last main entries.
     */
    private static final int RESUME = 509, QUIT = 510;
    private ColoredTabMenu menu;
    private int page;

    public final void open() {
        show(0);
    }

    /**
     * Each call builds a new menu: page 1 holds the option rows, page 0 the three main entries.
     */
    private void show(int page) {
        this.page = page;
        menu = TitleMenu.createMenu(page == 1 ? TitleMenu.optionRows()
            : new String[] {TitleMenu.text(RESUME), TitleMenu.text(TitleMenu.OPTIONS), TitleMenu.text(QUIT)});
    }

    /** Returns true when the game should resume. */
    public final boolean select() {
        int row = menu.selectedRow;
        if (page == 1) {
            // The menu is rebuilt after a toggle so its rows show the new values, and the selected
            // row is put back on the new menu.
            TitleMenu.toggleOption(row);
            show(1);
            menu.selectedRow = row;
            return false;
        }
        if (row == 0) {
            return true;
        }
        if (row == 1) {
            show(1);
            return false;
        }
        // Any other main row (Quit mission) hands sprites[0] to the storage screen and leaves the
        // game paused.
        GameGlobals.storage.show(GameGlobals.sprites[0]);
        return false;
    }

    /** Returns true when the game should resume. */
    public final boolean back() {
        // On the options page, back returns to the main page instead of resuming.
        if (page == 1) {
            show(0);
            return false;
        }
        return true;
    }

    public final void moveUp() {
        menu.moveUp();
    }

    public final void moveDown() {
        menu.moveDown();
    }

    public final void moveLeft() {
    }

    public final void moveRight() {
    }

    public final void draw() {
        menu.paint();
    }

    public final void dispose() {
        menu = null;
    }
}
