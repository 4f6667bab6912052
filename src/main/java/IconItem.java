import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An entry that stays locked, drawn with the lock icon, until the level progress reaches the
 * required value.
 */
public final class IconItem extends ButtonItem {
    public static Image icon;
    private int required;

    public IconItem(StringTable2 strings, int textId, Graphics g, Task task, int required) {
        super(strings, textId, g, task);
        this.required = required;
    }

    public final boolean isDisabled() {
        return GameState.unlockedTrack < required;
    }

    public final void refreshChildren() {
        super.refreshChildren();
        if (isDisabled() && icon != null) {
            graphics.drawImage(icon, posX - icon.getWidth() - 2, posY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
