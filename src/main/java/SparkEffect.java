/*
 * Draws short spark streaks for up to three bursts at once, each burst a slot with an origin, five
 * velocities and a countdown from 4. spawn and spawnSparks fill the first free slot. render steps
 * every live slot, turns each spark into a line segment and sends the segments as a Micro3D
 * command list before handing over to the next node. update only forwards. initBuffers must run
 * before spawning, as the constructor does.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Random;

public final class SparkEffect extends SceneNode4 {
    private Random random;
    private Vector3D2[] origins;       // size 3
    private Vector3D2[][] velocities;  // size [3][5]
    /**
     * Colour phase combined into every spark's colour word: it goes 0, 25, ... 250, 275, then back
     * to 0.
     */
    private int phase = 0;
    private int activeCount;
    private int[] timers;       // size 3
    /**
     * Three slots times five sparks times six ints, for the two x, y, z endpoints of each spark.
     */
    private int[] vertexBuffer; // size 90
    /**
     * 2 header words, up to 90 vertex ints, up to 15 colour words and 1 terminator make 108.
     */
    private int[] commandList;  // size 108
    private Vector3D2 tmpPosition;
    private Vector3D2 tmpVelocity;

    public SparkEffect() {
        this.timers = new int[3];
        this.vertexBuffer = new int[90];
        this.random = new Random();
        this.commandList = new int[108];
        this.tmpVelocity = new Vector3D2();
        this.tmpPosition = new Vector3D2();
        this.initBuffers();
    }

    public final void render(Scene scene, Graphics3D g3d, Effect3D effect) {
        // Counted before the timers drop, so a slot reaching 0 this frame is still drawn once.
        this.activeCount = this.countActive();
        if(this.phase < 256) {
            this.phase += 25;
        } else {
            this.phase = 0;
        }
        if(this.activeCount > 0) {
            int vertexIndex = 0;
            for(int i=0; i<3; i++) {
                if(this.timers[i] <= 0) continue;
                this.timers[i]--;
                for(int j=0; j<5; j++) {
                    // After the decrement, a spark runs from step 3 - t to step 4 - t along its
                    // velocity: spawned at 4, it draws 0 to 1, 1 to 2, 2 to 3 and 3 to 4 velocity
                    // steps over four frames.
                    this.vertexBuffer[vertexIndex++] = this.origins[i].x + (4 - (this.timers[i] + 1)) * this.velocities[i][j].x;
                    this.vertexBuffer[vertexIndex++] = this.origins[i].y + (4 - (this.timers[i] + 1)) * this.velocities[i][j].y;
                    this.vertexBuffer[vertexIndex++] = this.origins[i].z + (4 - (this.timers[i] + 1)) * this.velocities[i][j].z;
                    this.vertexBuffer[vertexIndex++] = this.origins[i].x + (4 - this.timers[i]) * this.velocities[i][j].x;
                    this.vertexBuffer[vertexIndex++] = this.origins[i].y + (4 - this.timers[i]) * this.velocities[i][j].y;
                    this.vertexBuffer[vertexIndex++] = this.origins[i].z + (4 - this.timers[i]) * this.velocities[i][j].z;
                }
            }
        }
        int idx = 0;
        if(this.activeCount > 0) {
            this.commandList[idx++] = -33554431;
            this.commandList[idx++] = 33556480 | 5 * this.activeCount << 16;
            // Copies only the ints written this frame: 5 sparks times 6 ints for each live slot.
            for(int i=0; i<5*this.activeCount*6; i++) {
                this.commandList[idx++] = this.vertexBuffer[i];
            }
            for(int i=0; i<5*this.activeCount; i++) {
                this.commandList[idx++] = 16776960 | this.phase;
            }
            this.commandList[idx] = Integer.MIN_VALUE;
        }
        // Exceptions from the draw call drop this frame, and the next node in the chain is then
        // not rendered. When no sparks are live it is rendered directly.
        if(this.activeCount > 0) {
            try {
                scene.figureLayout.setAffineTrans(scene.viewTransform);
                g3d.drawCommandList(null, 0, 0, scene.figureLayout, effect, this.commandList);
                fallbackNode.render(scene, g3d, effect);
                return;
            } catch(IllegalArgumentException e) {
                return;
            } catch(NullPointerException e) {
                return;
            }
        }
        fallbackNode.render(scene, g3d, effect);
    }

    public final void update(long dt) {
        fallbackNode.update(dt);
    }

    private int countActive() {
        int count = 0;
        for(int i=0; i<3; i++) {
            if(this.timers[i] > 0) {
                count++;
            }
        }
        return count;
    }

    public final void spawn(int x, int y, int z, int vx, int vy, int vz) {
        this.tmpPosition.setComponents(x, y, z);
        this.tmpVelocity.setComponents(vx, vy, vz);
        this.spawnSparks(this.tmpPosition, this.tmpVelocity);
    }

    public final void spawnSparks(Vector3D2 position, Vector3D2 velocity) {
        // With all three slots busy, the burst is dropped.
        if(this.countActive() < 3) {
            for(int i=0; i<3; i++) {
                if(this.timers[i] != 0) continue;
                this.timers[i] = 4;
                this.origins[i].copyFrom(position);
                for(int j=0; j<5; j++) {
                    // Each component is the incoming one shifted right by 12 and negated, with a
                    // random spread of up to 19 (49 for y) pulling back toward the incoming
                    // direction; e.g. vx -40960 gives 10 - r, from -9 to 10.
                    if(velocity.x < 0) {
                        this.velocities[i][j].x = -(velocity.x >> 12) - this.random.nextInt(20);
                    } else {
                        this.velocities[i][j].x = -(velocity.x >> 12) + this.random.nextInt(20);
                    }
                    if(velocity.y < 0) {
                        this.velocities[i][j].y = -(velocity.y >> 12) - this.random.nextInt(50);
                    } else {
                        this.velocities[i][j].y = -(velocity.y >> 12) + this.random.nextInt(50);
                    }
                    if(velocity.z < 0) {
                        this.velocities[i][j].z = -(velocity.z >> 12) - this.random.nextInt(20);
                    } else {
                        this.velocities[i][j].z = -(velocity.z >> 12) + this.random.nextInt(20);
                    }
                }
                return;
            }
        }
    }

    /**
     * Vectors are allocated once here and reused by every spawn.
     */
    private void initBuffers() {
        this.origins = new Vector3D2[3];
        this.velocities = new Vector3D2[3][5];
        for(int i=0; i<3; i++) {
            this.origins[i] = new Vector3D2(0, 0, 0);
            for(int j=0; j<5; j++) {
                this.velocities[i][j] = new Vector3D2(0, 0, 0);
            }
        }
    }
}
