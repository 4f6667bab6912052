import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.Figure;
import org.junit.After;
import org.junit.Test;

/** A computer car on BT's first track follows the track points from the start grid. */
public class BtAiDriverTest {

    @After
    public void tearDown() {
        LevelLoader.unload();
    }

    @Test
    public void opponentDrivesAlongTheTrack() {
        while (LevelLoader.loadLevel("/BurningTires/content/level/1.wb1", false) != 0) {
        }
        ParticleSystem track = new ParticleSystem();
        track.setGrid(LevelLoader.effect);
        // The car as CarLoader builds it from car_1_setup.txt (BBOX 160,80,300).
        Figure figure = new Figure(new byte[1]);
        Wheel[] wheels = {new Wheel(figure, -70, 30, -100, 30), new Wheel(figure, 70, 30, -100, 30),
                new Wheel(figure, -70, 30, 100, 30), new Wheel(figure, 70, 30, 100, 30)};
        AnimatedFigureNode model = new AnimatedFigureNode(figure, null, 1000);
        VehicleController car = new VehicleController(160, 80, 300, 0, 0, 0, model, wheels);
        car.applyInput(track);
        car.setTrack(LevelLoader.cameraPath);
        track.resetAll();
        car.placeRotatedY((int) LevelLoader.cameraPose[0] - 253, 50, (int) LevelLoader.cameraPose[2] - 190, 1024);
        car.reset();
        AiDriver.topSpeed = 25.0F;
        int reached = 0;
        // Track point 3 is the far corner (14000, 11000): reaching it takes turning the corner.
        for (int step = 0; step < 2000 && reached < 4; step++) {
            car.drive();
            car.update(50L);
            track.update(50L);
            reached = Math.max(reached, car.getCheckpointIndex());
        }
        assertEquals(4, reached);
        assertEquals(14000, model.getX(), 1500);
    }
}
