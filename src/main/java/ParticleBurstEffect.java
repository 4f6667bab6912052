/*
 * Draws a short-lived burst of ten line segments that fly outward from a hit point. It renders
 * through a Graphics3D command list and then hands control to the next effect in the chain. onHit
 * arms the single burst slot with a lifetime of 4 and random per-line offsets. Each render call
 * steps that lifetime down and rebuilds the vertices and colors, so the burst lasts four rendered
 * frames. Updates are passed straight on to the next effect.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

public final class ParticleBurstEffect extends Effect implements Updatable2 {

    private Random random;
    private Vector3D[] positions;
    private Vector3D[][] offsets;
    private int frame = 0;
    private int activeCount;
    /**
     * Holds one burst slot. 0 means idle, and 1 to 4 count the frames the burst still has left to
     * draw.
     */
    private int[] lifetimes = new int[1];
    /**
     * Sixty ints give ten lines, each with two endpoints of x, y and z.
     */
    private int[] vertices = new int[60];
    private int[] commands;
    private Texture[] textures = null;

    public ParticleBurstEffect() {
        this.random = new Random();
        // Seventy-three ints hold 2 header words, 60 coordinates, 10 colors and 1 terminator.
        this.commands = new int[73];
        this.initArrays();
    }

    public final void render(PerspectiveCamera camera, Graphics3D graphics3D, Effect3D effect3D) {
        // The count is taken before the lifetime is decremented below, so the frame where the
        // lifetime drops from 1 to 0 is still drawn.
        this.activeCount = this.countActive();
        if (this.frame < 256) {
            // The frame steps through 0, 25, up to 275. The next call then finds it at 256 or
            // above and resets it to 0.
            this.frame += 25;
        } else {
            this.frame = 0;
        }

        if (this.activeCount > 0) {
            int vtxIndex = 0;

            for (int i = 0; i < 1; ++i) {
                if (this.lifetimes[i] > 0) {
                    this.lifetimes[i]--;

                    for (int j = 0; j < 10; ++j) {
                        // After the decrement, the segment runs from (3 - lifetime) to (4 -
                        // lifetime) times the offset. Lifetime 3 spans 0 to 1 offsets, and
                        // lifetime 0 spans 3 to 4, so the lines slide outward.
                        this.vertices[vtxIndex++] = this.positions[i].x + (4 - (this.lifetimes[i] + 1)) * this.offsets[i][j].x;
                        this.vertices[vtxIndex++] = this.positions[i].y + (4 - (this.lifetimes[i] + 1)) * this.offsets[i][j].y;
                        this.vertices[vtxIndex++] = this.positions[i].z + (4 - (this.lifetimes[i] + 1)) * this.offsets[i][j].z;
                        this.vertices[vtxIndex++] = this.positions[i].x + (4 - this.lifetimes[i]) * this.offsets[i][j].x;
                        this.vertices[vtxIndex++] = this.positions[i].y + (4 - this.lifetimes[i]) * this.offsets[i][j].y;
                        this.vertices[vtxIndex++] = this.positions[i].z + (4 - this.lifetimes[i]) * this.offsets[i][j].z;
                    }
                }
            }
        }

        int cmdIndex = 0;
        if (this.activeCount > 0) {
            // command list header, then the line primitive with its line count in the upper bits
            this.commands[cmdIndex++] = -33554431;
            this.commands[cmdIndex++] = 33556480 | 10 * this.activeCount << 16;

            int j;
            // Copies 60 ints for one active burst, or ten lines times six coordinates.
            for (j = 0; j < 10 * this.activeCount * 6; ++j) {
                this.commands[cmdIndex++] = this.vertices[j];
            }

            for (j = 0; j < 10 * this.activeCount; ++j) {
                // Each line gets one color word, with the animated frame value OR'd into the low
                // bits.
                this.commands[cmdIndex++] = 0xffff00 | this.frame;
            }

            // With one burst active, the terminator lands at index 72, the last slot of the array.
            this.commands[cmdIndex] = Integer.MIN_VALUE;
        }

        if (this.activeCount > 0) {
            try {
                camera.layout.setAffineTrans(camera.transform);
                graphics3D.drawCommandList(this.textures, 0, 0, camera.layout, effect3D, this.commands);
                // When a burst is visible, the chained effect is rendered after it.
                super.next.render(camera, graphics3D, effect3D);
            } catch (IllegalArgumentException e) {
                // If drawing throws, the next effect is not rendered in this frame.
                System.out.println("Illegale Argumentengeschichte!");
            } catch (NullPointerException e) {
                System.out.println("NullPointer!");
            }
        } else {
            super.next.render(camera, graphics3D, effect3D);
        }
    }

    public final void update(long millis) {
        super.next.update(millis);
    }

    private int countActive() {
        int count = 0;

        for (int i = 0; i < 1; ++i) {
            if (this.lifetimes[i] > 0) {
                ++count;
            }
        }

        return count;
    }

    public final void onHit(Vec3 origin, Vec3 spread) {
        // A hit that arrives while a burst is still showing is ignored and does not restart it.
        if (this.countActive() < 1) {
            for (int i = 0; i < 1; ++i) {
                if (this.lifetimes[i] == 0) {
                    this.lifetimes[i] = 4;
                    this.setOrigin(i, origin);
                    this.randomizeOffsets(i, spread);
                    break;
                }
            }
        }
    }

    private void initArrays() {
        this.positions = new Vector3D[1];
        this.offsets = new Vector3D[1][10];

        for (int i = 0; i < 1; ++i) {
            this.positions[i] = new Vector3D(0, 0, 0);

            for (int j = 0; j < 10; ++j) {
                this.offsets[i][j] = new Vector3D(0, 0, 0);
            }
        }

    }

    private void setOrigin(int index, Vec3 origin) {
        // Float coordinates are truncated toward zero to fit the integer Vector3D.
        this.positions[index].set((int) origin.x, (int) origin.y, (int) origin.z);
    }

    private void randomizeOffsets(int index, Vec3 spread) {
        for (int i = 0; i < 10; ++i) {
            if (spread.x < 0.0F) {
                // The sign of spread picks the random direction. For spread.x = 10 the offset is
                // -10 plus 0 to 59, so -10 to 49. For spread.x = -10 it is 10 minus 0 to 59, so
                // -49 to 10.
                this.offsets[index][i].x = -((int) spread.x) - this.random.nextInt(60);
            } else {
                this.offsets[index][i].x = -((int) spread.x) + this.random.nextInt(60);
            }

            if (spread.y < 0.0F) {
                this.offsets[index][i].y = -((int) spread.y) - this.random.nextInt(60);
            } else {
                this.offsets[index][i].y = -((int) spread.y) + this.random.nextInt(60);
            }

            if (spread.z < 0.0F) {
                this.offsets[index][i].z = -((int) spread.z) - this.random.nextInt(60);
            } else {
                this.offsets[index][i].z = -((int) spread.z) + this.random.nextInt(60);
            }
        }

    }

}
