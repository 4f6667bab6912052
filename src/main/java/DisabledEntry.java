/**
 * A menu line that is shown but cannot be chosen.
 */
final class DisabledEntry extends MenuAction {
    DisabledEntry(PlanetScene scene) {
    }

    public final void onSelect() {
    }

    public final boolean isEnabled() {
        return false;
    }
}
