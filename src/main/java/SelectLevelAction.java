/**
 * Stores its level value as SaveGame.languageId, switches the shared strings to that language, and
 * sets the title screen menu's pending target to 4.
 */
final class SelectLevelAction implements ActionHandler {
    private int level;
    private final TitleScreen menu;

    SelectLevelAction(TitleScreen menu, int level) {
        this.menu         = menu;
        this.level        = level;
    }

    public final void onPress() {
        SaveGame.languageId = level;
        SaveGame.strings.setLanguage(level);
        TitleScreen.getMenu(menu).setPending(4);
    }
    public final boolean isEnabled() { return true; }
}
