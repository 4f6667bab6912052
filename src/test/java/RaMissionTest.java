import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.Texture;
import org.junit.Before;
import org.junit.Test;

/** RA's DEPOT mission: the level files, the win rule and the player's shots. */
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

    @Test
    public void missionIsWonOnlyOnceEveryTrooperIsDown() {
        Entity3D[] units = stage.getUnits();
        for (int i = 0; i < 3; i++) {
            stage.getGuns()[i].takeDamage(1000);
        }
        run(units);
        assertFalse(stage.isStageCleared());
        assertFalse(units[0].isActive());
        assertTrue(units[3].isActive());
        stage.getGuns()[3].takeDamage(1000);
        run(units);
        assertTrue(stage.isStageCleared());
    }

    @Test
    public void playerShotsFlyAlongTheViewAndHitWhatIsAhead() {
        player.camera.setPosition(0.0F, 400.0F, -4500.0F);
        player.camera.setRotation(0.0F, 90.0F, 0.0F);
        player.camera.buildCameraMatrix();
        ShotPool pool = new ShotPool(2, 10, 150, 10000, 300, 3.0F, new Vec3(12.0F, -34.0F, 540.0F), new Vec3());
        player.attach(pool, 0);
        player.setFlag(0, true);
        Gun ahead = target(-3000.0F, -4500.0F);
        Gun behind = target(3000.0F, -4500.0F);
        pool.setColliders(new Gun[] {ahead, behind});
        player.start(0, 30L, false);
        for (int i = 0; i < 100; i++) {
            pool.updateShots(30L);
        }
        assertEquals(98, ahead.getHitPoints());
        assertEquals(100, behind.getHitPoints());
    }

    private static Gun target(float x, float z) {
        Gun g = new Gun(300.0F, 100, 1);
        g.camera.setPosition(x, 400.0F, z);
        g.update(0L);
        return g;
    }

    private static void run(Entity3D[] units) {
        for (int n = 0; n < 100; n++) {
            for (int i = 0; i < units.length; i++) {
                units[i].update(100L, true);
            }
        }
    }
}
