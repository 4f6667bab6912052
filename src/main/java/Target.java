import java.util.Random;

/**
 * A destructible target in the scene graph with a position, health, wandering movement and a hit
 * box. A root group placed at the spawn point holds the target node and a sibling pivot. Each
 * update copies the node's local position to the pivot, so effects attached to the pivot follow
 * the node. applyDamage adds damage to health and, on the first drop to zero or below, flags the
 * node, moves and halts the controller's animation, and counts a kill. update removes the root
 * once the target isDead, runs the controller and effects, moves the node toward random wander
 * points, and resizes the hit box that isInRange tests. reset reuses the same instance for a new
 * spawn.
 */
public final class Target implements Hittable
{
    private Node node;
    private Group root;
    private Group pivot;

    private Effect effect;

    private Controller controller;

    private int health;
    private int startHealth;

    /**
     * Shared by every instance and created when first needed. dispose on any target sets it to
     * null, and update creates it again.
     */
    private static Random random;
    private int baseRange;
    private int rangeX;
    private int rangeY;

    /**
     * Per-second drift of the node. Each update moves the node by minus offset times dt, shifted
     * right by 12.
     */
    private IntVector offset;
    private int targetX;
    private int targetZ;

    /**
     * Index of the counter in kills that this target increments when it dies.
     */
    private int index;

    private int turnAcc;

    private int[] kills;

    private long spawnTime;

    private TargetListener listener;

    /**
     * Static, so it switches effects for all targets at once. Both the constructor and reset set
     * it to false for every target.
     */
    public static boolean effectsActive;

    public Target
    (
        Node s,
        ResourceSet m,
        int rx, int ry, int rz,
        int ox, int oy, int oz,
        int hp,
        int r,
        Controller c,
        Effect e,
        int[] k,
        int i,
        long t
    )
    {
        root = new Group();
        pivot = new Group();

        pivot.setRotation( 0, 2048, 0 );
        root.setPosition( rx, ry, rz );
        // The root carries the spawn placement, while node and pivot are its children and get the
        // same y rotation.
        root.setRotation( ox, oy, oz );

        this.node = s;
        ((Node)node).setState( 0 );
        ((Node)node).setRotation( 0, 2048, 0 );

        root.addChild( node );
        root.addChild( pivot );

        health = hp;
        startHealth = hp;
        baseRange = r;

        controller = c;
        if( controller != null )
        {
            ((Node)( controller.getAnimation() )).setPosition( rx, ry, rz );
        }

        effect = e;

        kills = k;
        index = i;

        spawnTime = t;

        if( random == null )
        {
            random = new Random();
        }

        targetX = 0;
        targetZ = 0;
        
        turnAcc = 0;

        // Creating any target turns effects off for all existing targets too.
        effectsActive = false;

        offset = new IntVector();
    }

    public final boolean isDead()
    {
        // A target with a controller counts as dead only after that controller stops, so its
        // animation can finish before the target is removed.
        if( ( health <= 0 ) && ( ( controller == null ) || ( !controller.isActive() ) ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void applyDamage( int damage )
    {
        Group p;

        // The early return makes kill handling run only once. Later hits on a dead target change
        // nothing.
        if( health <= 0 )
        {
            return;
        }

        // Damage is added, so negative values hurt. For example, health 10 and damage -15 give -5,
        // and the death branch runs once.
        health += damage;

        if( health <= 0 )
        {
            if( ( p = ((Node)node).parent ) != null )
            {
                ((Node)node).setFlag( (byte)1 );
            }

            if( controller != null )
            {
                ((Node)( controller.getAnimation() )).setPosition( ((Node)node).getWorldX(), ((Node)node).getWorldY(), ((Node)node).getWorldZ() );
                controller.halt();
            }

            if( kills != null )
            {
                kills[index]++;
            }
        }
    }

    public final int getX()
    {
        return ((Node)node).getWorldX();
    }

    public final int getY()
    {
        return ((Node)node).getWorldY();
    }

    public final int getZ()
    {
        return ((Node)node).getWorldZ();
    }

    public final Node getRoot()
    {
        return root;
    }

    public final int getHealth()
    {
        return health;
    }

    public final void setListener( TargetListener p )
    {
        listener = p;
    }

    public final void setHealth( int hp )
    {
        health = hp;
    }

    public final void update( int dt )
    {
        int x;
        int z;

        if( isDead() )
        {
            // The listener is notified and the root is detached, but the rest of update still runs
            // this tick.
            listener.targetDestroyed( this );

            if( ( ( Node )root ).parent != null )
            {
                ( ( Node )root ).parent.removeChild( root );
            }
        }

        if( ( controller != null ) && ( controller.isActive() ) )
        {
            // The controller only gets dt while it is active.
            controller.setMode( dt );
        }

        if( effect != null )
        {
            // The effect is attached to the pivot only while health is above zero. It keeps
            // updating after death so it can finish.
            if( effectsActive )
            {
                if( health > 0 )
                {
                    effect.attach( pivot );
                }

                effect.update( dt );
            }
        }

        ( ( Node )node ).translate( -( ( offset.x * dt ) >> 12 ), -( ( offset.y * dt  ) >> 12 ), -( ( offset.z * dt  ) >> 12 ) );

        // After the drift translation, for example offset.x 4096 and dt 50 moving x by -50, the
        // pivot is moved to the node's local position so attached effects follow.
        pivot.setPosition( ( ( Node )node ).getX(), ((Node)node).getY(), ( ( Node )node ).getZ() );

        // This is the node's local distance to the current wander point. The check below treats a
        // squared distance under 90000, which is within 300 units, as reached. Because targetX and
        // targetZ start at 0, a node near the origin picks a point on its first update.
        x = ( ( Node )node ).getX() - targetX;
        z = ( ( Node )node ).getZ() - targetZ;

        // pick a new wander point once the current one is nearly reached
        if( ( x * x + z * z ) < 90000 )
        {
            if( random == null )
            {
                random = new Random();
            }
            // New points are local x in [-2048, 2047] and z in [-1024, 1023].
            targetX = random.nextInt( 4096 ) - 2 * 1024;
            targetZ = random.nextInt( 2048 ) - 1 * 1024;

            // The offset points from the wander point toward the node, and the translation above
            // subtracts it, so the node moves toward the point.
            offset.x = ( ( Node )node).getX() - targetX;
            offset.z = ( ( Node )node).getZ() - targetZ;

            offset.normalize();

            offset.x = ( offset.x * 4096 ) >> 12;
            offset.z = ( offset.z * 4096 ) >> 12;
        }

        // This is the horizontal distance to the player in world units, made positive on each
        // axis.
        x = ( ( Node )node ).getWorldX() - Game.getPlayerX();
        z = ( ( Node )node ).getWorldZ() - Game.getPlayerZ();

        if( x < 0 )
        {
            x = -x;
        }

        if( z < 0 )
        {
            z = -z;
        }

        // The range on the larger-distance axis is reduced by distance times (worldY - 700),
        // shifted right by 12. For example, base 500, z 4096 and worldY 900 give 500 - 200 = 300.
        // Below a height of 700 the range grows instead.
        if( z > x )
        {
            rangeY = baseRange - ( ( ( ( z * ( ( (Node)node ).getWorldY() - 700 ) ) >> 12 ) * 4096 ) >> 12 );
            rangeX = baseRange;
        }
        else
        {
            rangeX = baseRange - ( ( ( ( x * ( ( (Node)node ).getWorldY() - 700 ) ) >> 12 ) * 4096 ) >> 12 );
            rangeY = baseRange;
        }

        turnAcc += dt >> 1;


    }

    public final Node getControllerNode()
    {
        if( controller != null )
        {
            return controller.getAnimation();
        }

        return null;
    }

    public final Effect getEffect()
    {
        return effect;
    }

    public final void reset
    (
        int x, int y, int z,
        int angleX, int angleY, int angleZ,
        ResourceSet m,
        long spawnTime
    )
    {
        root.setPosition( x, y, z );
        root.setRotation( angleX, angleY, angleZ );

        ( ( Node )node ).setPosition( 0, 0, 0 );
        ( ( Node )node ).setRotation( 0, 2048, 0 );
        ( ( Node )node ).setState( 0 );

        controller = controller;
        // The controller's animation is moved to the new spawn point.
        if( controller != null )
        {
            ((Node)( controller.getAnimation() )).setPosition( x, y, z );
        }

        health = startHealth;

        // Both the root and the controller animation are detached, so the caller must add them to
        // the scene again after reset.
        if( ( ( Node )root).parent != null )
        {
            ( ( Node )root).parent.removeChild( root );
        }

        if( ( controller != null ) && ( ( ( Node )controller.getAnimation() ).parent != null ) )
        {
            ( ( Node )controller.getAnimation() ).parent.removeChild( controller.getAnimation() );
        }

        this.spawnTime = spawnTime;

        if( effect != null )
        {
            effect.reset();
        }

        targetX = 0;
        targetZ = 0;

        turnAcc = 0;

        effectsActive = false;
    }

    public final boolean isInSpawnWindow()
    {
        // True when spawnTime lies in the half-open window from the current segment up to, but not
        // including, the current segment plus the number of segments.
        if( ( spawnTime >= Game.getCurrentSegment() ) && ( spawnTime < Game.getCurrentSegment() + Game.segments.length ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean isInRange( long x, long y, long z )
    {
        int dx, dz;

        // Dead targets are never in range.
        if( health <= 0 )
        {
            return false;
        }

        // The given point is shifted by the game's x/z offset and compared on x and z only. rangeY
        // bounds the z axis. For example, rangeX 300 with dx -250 passes the x test.
        dx = (int)( ( ( x + Game.offsetX ) - ( ( Node )node ).getWorldX() ) );
        dz = (int)( ( ( z + Game.offsetZ ) - ( ( Node )node ).getWorldZ() ) );

        if( ( dx <= rangeX ) && ( dx >= -rangeX ) && ( dz <= rangeY ) && ( dz >= -rangeY ) )
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    public final int getIndex()
    {
        return index;
    }

    public final void dispose()
    {
        node = null;
        root = null;
        pivot = null;

        listener = null;

        if( controller != null )
        {
            // The controller is stepped once before it is dropped.
            controller.step();
        }

        controller = null;

        if( effect != null )
        {
            effect.dispose();
        }

        kills = null;

        // This clears the shared Random for every target. update creates a new one when needed.
        random = null;
        offset = null;
    }
}
