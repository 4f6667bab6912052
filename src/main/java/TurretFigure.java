/*
 * A figure that spins and bobs in place until it is triggered. It is placed at x, -50, z. isNear
 * reports whether a position is within 500 units on x and z. fire applies the figure's weaponType
 * to the CameraController: types 0 to 3 set the matching stage flag, and types 4 to 8 ask the
 * controller and stay untriggered when it answers false. fire returns the type on success and -1
 * otherwise. Once triggered, the figure is neither drawn nor updated.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TurretFigure
extends BurstTurret {
    /**
     * Static scratch vector shared by every instance; each constructor replaces it with a new one.
     */
    private static Vector3D scratchVector;
    private int weaponType;
    private boolean fired;
    private int angle;

    public TurretFigure(Figure figure, int variant, int weaponType, int x, int y, int z) {
        super(figure, 500);
        this.weaponType = weaponType;
        this.fired = false;
        this.angle = 0;
        scratchVector = new Vector3D();
        this.setPosition(x, -50, z);
    }

    public final boolean isNear(Vec3 pos) {
        // Square test on x and z only, so height does not matter; a triggered figure never reports
        // as near.
        if (!this.fired) {
            if (Math.abs(pos.x - (float)this.getX()) < 500.0f && Math.abs(pos.z - (float)this.getZ()) < 500.0f) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int fire(CameraController cameraController) {
        this.fired = true;
        switch (this.weaponType) {
            case 0: {
                cameraController.setStageFlag(0, true);
                break;
            }
            case 1: {
                cameraController.setStageFlag(1, true);
                break;
            }
            case 2: {
                cameraController.setStageFlag(2, true);
                break;
            }
            case 3: {
                cameraController.setStageFlag(3, true);
                break;
            }
            case 4: {
                // For types 4 to 8, fired stays true only if the controller call returns true, so
                // a figure that fails can be triggered again.
                this.fired = cameraController.isActive(25);
                break;
            }
            case 5: {
                this.fired = cameraController.testStage(50, 0);
                break;
            }
            case 6: {
                this.fired = cameraController.testStage(30, 1);
                break;
            }
            case 7: {
                this.fired = cameraController.testStage(20, 2);
                break;
            }
            case 8: {
                this.fired = cameraController.testStage(5, 3);
            }
        }
        if (this.fired) {
            return this.weaponType;
        }
        return -1;
    }

    public final void render(PerspectiveCamera perspectiveCamera, Graphics3D graphics3D, Effect3D effect3D) {
        if (!this.fired) {
            super.render(perspectiveCamera, graphics3D, effect3D);
        }
    }

    public final void update(long dt) {
        if (!this.fired) {
            this.rotate(0, (int)dt, 0);
            // The mask keeps the phase in 0 to 4095; for example 4090 + 40 = 4130 becomes 34.
            this.angle = this.angle + (int)dt & 4095;
            // Adds Util3D.sin(angle) / 1024 to the current height each update, so the height rises
            // and falls as the phase cycles; the three getPosition calls refill the shared scratch
            // vector.
            this.setPosition(this.getPosition(scratchVector).x, this.getPosition(scratchVector).y + Util3D.sin(this.angle) / 1024, this.getPosition(scratchVector).z);
        }
    }
}
