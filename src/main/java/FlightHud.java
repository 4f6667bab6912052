/*
 * Draws the overlay each frame. A green crosshair goes at the screen centre. Then the positions of
 * enemies (red), turrets (orange) and the current waypoint (blue) are loaded into the shared
 * vector p, which markPoint projects through the camera before drawing a square.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * In-flight overlay: crosshair, a marker on every active enemy and turret in view, and a marker on
 * the current waypoint.
 */
public final class FlightHud {
    private ShipStage stage;
    private Vector3D p = new Vector3D();
    private Vector3f tmp = new Vector3f();

    public FlightHud(ShipStage stage) {
        this.stage = stage;
    }

    public final void draw(SceneNode playerBody, Camera2 camera) {
        // On a screen 176 pixels wide, cx is 88, the arms run from 82 to 86 and from 90 to 94, and
        // the centre is left open.
        int cx = GameGlobals.screenWidth / 2, cy = GameGlobals.screenHeight / 2;
        GameGlobals.graphics.setColor(0x00FF00);
        GameGlobals.graphics.drawLine(cx - 6, cy, cx - 2, cy);
        GameGlobals.graphics.drawLine(cx + 2, cy, cx + 6, cy);
        GameGlobals.graphics.drawLine(cx, cy - 6, cx, cy - 2);
        GameGlobals.graphics.drawLine(cx, cy + 2, cx, cy + 6);
        GameGlobals.graphics.setColor(0xFF3030);
        mark(stage.getEnemies(), camera);
        GameGlobals.graphics.setColor(0xFFA000);
        mark(stage.getTurrets(), camera);
        if (stage.getBounds() != null && stage.getBounds().currentPoint() != null) {
            Waypoint w = stage.getBounds().currentPoint();
            p.set(w.x, w.y, w.z);
            GameGlobals.graphics.setColor(0x30A0FF);
            markPoint(camera, 6);
        }
    }

    private void mark(GameObject[] units, Camera2 camera) {
        if (units == null) {
            return;
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i].node != null && units[i].node.isActive()) {
                tmp = units[i].node.fillTransform(tmp);
                // The float position is truncated to whole units for the integer vector.
                p.set((int) tmp.x, (int) tmp.y, (int) tmp.z);
                markPoint(camera, 4);
            }
        }
    }

    /** Projects p through the camera and draws a square around it when it lies in view. */
    private void markPoint(Camera2 camera, int size) {
        // Transforms p in place into camera space. Points at or behind the camera (z ≤ 0) are
        // skipped, which also avoids dividing by zero.
        camera.view.transform(p);
        if (p.z <= 0) {
            return;
        }
        // Perspective scale is half the width divided by z·tan(fov/2). With width 176, z 100 and
        // tan 0.5, the scale is 1.76, so p.x 20 lands at sx = 88 + 35 = 123.
        float scale = (GameGlobals.screenWidth / 2) / (p.z * camera.tanHalfFov);
        int sx = GameGlobals.screenWidth / 2 + (int) (p.x * scale);
        int sy = GameGlobals.screenHeight / 2 + (int) (p.y * scale);
        // Only the centre has to be on screen, so a square near an edge can reach past it.
        if (sx >= 0 && sy >= 0 && sx < GameGlobals.screenWidth && sy < GameGlobals.screenHeight) {
            GameGlobals.graphics.drawRect(sx - size, sy - size, size * 2, size * 2);
        }
    }

    public final void dispose() {
        // draw needs the stage, so draw must not be called after this.
        stage = null;
    }
}
