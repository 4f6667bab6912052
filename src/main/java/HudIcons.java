/*
 * Loads the heads-up display images into static fields and draws the status overlay from them, so
 * loadImages must run before paintStatus, and unloadImages drops the references afterward. The
 * item and weapon-name images form two arrays parallel to the player's active items, indexed by
 * the ship's weapon index while painting. paintStatus draws a weapons mode icon at the bottom left
 * and an energy frame at the bottom right. The frame holds up to six segments each for shield,
 * hull and boost, plus a boost flame while boosting, and the lap time is drawn at the top left.
 */
import javax.microedition.lcdui.Image;

public final class HudIcons {
    // --- static holder: prevent instantiation ---
    private HudIcons() { }

    // --- hud image resources ---
    private static Image energyBar;
    private static Image energyShield;
    private static Image energyHull;
    private static Image weaponsIcon;
    private static Image weaponsAutoIcon;
    private static Image boostFlame;
    private static Image energyBoost;
    private static Image[] itemIcons;
    private static Image[] weaponNameIcons;

    // --- lifecycle: load/unload ---
    public static final void loadImages() {
        try {
            energyBar = Utils.loadImage("/GOF/data/interface/energybar.png");
            energyShield = Utils.loadImage("/GOF/data/interface/energyShield.png");
            energyHull = Utils.loadImage("/GOF/data/interface/energyHull.png");
            weaponsIcon = Utils.loadImage("/GOF/data/interface/weapons.png");
            weaponsAutoIcon = Utils.loadImage("/GOF/data/interface/weapons_auto.png");
            boostFlame = Utils.loadImage("/GOF/data/interface/boostFlame.png");
            energyBoost = Utils.loadImage("/GOF/data/interface/energyBoost.png");

            // An empty item list is turned into null, so both icon arrays stay null and
            // paintStatus skips item drawing.
            Card[] items = GameState2.getPlayer().getActiveItems();
            if (items.length == 0) items = null;

            itemIcons = null;
            weaponNameIcons = null;
            if (items != null) {
                itemIcons = new Image[items.length];
                weaponNameIcons = new Image[items.length];
                // Each item's id picks both its icon and its name image, which keeps index i
                // aligned across the two arrays.
                for (int i = 0; i < items.length; i++) {
                    itemIcons[i] = Utils.loadImage(
                            "/GOF/data/interface/equipment/item_" + items[i].getId() + ".png");
                    weaponNameIcons[i] = Utils.loadImage(
                            "/GOF/data/interface/equipment/weapon_names_" + items[i].getId() + ".png");
                }
            }
        } catch (Exception e) {
            // A failure stops loading at that image; images loaded before it keep their values.
            e.printStackTrace();
        }
    }

    public static final void unloadImages() {
        energyBar = null;
        energyShield = null;
        energyHull = null;
        weaponsIcon = null;
        weaponsAutoIcon = null;
        itemIcons = null;
        weaponNameIcons = null;
    }

    // --- render: paint hud status bar ---
    public static final void paintStatus(long totalTime, long lapTime, PlayerShip vehicle, boolean autoAim) {
        // draw weapons mode icon
        GameGlobals.graphics.drawImage(
                autoAim ? weaponsAutoIcon : weaponsIcon,
                3, GameGlobals.screenHeight - 3, 36);

        // draw item icon + weapon name
        if (itemIcons != null) {
            // Anchor 36 is BOTTOM|LEFT and 20 is TOP|LEFT. weaponIndex must be below the item
            // count seen at load time, or the array access throws.
            GameGlobals.graphics.drawImage(itemIcons[vehicle.weaponIndex], 6, GameGlobals.screenHeight - 2, 36);
            GameGlobals.graphics.drawImage(weaponNameIcons[vehicle.weaponIndex], 4,
                    GameGlobals.screenHeight - 3 - weaponsIcon.getHeight(), 20);
        }

        // draw energy bar background
        GameGlobals.graphics.drawImage(energyBar,
                GameGlobals.screenWidth - 3, GameGlobals.screenHeight - 3, 40);

        // draw shield meter
        if (GameState2.getPlayer().getBonusDefense() > 0) {
            // Anchor 40 put the frame's top-left at (screenWidth-3-width, screenHeight-3-height),
            // the base for every segment: segments start 14 px in and step 4 px, on rows 2, 14 and
            // 26 px down. Integer division maps a percent to 0..6 bars: 99 or 100 gives 6, 50
            // gives 3, and 16 gives 0.
            int shieldBars = vehicle.world.getValuePercent() * 6 / 99;
            for (int i = 0; i < shieldBars; i++) {
                GameGlobals.graphics.drawImage(energyShield,
                        GameGlobals.screenWidth - 3 - energyBar.getWidth() + 14 + 4 * i,
                        GameGlobals.screenHeight - 3 - energyBar.getHeight() + 2, 0);
            }
        }

        // draw hull meter
        int hullBars = vehicle.world.getCurrentPercent() * 6 / 99;
        // Hull bars use the same percent scale on the middle row and are drawn whether or not a
        // defense bonus exists.
        for (int i = 0; i < hullBars; i++) {
            GameGlobals.graphics.drawImage(energyHull,
                    GameGlobals.screenWidth - 3 - energyBar.getWidth() + 14 + 4 * i,
                    GameGlobals.screenHeight - 3 - energyBar.getHeight() + 14, 0);
        }

        // draw boost meter + flame
        if (!vehicle.boostDisabled) {
            // The level is multiplied by six and truncated, so 0.5 gives 3 bars and 0.99 gives 5.
            int boostBars = (int) (vehicle.getBoostLevel() * 6.0f);
            for (int i = 0; i < boostBars; i++) {
                GameGlobals.graphics.drawImage(energyBoost,
                        GameGlobals.screenWidth - 3 - energyBar.getWidth() + 14 + 4 * i,
                        GameGlobals.screenHeight - 3 - energyBar.getHeight() + 26, 0);
            }
            if (vehicle.isBoosting()) {
                // The flame sits 5 px inside the frame's left edge, near the boost row, to the
                // left of the first boost segment at 14 px.
                GameGlobals.graphics.drawImage(boostFlame,
                        GameGlobals.screenWidth - 3 - energyBar.getWidth() + 5,
                        GameGlobals.screenHeight - 3 - energyBar.getHeight() + 23, 0);
            }
        }

        // draw lap timer
        if (lapTime > 0) {
            // Only a positive lap time is shown, formatted by TimeFormat2 and drawn at (5, 5).
            GameGlobals.soundPlayer.drawText(
                    GameGlobals.graphics, 5, 5,
                    TimeFormat2.formatTime(lapTime), 1);
        }
    }
}
