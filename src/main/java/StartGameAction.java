/**
 * When executed, asks its owner to change state with the arguments 0 and 2, and it is always
 * enabled.
 */
final class StartGameAction implements Overlay2 {

    private final MenuHost owner;

    public StartGameAction(MenuHost o) {
        owner = o;
    }

    public final void execute() {
        owner.changeState(0L, 2L);
    }

    public final boolean isEnabled() {
        return true;
    }

}
