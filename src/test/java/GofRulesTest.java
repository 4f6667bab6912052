/*
 * Checks two game rules without running the MIDlet. GameState2.tick ends the run when the stage
 * record starts at 12, and advances a record starting at 3 to stage 4. A shot from an Emitter,
 * updated twenty times by 50, changes the value of a node placed in front of it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** GOF's own rules: campaign steps and the shot pool. */
public class GofRulesTest {

    @Test
    public void tickEndsTheRunAfterTwelveSteps() {
        GameState2.revive();
        GameState2.setStage(new StageRecord(12, 1, 12, 0, 0));
        GameState2.tick();
        assertFalse(GameState2.isAlive());
        // GameState2 is driven through static calls, so revive clears the first case's ended run
        // before the second case is set up.
        GameState2.revive();
        GameState2.setStage(new StageRecord(3, 1, 12, 0, 0));
        GameState2.tick();
        assertTrue(GameState2.isAlive());
        assertEquals(4, GameState2.getCurrentStage());
    }

    @Test
    public void emitterShotHitsANodeInItsPath() {
        Emitter e = new Emitter(2, 1, -1, 3000, 10, 16.0F, null, null);
        SceneNode target = new SceneNode(500.0F, 100, 0);
        target.state.z = 5000;
        e.setNodes(new SceneNode[] {target});
        e.emit(new Pose(), 50, false);
        for (int i = 0; i < 20; i++) {
            e.update(50);
        }
        assertEquals(84, target.getCurrent());
    }
}
