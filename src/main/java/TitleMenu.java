/*
 * Builds a ColoredTabMenu for one of three pages, rebuilds it whenever the page changes, and draws
 * the title image and the menu on each tick. select acts on the highlighted row. On page 1 it
 * flips a GameGlobals flag and rebuilds the page with the same row kept; on page 2 it returns to
 * page 0; on page 0 it starts a game, opens another page or exits. open must run before tick or
 * any move call, because the menu is created only there.
 */
import javax.microedition.lcdui.Image;

/**
 * Title menu drawn over the 3D background: page 0 Start, Options, About, Exit; page 1 the option
 * toggles; page 2 the version. Start begins a new game with the scripted mission.
 */
public final class TitleMenu {
    static final int START = 500, OPTIONS = 501, ABOUT = 502, EXIT = 503, VIBRATION = 505, INVERT = 506, AUTOFIRE = 508;
    private Image title;
    private ColoredTabMenu menu;
    private int page;

    public TitleMenu(Image title) {
        this.title = title;
    }

    public final void open(int page) {
        this.page = page;
        String[] rows;
        if (page == 1) {
            rows = optionRows();
        } else if (page == 2) {
            // Page 2 lists only the player name held in GameGlobals.
            rows = new String[] {GameGlobals.playerName};
        } else {
            rows = new String[] {text(START), text(OPTIONS), text(ABOUT), text(EXIT)};
        }
        menu = createMenu(rows);
    }

    static ColoredTabMenu createMenu(String[] rows) {
        // Height fits every row plus 8 pixels; e.g. four rows of 12 give 56. The box starts 20
        // pixels in, halfway down the screen, and is 40 pixels narrower than the screen.
        int h = rows.length * GameGlobals.soundPlayer.getLineHeight() + 8;
        ColoredTabMenu m = new ColoredTabMenu(20, GameGlobals.screenHeight / 2, GameGlobals.screenWidth - 40, h, null);
        m.roundedSelection = true;
        m.setTabItems(0, rows);
        return m;
    }

    static String text(int id) {
        return GameGlobals.profile.getString(id);
    }

    /** Music, vibration, inverted pitch (the reverse of sfxEnabled) and autofire toggle. */
    static String[] optionRows() {
        // Each row joins a label with text 18 when its flag is set and text 19 when it is not; the
        // row order matches the row numbers in toggleOption.
        return new String[] {
            text(6) + " " + text(GameGlobals.musicEnabled ? 18 : 19),
            text(VIBRATION) + " " + text(GameGlobals.vibrateEnabled ? 18 : 19),
            text(INVERT) + " " + text(!GameGlobals.sfxEnabled ? 18 : 19),
            text(AUTOFIRE) + " " + text(GameGlobals.tutorialEnabled ? 18 : 19)};
    }

    static void toggleOption(int row) {
        if (row == 0) {
            GameGlobals.musicEnabled = !GameGlobals.musicEnabled;
            // Turning music on starts track 0 at once; turning it off stops the player.
            if (GameGlobals.musicEnabled) {
                GameGlobals.gameCanvas.play(0);
            } else {
                GameGlobals.gameCanvas.stopPlayer();
            }
        } else if (row == 1) {
            GameGlobals.vibrateEnabled = !GameGlobals.vibrateEnabled;
        } else if (row == 2) {
            GameGlobals.sfxEnabled = !GameGlobals.sfxEnabled;
        } else if (row == 3) {
            GameGlobals.tutorialEnabled = !GameGlobals.tutorialEnabled;
        }
    }

    public final void tick() {
        if (title != null) {
            GameGlobals.graphics.drawImage(title, 0, 0, 20);
        }
        menu.paint();
    }

    public final void moveLeft() {
    }

    public final void moveRight() {
    }

    public final void moveUp() {
        menu.moveUp();
    }

    public final void moveDown() {
        menu.moveDown();
    }

    public final void select() {
        int row = menu.selectedRow;
        if (page == 1) {
            toggleOption(row);
            // Reopening rebuilds the rows so the new on/off text shows, and the selection is then
            // set back to the toggled row.
            open(1);
            menu.selectedRow = row;
        } else if (page == 2) {
            open(0);
        } else if (row == 0) {
            // The game state is reset before the first stage record is set, and then sprite 4 is
            // shown through storage.
            GameState2.resetGame();
            GameState2.setStage(new StageRecord(0, -1, 12, 0, 0));
            GameGlobals.storage.show(GameGlobals.sprites[4]);
        } else if (row == 1) {
            open(1);
        } else if (row == 2) {
            open(2);
        } else {
            // Any row past 2 on page 0 exits.
            GameGlobals.storage.exit();
        }
    }

    /** Soft key: back to the main page, or select on the main page. */
    public final void confirm() {
        // On pages 1 and 2 the soft key returns to page 0 without acting on the highlighted row.
        if (page != 0) {
            open(0);
        } else {
            select();
        }
    }
}
