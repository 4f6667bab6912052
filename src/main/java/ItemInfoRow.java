/*
 * Draws one animated info panel for a pilot entry, sliding it in and out and switching between
 * three pages: pilot text with an icon, three LED bars, and two star rows. The constructor scales
 * raw stats to LED counts and keeps copies as defaults. load fetches labels and images and must
 * run before paint, which otherwise prints an error and draws nothing. Each paint draws the
 * current page, advances the state machine once offset reaches 0, positions the row and then
 * shrinks or grows offset; cycleState moves to the next page and starts the exit animation, and
 * unload drops the images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemInfoRow {
    private int y;
    /**
     * Bits 1, 2 and 4 mark the current page: pilot text, LED bars and stars; load sets bit 1 and
     * cycleState moves the bit along.
     */
    private int flags;
    /**
     * Animation distance in pixels: it halves while sliding in and quadruples while leaving, and
     * reaching 0 triggers the next state.
     */
    private int offset;
    private int lineHeight;
    private int textHeight;
    /**
     * 0 before the first paint; 1, 5 and 7 slide in; 4 rests; 2, 6 and 8 slide out the pilot, LED
     * and star pages; 3 slides vertically.
     */
    private int state;
    private boolean loaded;
    private int x;
    /**
     * Set by cycleState; the end of the leaving animation consumes it by restoring the defaults
     * and sliding back in.
     */
    private boolean pendingChange;
    private boolean visible;
    private int index;
    private String name;
    private Graphics graphics;
    private float stat1;
    private float stat3;
    private int level;
    private float defaultStat1;
    private float defaultStat3;
    private int defaultLevel;
    private Image icon;
    /**
     * The constructor's entry is what the row falls back to after cycleState.
     */
    private Image defaultIcon;
    private Image ledOn;
    private Image ledOff;
    private Image starOn;
    private Image starOff;
    private String defaultName;
    private boolean bottomStarDefault;
    private boolean bottomStarOn;
    private boolean topStarDefault;
    private boolean topStarOn;
    /**
     * The first four entries are placeholders that load replaces with localized labels; the last
     * three label the LED rows.
     */
    private String[] labels = {"TEAM", "COUNTRY", "PILOT", "RACER", SaveGame.strings.getString(60) + ":", SaveGame.strings.getString(61) + ":", SaveGame.strings.getString(62) + ":"};
    private int[] labelWidths = {0, 0, 0, 0, 0, 0, 0};

    public ItemInfoRow(int index, String name, Graphics graphics, float stat1Raw, float stat3Raw, int levelRaw, boolean topStarDefault, boolean topStarOn) {
        this.index = index;
        this.name = name;
        defaultName = name;
        this.graphics = graphics;
        // stat1Raw 3.75 maps to 10 and 3.7 maps to 6 (10 − 3.56, truncated); the int casts keep
        // these float fields whole numbers.
        stat1 = (int)(10F + (stat1Raw - 3.75F) * 71.11099F);
        defaultStat1 = stat1;
        // stat3Raw 2.5 gives 25 − 18 = 7, and levelRaw 75 gives level 7; each is compared against
        // the ten LEDs in paint.
        stat3 = (int)(stat3Raw * 10F) - 18;
        defaultStat3 = stat3;
        level = levelRaw / 10;
        defaultLevel = level;
        this.topStarDefault = topStarDefault;
        bottomStarDefault = topStarDefault;
        this.topStarOn = topStarOn;
        bottomStarOn = topStarOn;
        // textHeight holds the screen width: it sets the panel rectangle's width (plus 2) and the
        // starting slide offset.
        textHeight = SaveGame.screenWidth;
        // Room for four lines of text item 0 plus 10 pixels, matching the four lines of the pilot
        // page.
        lineHeight = (TextManager.getFirstItemHeight(0) << 2) + 10;
        visible = true;
        pendingChange = false;
        loaded = false;
    }

    public final void load() {
        labels[0] = SaveGame.strings.getString(18) + ": ";
        labels[1] = SaveGame.strings.getString(34) + ": ";
        labels[2] = SaveGame.strings.getString(35) + ": ";
        labels[3] = SaveGame.strings.getString(36) + ": ";
        TextManager.selectItem(0);
        // Widths are measured with text item 0 selected; the pilot page places each value after
        // its label's width.
        for(int i = 0; i < labelWidths.length; i++)
            labelWidths[i] = TextManager.getTextWidth(labels[i]);

        icon = ImageLoader2.loadScrambledImage(SaveGame.pilots[index][3]);
        defaultIcon = icon;
        name = defaultName;
        ledOn = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_ledon.png");
        ledOff = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_ledoff.png");
        starOn = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_star_on.png");
        starOff = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/display_star_off.png");
        pendingChange = false;
        visible = true;
        loaded = true;
        // Shows the pilot page first; flags is ORed, so bits already set stay set.
        flags |= 1;
    }

    public final void paint() {
        if(!loaded) {
            System.out.println("Error: needs to be initialized:" + toString());
            return;
        }
        graphics.setColor(0x217894);
        AnchorGraphics.fillAnchoredRect(-1, y, textHeight + 2, lineHeight, 0x777555);
        graphics.setColor(0x000000);
        AnchorGraphics.drawAnchoredRect(-1, y, textHeight + 2, lineHeight, 0x777555);
        // States 0 and 3 draw only the frame and no page content.
        if(state != 0 && state != 3) {
            int starty = y + 4;
            // The leaving states override the flags so the page being left stays drawn while it
            // slides out: state 2 keeps the pilot page, 6 the LED page and 8 the star page;
            // otherwise bit 1 picks the pilot page, bit 2 the LED page and bit 4 the star page.
            if((flags & 1) == 0 && state != 2 || state == 6 || state == 8) {
                if((flags & 2) == 0 && state != 6 || state == 2 || state == 8) {
                    if((flags & 4) != 0 || state == 8) {
                        TextManager.selectItem(2);
                        AnchorGraphics.drawAnchoredString("INNER RIM:", x + 20, starty + TextManager.getCurrentItemHeight(), 0x555000);
                        AnchorGraphics.drawAnchoredString("OUTER RIM:", x + 20, starty + TextManager.getCurrentItemHeight() + starOff.getHeight(), 0x555000);
                        // Two star rows, each one star image high; bottomStarDefault and
                        // bottomStarOn choose a lit or unlit star.
                        AnchorGraphics.drawAnchoredImage(bottomStarDefault ? starOn : starOff, x + 65, 1 + starty + TextManager.getCurrentItemHeight(), 0x666000);
                        AnchorGraphics.drawAnchoredImage(bottomStarOn ? starOn : starOff, x + 65, 1 + starty + TextManager.getCurrentItemHeight() + starOff.getHeight(), 0x666000);
                    }
                } else {
                    // Three rows of ten LEDs for stat1, level and stat3, each on a dark rounded
                    // backing; LED i is drawn from the right and lit when i is below the value, so
                    // 6 lights i = 0..5, 10 or more lights all ten and 0 or less none.
                    int startx = x + 20;
                    TextManager.selectItem(2);
                    AnchorGraphics.drawAnchoredString(labels[4], startx, starty + (TextManager.getCurrentItemHeight() >> 1), 0x555000);
                    AnchorGraphics.drawAnchoredString(labels[5], startx, starty + (TextManager.getCurrentItemHeight() >> 1) + TextManager.getCurrentItemHeight(), 0x555000);
                    AnchorGraphics.drawAnchoredString(labels[6], startx, starty + (TextManager.getCurrentItemHeight() >> 1) + (TextManager.getCurrentItemHeight() << 1), 0x555000);
                    SaveGame.graphics.setColor(10, 45, 57);
                    SaveGame.graphics.fillRoundRect((SaveGame.screenWidth - startx) - (11 * ledOn.getWidth()) - 1, (1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (0 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1)) - 1, (10 * ledOn.getWidth()) + 2, ledOn.getWidth() + 4, 3, 3);
                    for(int i = 0; i < 10; i++)
                        if(i < stat1)
                            AnchorGraphics.drawAnchoredImage(ledOn, startx + ((10 - i) * ledOn.getWidth()), 1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (0 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1), 0x666000);
                        else
                            AnchorGraphics.drawAnchoredImage(ledOff, startx + ((10 - i) * ledOn.getWidth()), 1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (0 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1), 0x666000);

                    SaveGame.graphics.fillRoundRect((SaveGame.screenWidth - startx) - (11 * ledOn.getWidth()) - 1, (1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (1 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1)) - 1, (10 * ledOn.getWidth()) + 2, ledOn.getWidth() + 4, 3, 3);
                    for(int i = 0; i < 10; i++)
                        if(i < level)
                            AnchorGraphics.drawAnchoredImage(ledOn, startx + ((10 - i) * ledOn.getWidth()), 1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (1 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1), 0x666000);
                        else
                            AnchorGraphics.drawAnchoredImage(ledOff, startx + ((10 - i) * ledOn.getWidth()), 1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (1 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1), 0x666000);

                    SaveGame.graphics.fillRoundRect((SaveGame.screenWidth - startx) - (11 * ledOn.getWidth()) - 1, (1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (2 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1)) - 1, (10 * ledOn.getWidth()) + 2, ledOn.getWidth() + 4, 3, 3);
                    for(int i = 0; i < 10; i++)
                        if(i < stat3)
                            AnchorGraphics.drawAnchoredImage(ledOn, startx + ((10 - i) * ledOn.getWidth()), 1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (2 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1), 0x666000);
                        else
                            AnchorGraphics.drawAnchoredImage(ledOff, startx + ((10 - i) * ledOn.getWidth()), 1 + starty + (TextManager.getCurrentItemHeight() >> 1) + (2 * TextManager.getCurrentItemHeight()) + (ledOn.getHeight() >> 1), 0x666000);

                    TextManager.selectItem(1);
                }
            } else {
                // Labels use text item 2 and values item 1; the first three values are columns 0–2
                // of this pilot's SaveGame.pilots entry, the fourth is name, and the icon is
                // anchored from the screen bottom.
                TextManager.selectItem(2);
                AnchorGraphics.drawAnchoredString(labels[0], x, starty, 0x555000);
                AnchorGraphics.drawAnchoredString(labels[1], x, starty + TextManager.getCurrentItemHeight(), 0x555000);
                AnchorGraphics.drawAnchoredString(labels[2], x, starty + (TextManager.getCurrentItemHeight() << 1), 0x555000);
                AnchorGraphics.drawAnchoredString(labels[3], x, starty + 3 * TextManager.getCurrentItemHeight(), 0x555000);
                TextManager.selectItem(1);
                AnchorGraphics.drawAnchoredString(SaveGame.pilots[index][0], x + labelWidths[0], starty, 0x555000);
                AnchorGraphics.drawAnchoredString(SaveGame.pilots[index][1], x + labelWidths[1], starty + TextManager.getCurrentItemHeight(), 0x555000);
                AnchorGraphics.drawAnchoredString(SaveGame.pilots[index][2], x + labelWidths[2], starty + (TextManager.getCurrentItemHeight() << 1), 0x555000);
                AnchorGraphics.drawAnchoredString(name, x + labelWidths[3], starty + 3 * TextManager.getCurrentItemHeight(), 0x555000);
                AnchorGraphics.drawAnchoredImage(icon, x, SaveGame.screenHeight - y - lineHeight + (starty - y), 0xAAA000);
            }
        }
        // Once offset runs down to 0, the slide-in states 1, 5 and 7 come to rest in 4, the
        // initial state 0 starts sliding in as 1, and 2 becomes 3; a resting row in state 4 is
        // left alone.
        if(offset == 0 && state != 4) {
            if(state == 1 || state == 5 || state == 7)
                state = 4;
            else
            if(state == 0)
                state = 1;
            else
            if(state == 2)
                state = 3;
            // Sliding in starts from a full textHeight offset, while resting and leaving start
            // from 1.
            switch(state) {
            case 0: // '\0'
            case 1: // '\001'
                offset = textHeight;
                break;

            case 4: // '\004'
            case 2: // '\002'
                offset = 1;
                break;

            // With pendingChange set, the row falls back to its first data and slides in again as
            // state 1.
            case 3: // '\003'
            case 6: // '\006'
            case 8: // '\b'
                offset = 1;
                if(pendingChange) {
                    icon = defaultIcon;
                    name = defaultName;
                    stat1 = defaultStat1;
                    stat3 = defaultStat3;
                    level = defaultLevel;
                    state = 1;
                    pendingChange = false;
                    offset = textHeight;
                    visible = true;
                }
                break;
            }
        }
        // Rows rest at a scaled y of 55. Sliding states move sideways with x = (5 − offset) >> 1,
        // so offset 240 gives −118 and offset 0 gives 2; states 0 and 3 slide vertically by
        // offset; any other state, such as 4, rests at destinationY or, when not visible, parks
        // above the screen at −lineHeight.
        int destinationY = ImageLoader2.scaleHeight(55);
        switch(state) {
        case 1: // '\001'
        case 2: // '\002'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            x = (5 - offset) >> 1;
            y = destinationY;
            break;

        case 3: // '\003'
        case 0: // '\0'
            y = destinationY - offset;
            break;

        default:
            if(visible)
                y = destinationY;
            else
                y = -lineHeight;
            break;
        }
        // Sliding in halves offset each frame (240, 120, …, 1, 0), easing to rest. Leaving
        // multiplies it by 4 (1, 4, 16, …) and pushes the row off to the left; after 16 frames the
        // set bit shifts out of the int, offset becomes 0, and the transition above fires.
        switch(state) {
        case 1: // '\001'
        case 5: // '\005'
        case 7: // '\007'
        case 0: // '\0'
            offset = offset >> 1;
            break;

        case 3: // '\003'
        case 6: // '\006'
        case 8: // '\b'
        case 2: // '\002'
            offset = offset << 2;
            break;
        }
    }

    /**
     * Moves the single page bit along the cycle 1 → 2 → 4 → 1, puts the row in that page's leaving
     * state (2, 6 or 8) and hides it so isActive turns false. offset restarts at 1 unless the row
     * is already in that leaving state. pendingChange makes the exit end by restoring the defaults
     * and sliding back in as state 1; with no page bit set, as before load, only pendingChange and
     * the resets below apply.
     */
    public final void cycleState() {
        pendingChange = true;
        if((flags & 1) != 0) {
            flags &= 0xfffffffe;
            flags |= 2;
            if(state != 2) {
                offset = 1;
                state = 2;
            } else {
                state = 2;
            }
            visible = false;
        } else
        if((flags & 2) != 0) {
            flags &= 0xfffffffd;
            flags |= 4;
            if(state != 6) {
                offset = 1;
                state = 6;
            } else {
                state = 6;
            }
            visible = false;
        } else
        if((flags & 4) != 0) {
            flags &= 0xfffffffb;
            flags |= 1;
            if(state != 8) {
                offset = 1;
                state = 8;
            } else {
                state = 8;
            }
            visible = false;
        }
        // The name and both star rows go back to their constructor values on every cycle.
        name = defaultName;
        bottomStarDefault = topStarDefault;
        bottomStarOn = topStarOn;
    }

    public final int getHeight() {
        // Bottom edge of the row, using the same height formula as lineHeight: with items 12
        // pixels high and y at 55, this is 55 + 48 + 10 = 113.
        return y + (TextManager.getFirstItemHeight(0) << 2) + 10;
    }

    public final boolean isActive() {
        // True only for a visible row past the slide-in state 1, such as one resting in state 4;
        // during a page change visible is false, so the result is false.
        if(visible && state > 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void unload() {
        // Clearing loaded makes paint refuse to draw until load runs again; the image references
        // and name are dropped before a garbage collection is requested.
        loaded = false;
        defaultIcon = null;
        name = null;
        icon = null;
        ledOn = null;
        ledOff = null;
        starOn = null;
        starOff = null;
        System.gc();
    }
}
