/*
 * Lays out and paints a framed panel with a column of text labels on the left, a title bar above
 * and a region below. When rightLabelId is set, the panel also shows a stats block with an icon,
 * two labelled values and a slider. layout must run before paint: it lays out the children,
 * measures them, stacks them centred in the clip and computes all geometry, the animators and the
 * slider. paint then draws the children, the frame and the title, followed by either the list
 * animator or the stats block.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultsPanel extends Entity2 {
    private int width;
    private int height;
    private int topHeight;
    private int bottomHeight;
    private int offsetX;
    private int offsetY;
    private int bottomY;
    private Graphics graphics;
    /**
     * Width of the left column: the widest visible TextLabel2 plus 5, and at least the logo width
     * plus 4.
     */
    private int labelWidth = 0;
    private int lineHeight;
    private int contentHeight;
    private TextSource textSource;
    private int titleId;
    /**
     * -1 means there is no stats block. Any other value switches both layout and paint to the
     * stats variant.
     */
    private int leftLabelId = -1;
    private int rightLabelId = -1;
    private String title;
    private String leftLabel = null;
    private String rightLabel = null;
    private MenuAssets assets;
    private ContextTextAnimator listAnimator;
    private ContextTextAnimator statsAnimator;
    private Slider slider;
    private SpeechBubble bubble;
    private int titleX;
    private int titleY;
    private int titleRowHeight;
    /**
     * 4 when the logo fits both the label column and the top region, otherwise -1; the value is
     * passed to drawMenuAbove.
     */
    private int titleFrame;
    private int iconCenterX;
    private int separatorY;
    private int valueX;
    private int bottomIconX;

    public ResultsPanel(Graphics g, int x, int y, int width, int height, TextSource textSource, int titleId) {
        this.width = width;
        this.height = height;
        this.offsetX = x;
        this.offsetY = y;
        this.graphics = g;
        this.textSource = textSource;
        this.titleId = titleId;
    }

    /**
     * Places the panel at 0,0 with title text 1 and sets label texts 68 and 69, which turns on the
     * stats block.
     */
    public ResultsPanel(Graphics g, int x, int y, int width, int height, TextSource textSource, int statsTitleId, int unused1, int unused2) {
        this(g, 0, 0, width, height, textSource, 1);
        this.leftLabelId = 68;
        this.rightLabelId = 69;
    }

    public final void paint() {
        // targetUnit becomes the position, counted among Renderable2 children only, of the last
        // suspended one, or 0 if none is suspended. For example, the children [label, R, label,
        // R(suspended)] give 1. It indexes iconImages and Config.statValues.
        Entity2 entity = super.firstChild;
        int index = 0;
        int targetUnit = 0;

        for (; entity != null; entity = entity.next) {
            if (entity instanceof Renderable2) {
                if (((Renderable2) entity).isSuspended()) {
                    targetUnit = index;
                }

                ++index;
            }

            if (entity.isVisible()) {
                entity.paint();
            }
        }

        // The logo, frame and title are drawn after the children, so they appear on top of them.
        this.graphics.drawImage(MenuAssets.menuLogo, this.offsetX + 4, this.offsetY + 4, 0);
        this.assets.drawMenuAbove(this.graphics, this.offsetX, this.offsetY, this.width, this.topHeight, this.labelWidth, this.titleRowHeight, this.title, this.titleX, this.titleY, this.titleFrame, 4);
        this.assets.drawMenuBelow(this.graphics, this.offsetX, this.bottomY + this.offsetY, this.width, this.bottomHeight, this.labelWidth, this.titleRowHeight);
        if (this.listAnimator != null) {
            this.listAnimator.draw();
        }

        this.bubble.drawString(this.graphics, this.titleX, this.titleY, this.title);
        long scoreTotal;
        if (this.rightLabelId != -1) {
            scoreTotal = 0L;

            int i;
            // Sums every stat value to show as the total beside the right label.
            for (i = 0; i < Config.statValues.length; ++i) {
                scoreTotal += Config.statValues[i];
            }

            this.graphics.drawImage(MenuAssets.iconImages[targetUnit], this.iconCenterX - (MenuAssets.iconImages[targetUnit].getWidth() >> 1), this.lineHeight + SpeechBubble.fontHeight, 0);
            this.statsAnimator.draw();
            int y = this.separatorY;
            this.graphics.drawLine(this.labelWidth + 2, y, this.width - 2, y);
            Graphics g = this.graphics;
            int lineX = this.valueX;
            y += 4;
            // Draws a vertical divider between the label column and the value column, two text
            // lines tall.
            g.drawLine(lineX, y, this.valueX, y + (SpeechBubble.fontHeight << 1));
            this.bubble.drawString(this.graphics, this.labelWidth + 4, y, this.leftLabel);
            this.bubble.drawString(this.graphics, this.valueX + 4, y, "" + Config.statValues[targetUnit]);
            y += SpeechBubble.fontHeight;
            this.bubble.drawString(this.graphics, this.labelWidth + 4, y, this.rightLabel);
            this.bubble.drawString(this.graphics, this.valueX + 4, y, "" + scoreTotal);
            // Moves below the second text row so the closing line and the icon start under it.
            y += 4 + SpeechBubble.fontHeight;
            this.graphics.drawLine(this.labelWidth + 2, y, this.width - 2, y);
            this.graphics.drawImage(MenuAssets.soldierImage, this.bottomIconX, y + 4, 0);
            this.slider.draw();
        }

        super.paint();
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setX(int x) {
        this.offsetX = x;
    }

    public final void setY(int y) {
        this.offsetY = y;
    }

    /**
     * Lays out the visible children first so that their widths and heights are known before they
     * are measured. Then it builds the label images, stacks the children and derives the title,
     * top, bottom and stats geometry. It replaces the assets and creates new animators or a new
     * slider on every call.
     */
    public final void layout(Scheduler attr) {
        this.assets = new MenuAssets();
        Entity2 entity = super.firstChild;

        for (; entity != null; entity = entity.next) {
            if (entity.isVisible()) {
                entity.layout(attr);
            }
        }

        this.lineHeight = 0;
        // Starts at 1 and adds each label's height plus 1, so three labels 12 high give 40.
        // lineHeight ends up as the height of the last visible label.
        this.contentHeight = 1;
        this.labelWidth = 0;
        entity = super.firstChild;

        for (; entity != null; entity = entity.next) {
            if (entity.isVisible() && entity instanceof TextLabel2) {
                int entityWidth = entity.getWidth() + 4 + 1;
                if (entityWidth > this.labelWidth) {
                    this.labelWidth = entityWidth;
                }

                this.lineHeight = entity.getHeight();
                this.contentHeight = this.contentHeight + (this.lineHeight + 1);
            }
        }

        if (this.labelWidth < MenuAssets.menuLogo.getWidth() + 4) {
            this.labelWidth = MenuAssets.menuLogo.getWidth() + 4;
        }

        this.bubble = new SpeechBubble();
        // One set of images is built here and shared by all visible labels.
        Image top = this.bubble.createFilledImage(this.labelWidth, this.lineHeight, 1, 1, -12464, -332352);
        Image mid = this.bubble.createFilledImage(this.labelWidth, this.lineHeight, 1, 1, -11971742, -13484981);
        Image bottom = this.bubble.createLinedImage(this.labelWidth, this.lineHeight, 1, 1, -11971742, -13484981);
        entity = super.firstChild;

        for (; entity != null; entity = entity.next) {
            if (entity.isVisible() && entity instanceof TextLabel2) {
                ((TextLabel2) entity).setImages(top, mid, bottom);
            }
        }

        // Centres the content in the clip. With a clip height of 208 and content of 40, the first
        // child goes at 85. Every visible child is stacked, but only TextLabel2 children counted
        // toward contentHeight.
        int y = this.graphics.getClipHeight() / 2 - this.contentHeight / 2 + 1;
        entity = super.firstChild;

        for (; entity != null; entity = entity.next) {
            if (entity.isVisible()) {
                entity.setY(y);
                entity.setX(0);
                y += entity.getHeight() + 1;
            }
        }

        // Half of the panel height minus half of the content, and 2 less when the font height is
        // 8.
        this.topHeight = SpeechBubble.fontHeight == 8 ? this.height / 2 - this.contentHeight / 2 - 2 : this.height / 2 - this.contentHeight / 2;
        this.titleRowHeight = SpeechBubble.fontHeight + 2 + 2;
        this.title = this.bubble.mapGlyphs(this.textSource.getText(this.titleId));
        short titleWidth = (short) this.bubble.measureText(this.title);
        // Centres the title in the area to the right of the label column.
        this.titleX = this.labelWidth + (this.width - this.labelWidth) / 2 - titleWidth / 2;
        if (this.titleX + titleWidth > this.width) {
            // Shift binds looser than + and -, so this computes (width - titleWidth + logoWidth) /
            // 2. For example, 176, 150 and 40 give 33.
            this.titleX = this.width - titleWidth + MenuAssets.menuLogo.getWidth() >> 1;
        }

        this.titleY = (this.titleRowHeight >> 1) - (SpeechBubble.fontHeight >> 1);
        if (this.labelWidth >= MenuAssets.menuLogo.getWidth() && this.topHeight >= MenuAssets.menuLogo.getHeight()) {
            this.titleFrame = 4;
        } else {
            this.titleFrame = -1;
        }

        // The region left below the content. bottomY works out to topHeight + contentHeight.
        this.bottomHeight = this.height - this.topHeight - this.contentHeight - 1;
        this.bottomY = this.height - this.bottomHeight - 1;
        if (this.rightLabelId != -1) {
            // iconImages[2] sets the icon column width and iconImages[5] the row height,
            // independent of which icon paint later draws.
            this.iconCenterX = this.labelWidth + (MenuAssets.iconImages[2].getWidth() >> 1);
            int iconRight = this.iconCenterX + (MenuAssets.iconImages[2].getWidth() >> 1) + 4;
            this.statsAnimator = new ContextTextAnimator(this.graphics, iconRight, this.lineHeight + SpeechBubble.fontHeight, this.width - iconRight - 4, MenuAssets.iconImages[5].getHeight());
            this.separatorY = this.lineHeight + SpeechBubble.fontHeight + MenuAssets.iconImages[5].getHeight() + 4;
            this.leftLabel = this.bubble.mapGlyphs(this.textSource.getText(this.leftLabelId).toUpperCase());
            this.rightLabel = this.bubble.mapGlyphs(this.textSource.getText(this.rightLabelId).toUpperCase());
            this.valueX = this.labelWidth + 8;
            // The value column starts 8 past the label column plus the wider of the two label
            // texts.
            this.valueX += this.bubble.measureText(this.leftLabel) > this.bubble.measureText(this.rightLabel) ? this.bubble.measureText(this.leftLabel) : this.bubble.measureText(this.rightLabel);
            this.bottomIconX = this.labelWidth + (this.width - this.labelWidth >> 1) - (MenuAssets.soldierImage.getWidth() >> 1);
            // Half the soldier image height minus 20, used both to raise the slider and as its
            // height.
            int sliderClearance = (MenuAssets.soldierImage.getHeight() >> 1) - 20;
            this.slider = new Slider(this.graphics, this.offsetX + this.bottomIconX + (MenuAssets.soldierImage.getWidth() - 4), this.separatorY + MenuAssets.soldierImage.getHeight() + (SpeechBubble.fontHeight << 1) + 8 - sliderClearance, this.width - this.bottomIconX - MenuAssets.soldierImage.getWidth(), sliderClearance, 3);
            this.slider.start();
        } else if (this.bottomHeight > this.titleRowHeight) {
            this.listAnimator = new ContextTextAnimator(this.graphics, this.offsetX + 4, this.bottomY + 4, this.labelWidth - 4 - 4, this.bottomHeight - 8);
        }
    }

    /**
     * Forwards onShown only to visible children.
     */
    public final void onShown(Scheduler attr) {
        Entity2 entity = super.firstChild;

        for (; entity != null; entity = entity.next) {
            if (entity.isVisible()) {
                entity.onShown(attr);
            }
        }
    }

    public final boolean isVisible() {
        return true;
    }
}
