/*
 * Keeps the menu images in static fields shared by all instances. The constructor loads them
 * unless a previous load succeeded, and unloadImages drops every reference and clears the flag so
 * the next construction loads again. The three draw methods build a bevelled frame from two corner
 * images, the big and small rad pieces, joined by one-pixel lines in an outer colour and an inner
 * highlight colour. drawMenuAbove draws the top corners, drawMenuBelow the rotated bottom corners
 * and drawMenuFrame both, so all of them need the images loaded first.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuAssets {
    private static Image radBigImage;   // rad_big
    private static Image radSmallImage;   // rad_small

    public static Image menuLogo;
    public static Image soldierImage;
    public static Image galaxyImage;

    public static Image[] iconImages;   // size 8
    private static String[] buildingNames;  // size 8

    /**
     * Set only after every image and name is in place; any failure leaves it false.
     */
    private static boolean loaded = false;

    static {
        new Random();
    }

    public MenuAssets() {
        if(!loaded) {
            loadImages();
        }
    }

    public static void unloadImages() {
        radBigImage = null;
        radSmallImage = null;
        menuLogo = null;
        soldierImage = null;
        galaxyImage = null;

        // The loops assume both arrays have exactly 8 entries, as loadImages creates them.
        if(iconImages != null && iconImages.length != 0) {
            for(int i=0; i<8; i++) {
                iconImages[i] = null;
            }
        }
        iconImages = null;

        if(buildingNames != null && buildingNames.length != 0) {
            for(int i=0; i<8; i++) {
                buildingNames[i] = null;
            }
        }
        buildingNames = null;

        loaded = false;
    }

    /**
     * On an exception the fields already assigned keep their images while loaded stays false, so
     * the next constructor call reloads all of them.
     */
    public static void loadImages() {
        try {
            radBigImage = ImageScaler.loadImage("/RA/rad_big.png");
            radSmallImage = ImageScaler.loadImage("/RA/rad_small.png");
            menuLogo = ImageScaler.loadImage("/RA/menu_logo.png");

            // loaded but not kept
            ImageScaler.loadImage("/RA/menu_conText.png");

            soldierImage = ImageScaler.loadImage("/RA/imgMenu_soldier.png");

            // mp status bars
            ImageScaler.loadImage("/RA/menu_mp_blue_empty.png");
            ImageScaler.loadImage("/RA/menu_mp_blue_full.png");
            ImageScaler.loadImage("/RA/menu_mp_red_empty.png");
            ImageScaler.loadImage("/RA/menu_mp_red_full.png");

            ImageScaler.loadImage("/RA/menu_navArrows.png");
            ImageScaler.loadImage("/RA/menu_redTeam.png");
            ImageScaler.loadImage("/RA/menu_blueTeam.png");
            galaxyImage = ImageScaler.loadImage("/RA/galaxy.png");

            iconImages = new Image[8];
            for(int i=0; i<8; i++) {
                // Icon files are numbered from 1, so slot 0 gets icon_1.png and slot 7 gets
                // icon_8.png.
                iconImages[i] = ImageScaler.loadImage("/RA/icon_" + (i+1) + ".png");
            }

            buildingNames = new String[8];
            buildingNames[0] = "Depot";
            buildingNames[1] = "Radar";
            buildingNames[2] = "Spaceport";
            buildingNames[3] = "Mining";
            buildingNames[4] = "Scilab";
            buildingNames[5] = "Robotplant";
            buildingNames[6] = "Power";
            buildingNames[7] = "HQ";
            loaded = true;
        } catch(Exception e) {
            System.out.println("Exc: loadImages: " + e.getMessage());
            loaded = false;
        }
    }

    public final void drawMenuAbove(Graphics g, int x, int y, int width, int height,
                                     int offX, int offY, String label,
                                     int unused1, int unused2, int logoX, int logoY) {
        // A logoX of -1 suppresses the logo; otherwise it is drawn at a fixed y of 4.
        if(logoX != -1) {
            g.drawImage(menuLogo, logoX, 4, 0);
        }

        try {
            // Stroke style 0 is Graphics.SOLID; setColor uses only the low 24 bits, so the
            // negative constants below act as plain RGB colours.
            g.setStrokeStyle(0);

            // outer frame color (dark)
            g.setColor(-11971742);
            // The top edge starts at the last column of the big corner image so the two overlap by
            // one pixel; e.g. with a 10-pixel image, x 0 and width 100, it runs from 9 to 99.
            g.fillRect(x + radBigImage.getWidth() - 1, y, width - (radBigImage.getWidth() - 1), 1);
            // The second top edge runs at depth offY, starting where the small corner, placed at
            // offX - 2, ends.
            g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1, y + offY,
                       width - (offX + radSmallImage.getWidth() - 1 - 1), 1);
            // The verticals start below each corner image and run to the bottom, at x and at x +
            // offX - 1; the bottom line closes the strip between them.
            g.fillRect(x, y + radBigImage.getHeight() - 1, 1, height - (radBigImage.getHeight() - 1));
            g.fillRect(x + offX - 1, y + offY + radSmallImage.getHeight() - 1, 1,
                       height - (offY + radSmallImage.getHeight() - 1));
            g.fillRect(x, y + height - 1, offX, 1);

            // draw rad images on top
            g.drawImage(radBigImage, x, y, 0);
            g.drawImage(radSmallImage, x + offX - 1 - 1, y + offY - 1, 0);

            // inner highlight color
            g.setColor(-13484981);
            // Highlights repeat the outer lines one pixel off: at y + 1 and x + 1 for the outer
            // edge, and at offY - 1 and offX - 2 for the inner one.
            g.fillRect(x + radBigImage.getWidth() - 1, y + 1, width - radBigImage.getWidth() + 1, 1);
            g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1, y + offY - 1,
                       width - (offX + radSmallImage.getWidth() - 1) + 1, 1);
            g.fillRect(x + 1, y + radBigImage.getHeight() - 1, 1,
                       height - radBigImage.getHeight() + 1 - 1);
            g.fillRect(x + offX - 1 - 1, y + radSmallImage.getHeight() + offY - 1, 1,
                       height - (radSmallImage.getHeight() + offY + 1 + 1 - 1));
            g.fillRect(x + 1, y + height - 1 - 1, offX - 2, 1);
        } catch(Exception e) {
            System.out.println("Exc: drawMenu_above");
        }
    }

    public final void drawMenuBelow(Graphics g, int x, int y, int width, int height,
                                     int offX, int offY) {
        // Any exception, such as images not yet loaded, is caught and logged, and the rest of the
        // frame is skipped.
        try {
            g.setStrokeStyle(0);

            // outer border color
            g.setColor(-11971742);
            g.fillRect(x, y, offX, 1);
            // Here the horizontal lengths also subtract x, so the right ends fall at absolute
            // column width; e.g. x 5, a 10-pixel big image and width 100 give a line from 14 to
            // 99.
            g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1,
                       y + height - offY - 1,
                       width - (x + offX + radSmallImage.getWidth() - 1 - 1), 1);
            g.fillRect(x + radBigImage.getWidth() - 1, y + height - 1,
                       width - (x + radBigImage.getWidth() - 1), 1);
            // The verticals start at the top edge y and stop above the bottom corner pieces.
            g.fillRect(x, y, 1, height + 1 - radBigImage.getHeight());
            g.fillRect(x + offX - 1, y,
                       1, height - (radSmallImage.getHeight() + offY - 1));

            // inner highlight color
            g.setColor(-13484981);
            g.fillRect(x + 1, y + 1, offX - 2, 1);
            g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1,
                       y + height - offY,
                       width - (x + offX + radSmallImage.getWidth() - 1 - 1), 1);
            g.fillRect(x + radBigImage.getWidth() - 1, y + height - 1 - 1,
                       width - (x + radBigImage.getWidth() - 1), 1);
            g.fillRect(x + 1, y + 1, 1, height + 1 - radBigImage.getHeight() - 1);
            g.fillRect(x + offX - 1 - 1, y + 1,
                       1, height - (radSmallImage.getHeight() + offY - 1));

            // rotated corner pieces at the bottom
            g.drawRegion(radBigImage, 0, 0, radBigImage.getWidth(), radBigImage.getHeight(),
                         Sprite.TRANS_ROT270,
                         x, y + height - radBigImage.getHeight(), 0);
            // Both corners are rotated 270 degrees clockwise by Sprite.TRANS_ROT270, and the small
            // one is placed offY above the bottom.
            g.drawRegion(radSmallImage, 0, 0, radSmallImage.getWidth(), radSmallImage.getHeight(),
                         Sprite.TRANS_ROT270,
                         x + offX - 1 - 1, y + height - offY - radSmallImage.getHeight() + 1, 0);
        } catch(Exception e) {
            System.out.println("Exc:: drawMenu_below: " + e.getMessage());
        }
    }

    /**
     * Unlike the other two draw methods, this one catches nothing, so a missing image throws to
     * the caller; bottomPad raises the small bottom corner and its lines.
     */
    public final void drawMenuFrame(Graphics g, int x, int y, int width, int height,
                                     int offX, int offY, int bottomPad, int logoX, int logoY) {
        if(logoX != -1) {
            // Here the logo also takes its y from logoY.
            g.drawImage(menuLogo, logoX, logoY, 0);
        }

        // draw rad corner pieces
        g.drawImage(radBigImage, x, y, 0);
        g.drawImage(radSmallImage, x + offX - 1 - 1, y + offY - 1, 0);
        g.drawRegion(radBigImage, 0, 0, radBigImage.getWidth(), radBigImage.getHeight(),
                     Sprite.TRANS_ROT270,
                     x, y + height - radBigImage.getHeight() - 1 - 1, 0);
        g.drawRegion(radSmallImage, 0, 0, radSmallImage.getWidth(), radSmallImage.getHeight(),
                     Sprite.TRANS_ROT270,
                     x + offX - 1 - 1, y + height - radSmallImage.getHeight() - bottomPad, 0);

        // outer border color
        g.setStrokeStyle(0);
        g.setColor(-11971742);
        g.fillRect(x + radBigImage.getWidth() - 1, y, width - (x + radBigImage.getWidth() - 1), 1);
        g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1, y + offY,
                   width - (offX + radSmallImage.getWidth() - 1 - 1), 1);
        // The verticals subtract both corner heights so they stop where the rotated bottom corners
        // begin.
        g.fillRect(x, y + radBigImage.getHeight() - 1, 1,
                   height - (radBigImage.getHeight() - 1) - radBigImage.getHeight());
        g.fillRect(x + offX - 1, y + offY + radSmallImage.getHeight() - 1, 1,
                   height - (offY + radSmallImage.getHeight() - 1) - radSmallImage.getHeight() - bottomPad);
        g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1, y + height - bottomPad - 1 - 1,
                   width - (offX + radSmallImage.getWidth() - 1 - 1), 1);
        // The big bottom line lies at y + height - 3, and its highlight sits one row higher at y +
        // height - 4.
        g.fillRect(x + radBigImage.getWidth() - 1, y + height - 2 - 1,
                   width - (radBigImage.getWidth() - 1), 1);

        // inner highlight color
        g.setColor(-13484981);
        g.fillRect(x + radBigImage.getWidth() - 1, y + 1, width - (x + radBigImage.getWidth() - 1), 1);
        g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1, y + offY - 1,
                   width - (offX + radSmallImage.getWidth() - 1 - 1), 1);
        g.fillRect(x + 1, y + radBigImage.getHeight() - 1, 1,
                   height - (radBigImage.getHeight() - 1) - radBigImage.getHeight());
        g.fillRect(x + offX - 1 - 1, y + offY + radSmallImage.getHeight() - 1, 1,
                   height - (offY + radSmallImage.getHeight() - 1) - radSmallImage.getHeight() - bottomPad);
        g.fillRect(x + offX + radSmallImage.getWidth() - 1 - 1, y + height - bottomPad - 1,
                   width - (offX + radSmallImage.getWidth() - 1 - 1), 1);
        g.fillRect(x + radBigImage.getWidth() - 1, y + height - 2 - 2,
                   width - (radBigImage.getWidth() - 1), 1);
    }
}
