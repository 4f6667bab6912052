/**
 * Draws a three-slot progress strip at the bottom of the screen: three black slots, then one
 * highlighted slot that moves one place right on each call and wraps after the third.
 */
final class LoadingBarPainter extends LoadingScreen2 {
    private int frame;

    public LoadingBarPainter(GameScreen screen) {
        frame = 0;
    }

    // ローディングバー描画
    public final void logProgress() {
        SaveGame.graphics.setColor(0);

        for (int i = 0; i < 3; i++) {
            SaveGame.graphics.fillRect(SaveGame.screenWidth / 3 + 4 + (SaveGame.screenWidth / 9) * i, SaveGame.screenHeight - 2, SaveGame.screenWidth / 9 - 4, 4);
        }

        SaveGame.graphics.setColor(849099);
        SaveGame.graphics.fillRect(SaveGame.screenWidth / 3 + 5 + (SaveGame.screenWidth / 9) * frame, SaveGame.screenHeight - 1, SaveGame.screenWidth / 9 - 5, 3);
        frame++;

        if (frame > 2)
            frame = 0;
    }
}
