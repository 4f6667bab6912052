/**
 * Tracks the host opponent's progress through a list of waypoint pairs over a number of rounds,
 * adding up the time between ticks until the last round ends. The other getters report round and
 * attempt counters and pass on checkpoint data from the host's car.
 */
public final class TargetTracker implements Tickable {
   private int[] targets;
   private int targetIndex;
   private boolean finished;
   private long lastTime;
   public int totalRounds;
   public int round;
   private Opponent host;
   private int attempts;
   private long elapsedTime;

   public TargetTracker(int[] targets, int index, Opponent host) {
      this.targets = targets;
      // -1 marks that no tick has happened yet, so the first tick only records the time.
      this.lastTime = -1L;
      // Pair 0 is never tested; each round starts at pair 1.
      this.targetIndex = 1;
      this.finished = false;
      this.totalRounds = 1;
      this.round = 1;
      this.host = host;
      this.attempts = 1;
      this.elapsedTime = 0L;
   }

   public final boolean isStateB() {
      return this.finished;
   }

   public final void tick(long time) {
      if(!this.finished) {
         if(this.lastTime != -1L) {
            long delta = time - this.lastTime;
            this.elapsedTime += delta;
         }

         this.lastTime = time;
         // targets holds x/y pairs; the next one counts as reached within 1000 units on both axes
         if(Math.abs(this.host.model.getX() - this.targets[2 * this.targetIndex]) < '\u03e8' && Math.abs(this.host.model.getZ() - this.targets[2 * this.targetIndex + 1]) < '\u03e8') {
            ++this.targetIndex;
            if(2 * this.targetIndex >= this.targets.length) {
               // With totalRounds 1, the end of the first pass finishes tracking; later ticks
               // return at once, so elapsedTime stops growing.
               if(this.round == this.totalRounds) {
                  this.finished = true;
                  return;
               }

               this.targetIndex = 1;
               ++this.round;
            }
         }

      }
   }

   public final int getRate() {
      // Example: checkpoint 15 of a 30-point path gives 60*15/30 = 30. The result is 0 if the path
      // or the car is null.
      return LevelLoader.cameraPath != null && this.host.car != null?60 * this.host.car.getCheckpointIndex() / LevelLoader.cameraPath.getPointCount():0;
   }

   public final int getStateD() {
      return this.attempts;
   }

   public final int getStateC() {
      return this.round;
   }

   public final int getStateA() {
      return this.host.car.getCheckpointIndex();
   }

   public final int getStateB() {
      return this.host.car.getCheckpointDistance();
   }

   /**
    * The argument is ignored; attempts always returns to 1.
    */
   public final void setStateA(int value) {
      this.attempts = 1;
   }

   public final long getTimeValue() {
      return this.elapsedTime;
   }

   /**
    * Adds one to the attempt count instead of clearing any state.
    */
   public final void reset() {
      ++this.attempts;
   }
}
