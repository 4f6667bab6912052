/** Client (side 1) or server (side 0) of the Bluetooth race; the server picks the planet first. */
final class NetworkRoleAction implements ActionHandler {
    private final TitleScreen owner;
    private final int side;

    NetworkRoleAction(TitleScreen owner, int side) {
        this.owner = owner;
        this.side = side;
    }

    public final void onPress() {
        SaveGame.networkRole = 2;
        ((RaceScene) SaveGame.screens[6]).setPlayerSide(this.side);
        TitleScreen.setSelectedIndex(this.owner, this.side == 0 ? 3 : 4);
        TitleScreen.setTransitioning(this.owner, true);
        TitleScreen.resetLogoOffset(this.owner, 1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
