/**
 * Drawable overlay that reports when it is finished.
 */
public interface Overlay2 {

    // -- Rendering --

    void draw();

    // -- State query --

    boolean isFinished();
}
