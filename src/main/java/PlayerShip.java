/*
 * Drives the player's ship each frame. update moves the figure forward at the normal or boost
 * speed, copies its pose into the world node, advances that node, and pushes the ship back when
 * the stage reports a barrier. Drops in the world node's value and current since the last frame
 * start the shield and hull flashes and vibrate the device. Once current reaches zero, the
 * explosion starts once and movement stops. Nothing runs until setMainCamera supplies a figure.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The player's ship. It flies forward at a constant speed (faster while boosting), turns with the
 * steer and pitch calls, fires the selected weapon through its body, shows hit flashes and
 * explodes when the hull is gone. In demo mode it flies on by itself.
 */
public final class PlayerShip {
    /**
     * Distance per millisecond passed to moveForward: dt 20 moves 60, or 160 while boosting.
     */
    private static final int SPEED = 3;
    private static final int BOOST_SPEED = 8;
    /**
     * A boost lasts 3000 ms; it then sets the charge to 0, and 6000 ms of updates refill it before
     * startNitro accepts again.
     */
    private static final int BOOST_TIME = 3000;
    private static final int BOOST_RECHARGE = 6000;
    public SceneNode world;
    public AnimatedActor figure;
    public ShipStage level;
    public int weaponIndex;
    public boolean boostDisabled;
    public boolean demoMode;
    public boolean nitroActive;
    private int weaponCount;
    private int boostTime;
    private int boostCharge = BOOST_RECHARGE;
    private ExplosionEffect explosion;
    private boolean exploded;
    private FigureNode2 leftGun;
    private FigureNode2 rightGun;
    private WaypointPath listener;
    private ParticleRenderer dust = new ParticleRenderer();
    private AffineTrans pose = new AffineTrans();
    private Vector3D tmp = new Vector3D();
    private Vector3f point = new Vector3f();
    /**
     * Readings from the last update, compared with the new ones to detect hits.
     */
    private int lastValue;
    private int lastCurrent;
    private int shieldFlash;
    private int hullFlash;
    private boolean active = true;

    public PlayerShip(SceneNode world) {
        this.world = world;
        // Primed here so the first update does not see a drop and flash.
        lastValue = world.getValue();
        lastCurrent = world.getCurrent();
    }

    public final void setStage(ShipStage stage) {
        level = stage;
    }

    public final void setMainCamera(AnimatedActor figure) {
        this.figure = figure;
    }

    public final void setExplosion(ExplosionEffect explosion) {
        this.explosion = explosion;
    }

    public final void addEmitters(Emitter[] emitters, int slot) {
        world.setTracks(emitters, slot);
        // weaponCount is one past the highest slot given: slots 0 and 2 give 3.
        weaponCount = Math.max(weaponCount, slot + 1);
    }

    /** Figure 7780, drawn around the ship while its shield takes a hit. */
    public final void setLeftGun(FigureNode2 gun) {
        leftGun = gun;
    }

    /** Figure 7781, drawn while the hull takes a hit. */
    public final void setRightGun(FigureNode2 gun) {
        rightGun = gun;
    }

    public final void setListener(WaypointPath path) {
        listener = path;
    }

    public final WaypointPath getListener() {
        return listener;
    }

    /** Hides the ship from targeting and hits (title background, mission end). */
    public final void setActive(boolean active) {
        this.active = active;
        world.setActive(active);
    }

    public final void update(long dt) {
        if (figure == null) {
            return;
        }
        // Destroyed: the explosion starts at the figure's position on the first such update, and
        // every later update returns here without moving anything.
        if (world.getCurrent() <= 0) {
            if (!exploded && explosion != null) {
                exploded = true;
                figure.getPosition(tmp);
                explosion.start(tmp.x, tmp.y, tmp.z);
            }
            return;
        }
        if (demoMode) {
            // In demo mode the ship turns by dt / 8 each update, so it flies in a circle.
            figure.turn(0, (int) dt / 8, 0);
        }
        if (nitroActive) {
            boostTime += (int) dt;
            if (boostTime > BOOST_TIME) {
                nitroActive = false;
                boostTime = 0;
                boostCharge = 0;
            }
        } else if (boostCharge < BOOST_RECHARGE) {
            boostCharge += (int) dt;
        }
        // Movement comes before figure.update so the pose copied into the world node below is this
        // frame's.
        figure.moveForward((int) dt * (nitroActive ? BOOST_SPEED : SPEED));
        figure.update(dt);
        world.state.set(figure.getPosition(pose));
        world.advance(dt);
        point = world.fillTransform(point);
        if (level != null && level.checkBarrier(point, false)) {
            // A barrier hit moves back twice the step just taken, leaving the ship one step behind
            // where it started: 60 forward then 120 back is 60 back.
            figure.moveForward(-(int) dt * (nitroActive ? BOOST_SPEED : SPEED) * 2);
        }
        if (listener != null) {
            listener.advance(figure.getX(), figure.getY(), figure.getZ());
        }
        // Each flash lasts 200 ms; the counters keep falling below zero, and render draws a flash
        // only while its counter is positive.
        if (world.getValue() < lastValue) {
            shieldFlash = 200;
            GameGlobals.vibrate(100);
        }
        if (world.getCurrent() < lastCurrent) {
            hullFlash = 200;
            GameGlobals.vibrate(200);
        }
        lastValue = world.getValue();
        lastCurrent = world.getCurrent();
        shieldFlash -= (int) dt;
        hullFlash -= (int) dt;
        dust.updateStrands(dt, world.state);
    }

    /** Draws the ship (or its explosion), the hit flashes and the space dust. */
    public final void render(Camera2 camera, Graphics3D g3d, Effect3D effect, boolean goal, boolean live) {
        if (figure == null) {
            return;
        }
        // Dust is drawn even after the ship is destroyed.
        dust.render(camera, g3d, effect);
        if (world.getCurrent() <= 0) {
            if (explosion != null) {
                explosion.render(camera, 50L);
            }
            return;
        }
        figure.render(camera, g3d, effect);
        if (shieldFlash > 0 && leftGun != null) {
            // The flash figure takes the ship's transform so it sits on the ship.
            leftGun.getTransform().set(figure.getTransform());
            leftGun.render(camera, g3d, effect);
        }
        if (hullFlash > 0 && rightGun != null) {
            rightGun.getTransform().set(figure.getTransform());
            rightGun.render(camera, g3d, effect);
        }
    }

    /** Fires the selected weapon. */
    public final void accelerate(long dt) {
        // Firing needs the ship active and current above zero; the selected slot's weapon is
        // ticked with the elapsed time.
        if (active && world.getCurrent() > 0) {
            world.tick(weaponIndex, dt, false);
        }
    }

    public final void steerLeft(long dt) {
        // Turns by dt / 2 per call: 40 ms gives a step of 20.
        figure.turn(0, (int) dt / 2, 0);
    }

    public final void steerRight(long dt) {
        figure.turn(0, -(int) dt / 2, 0);
    }

    public final void pitchUp(long dt) {
        figure.turn(-(int) dt / 2, 0, 0);
    }

    public final void pitchDown(long dt) {
        figure.turn((int) dt / 2, 0, 0);
    }

    public final void startNitro() {
        // Boost starts only with a full charge and boosting allowed.
        if (!boostDisabled && boostCharge >= BOOST_RECHARGE) {
            nitroActive = true;
            boostTime = 0;
        }
    }

    /** Boost left while boosting, or the recharge level otherwise, from 0 to 1. */
    public final float getNitroLevel() {
        // Halfway through a boost (1500 ms) gives 0.5; a charge of 3000 also gives 0.5.
        if (nitroActive) {
            return 1.0F - (float) boostTime / BOOST_TIME;
        }
        return (float) boostCharge / BOOST_RECHARGE;
    }

    public final float getBoostLevel() {
        return getNitroLevel();
    }

    public final boolean isBoosting() {
        return nitroActive;
    }

    /** Selects the next weapon. */
    public final void useItem() {
        if (weaponCount > 0) {
            // Cycles through the slots and wraps to 0 after the last; with no weapons added it
            // stays put.
            weaponIndex = (weaponIndex + 1) % weaponCount;
        }
    }

    public final int getHealth() {
        return world.getCurrent();
    }
}
