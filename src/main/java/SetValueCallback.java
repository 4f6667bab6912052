/**
 * Task that applies the stored language value to GameState and its string table, then switches the
 * owner's menu to page 1; it is always enabled.
 */
final class SetValueCallback implements Task {
    private int value;
    private final LoadingBarScreen owner;

    SetValueCallback(LoadingBarScreen screen, int v) {
        this.owner = screen;
        this.value = v;
    }

    public final void execute() {
        GameState.language = this.value;
        GameState.strings.setLanguage(this.value);
        LoadingBarScreen.getMenuRoot(this.owner).setPage(1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
