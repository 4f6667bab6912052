/*
 * updateAll fills everything below the logo with one solid colour, lets SceneNode3.updateAll draw
 * the child nodes, and then draws the soft keys on top. enterAll and exitAll pass the scheduler to
 * each child in sibling order.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen menu page that shows one text box and its soft keys. Entering and leaving take
 * effect at once.
 */
public final class InfoMenuPage extends SceneNode3 {
    private int width;
    private int height;
    private Graphics graphics;
    private ImageMenuItem[] softKeys = new ImageMenuItem[2];
    private int softKeyCount;

    public InfoMenuPage(int unused, int width, int height, Graphics graphics) {
        this.width = width;
        this.height = height;
        this.graphics = graphics;
    }

    public final void addSoftKey(ImageMenuItem softKey) {
        softKeys[softKeyCount] = softKey;
        // The index wraps, so a third soft key replaces the first: the count goes 0, 1, then back
        // to 0.
        softKeyCount = (softKeyCount + 1) % softKeys.length;
    }

    public final void updateAll() {
        graphics.setColor(2193556);
        // Starts below SaveGame.logoHeight, so the logo area at the top is left as it is.
        graphics.fillRect(0, SaveGame.logoHeight, width, height - SaveGame.logoHeight);
        super.updateAll();
        for (int i = 0; i < softKeys.length; i++) {
            if (softKeys[i] != null) {
                softKeys[i].updateAll();
            }
        }
    }

    public final void enterAll(SlotScheduler scheduler) {
        for (SceneNode3 child = firstChild; child != null; child = child.nextSibling) {
            child.enterAll(scheduler);
        }
    }

    public final void exitAll(SlotScheduler scheduler) {
        for (SceneNode3 child = firstChild; child != null; child = child.nextSibling) {
            child.exitAll(scheduler);
        }
    }

    public final int getPriority() {
        return width;
    }

    public final int getIndex() {
        return 0;
    }

    public final int getDepth() {
        return height;
    }

    /**
     * Position and layer are fixed by the constructor, so both setters ignore their argument.
     */
    public final void setPriority(int p) {
    }

    public final void setLayer(int l) {
    }

    public final boolean isActive() {
        return true;
    }
}
