/**
 * ui state base class
 */
public abstract class UiState {
    /**
     * Handles key input.
     * @param keyCode the key pressed
     */
    public abstract void handleKey(int keyCode);

    /**
     * Updates the UI state.
     */
    public abstract void update();

    /**
     * Draws the UI state.
     */
    public abstract void draw();

    /**
     * Returns whether this state is done.
     * @return true if done, false otherwise
     */
    public abstract boolean isDone();
}
