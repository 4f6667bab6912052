/**
 * A computer car: its physics (car) and its body node (model), on the level's track.
 */
public final class Opponent {
    public VehicleController car;
    public SceneNode2 model;
    private CarLoader loader;

    public final void init(byte carId, ParticleSystem system) {
        loader = new CarLoader();
        loader.loadSetup(carId, null);
        car = loader.physics;
        model = loader.animator;
        car.applyInput(system);
        car.setTrack(LevelLoader.cameraPath);
    }

    /** Places the car at dx, dz from the level's start, facing heading (4096 = full turn). */
    public final void setPosition(int dx, int dz, int heading) {
        float[] start = LevelLoader.cameraPose;
        car.placeRotatedY((int) start[0] + dx, (int) start[1] + 50, (int) start[2] + dz, heading);
        car.reset();
    }

    public final void release() {
        loader.release();
        car = null;
        model = null;
    }
}
