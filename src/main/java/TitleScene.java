/*
 * Title screen host: initialize builds a one-item menu, a node group holding a separately rotating
 * light node, a fixed camera and a pre-drawn gradient background. Each frame, updateCamera
 * advances the rotations from frameTime, renderScene draws the background and the 3D nodes, and
 * paint draws the bottom bar, the menu and the logo. handleKey forwards groups of key codes to the
 * menu scene list, and unload releases images and nodes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScene extends MenuHost {

	private SceneList scene;
	private Node2 cameraNode;
	private Node2 lightNode;
	private Image background;

	public final int initialize() {
		MenuGraphics.loadImages();
		scene = new SceneList();

		MenuPanel menu = new MenuScene();
		DefaultItemList items;
		(items = new DefaultItemList()).add(new TypewriterLabel(new PauseToggle(this), 6));
		menu.setItems(items);
		menu.setLeftKey(new SoftKey(new PlaybackTask(this), false, 67));
		menu.setRightKey(new SoftKey(null, true, 66));
		scene.addScene(menu);

		// lightNode is added to the group and also kept on its own so updateCamera can spin it at
		// twice the group's rate.
		cameraNode = new NodeGroup();
		((NodeGroup) cameraNode).addChild(AudioManager.loadNode(509));
		lightNode = AudioManager.loadNode(508);
		((NodeGroup) cameraNode).addChild(lightNode);
		cameraNode.setMode(0);

		RenderCamera camera;
		(camera = RenderCamera.create(Display2.width, Display2.height, 768, 10, 4096)).setPosition(0, 64, 350);
		camera.setRotation(-200, 0, 0);
		Display2.world.setCamera(camera);

		try {

			this.background = Image.createImage(Display2.width, Display2.height);
			Graphics graphics = this.background.getGraphics();
			// Draws row pairs from the bottom up: with height 200 at y 100, row 100 gets grey 50
			// and row 101 grey 80, so the image brightens toward the top with a lighter line under
			// each darker one.
			for (int y = 0; y < Display2.height; y += 2) {

				int shade = y * 100 / Display2.height;
				int highlight = y * 100 / Display2.height + 30;
				graphics.setColor(shade << 16 | shade << 8 | shade);
				graphics.drawLine(0, Display2.height - y, Display2.width, Display2.height - y);
				graphics.setColor(highlight << 16 | highlight << 8 | highlight);
				graphics.drawLine(0, Display2.height - y + 1, Display2.width, Display2.height - y + 1);
			}
		} catch (Exception e) {
			this.background = null;
		}

		return 0;
	}

	public final void handleKey(int key) {
		switch (key) {
			case 4:
			case 16:
			case 8192:
			case 32768:

				scene.leaveCurrent();
				return;

			case 32:
			case 4096:
			case 131072:
				scene.paintCurrent();
				scene.tickCurrent();
				return;

			case 64:
			case 256:
			case 16384:
			case 65536:
				scene.exitCurrent();
				return;
			case 262144:
				scene.showCurrent();
			default:
				return;
		}
	}

	public final void unload() {
		MenuGraphics.releaseImages();
		cameraNode = null;
		lightNode = null;
		background = null;
		AudioManager.release();
	}

	public final void handleState(long elapsed, long currentTime) {
	}

	public final void paint() {
		Display2.graphics.setColor(-13421773);
		Display2.graphics.fillRect(0, Display2.height - 18, Display2.width, 18);
		Display2.graphics.setColor(0);
		Display2.graphics.drawLine(0, Display2.height - 18, Display2.width, Display2.height - 18);
		Display2.graphics.setColor(-11184811);
		Display2.graphics.drawLine(0, Display2.height - 17, Display2.width, Display2.height - 17);
		scene.enterCurrent();
		// Centres the logo on its width minus 12 pixels, 10 pixels from the top.
		Display2.graphics.drawImage(MenuGraphics.logo, (Display2.width >> 1) - ((MenuGraphics.logo.getWidth() - 12) >> 1), 10, 0);
	}

	public final void renderScene() {
		Display2.graphics.drawImage(background, 0, 0, 0);
		// Binding comes before rendering and release after it, so the 3D output lands on the 2D
		// graphics that already holds the background.
		Display2.graphics3D.bind(Display2.graphics);
		Display2.world.render(cameraNode);
		Display2.world.update(time);
		Display2.graphics3D.release(Display2.graphics);
	}

	public final void updateCamera() {
		MenuGraphics.fadeStep = (int) frameTime;
		cameraNode.rotate(0, (int) frameTime, 0);
		lightNode.rotate(0, (int) (frameTime << 1), 0);
	}
}
