/**
 * The player's car: its physics (player) and its body node (playerBody), plus the remote car's
 * body (opponent) in a Bluetooth race. No packet carries the other side's car, so the opponent
 * is drawn with the local car's model.
 */
public final class Race {
    public static VehicleController player;
    public static SceneNode2 playerBody;
    public static SceneNode2 opponent;
    private static CarLoader playerLoader;
    private static CarLoader opponentLoader;

    /** Loads the chosen car; with true also the remote car's model. */
    public static void init(boolean withOpponentModel) {
        playerLoader = new CarLoader();
        playerLoader.loadSetup(GameState.playerCarId, null);
        player = playerLoader.physics;
        playerBody = playerLoader.animator;
        if (withOpponentModel) {
            opponentLoader = new CarLoader();
            opponentLoader.loadSetup(GameState.playerCarId, null);
            opponent = opponentLoader.animator;
        }
    }

    public static void clear() {
        if (playerLoader != null) playerLoader.release();
        if (opponentLoader != null) opponentLoader.release();
        playerLoader = opponentLoader = null;
        opponent = null;
    }
}
