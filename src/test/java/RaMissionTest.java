import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.Texture;
import org.junit.Before;
import org.junit.Test;

/** RA's DEPOT mission: what the level files build (the jobs themselves: RaJobsTest). */
public class RaMissionTest {

    private Gun player;
    private MissionStage stage;

    @Before
    public void buildLevelZero() {
        Texture t = new Texture(new byte[1], true);
        TextureStore.textures = TextureStore.glowTextures = new Texture[] {t, t};
        player = new Gun(500.0F, 100, 4);
        stage = new MissionStage(0, player, true, 1.0F);
        assertTrue(stage.isBossReady());
    }

    @Test
    public void levelZeroIsBuiltFromItsLayoutAndPathFiles() {
        assertEquals(4, stage.getUnits().length);
        assertEquals(4, stage.getGuns().length);
        for (int i = 0; i < 4; i++) {
            assertTrue(stage.getUnits()[i] instanceof AiRacer);
            assertSame(player, stage.getGuns()[i].getGun(0));
        }
        assertEquals(4, StageController.nodes.length);
        assertNotSame(StageController.nodes[0], StageController.nodes[0].next(null));
        // the box around the container at (-4000, 4000) blocks, open ground and the start do not
        assertTrue(stage.checkBlocked(new Vec3(-4000.0F, 100.0F, 4000.0F), new Vec3()));
        assertFalse(stage.checkBlocked(stage.getPosition(null), new Vec3()));
        // leaving the +-12000 field is reported
        assertFalse(stage.wasHit());
        assertTrue(stage.checkHit(new Vec3(13000.0F, 400.0F, 0.0F), new Vec3()));
        assertTrue(stage.wasHit());
    }
}
