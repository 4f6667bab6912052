/**
 * A screen of the game: Storage initializes it when shown, hands it the key bits every frame and
 * releases it when another screen is shown.
 */
public abstract class GameState3 {
    public abstract void initialize();

    public abstract void release();

    public abstract void processKeys(int keys);
}
