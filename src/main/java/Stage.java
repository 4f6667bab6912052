/**
 * Contract for a game stage: level, speed and gravity setters, status queries such as lives,
 * score, timer and pause, a bounds test, scene node access, entity spawning and reset.
 */
public interface Stage {
   void setLevel(int level);

   void setSpeed(int speed);

   void setGravity(int gravity);

   int getLives();

   boolean isActive();

   int getScore();

   int getLevel();

   int getTimer();

   boolean isWithinBounds(long x, long y, long z);

   void attachView(ChildList view);

   Node2 getRenderer();

   Node2 getCamera();

   ParticleEmitter getTexture();

   void spawnEntity(int x1, int y1, int z1, int x2, int y2, int z2, SceneGroupNode source, long time);

   boolean isPaused();

   int getMaxLevel();

   void reset();
}
