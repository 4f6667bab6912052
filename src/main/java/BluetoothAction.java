/**
 * Hosts a Bluetooth race: the host picks the track, then the car.
 */
final class BluetoothAction implements Task {
    BluetoothAction(RaceScreen3 owner) {
    }

    public final void execute() {
        GameState.startRequested = 1;
        ((RaceStage) GameState.screens[5]).setMode(0);
        GameState.screenManager.setScreen(GameState.screens[4]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
