/**
 * On press, stores its page value as the global language id, switches the string table to that
 * language and marks the owner's menu pending with 1.
 */
final class PageSwitchTask implements ActionHandler {
    private int page;
    private final MenuScreen owner;

    PageSwitchTask(MenuScreen owner, int page) {
        this.owner = owner;
        this.page = page;
    }

    public final void onPress() {
        SaveGame.languageId = this.page;
        SaveGame.strings.setLanguage(this.page);
        MenuScreen.getMenu(this.owner).setPending(1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
