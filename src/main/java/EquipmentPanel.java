/*
 * Builds and draws a centred panel listing the equipment cards handed out by EncounterGenerator,
 * each shown as an icon with its count, or a single message when there are none. The constructor
 * equips the player with the generated cards, loads one icon per card and sizes the panel from the
 * first icon's height and text widths. layout draws the 3D frame overlay, paint draws the panel,
 * the title and the rows, and release drops the arrays and frame.
 */
import javax.microedition.lcdui.Image;

public final class EquipmentPanel {
    private Overlay frame;
    private int x, y;
    private int width, height;
    private Card[] items;
    private Image[] icons;
    private int rowHeight;
    private String emptyText = "";

    public EquipmentPanel() {
        // A null result is the no-cards case; otherwise the player is equipped with these same
        // cards before their icons load.
        items = EncounterGenerator.generateCards();
        if (items != null) {
            GameState2.getPlayer().equip(items);
            icons = new Image[items.length];
            for (int i = 0; i < items.length; ++i)
                icons[i] = Utils.loadImage("/GOF/data/interface/equipment/item_" + items[i].getId() + ".png", GameGlobals.screenWidth, GameGlobals.screenHeight);
            // Row height is the first icon's height plus a 4-pixel gap, and every row uses it.
            rowHeight = icons[0].getHeight() + 4;
        } else {
            icons = new Image[1];
            icons[0] = Utils.loadImage("/GOF/data/interface/equipment/item_0.png", GameGlobals.screenWidth, GameGlobals.screenHeight);
            rowHeight = icons[0].getHeight() + 4;
            // With no cards, the message depends on whether EncounterGenerator reports it is
            // exhausted; both texts come from the profile string table.
            if (EncounterGenerator.isExhausted())
                emptyText = GameGlobals.profile.getString(450);
            else
                emptyText = GameGlobals.profile.getString(449);
        }
        // Width is the larger of a sample row (margins, icon and an "x 5" label) and the message
        // plus 10; for example a 20-pixel icon and a 30-pixel label give 65, unless the message is
        // wider than 55.
        width = Math.max(15 + icons[0].getWidth() + GameGlobals.soundPlayer.measureWidth("x 5"), GameGlobals.soundPlayer.measureWidth(emptyText) + 10);
        // One extra row is kept for the title: three cards with 24-pixel rows give a height of 96.
        height = rowHeight * icons.length + rowHeight;
        x = (GameGlobals.screenWidth / 2) - (width / 2);
        // Only a quarter of the height is subtracted, so the panel sits below the true centre.
        y = (GameGlobals.screenHeight / 2) - (height / 4);
        frame = new Overlay(0x56486191, x, y, width, height, GameGlobals.screenWidth, GameGlobals.screenHeight);
    }

    public final void layout() {
        frame.draw(GameGlobals.graphics3D, GameGlobals.effect3D);
    }

    public final void paint() {
        UiDraw.drawPanel(x, y, width, height);
        GameGlobals.soundPlayer.drawText(GameGlobals.graphics, x + (width / 2) - (GameGlobals.soundPlayer.measureWidth(GameGlobals.profile.getString(448)) / 2), y + 5, GameGlobals.profile.getString(448), 0);
        // Card rows start one rowHeight down, below the title, and each count is drawn 5 pixels to
        // the right of its icon.
        if (items != null)
            for (int i = 0; i < items.length; ++i) {
                GameGlobals.graphics.drawImage(icons[i], x + 5, y + rowHeight + (rowHeight * i), 0);
                GameGlobals.soundPlayer.drawText(GameGlobals.graphics, x + 5 + icons[i].getWidth() + 5, y + rowHeight + 5 + (rowHeight * i), new StringBuffer().append("x ").append(items[i].getCount()).toString(), 1);
            }
        else
            GameGlobals.soundPlayer.drawText(GameGlobals.graphics, x + (width / 2) - (GameGlobals.soundPlayer.measureWidth(emptyText) / 2), y + rowHeight + 5, emptyText, 1);
    }

    /**
     * Drops the card, icon and frame references so they can be reclaimed; layout and paint need
     * them set.
     */
    public final void release() {
        items = null;
        icons = null;
        frame = null;
    }
}
