/**
 * Deferred unit of work. isEnabled() says whether execute() may be called now.
 */
public interface Task {
    public void execute();

    public boolean isEnabled();
}
