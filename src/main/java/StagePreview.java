import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Shows a preview of a stage. The constructor only records the level. load builds a ShipStage,
 * parks its player ship, builds two preview cameras and one chase camera, and picks the active
 * one. After that, each update measures the time since the last call and renders the stage through
 * the active camera. Levels 3 and 4 switch to a chase camera on the last turret when GameState2
 * has a stage. dispose drops all of these references and disposes the stage.
 */
public final class StagePreview extends Scene3D
{
    public StagePreview(int lv)
    {
        new Vector3D();
        new Vector3D();
        
        level = lv;
    }

    public final void dispose()
    {
        // References are cleared before System.gc so the stage and cameras can be collected. The
        // stage itself is disposed first because it owns its own resources.
        vehicle = null;

        chase = null;
        cameraRig = null;
        cam = null;
        camera = null;

        stage.dispose();
        stage = null;

        cam2 = null;
        cam3 = null;
        lt = null;

        System.gc();
    }

    public final void load()
    {
        try
        {
            stage = new ShipStage(level);
            vehicle =  stage.getScene();

            // The player ship is made inactive, so the preview shows the stage without the player
            // taking part.
            vehicle.setActive(false);

            // Only the first row of CAM_POS and CAM_LKAT is used, as the eye and look-at point for
            // cameraRig.
            cam2 = new Vector3D(CAM_POS[0][0], CAM_POS[0][1], CAM_POS[0][2]);
            cam3 = new Vector3D(CAM_LKAT[0][0], CAM_LKAT[0][1], CAM_LKAT[0][2]);

            new TiltCamera(GameGlobals.screenWidth, GameGlobals.screenHeight);

            chase = new PreviewCamera(GameGlobals.screenWidth, GameGlobals.screenHeight);
            // All three cameras share the same frustum: near 100, far 31767, field of view 800.
            chase.setFrustum(1 * 100, 31767, 8 * 100);
            chase.setPivot(0, 0, 0);
            // chase orbits the origin from 10000 units away, and it is the default camera.
            chase.setOffset(0, 0, 10000);

            cameraRig = new PreviewCamera(GameGlobals.screenWidth, GameGlobals.screenHeight);
            cameraRig.setFrustum(1 * 100, 31767, 8 * 100);
            cameraRig.setLookAt(cam3);
            cameraRig.setEye(cam2);

            cam = new ChaseCamera3(GameGlobals.screenWidth, GameGlobals.screenHeight);
            cam.setFrustum(1 * 100, 31767, 8 * 100);

            camera = chase;

            // The first enemy is preferred as the camera target. Turrets are used only when the
            // stage has no enemies.
            if(stage.getEnemies() != null)
            {
                cameraRig.target = stage.getEnemies()[0].drawable;
                cam.setTarget(stage.getEnemies()[0].drawable);
            }
            else if(stage.getTurrets() != null)    // when bosses
            {
                cameraRig.target = stage.getTurrets()[0].drawable;
                cam.setTarget(stage.getTurrets()[0].drawable);
            }

            switch (level)
            {
                case 4:
                case 3:
                    // On levels 3 and 4, chase stays active unless GameState2 has a stage. In that
                    // case cam follows the last turret from 10000 units behind and becomes the
                    // active camera.
                    if(GameState2.getStage() == null)
                    {
                        camera = chase;
                    }
                    else
                    {
                        cam.setTarget(stage.getTurrets()[stage.getTurrets().length - 1].drawable);
                        cam.setFollowOffset(new Vector3D(0, 0, 10000));

                        camera = cam;
                    }
                    break;
            }
        }
        catch (Exception err)
        {
            // Loading errors are printed and not rethrown, so the timing fields and ready flag
            // below are still set.
            err.printStackTrace();
        }

        System.gc();
        
        // Both timestamps are set to now, so the first update's frame delta covers only the time
        // since load finished.
        tStart = System.currentTimeMillis();
        tiLastUpdate = System.currentTimeMillis();

        ready = true;
    }

    public final void reset()
    {
        // Clears the overlay and renders one frame at once. The int passed to update is not read,
        // so 0 has no special meaning.
        lt = null;

        update(0);
    }

    public final void update(int status)
    {
        // Updates before load has finished are ignored, so render never runs without a stage and
        // camera.
        if(!ready)
            return;

        tStart = System.currentTimeMillis();
        dtFrame = tStart - tiLastUpdate;
        tiLastUpdate = tStart;
        tElapsed += dtFrame;
        // tElapsed keeps the running total as a long, and elapsedTime keeps it as an int, cast
        // after each addition.
        elapsedTime = (int)(elapsedTime + dtFrame);

        render();
    }

    private void render()
    {
        try
        {
            // Order matters: bind, then move the camera, then update and draw the stage, then the
            // overlay, then flush and release. The camera is updated first so the stage is drawn
            // from this frame's viewpoint.
            GameGlobals.graphics3D.bind(GameGlobals.graphics);

            camera.update(dtFrame);

            stage.update(dtFrame);
            stage.render(camera, GameGlobals.graphics3D, GameGlobals.effect3D, dtFrame);

            if(lt != null)
            {
                lt.draw(GameGlobals.graphics3D, GameGlobals.effect3D);
            }

            GameGlobals.graphics3D.flush();
            GameGlobals.graphics3D.release(GameGlobals.graphics);
        }
        catch (Exception err)
        {
            // The graphics are released on failure too, so a thrown draw call does not leave them
            // bound for the next frame.
            GameGlobals.graphics3D.release(GameGlobals.graphics);
            err.printStackTrace();
        }
    }
    
    private long tStart;
    private long tiLastUpdate;
    private long dtFrame;
    private long tElapsed;
    private int elapsedTime;

    private boolean ready;

    private PlayerShip vehicle;

    private PreviewCamera chase;
    private PreviewCamera cameraRig;
    private ChaseCamera3 cam;

    /**
     * This is the camera actually used for drawing. It points at either chase or cam, so both
     * types must be assignable to Camera2.
     */
    private Camera2 camera;

    private static final int[][] CAM_POS = {{0, 850, -2000}, {1000, -300, 3000}, {0, 2000, 0}};
    private static final int[][] CAM_LKAT = {{0, 650, 0}, {0, 0, 0}, {0, 0, 0}};
    private static final int[] CAM_FOV = {700, 870, 700, 900, 880, 750, 700, 700, 830, 750};

    public ShipStage stage;

    private int level;

    private Vector3D cam2;
    private Vector3D cam3;

    /**
     * Drawn after the stage only when non-null. reset clears it.
     */
    private Overlay lt;

}
