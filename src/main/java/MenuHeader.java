/**
 * Page header: the game logo centred near the top.
 */
public final class MenuHeader {
    public final void paint() {
        if (MenuGraphics.logo != null) {
            Display2.graphics.drawImage(MenuGraphics.logo, (Display2.width >> 1) - (MenuGraphics.logo.getWidth() >> 1), 10, 0);
        }
    }

    public final int getHeight() {
        return MenuGraphics.logo == null ? 10 : MenuGraphics.logo.getHeight() + 20;
    }
}
