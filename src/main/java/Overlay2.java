/**
 * Menu action that can be executed and reports whether it is enabled.
 */
public interface Overlay2 {

    // -- Rendering --

    void execute();

    // -- State query --

    boolean isEnabled();
}
