/**
 * A menu entry whose label types in one character at a time and shows its Toggle's yes or no image
 * once fully typed. reset loads the text for textId unless it is -1, then restarts with no
 * characters, timer 15 and brightness 255. advance and rewind each subtract MenuGraphics.fadeStep
 * from the timer and move charIndex one step once it has dropped below 0, returning true at the
 * end or the start. paint draws the typed prefix; when unselected, its grey fades by fadeStep >> 3
 * per frame down to a floor of 107. isComplete is true with no toggle or an enabled one.
 */
public final class TypewriterLabel extends MenuItem2 {
    private String text;
    private int textId;
    private int charIndex;
    private int charTimer;
    private int brightness;
    private boolean highlighted;
    private int rightEdge;

    public TypewriterLabel(Toggle innerToggle, int i) {
        super(innerToggle);
        text = "";
        textId = i;
    }

    public final void paint() {
        if(highlighted) {
            MenuGraphics.drawPulse(super.x + Display2.font.substringWidth(text, 0, charIndex), super.y);
            Display2.graphics.setColor(0xFFD30B);
            if(charIndex >= text.length() && charIndex != 0)
                if(((Toggle)super.toggle).isOn())
                    Display2.graphics.drawImage(MenuGraphics.toggleYesYellow, rightEdge - MenuGraphics.toggleYesYellow.getWidth(), (super.y - (MenuGraphics.toggleYesYellow.getHeight() >> 1)) + (Display2.font.getHeight() >> 1), 0);
                else
                    Display2.graphics.drawImage(MenuGraphics.toggleNoYellow, rightEdge - MenuGraphics.toggleNoYellow.getWidth(), (super.y - (MenuGraphics.toggleNoYellow.getHeight() >> 1)) + (Display2.font.getHeight() >> 1), 0);
        } else {
            Display2.graphics.setColor(brightness << 16 | brightness << 8 | brightness);
            if(charIndex >= text.length() && charIndex != 0)
                if(((Toggle)super.toggle).isOn())
                    Display2.graphics.drawImage(MenuGraphics.toggleYesGreen, rightEdge - MenuGraphics.toggleYesGreen.getWidth(), (super.y - (MenuGraphics.toggleYesGreen.getHeight() >> 1)) + (Display2.font.getHeight() >> 1), 0);
                else
                    Display2.graphics.drawImage(MenuGraphics.toggleNoGreen, rightEdge - MenuGraphics.toggleNoGreen.getWidth(), (super.y - (MenuGraphics.toggleNoGreen.getHeight() >> 1)) + (Display2.font.getHeight() >> 1), 0);
        }
        Display2.graphics.drawString(text.substring(0, charIndex), super.x, super.y, 0);
        if(charIndex > 0 && charIndex < text.length())
            MenuGraphics.drawHighlight(super.x + Display2.font.substringWidth(text, 0, charIndex), super.y);
        if(brightness > 107)
            brightness -= MenuGraphics.fadeStep >> 3;
        else
            brightness = 107;
    }

    public final void select() {
        highlighted = true;
    }

    public final void deselect() {
        highlighted = false;
        brightness = 255;
    }

    public final boolean isComplete() {
        if(super.toggle == null || super.toggle.isEnabled())
            return true;
        else
            return false;
    }

    public final void reset() {
        if(textId != -1)
            text = LanguageLoader.getString(textId);
        Display2.font.stringWidth(text);
        lineHeight = Display2.font.getHeight();
        charIndex = 0;
        charTimer = 15;
        brightness = 255;
    }

    public final boolean advance() {
        if(charTimer < 0) {
            charIndex = charIndex < text.length() ? charIndex + 1 : charIndex;
            charTimer = 15;
        }
        charTimer -= MenuGraphics.fadeStep;
        if(charIndex >= text.length())
            return true;
        else
            return false;
    }

    public final boolean rewind() {
        deselect();
        if(charTimer < 0) {
            charIndex = charIndex > 0 ? charIndex - 1 : 0;
            charTimer = 15;
        }
        charTimer -= MenuGraphics.fadeStep;
        if(charIndex == 0)
            return true;
        else
            return false;
    }

    public final void skipToEnd() {
        charIndex = text.length();
    }

    public final void setRightEdge(int x) {
        rightEdge = x;
    }
}
