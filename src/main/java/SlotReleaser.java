/**
 * Task that is always ready; release selects its slot in the owner's menu and stores it as the
 * search index.
 */
final class SlotReleaser implements Task {
    private int slot;
    private final RaceScreen3 owner;

    public SlotReleaser(RaceScreen3 viewer, int slotIndex) {
        this.owner = viewer;
        this.slot = slotIndex;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final void execute() {
        RaceScreen3.getMenu(this.owner).setPage(this.slot);
        RaceScreen3.setSearchIndex(this.owner, this.slot);
        // Leaving a buddy's page this way drops the buddy chosen there (Connect would use it).
        GameState.selectedAddress = null;
    }
}
