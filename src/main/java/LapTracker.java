/**
 * Tracks the player's progress around a course given as x,z checkpoint pairs, counting laps and
 * the race time that has passed. Each tick adds the time since the previous tick to the elapsed
 * total. When the player's body comes within 1000 units of the next checkpoint on both x and z,
 * the tracker moves to the following checkpoint. Past the last pair it wraps back to checkpoint 1
 * and counts a lap, until lapsDone equals lapsTotal; then it stops as finished. The getters expose
 * lap count, stage and the player's own checkpoint progress.
 */
public final class LapTracker
implements Tickable {
    /**
     * Flat array of x,z pairs; pair 0 is never tested, because nextCheckpoint starts at 1 and
     * resets to 1.
     */
    private int[] checkpoints;
    private int nextCheckpoint;
    private boolean finished;
    private long lastTime;
    public int lapsTotal;
    public int lapsDone;
    public int stage;
    private long elapsedTime;

    public LapTracker(int[] checkpoints, int lapsTotal) {
        this.checkpoints = checkpoints;
        // -1 marks that no tick has happened yet, so the first tick only records the time and adds
        // nothing.
        this.lastTime = -1;
        this.nextCheckpoint = 1;
        this.finished = false;
        this.lapsTotal = lapsTotal;
        this.lapsDone = 1;
        this.stage = 4;
    }

    public final boolean isStateB() {
        return this.finished;
    }

    public final void tick(long time) {
        if (this.finished) {
            return;
        }
        if (this.lastTime != -1) {
            this.elapsedTime += time - this.lastTime;
        }
        this.lastTime = time;
        if (Math.abs(Race.playerBody.getX() - this.checkpoints[2 * this.nextCheckpoint]) < 1000 && Math.abs(Race.playerBody.getZ() - this.checkpoints[2 * this.nextCheckpoint + 1]) < 1000) {
            ++this.nextCheckpoint;
            // Example: a 10-entry array holds pairs 0 to 4; reaching pair 4 makes nextCheckpoint
            // 5, and 2 * 5 >= 10 ends the lap.
            if (2 * this.nextCheckpoint >= this.checkpoints.length) {
                if (this.lapsDone == this.lapsTotal) {
                    this.finished = true;
                    return;
                }
                this.nextCheckpoint = 1;
                ++this.lapsDone;
            }
        }
    }

    public final int getSpeed() {
        if (LevelLoader.cameraPath == null || Race.player == null) {
            return 0;
        }
        // Integer division: index 15 on a 30-point camera path gives 60 * 15 / 30 = 30.
        return 60 * Race.player.getCheckpointIndex() / LevelLoader.cameraPath.getPointCount();
    }

    public final int getStateD() {
        return this.stage;
    }

    public final int getStateC() {
        return this.lapsDone;
    }

    public final int getStateA() {
        return Race.player.getCheckpointIndex();
    }

    public final int getStateB() {
        return Race.player.getCheckpointDistance();
    }

    public final void setStateA(int value) {
        this.stage = 1;
    }

    public final long getTimeValue() {
        return this.elapsedTime;
    }

    public final void reset() {
        ++this.stage;
    }
}
