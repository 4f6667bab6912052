/**
 * Keeps the game's progress in static fields shared by every caller: score and level, a penalty
 * clamped to ±10, counters, elapsed time, the stage number, an alive flag, and the player and
 * stage objects. resetGame must run first to build the player. setStage must be called before
 * tick, which reads the stage's index and outcome to advance the stage number and move the
 * penalty. addScore raises the level when the level score outgrows the best score by a fifth.
 */
public final class GameState2 {
    private static int scoreDecayLimit;
    private static int penaltyLevel;
    private static long elapsedTime;
    private static int killCount;
    private static int turnCount;
    private static int level;
    private static int levelScore;
    private static int bestScore;
    private static int currentStage;
    private static boolean alive;
    private static PlayerStats player;
    private static StageRecord stage;

    static {
        int[] thresholds = {30, 80, 160, 300, 500, 900, 1500, 2200};
        level = 1;
        bestScore = 5000;
        alive = true;
    }

    public static StageRecord getStage() {
        return stage;
    }

    public static void setStage(StageRecord stage) {
        GameState2.stage = stage;
    }

    public static void revive() {
        alive = true;
    }

    public static boolean isAlive() {
        return alive;
    }

    public static void setCurrentStage(int stageNumber) {
        currentStage = stageNumber;
    }

    public static int getCurrentStage() {
        return currentStage;
    }

    public static PlayerStats getPlayer() {
        return player;
    }

    public static void setPlayer(PlayerStats player) {
        GameState2.player = player;
    }

    public static void resetElapsed(long elapsed) {
        elapsedTime = 0L;
    }

    /**
     * A zero level score resets the best score to 5000 before adding. A level is gained only when
     * the new total exceeds 1.2 times the best score, which then becomes the new best: from 5000
     * the bar is 6000, and reaching 6500 raises it to 7800.
     */
    public static void addScore(int points) {
        if (levelScore == 0) {
            bestScore = 5000;
        }
        // Adds the points, then sets the limit to 5000.
        levelScore += points;
        scoreDecayLimit = 5000;
        if (bestScore * 1.2F < levelScore) {
            bestScore = levelScore;
            level++;
        }
    }

    /**
     * Adds delta and clamps the result to -10..10, e.g. 9 + 3 gives 10.
     */
    private static void adjustPenalty(int delta) {
        if ((penaltyLevel += delta) > 10) {
            penaltyLevel = 10;
        } else if (penaltyLevel < -10) {
            penaltyLevel = -10;
        }
    }

    public static void addKills(int count) {
        killCount += count;
    }

    /**
     * Needs a stage set via setStage, because resetGame leaves it null. The stage number becomes
     * the stage's index plus one, and going past 12 clears alive. Outcome 1 lowers the penalty by
     * one, outcome 0 raises it, and any other outcome leaves it.
     */
    public static void tick() {
        GameState2.turnCount++;
        int next = stage.getIndex() + 1;
        GameState2.currentStage = next;
        if (next > 12) {
            GameState2.alive = false;
        }
        if (GameState2.stage.getOutcome() == 1) {
            adjustPenalty(-1);
        } else if (GameState2.stage.getOutcome() == 0) {
            adjustPenalty(1);
        }
    }

    public static int getLevel() {
        return level;
    }

    public static void addElapsed(long delta) {
        elapsedTime += delta;
    }

    public static long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Restores the counters and flags to their start values and drops the stage; elapsedTime is
     * not touched here. Builds a fresh player from a cleared copy of Catalog object 1 and gives it
     * four ship cards.
     */
    public static void resetGame() {
        GameState2.scoreDecayLimit = 5000;
        GameState2.penaltyLevel = 0;
        GameState2.killCount = 0;
        GameState2.turnCount = 0;
        GameState2.level = 1;
        GameState2.levelScore = 0;
        GameState2.bestScore = 5000;
        GameState2.currentStage = 0;
        GameState2.alive = true;
        GameState2.alive = true;
        GameState2.currentStage = 0;
        GameState2.stage = null;
        PlayerStats playerStart = Catalog.getObjects()[1].copy();
        GameState2.player = playerStart;
        playerStart.clear();
        Card[] cards;
        (cards = new Card[4])[0] = Catalog.getShips()[0].copyWith(1, Catalog.getShips()[0].getVariant());
        cards[1] = Catalog.getShips()[3].copyWith(1, Catalog.getShips()[3].getVariant());
        cards[2] = Catalog.getShips()[12].copyWith(1, Catalog.getShips()[12].getVariant());
        cards[3] = Catalog.getShips()[6].copyWith(1, Catalog.getShips()[6].getVariant());
        PlayerStats player = GameState2.player;
        for (int j = 0; j < cards.length; j++) {
            player.setSlot(cards[j]);
        }
    }
}
