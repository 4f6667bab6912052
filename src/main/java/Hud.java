/*
 * Every method is static and draws onto SaveGame.graphics at positions taken from
 * SaveGame.screenWidth and screenHeight, with text going through TextManager, whose selected style
 * carries over from one call to the next. init builds an 80 x 20 hudImage, a yellow fill with a
 * black border, and resets the blink clock; release drops the image. Only the first drawStatus
 * overload advances blink, by the frame time. drawRacers reads blink to flash its frame, so that
 * frame blinks only on frames where that overload also runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race HUD, drawn with plain shapes and TextManager: speed and health bars, place and lap
 * at the top, the riders' order at the right, the countdown bar and the time-trial clock. A
 * highlight index (0 speed, 1 health, 2 place, 3 lap) frames one part for the tutorial.
 */
public final class Hud {
    public static Image hudImage;
    /**
     * Milliseconds added up across frames; a highlight frame shows while blink / 250 is even, so
     * it is 250 ms on and 250 ms off (for example, blink 600 gives 2, which is even, so the frame
     * is on).
     */
    private static long blink;

    public static void init() {
        hudImage = Image.createImage(80, 20);
        Graphics g = hudImage.getGraphics();
        g.setColor(0xFFF000);
        g.fillRect(0, 0, 80, 20);
        g.setColor(0);
        g.drawRect(1, 1, 77, 17);
        blink = 0L;
    }

    public static void release() {
        hudImage = null;
    }

    /** The countdown bar across the top, full at 1. */
    public static void setProgress(float progress) {
        // Clamps to 0..1, clears a 4 px black strip across the top, then fills the left part; with
        // a width of 176 and a progress of 0.5, the fill is 88 px.
        Graphics g = SaveGame.graphics;
        if (progress < 0.0F) {
            progress = 0.0F;
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }
        g.setColor(0);
        g.fillRect(0, 0, SaveGame.screenWidth, 4);
        g.setColor(849099);
        g.fillRect(0, 0, (int) (SaveGame.screenWidth * progress), 4);
    }

    /**
     * A 6 px high track in dark grey under the coloured fill; the optional white frame sits 2 px
     * outside the track, w + 3 wide and 9 high.
     */
    private static void bar(int x, int y, int w, float value, int color, boolean framed) {
        Graphics g = SaveGame.graphics;
        if (value < 0.0F) {
            value = 0.0F;
        }
        if (value > 1.0F) {
            value = 1.0F;
        }
        g.setColor(0x202020);
        g.fillRect(x, y, w, 6);
        g.setColor(color);
        g.fillRect(x, y, (int) (w * value), 6);
        if (framed) {
            g.setColor(0xFFFFFF);
            g.drawRect(x - 2, y - 2, w + 3, 9);
        }
    }

    private static void label(String text, int x, int y, boolean framed) {
        // Style 1 marks the framed label; the frame is sized after the style is chosen, so it uses
        // that style's width and height.
        TextManager.selectItem(framed ? 1 : 0);
        TextManager.drawText(text, x, y);
        if (framed) {
            SaveGame.graphics.setColor(0xFFFFFF);
            SaveGame.graphics.drawRect(x - 2, y - 1, TextManager.getTextWidth(text) + 3, TextManager.getCurrentItemHeight() + 1);
        }
    }

    /** Bars, place and lap; the highlighted part blinks in its frame. */
    public static void drawStatus(float speed, float maxSpeed, int health, int maxHealth, int place, int racers, int lap, int laps, Hovercraft player, long dt, int highlight) {
        blink += dt;
        // Gives on for the first 250 ms of every 500 ms period.
        boolean on = (blink / 250L) % 2L == 0L;
        int w = SaveGame.screenWidth / 3;
        // A zero maximum gives an empty bar instead of a division by zero; health is cast to float
        // so that, for example, 30 of 40 gives 0.75 rather than 0.
        bar(5, 8, w, maxSpeed > 0.0F ? speed / maxSpeed : 0.0F, 0x00C0FF, highlight == 0 && on);
        bar(5, 18, w, maxHealth > 0 ? (float) health / maxHealth : 0.0F, 0xFF4000, highlight == 1 && on);
        int h = TextManager.getFirstItemHeight(0);
        // Right-aligned by the style-0 width of "00/00" rather than by the actual text, so the
        // label does not move as the numbers change.
        label(place + "/" + racers, SaveGame.screenWidth - 5 - TextManager.getStringWidth("00/00", 0), 8, highlight == 2 && on);
        // When string 87 is not empty it goes between the lap and the lap count, so lap 2 of 3
        // reads "2 <text> 3"; otherwise it reads "2/3". The label sits one text line lower and 10
        // px further left than the place.
        label(SaveGame.strings.getString(87).length() > 0 ? lap + " " + SaveGame.strings.getString(87) + " " + laps : lap + "/" + laps, SaveGame.screenWidth - 5 - TextManager.getStringWidth("0 OF 0", 0) - 10, 10 + h, highlight == 3 && on);
    }

    /** Speed and health bars, the race time and the best time of the stage. */
    public static void drawStatus(float speed, float maxSpeed, int health, int maxHealth, long raceTime, long bestTime) {
        // Leaves blink unchanged and draws no highlight frames.
        int w = SaveGame.screenWidth / 3;
        bar(5, 8, w, maxSpeed > 0.0F ? speed / maxSpeed : 0.0F, 0x00C0FF, false);
        bar(5, 18, w, maxHealth > 0 ? (float) health / maxHealth : 0.0F, 0xFF4000, false);
        TextManager.selectItem(0);
        String now = time(raceTime);
        TextManager.drawText(now, SaveGame.screenWidth - 5 - TextManager.getTextWidth(now), 8);
        // The best time is shown only when it is positive, in style 2 and one text line below the
        // clock.
        if (bestTime > 0L) {
            String best = time(bestTime);
            TextManager.selectItem(2);
            TextManager.drawText(best, SaveGame.screenWidth - 5 - TextManager.getTextWidth(best), 10 + TextManager.getCurrentItemHeight());
        }
    }

    /** How far round the lap the rider is (0..1), under the clock. */
    public static void drawProgress(float position, long raceTime, long bestTime) {
        // Keeps the fraction of the lap; a whole number of 1 or more shows a full bar instead of
        // an empty one, so 2.0 gives 1 and 1.25 gives 0.25.
        float lap = position - (float) Math.floor(position);
        if (position >= 1.0F && lap == 0.0F) {
            lap = 1.0F;
        }
        bar(5, SaveGame.screenHeight - 12, SaveGame.screenWidth - 10, lap, 0x00FF00, false);
    }

    /** The riders in race order at the right edge, the player's name in the player style. */
    public static void drawRacers(Hovercraft[] racers, boolean unused, boolean highlight, long dt) {
        int h = TextManager.getFirstItemHeight(0);
        int y = 14 + 3 * h;
        // With no racers, six bare place numbers are listed.
        int count = racers == null ? 6 : racers.length;
        for (int place = 1; place <= count; place++) {
            String name = "" + place;
            boolean player = false;
            if (racers != null) {
                for (int i = 0; i < racers.length; i++) {
                    if (racers[i].gridSlot == place && racers[i].displayName != null) {
                        name = place + " " + racers[i].displayName;
                        player = i == 0;
                    }
                }
            }
            TextManager.selectItem(player ? 2 : 0);
            TextManager.drawText(name, SaveGame.screenWidth - 5 - TextManager.getTextWidth(name), y);
            y += h;
        }
        // Uses the blink clock as drawStatus last left it, so the frame is drawn in the same phase
        // as the status highlight.
        if (highlight && (blink / 250L) % 2L == 0L) {
            SaveGame.graphics.setColor(0xFFFFFF);
            SaveGame.graphics.drawRect(SaveGame.screenWidth - 5 - SaveGame.screenWidth / 3, 12 + 3 * h, SaveGame.screenWidth / 3 + 3, count * h + 3);
        }
    }

    /**
     * Formats minutes, seconds and hundredths; 75432 ms gives 75 s and 43 hundredths, which is
     * "1:15.43".
     */
    private static String time(long ms) {
        long seconds = ms / 1000L;
        long centis = ms % 1000L / 10L;
        // Pads both the seconds and the hundredths to two digits, so 5 s and 7 hundredths give
        // "0:05.07".
        return seconds / 60L + ":" + (seconds % 60L < 10L ? "0" : "") + seconds % 60L + "." + (centis < 10L ? "0" : "") + centis;
    }
}
