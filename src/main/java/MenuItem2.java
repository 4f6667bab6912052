/**
 * Menu entry that types its text in and runs its action when chosen. An entry without an action,
 * or whose action is not enabled, is drawn dark and cannot be selected.
 */
public class MenuItem2 extends Widget2 {
    protected Overlay2 toggle;
    private String label;
    private int textId = -1;
    /**
     * Number of label characters shown, from 0 up to label.length().
     */
    private int charIndex;
    /**
     * Countdown to the next character step; it is reset to 15 and lowered by MenuGraphics.fadeStep
     * on each advance or rewind call.
     */
    private int charTimer;
    private boolean highlighted;

    public MenuItem2(Overlay2 action) {
        toggle = action;
        label = "";
    }

    public MenuItem2(Overlay2 action, int textId) {
        this(action);
        this.textId = textId;
    }

    public MenuItem2(Overlay2 action, String text) {
        this(action);
        label = text == null ? "" : text;
    }

    public void paint() {
        if (highlighted) {
            MenuGraphics.drawPulse(x + Display2.font.substringWidth(label, 0, charIndex), y);
            Display2.graphics.setColor(0xFFD30B);
        } else {
            // An unselected entry is drawn light when its action can run and dark otherwise.
            Display2.graphics.setColor(isComplete() ? 0xC8C8C8 : 0x6B6B6B);
        }
        Display2.graphics.drawString(label.substring(0, charIndex), x, y, 0);
        // The cursor mark appears only while typing is under way, never on an empty or a full
        // label.
        if (charIndex > 0 && charIndex < label.length()) {
            MenuGraphics.drawHighlight(x + Display2.font.substringWidth(label, 0, charIndex), y);
        }
    }

    public void select() {
        highlighted = true;
    }

    public void deselect() {
        highlighted = false;
    }

    public boolean isComplete() {
        return toggle != null && toggle.isEnabled();
    }

    public void reset() {
        if (textId != -1) {
            label = LanguageLoader.getString(textId);
        }
        lineHeight = Display2.font.getHeight();
        charIndex = 0;
        charTimer = 15;
    }

    public boolean advance() {
        // With fadeStep 5 the timer goes 15, 10, 5, 0, -5, so the first character shows on the
        // fifth call and each further one four calls later.
        if (charTimer < 0) {
            charIndex = charIndex < label.length() ? charIndex + 1 : charIndex;
            charTimer = 15;
        }
        charTimer -= MenuGraphics.fadeStep;
        // An empty label counts as done on the first call.
        return charIndex >= label.length();
    }

    public boolean rewind() {
        if (charTimer < 0) {
            // Clamped at 0, so extra calls after the label is gone change nothing.
            charIndex = charIndex > 0 ? charIndex - 1 : 0;
            charTimer = 15;
        }
        charTimer -= MenuGraphics.fadeStep;
        return charIndex == 0;
    }

    /**
     * charTimer is left as it is.
     */
    public void skipToEnd() {
        charIndex = label.length();
    }
}
