/*
 * Loads a rider from a KEY=value setup file, builds a craft node and a shadow node, and then keeps
 * both on the track. Each update steps the physics unless frozen, takes the track profile's frame
 * at the current position, offsets it sideways by the lane, and places the shadow there and the
 * craft 100 units higher along the profile's up vector. Input calls change speed and steering only
 * while not frozen, except braking. The shadow is drawn before the craft.
 */
import java.io.InputStream;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * A rider on the track. Its setup file Riders/NAME.txt holds KEY=value lines: MESH (the craft),
 * SHADOW (the shadow on the track surface) and ANIM name files in the 3d folder, TEXTURE0 a
 * texture; SPEED, HANDLING and ARMOR give the top speed, the turn rate and the health.
 */
public class PlayerRider extends Hovercraft {
    public FigureNode body;
    public FigureNode head;
    public SceneNode4[] exhaustParts;
    public SceneNode4 owner;
    public boolean aiControlled;
    private boolean frozen;
    private AffineTrans place = new AffineTrans();

    public PlayerRider() {
    }

    /**
     * Same as the full load with passive set to false.
     */
    public final void load(String setup, boolean automated, int distance, int lane, int a, int b, int id, boolean visible) {
        load(setup, automated, distance, lane, a, b, id, visible, false);
    }

    public final void load(String setup, boolean automated, int distance, int lane, int a, int b, int id, boolean visible, boolean passive) {
        String mesh = null;
        String shadow = null;
        String anim = null;
        String texture = null;
        try {
            // A missing file makes getResourceAsStream return null; the read then throws, the
            // catch prints the setup name, and loading goes on with every name still null.
            InputStream in = getClass().getResourceAsStream("/Planet_Riders_3D/content/Riders/" + setup + ".txt");
            StringBuffer line = new StringBuffer();
            int c;
            // Reads one byte at a time; a line ends at \n, \r or end of stream, so the last line
            // is handled even without a newline, and the empty line between \r and \n is skipped
            // by the eq test.
            do {
                c = in.read();
                if (c == '\n' || c == '\r' || c < 0) {
                    String s = line.toString().trim();
                    line.setLength(0);
                    int eq = s.indexOf('=');
                    // eq > 0 drops blank lines and lines starting with '='; keys are not trimmed,
                    // so spaces before '=' keep a key from matching.
                    if (eq > 0) {
                        String key = s.substring(0, eq);
                        String value = s.substring(eq + 1);
                        if (key.equals("MESH")) {
                            mesh = value;
                        } else if (key.equals("SHADOW")) {
                            shadow = value;
                        } else if (key.equals("ANIM")) {
                            anim = value;
                        } else if (key.equals("TEXTURE0")) {
                            texture = value;
                        } else if (key.equals("SPEED")) {
                            // A value that does not parse throws; the catch ends reading, so keys
                            // after it in the file are not applied.
                            maxSpeed = Float.parseFloat(value);
                            // Acceleration is a twentieth of the top speed: SPEED=40 gives accel
                            // 2.
                            accel = maxSpeed / 20.0f;
                        } else if (key.equals("HANDLING")) {
                            turnRate = Float.parseFloat(value);
                        } else if (key.equals("ARMOR")) {
                            maxHealth = Integer.parseInt(value);
                        }
                    }
                } else {
                    line.append((char) c);
                }
            } while (c >= 0);
            in.close();
        } catch (Exception e) {
            System.out.println("PlayerRider: " + setup + " " + e);
        }
        // With no MESH or SHADOW key the node is built around a null figure.
        body = new FigureNode(mesh == null ? null : new Figure(ImageLoader2.loadScrambledBytes("/Planet_Riders_3D/content/3d/" + mesh)), 1000);
        head = new FigureNode(shadow == null ? null : new Figure(ImageLoader2.loadScrambledBytes("/Planet_Riders_3D/content/3d/" + shadow)), 1000);
        if (texture != null) {
            body.setTexture(TextureLoader.loadTexture(texture));
            head.setTexture(TextureLoader.getNamedTexture(texture));
        }
        if (anim != null) {
            body.setActionTable(new ActionTable(ImageLoader2.loadScrambledBytes("/Planet_Riders_3D/content/3d/" + anim)));
        }
        owner = body;
        exhaustParts = new SceneNode4[] {new FigureNode(TextureLoader.getFigure(0), 1000)};
        riderId = id;
        // Display name comes from column 2 of the pilot table: id 12 uses row 6, any other id uses
        // id % 6, so id 8 uses row 2.
        displayName = SaveGame.pilots[id == 12 ? 6 : id % 6][2];
        aiControlled = automated;
        init(automated, distance, lane, a, b, id);
    }

    /** The start grid place, 1 for the front. */
    public final void setGrid(int slot) {
        gridSlot = (short) slot;
    }

    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public final void setStarted(boolean started) {
        // Inverse of setFrozen: a started rider is not frozen.
        this.frozen = !started;
    }

    /** A rider shown for another player's view keeps its own state; nothing to follow here. */
    public final void attachView(float position, int index) {
    }

    public final float getVehicleType() {
        return turnRate;
    }

    public final void accelerate(long dt) {
        if (!frozen) {
            // Speed grows by accel every 250 ms: accel 2 over dt 125 adds 1.
            speed += accel * dt / 250.0f;
        }
    }

    public final void brake(long dt) {
        // Braking is twice the acceleration rate, clamped at zero, and works even while frozen.
        speed -= 2.0f * accel * dt / 250.0f;
        if (speed < 0.0f) {
            speed = 0.0f;
        }
    }

    public final void steerLeft(long dt, boolean hard) {
        if (!frozen) {
            // steerRate is set rather than added to, so the latest call decides; hard doubles it.
            steerRate = hard ? -2.0f * turnRate : -turnRate;
        }
    }

    public final void steerRight(long dt, boolean hard) {
        if (!frozen) {
            steerRate = hard ? 2.0f * turnRate : turnRate;
        }
    }

    /** Steps the physics, then puts the shadow on the track and the craft 100 above it. */
    public void update(long dt) {
        // Without a track profile or location nothing is placed, but both nodes still update
        // below.
        if (StageLoader.profile != null && location != null) {
            if (!frozen) {
                super.update(dt);
            }
            // The profile's frame at the current track position, then shifted sideways along the
            // right vector; lane and vector are multiplied before the 4096 fixed-point shift, so
            // lane 2048 with right[0] 4096 adds 2048 to m03.
            StageLoader.profile.getTransform(position, place);
            place.m03 += lane * StageLoader.profile.right[0] >> 12;
            place.m13 += lane * StageLoader.profile.right[1] >> 12;
            place.m23 += lane * StageLoader.profile.right[2] >> 12;
            head.setMatrix(place);
            // The craft sits 100 units above the shadow along the profile's up vector, from the
            // same lane-shifted frame.
            place.m03 += 100 * StageLoader.profile.up[0] >> 12;
            place.m13 += 100 * StageLoader.profile.up[1] >> 12;
            place.m23 += 100 * StageLoader.profile.up[2] >> 12;
            body.setMatrix(place);
        }
        head.update(dt);
        body.update(dt);
    }

    public void render(Scene scene, Graphics3D g, Effect3D effect) {
        // Shadow first so the craft is drawn over it.
        head.render(scene, g, effect);
        body.render(scene, g, effect);
    }

    public void release() {
        // Superclass state is released first, then the node references are dropped.
        super.release();
        body = null;
        head = null;
        exhaustParts = null;
        owner = null;
    }
}
