/**
 * A Task whose execute does nothing and which always reports itself as disabled.
 */
final class NoopTask implements Task {
    NoopTask(Lifecycle host) {
    }

    NoopTask() {
    }

    @Override
    public final void execute() {
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
