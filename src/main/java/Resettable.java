/**
 * Contract for objects that report completion and can be restarted.
 */
public interface Resettable {
    boolean isDone();
    
    void reset();
}
