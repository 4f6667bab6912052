/*
 * Animates 20 line strands as a moving streak effect. Each strand takes 6 ints in positions, a
 * head point then a tail point, and has a timer in the same units as deltaTime. updateStrands
 * respawns at most one expired strand per call at a random spot ahead of the frame pose and moves
 * every other strand along its own direction. render then draws all 20 as primitives in one shared
 * color.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * <p>
 * Renders a series of transformed vertex slots of two points representing a line.
 * </p>
 */
public final class ParticleRenderer {
    private static int[] indexBuffer = new int[1];
    private static Texture texture = null;
    private int[] positions = null;
    private static int[] colors = { 0x646464 };
    private int[] timers = null;
    private Vector3f scratchVector = new Vector3f();

    public ParticleRenderer() {
        // create arrays for storing polygon vertex locations and respawn timers
        positions = new int[120];
        timers = new int[20];
    }

    public final void updateStrands(long deltaTime, Pose frameCFrame) {
        // iterate through each strand; at most one expired strand is respawned per call
        boolean allEnabled = false;
        // allEnabled becomes true after the first respawn, so later expired strands wait for a
        // later call.
        for (int index = 0; index < 20; index++) {
            int base = index * 6;
            if (timers[index] <= 0 && !allEnabled) {
                int offsetY = 0;
                int offsetZ = 0;

                // pick a random offset in front of the frame
                int offsetX = GameGlobals.random.nextInt(9000 * 2) - 9000;
                offsetY = GameGlobals.random.nextInt(9000 * 2) - 9000;

                scratchVector.set(offsetX, offsetY, 20000);
                scratchVector = frameCFrame.transform(scratchVector);
                positions[base] = (int) (frameCFrame.x + scratchVector.x);
                positions[base + 1] = (int) (frameCFrame.y + scratchVector.y);
                positions[base + 2] = (int) (frameCFrame.z + scratchVector.z);
                scratchVector.x = offsetX;
                scratchVector.y = offsetY;
                // The tail lies 500..999 beyond the head along local Z, which sets the strand's
                // length.
                scratchVector.z = 20000 + GameGlobals.random.nextInt(500)
                        + 500;
                scratchVector = frameCFrame.transform(scratchVector);
                positions[base + 3] = (int) (frameCFrame.x + scratchVector.x);
                positions[base + 4] = (int) (frameCFrame.y + scratchVector.y);
                positions[base + 5] = (int) (frameCFrame.z + scratchVector.z);
                // The strand lives for 2000 units of deltaTime before it can be respawned.
                timers[index] = 2000;
                allEnabled = true;
            } else {
                timers[index] = (int) (timers[index] - deltaTime);

                // move the strand along its own direction
                int m1x = positions[base];
                int m1y = positions[base + 1];
                int m1z = positions[base + 2];
                // The head moves by head minus tail and the tail takes the old head, so each call
                // advances a strand by its own length; e.g. head z 100 and tail z 600 become head
                // -400 and tail 100.
                positions[base] = positions[base] + (m1x - positions[base + 3]);
                positions[base + 1] = positions[base + 1]
                        + (m1y - positions[base + 4]);
                positions[base + 2] = positions[base + 2]
                        + (m1z - positions[base + 5]);
                positions[base + 3] = m1x;
                positions[base + 4] = m1y;
                positions[base + 5] = m1z;
            }
        }
    }

    public final void render(Camera2 context, Graphics3D graphics,
            Effect3D effectParameters) {
        // apply the context's affine transformation
        context.projection.setAffineTrans(context.view);
        // Draws 20 primitives from positions; one index entry and one color entry serve them all.
        graphics.renderPrimitives(null, 0, 0, context.projection,
                effectParameters, 33555456, 20, positions, indexBuffer,
                indexBuffer, colors);
    }
}
