/*
 * Runs a timed intro sequence. start loads the splash level and a second CarLoader, builds two
 * particle emitters and two textured quads, loads the overlay images and creates the fixed render
 * camera carNode. update is called once per frame after start and measures wall-clock time itself;
 * it relies on the fields that start creates. While progress is inside certain time windows,
 * update calls updateCars to move Race.playerBody and the track scene's camera along
 * LevelLoader.cameraPath, then renders everything through carNode and draws the bars and logos on top.
 * Later it draws a logo on a plain fill and finally shows GameState.screens[1]; stop releases the
 * level, the scene and the images, and restores the state that start saved.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

/**
 * Intro sequence that moves two cameras along the level's camera track,
 * renders the splash level and draws the logo images over it, then shows a
 * second logo on white before handing control to the menu screen.
 */
public final class SplashScreen5 extends Lifecycle
{
	/** Logo image from the splash folder. */
	private Image fishlabsLogo;

	/** Game logo. */
	private Image logo;

	/** Text image from the splash folder. */
	private Image splashText;

	/** Logo shown on white during the second part of the sequence. */
	private Image abyssLogo;

	/** Top bar image. */
	private Image topBar;

	/** Bottom bar image. */
	private Image bottomBar;

	/** State id to restore when this splash sequence ends. */
	private int previousState;

	private boolean initialized = false;

	/** Current frame wall-clock time (ms). */
	private long lastFrameTime;

	/** Previous frame wall-clock time (ms). */
	private long previousFrameTime;

	/** Delta between {@link #lastFrameTime} and {@link #previousFrameTime}. */
	private long frameDelta;

	/** Total elapsed sequence time. */
	private long elapsedTime = 0L;

	/**
	 * Created in start against the track scene's camera; each step it is reset and then moved by
	 * the second camera's projected x/z change.
	 */
	private ParticleEmitter3 leftCar;

	private ParticleEmitter3 rightCar;

	/** Textured quad bound to the world camera. */
	private TexturedQuad sceneCamera;

	/** Textured quad bound to the track scene's camera. */
	private TexturedQuad backdrop;

	/** Camera the scene is rendered with. */
	private CameraBase carNode;

	/** Current position on the camera track (0..1). */
	private float progress;

	/** Scratch transform reused by the camera track interpolation. */
	private AffineTrans transform;

	/** Position projected through the world camera, used for movement deltas. */
	private Vector3D carPosA;

	/** Position projected through the track scene's camera, used for movement deltas. */
	private Vector3D carPosB;

	/** Previous x of the last projected position. */
	private int lastX;

	/** Previous z of the last projected position. */
	private int lastZ;

	/** Scene with its own camera, loaded during start. */
	private CarLoader trackScene;

	/** Loads the splash level and sets up emitters, quads and images. */
	public final void start()
	{
		if(GameState.musicOn)
		{
			GameState.musicPath = "/BurningTires/content/sound/speed_spirit.mid";
			GameState.musicPlayer.playMusic(GameState.musicPath);
		}
		// The caller's state id is kept here so that stop can put it back; until then the state is
		// forced to 4.
		this.previousState = GameState.currentState;
		GameState.currentState = 4;
		this.lastZ = 0;
		this.lastX = 0;
		// The first time window raises progress by frameDelta/15000 per millisecond up to 0.323.
		// The 0.093 gap therefore takes about 1395 ms, well inside the 4000 ms window.
		this.progress = 0.23F;
		this.transform = new AffineTrans();
		this.transform.setIdentity();
		this.carPosA = new Vector3D();
		this.carPosB = new Vector3D();
		Race.clear();
		Race.init(false);
		LevelLoader.unload();
		LevelLoader.load("/BurningTires/content/level/splash.wb1", false);
		GameState.setMode(LevelLoader.mode);
		// The yaw turns degrees into units of 4096 per full turn and negates them, so a stored 90
		// becomes -1024.
		Race.playerBody.applyPose((int)LevelLoader.cameraPose[0], 0, (int)LevelLoader.cameraPose[2],
				0, -(int)(LevelLoader.cameraPose[3] / 360.0F * 4096.0F), 0);
		Race.player.reset();
		this.trackScene = new CarLoader();
		this.trackScene.loadSetup(1, null);
		this.trackScene.setOrigin(0, 0, 0);
		this.leftCar = new ParticleEmitter3(8, 100, 250, LevelLoader.getModels()[0], GameState.particleColors[0],
				GameState.particleColors[1], GameState.particleColors[2], GameState.particleColors[3], new Vector3D(20, 20, 100),
				this.trackScene.animator);
		this.rightCar = new ParticleEmitter3(8, 100, 250, LevelLoader.getModels()[0], GameState.particleColors[0],
				GameState.particleColors[1], GameState.particleColors[2], GameState.particleColors[3], new Vector3D(136, 20, 100),
				this.trackScene.animator);
		this.sceneCamera = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
		this.backdrop = new TexturedQuad(LevelLoader.getModels()[0], this.trackScene.animator, LevelLoader.effect);
		LevelLoader.setup(Race.playerBody, Race.player);
		// Both timestamps are set to the same value, so the first frameDelta is measured from the
		// end of loading rather than from zero.
		this.lastFrameTime = this.previousFrameTime = System.currentTimeMillis();
		// If any load throws, the exception is only printed, and every load after it in this block
		// is skipped, leaving those image fields null.
		try
		{
			this.logo = ImageLoader.load("/BurningTires/content/interface/logo.png");
			this.fishlabsLogo = ImageLoader.load("/BurningTires/content/interface/splash/fishlabs_logo.png");
			this.splashText = ImageLoader.load("/BurningTires/content/interface/splash/text.png");
			this.abyssLogo = ImageLoader.load("/BurningTires/content/interface/splash/abyss_logo.png");
			this.topBar = ImageLoader.load("/BurningTires/content/interface/balken_oben.png");
			bottomBar = ImageLoader.load("/BurningTires/content/interface/balken_unten.png");
			// The bars are loaded a second time, stretched to the screen width on platform 0 or
			// the screen height on platforms 1 and 2, keeping their loaded height. The first loads
			// exist only to supply that height, and any other platform value keeps them.
			switch(GameState.displayMode)
			{
			case 0:
				this.topBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png",
						GameState.screenWidth, this.topBar.getHeight());
				this.bottomBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png",
						GameState.screenWidth, this.bottomBar.getHeight());
				break;
			case 1:
			case 2:
				this.topBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png",
						GameState.screenHeight, this.topBar.getHeight());
				this.bottomBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png",
						GameState.screenHeight, this.bottomBar.getHeight());
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The render camera is placed once, at the track point for 0.323 (where the first window
		// stops), using the x and z translation of that transform; after this only Race.playerBody
		// and the scene camera move.
		this.transform = LevelLoader.cameraPath.sample(0.323F, this.transform);
		this.carNode = LevelLoader.createSimulation(this.transform.m03, this.transform.m23);
		this.carNode.resetPerspective(800);
		this.elapsedTime = 0L;
	}

	/** Releases the splash scene and restores the previous state. */
	public final void stop()
	{
		GameState.resetSession();
		this.leftCar = null;
		this.rightCar = null;
		this.fishlabsLogo = null;
		this.logo = null;
		this.abyssLogo = null;
		this.bottomBar = null;
		this.topBar = null;
		Race.clear();
		LevelLoader.unload();
		// The scene is released only if start got far enough to create it.
		if(this.trackScene != null)
		{
			this.trackScene.release();
		}
		this.trackScene = null;
		this.carNode = null;
		GameState.currentState = this.previousState;
		System.gc();
	}

	/** Moves both cameras along the camera track and updates the objects by their movement. */
	private void updateCars()
	{
		// Clamps progress so the interpolation never runs past the end of the track.
		if(this.progress > 1.0F)
		{
			this.progress = 1.0F;
		}
		this.transform = LevelLoader.cameraPath.sample(this.progress, this.transform);
		Race.playerBody.setTransform(this.transform);
		// The previous projected position is saved before projecting again, so dx and dz are the
		// movement over one step. On the first call the difference is taken from the freshly
		// constructed vector.
		this.lastX = this.carPosA.x;
		this.lastZ = this.carPosA.z;
		this.carPosA = Race.playerBody.getPosition(this.carPosA);
		GameState.leftPanel.reset();
		GameState.rightPanel.reset();
		int dx = this.carPosA.x - this.lastX;
		int dz = this.carPosA.z - this.lastZ;
		// The vehicle always advances by a fixed 50 ms step, while LevelLoader.update below uses the
		// measured frameDelta.
		Race.player.updateWheels(50L, 0);
		Race.player.setWheelSpeeds(LevelLoader.cameraPath.getDuration() / 15000.0F);
		GameState.leftPanel.shift(dx, dz);
		GameState.rightPanel.shift(dx, dz);
		// the second camera runs ahead of the first on the same track
		float tOffset = this.progress + 0.557F;
		// When progress is above 0.443 the second camera stays at the track end. For example,
		// progress 0.323 puts it at 0.88.
		if(tOffset > 1.0F)
		{
			tOffset = 1.0F;
		}
		this.transform = LevelLoader.cameraPath.sample(tOffset, this.transform);
		this.trackScene.animator.setTransform(this.transform);
		this.lastX = this.carPosB.x;
		this.lastZ = this.carPosB.z;
		this.carPosB = this.trackScene.animator.getPosition(this.carPosB);
		this.leftCar.reset();
		this.rightCar.reset();
		int dx2 = this.carPosB.x - this.lastX;
		int dz2 = this.carPosB.z - this.lastZ;
		this.trackScene.update();
		this.leftCar.shift(dx2, dz2);
		this.rightCar.shift(dx2, dz2);
		LevelLoader.update(this.frameDelta);
	}

	/** Advances and draws the intro sequence; switches to the menu screen when it ends. */
	public final void update(int timeStep)
	{
		// Time is taken from System.currentTimeMillis, not from timeStep.
		this.previousFrameTime = this.lastFrameTime;
		this.lastFrameTime = System.currentTimeMillis();
		this.frameDelta = this.lastFrameTime - this.previousFrameTime;
		this.elapsedTime += this.frameDelta;
		// This branch is reached only if the summed deltas are negative, for example when the
		// clock steps back.
		if(this.elapsedTime < 0L)
		{
			GameState.graphics.setColor(16777215);
			GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			return;
		}
		// The phases are: up to 7500 ms the 3D scene with overlays, up to 11500 ms the logo on a
		// plain fill, then the switch to the menu. Between 4000 and 5000 ms the cameras hold
		// still.
		if(this.elapsedTime < 7500L)
		{
			GameState.graphics.setColor(GameState.backgroundColor);
			GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			if(this.elapsedTime < 4000L && this.progress < 0.323F)
			{
				this.progress += this.frameDelta / 15000.0F;
				if(this.progress > 0.323F)
				{
					this.progress = 0.323F;
				}
				updateCars();
			}
			// The second window has no clamp at 0.43, so its last step can overshoot by one
			// frameDelta/15000. Starting from 0.323, it takes about 1605 ms to reach 0.43.
			if(this.elapsedTime > 5000L && this.progress < 0.43F)
			{
				this.progress += this.frameDelta / 15000.0F;
				updateCars();
			}
			SplashScreen5 screen = this;
			this.carNode.updateCamera(0L);
			try
			{
				GameState.renderer3d.bind(GameState.graphics);
				LevelLoader.render(screen.carNode, GameState.renderer3d, GameState.effect);
				GameState.leftPanel.render(screen.carNode, GameState.renderer3d, GameState.effect);
				GameState.rightPanel.render(screen.carNode, GameState.renderer3d, GameState.effect);
				screen.leftCar.render(screen.carNode, GameState.renderer3d, GameState.effect);
				screen.rightCar.render(screen.carNode, GameState.renderer3d, GameState.effect);
				// The flush splits the drawing into two batches: first the level, the vehicles and
				// the emitters, then the quads, the track scene and Race.player.
				GameState.renderer3d.flush();
				screen.sceneCamera.render(screen.carNode, GameState.renderer3d, GameState.effect);
				screen.backdrop.render(screen.carNode, GameState.renderer3d, GameState.effect);
				screen.trackScene.physics.render(screen.carNode, GameState.renderer3d, GameState.effect);
				Race.player.render(screen.carNode, GameState.renderer3d, GameState.effect);
				GameState.renderer3d.flush();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs in finally so that the 3D context is unbound from GameState.graphics even when a
				// render call throws.
				GameState.renderer3d.release(GameState.graphics);
			}
			AnchoredPainter.drawAnchoredImage(this.topBar, 0, 0, 5591040);
			AnchoredPainter.drawAnchoredImage(this.bottomBar, 0, 0, 10063872);
			// The logos appear only once the first window has brought progress to 0.323, which the
			// clamp above can set exactly.
			if(this.progress >= 0.323F)
			{
				AnchoredPainter.drawAnchoredImage(this.logo, ImageLoader.centerX(10), ImageLoader.centerY(10), 6709248);
				AnchoredPainter.drawAnchoredImage(this.fishlabsLogo, ImageLoader.centerX(5), ImageLoader.centerY(5), 11182080);
				// The text image is drawn only on screens at least 176 pixels wide.
				if(GameState.screenWidth >= 176)
				{
					AnchoredPainter.drawAnchoredImage(this.splashText, ImageLoader.centerX(5), ImageLoader.centerY(5), 10063872);
				}
			}
			return;
		}
		if(this.elapsedTime < 11500L)
		{
			GameState.graphics.setColor(16777215);
			GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			AnchoredPainter.drawAnchoredImage(this.abyssLogo, 0, 0, 16773120);
			return;
		}
		// Reached once the elapsed time passes 11500 ms.
		GameState.currentState = 0;
		GameState.screenManager.setScreen(GameState.screens[1]);
	}

}
