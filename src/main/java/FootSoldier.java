import com.mascotcapsule.micro3d.v3.ActionTable;

import java.util.Random;

/**
 * Animates an enemy soldier whose behaviour is chosen by the inherited state field. States 2 and 3
 * walk along heading with posture tables 0 and 1 and their speeds, state 4 turns toward the target
 * and fires, state 5 plays a death animation, and state 0 shows its last frame while inactive. A
 * single frame counter is shared by every state and advanced by elapsed time at the end of each
 * update. The postures array must hold at least five tables, because the death variant indexes
 * table 3 or 4.
 */
public final class FootSoldier extends Enemy
{
    public FootSoldier(Level level, ShadowCaster caster, int id, Placement placement, float f, long l, long dX, long dY, ActionTable[] postures, float[] speeds)
    {
        super(level, caster, id, placement, f, l, dX, dY);

        this.postures = postures;
        this.speeds = speeds;

        // Picks 3 or 4 at random, which chooses one of two death posture tables for states 5 and
        // 0.
        variant = random.nextInt(2) + 3;
    }

    public final void update(long l)
    {
        switch (state)
        {
            case 2:
                if (frame >= postures[0].getNumFrames(0))
                {
                    frame = 0;
                }
                ((FigureHolder)model).figure.setPosture(postures[0], 0, frame);
                // Only x and z change, by heading times elapsed time times the state's speed, so
                // the soldier keeps its height while walking.
                position.x += heading.x * l * speeds[0];
                position.z += heading.z * l * speeds[0];
                transform.setLocation(position);
                transform.setDirection(heading);
                break;

            case 3:
                if (frame >= postures[1].getNumFrames(0))
                {
                    frame = 0;
                }
                ((FigureHolder)model).figure.setPosture(postures[1], 0, frame);
                position.x += heading.x * l * speeds[1];
                position.z += heading.z * l * speeds[1];
                transform.setLocation(position);
                transform.setDirection(heading);
                break;

            case 4:
                ((FigureHolder)model).figure.setPosture(postures[2], 0, frame);
                // The aim is taken on the horizontal plane only, then scaled to unit length before
                // it is applied as the facing.
                direction.x = ((Actor)(this)).target.x - position.x;
                direction.z = ((Actor)(this)).target.z - position.z;
                float f = 1.0F / (float)Math.sqrt(direction.x * direction.x + direction.z * direction.z);
                direction.x *= f;
                direction.z *= f;
                transform.setDirection(direction);
                ((Actor)(this)).weapon.fire(0, l, true);
                if (frame >= postures[2].getNumFrames(0))
                {
                    frame = 0;
                }
                break;

            case 0:
                // The soldier is deactivated and held on the frame index equal to the death
                // table's frame count, the end of that animation.
                setActive(false);
                ((FigureHolder)model).figure.setPosture(postures[variant], 0, postures[variant].getNumFrames(0));
                break;

            case 5:
                // Frame is checked before the posture is set, so the update that switches to state
                // 0 still draws with the overrun frame count.
                if (frame >= postures[variant].getNumFrames(0))
                {
                    state = 0;
                }
                ((FigureHolder)model).figure.setPosture(postures[variant], 0, frame);
                break;
        }
        // Advance is (l * 25000 + remainder) / 22, and the leftover modulo 22 carries into the
        // next call. For example, l = 30 with remainder 0 adds 34090 and keeps 20.
        frame = (int)((long)frame + (l * 25000L + remainder) / 22L);
        remainder = (l * 25000L + remainder) % 22L;
    }

    private ActionTable[] postures;
    private float[] speeds;
    private long remainder;
    /**
     * Frame is not reset when the state changes, so a new state can start mid-animation. The walk
     * and fire states wrap it to 0 once it passes their table's length.
     */
    private int frame;
    private Vec3 direction = new Vec3();
    public int variant;
    private static Random random = new Random();

}
