/*
 * Checks NodeGroup trees and RenderCamera without the MIDlet: refresh on the root turns each
 * node's local position and turn into world coordinates and group bounds, and the camera maps
 * points to pixels. Each test builds its own objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NodeGroup.refresh builds world transforms and bounds from its children. */
public class HsSceneGraphTest {
    @Test
    public void childWorldPositionFollowsParentTranslationAndTurn() {
        NodeGroup root = new NodeGroup();
        NodeGroup child = new NodeGroup();
        root.addChild(child);
        root.setPosition(100, 0, 0);
        // World position is the root's offset plus the child's: x 100 + 0, y 0 + 50.
        child.setPosition(0, 50, 0);
        root.refresh(false);
        assertEquals(100, child.getWorldX());
        assertEquals(50, child.getWorldY());

        child.setPosition(200, 0, 0);
        root.setRotation(0, 1024, 0); // a quarter turn about y
        root.refresh(false);
        assertEquals(100, child.getWorldX(), 2);
        // The child's 200 along x ends up along negative z while the root's 100 stays; the delta
        // allows for rounding.
        assertEquals(-200, child.getWorldZ(), 2);
        assertTrue("group bounds hold the child", root.bounds.radius >= 199);
    }

    @Test
    public void removedChildIsUnlinked() {
        NodeGroup root = new NodeGroup();
        NodeGroup a = new NodeGroup();
        NodeGroup b = new NodeGroup();
        root.addChild(a);
        root.addChild(b);
        root.removeChild(a);
        assertEquals(null, a.getParent());
        assertFalse(b.next == a);
    }

    @Test
    public void cameraProjectsPointsInFrontOnly() {
        RenderCamera cam = RenderCamera.create(240, 320, 1024, 10, 4096);
        cam.setPosition(0, 0, 500);
        cam.updateView();
        Point3 ahead = new Point3(0, 0, 0);
        // A point straight ahead lands on the middle of the 240 by 320 view; z 1000 lies behind a
        // camera at z 500 that sees z 0.
        assertTrue(cam.project(ahead));
        assertEquals(120, ahead.x);
        assertEquals(160, ahead.y);
        assertFalse(cam.project(new Point3(0, 0, 1000)));
    }
}
