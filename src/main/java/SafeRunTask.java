/**
 * Task that saves game progress when executed and discards any exception, so a failed save does
 * not reach the caller; always enabled.
 */
final class SafeRunTask
implements Task {
    SafeRunTask(RaceScreen3 raceScreen3) {
    }

    public final void execute() {
        try {
            GameState.saveProgress();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
