/*
 * Owns a sprite model of num particles and a parallel array holding each particle's remaining
 * lifetime. The constructor and reset scatter each particle to a random point in a cube of side
 * spread centred on the emitter. They also give each particle a lifetime of lifeTime plus jitter.
 * advance counts the lifetimes down and moves the sprite times forward. The model's active flag is
 * what isAlive reports: advance clears it and sets it again only while some particle is inside its
 * live window. After dispose the model field is null.
 */
import java.util.Random;

/**
 * A particle emitter. Each update it advances the particle lifetimes
 * and updates its sprite model.
 */
public final class ParticleEmitter2 implements Attachment
{
    private Model model;
    private int lifeTime;
    private int speed;
    private int spread;
    private int[] lifetimes;
    private int lifeJitter;

    public ParticleEmitter2(int num, Updatable owner, int spritewidth, int spriteheight,
	    int size, int imageType, int format, int GridMap, int spritePriority, int priorityJitter)
    {
	// The particle spread is fixed at 512 for emitters built this way.
	this(num, owner, spritewidth, spriteheight, size, imageType, format, GridMap, spritePriority,
		priorityJitter, 512);
    }

    private ParticleEmitter2(int num, Updatable owner, int spritewidth, int spriteheight,
	    int size, int imageType, int format, int GridMap, int spritePriority, int priorityJitter,
	    int range)
    {
	// The GridMap argument is kept as the speed that advance uses, and spritePriority and
	// priorityJitter become the base lifetime and its jitter.
	this.speed = GridMap;
	this.lifeTime = spritePriority;
	this.lifeJitter = priorityJitter;
	this.spread = range;
	this.lifetimes = new int[num];
	model = Model.create(spritewidth, spriteheight, size, imageType, format, GridMap, num,
		(byte) 2);
	model.setOwner(owner);
	Model m = model;
	int[] sprPositions = ((IndexedSprite) m).getPositions();
	int[] sprTimes = ((IndexedSprite) m).getTimes();

	Random r = new Random();
	for (int i = 0; i < num; i++)
	{
	    // Each coordinate is uniform in [-spread/2, spread/2), so with spread 512 it runs from
	    // -256 to 255.
	    sprPositions[3 * i] = r.nextInt(this.spread) - (this.spread >> 1);
	    sprPositions[3 * i + 1] = r.nextInt(this.spread) - (this.spread >> 1);
	    sprPositions[3 * i + 2] = r.nextInt(this.spread) - (this.spread >> 1);
	    sprTimes[i] = 0;
	    // Lifetime is lifeTime plus a value in [-lifeJitter/2, lifeJitter/2); lifeJitter must be
	    // positive or Random.nextInt throws.
	    this.lifetimes[i] = r.nextInt(lifeJitter) - (lifeJitter >> 1) + this.lifeTime;
	}
	// The emitter starts inactive, and reset is what switches it on.
	model.setActive(false);
    }

    public final Model getParticles()
    {
	return model;
    }

    /**
     * Scatters particles back near the source and restarts their lifetimes.
     */
    public final void reset()
    {
	Model m = model;
	int[] sprPositions = ((IndexedSprite) m).getPositions();
	int[] sprTimes = ((IndexedSprite) m).getTimes();

	Random r = new Random();
	for (int i = 0; i < sprTimes.length; i++)
	{
	    sprPositions[i * 3] = r.nextInt(spread) - (spread >> 1);
	    sprPositions[i * 3 + 1] = r.nextInt(spread) - (spread >> 1);
	    sprPositions[i * 3 + 2] = r.nextInt(spread) - (spread >> 1);
	    sprTimes[i] = 0;
	    lifetimes[i] = r.nextInt(lifeJitter) - (lifeJitter >> 1) + lifeTime;
	}
	model.setActive(true);
    }

    public final void advance(int millis)
    {
	int[] appTimes = ((IndexedSprite) model).getTimes();
	// Integer math, so short frames can add nothing: 50 ms with speed 4 and lifeTime 1000 gives
	// 200 / 1000 = 0. lifeTime must not be zero.
	int progressQuantity = millis * speed / lifeTime;
	model.setActive(false);
	for (int i = 0; i < appTimes.length; i++)
	{
	    // Only lifetimes strictly between 0 and lifeTime advance and keep the model active. A
	    // particle still at or above lifeTime waits, and an expired one has its time held at 0.
	    if (lifetimes[i] > 0 && lifetimes[i] < lifeTime)
	    {
		appTimes[i] += progressQuantity;
		model.setActive(true);
	    }
	    else
		appTimes[i] = 0;
	    // Lifetimes keep falling past zero on every call, and only reset raises them again.
	    lifetimes[i] -= millis;
	}
    }

    public final boolean isAlive()
    {
	return model.isActive();
    }

    /**
     * Releases the particle model.
     */
    public final void dispose()
    {
	if (model != null)
	    model.destroy();
	model = null;
	lifetimes = null;
    }
}
