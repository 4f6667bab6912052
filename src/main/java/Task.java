/**
 * Deferred unit of work. isReady() says whether run() may be called now.
 */
public interface Task {
    public void run();

    public boolean isReady();
}
