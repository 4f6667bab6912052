/*
 * Draws a burst of ten line segments flying out from one point, then passes render and update on
 * to the next component in the chain. applyTransform starts a burst only when none is running. It
 * stores the origin, sets remaining to 4 and gives each segment an offset against the velocity,
 * with random variation. Each render call while remaining is positive decrements it and builds the
 * segments from it. It then writes a command list made of a header, a primitive word, the
 * coordinates, the colours and a terminator. Every array holds a single burst slot, so the loops
 * over i run once.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

/**
 * Short-lived burst of coloured line segments spreading out from a point.
 */
public final class TrailEffect extends Component2 implements Renderable
{

    public TrailEffect()
    {
	allocate();
    }

    private int activeCount; //how many subeffects are currently active?

    private Vector3D[] origins; //start positions of the effects

    private int phase = 0;

    private int commandList[] = new int[73]; //2 header words, 60 coordinates, 10 colours, terminator
    private int remaining[] = new int[1]; //how long the effects lasts

    private int[] vertexData = new int[60];

    private Random random = new Random();

    private Vector3D[][] offsets; //vertex offsets to make more diff.

    public final void release()
    {
	offsets = null;
	remaining = null;
	vertexData = null;
	commandList = null;
    }

    public final void render(Camera2 context, Graphics3D g3d, Effect3D effect)
    {
	activeCount = countActive();

	// Phase climbs by 25 per frame up to 275, then wraps to 0, and fills the low bits of every
	// segment colour.
	if (phase < 256)
	    phase += 25;
	else
	    phase = 0;

	if (activeCount > 0)
	{
	    int vd = 0;
	    for (int i = 0; i < 1; i++)
	    {
		if (remaining[i] > 0)
		{
		    remaining[i]--;
		    for (int n = 0; n < 10; n++)
		    {
			// The endpoints sit at steps 3 - remaining and 4 - remaining, so each frame moves a
			// segment one offset further out. For example, the first frame after a start has
			// remaining 3 and spans origin to origin + offset.
			vertexData[vd++] = origins[i].x
				+ (4 - (remaining[i] + 1)) * offsets[i][n].x;
			vertexData[vd++] = origins[i].y
				+ (4 - (remaining[i] + 1)) * offsets[i][n].y;
			vertexData[vd++] = origins[i].z
				+ (4 - (remaining[i] + 1)) * offsets[i][n].z;

			vertexData[vd++] = origins[i].x
				+ (4 - remaining[i]) * offsets[i][n].x;
			vertexData[vd++] = origins[i].y
				+ (4 - remaining[i]) * offsets[i][n].y;
			vertexData[vd++] = origins[i].z
				+ (4 - remaining[i]) * offsets[i][n].z;

		    }
		}
	    }
	}

	int pos = 0;

	if (activeCount > 0)
	{
	    //Head data
	    commandList[pos++] = 0xfe000001; //command list header
	    // The segment count, 10 per active burst, is shifted into bits 16 and up.
	    commandList[pos++] = 0x02000800 | (10 * activeCount) << 0x10; //primitive type and count

	    // Six values per segment: x, y, z for each of its two endpoints.
	    for (int i = 0; i < 10 * activeCount * 6; i++)
	    {
		commandList[pos++] = vertexData[i];
	    }

	    for (int i = 0; i < 10 * activeCount; i++)
	    {
		commandList[pos++] = 0x00ffff << 0x8 | phase; //Color (RGB)
	    }

	    commandList[pos] = 0x80000000; //mark as last pair of commands
	}

	if (activeCount > 0)
	{
	    try
	    {
		// The camera view is loaded into the projection first, so the lines are drawn in the same
		// space as the scene.
		context.projection.setAffineTrans(context.view);

		g3d.drawCommandList(null, 0, 0, context.projection, effect, commandList);

		super.next.render(context, g3d, effect);

	    }
	    catch (IllegalArgumentException iae)
	    {
		// Both handlers return without calling the next component, so an error here skips the rest
		// of the chain for this frame.
		System.out.println("Illegale Argumentengeschichte!");
		return;
	    }
	    catch (NullPointerException npe)
	    {
		System.out.println("NullPointer!");
		return;
	    }
	}
	else
	{
	    // With no burst active, rendering goes straight on to the next component.
	    super.next.render(context, g3d, effect);
	}
    }

    public final void update(long progressMilis)
    {
	super.next.update(progressMilis);
    }

    private int countActive()
    {
	int count = 0;

	for (int i = 0; i < 1; i++)
	{
	    if (this.remaining[i] > 0)
		count++;
	}

	return count;
    }

    public final void applyTransform(Vector3f location, Vector3f velocity)
    {
	// While a burst is running, a new request does nothing.
	if (countActive() < 1)
	{
	    for (int i = 0; i < 1; i++)
	    {
		if (this.remaining[i] == 0)
		{
		    this.remaining[i] = 4;
		    this.origins[i].set((int) location.x, (int) location.y, (int) location.z);
		    for (int n = 0; n < 10; n++)
		    {
			// Each axis is the negated velocity plus up to 149 toward zero. For example,
			// velocity.x 200 gives -200 to -51, and a negative velocity mirrors this.
			if (velocity.x < 0)
			    this.offsets[i][n].x = -(int) velocity.x - random.nextInt(150);
			else
			    this.offsets[i][n].x = -(int) velocity.x + random.nextInt(150);

			if (velocity.y < 0)
			    this.offsets[i][n].y = -(int) velocity.y - random.nextInt(150);
			else
			    this.offsets[i][n].y = -(int) velocity.y + random.nextInt(150);

			if (velocity.z < 0)
			    this.offsets[i][n].z = -(int) velocity.z - random.nextInt(150);
			else
			    this.offsets[i][n].z = -(int) velocity.z + random.nextInt(150);
		    }
		    return;
		}
	    }
	}
	return;
    }

    private void allocate()
    {
	// The 1 burst and 10 segments allocated here must match the loop bounds in render and
	// applyTransform and the 73-word command list.
	this.origins = new Vector3D[1];
	this.offsets = new Vector3D[1][10];
	for (int i = 0; i < 1; i++)
	{
	    this.origins[i] = new Vector3D(0, 0, 0);
	    for (int n = 0; n < 10; n++)
	    {
		this.offsets[i][n] = new Vector3D(0, 0, 0);
	    }
	}
    }
}
