/*
 * Sets up a title screen: a menu stack with one root menu, a 3D group of two cached models spun
 * each frame, and a grey gradient drawn once into an off-screen image. enter builds all of this
 * and must run before layout, painting or key handling, since those use the fields it fills; exit
 * drops them and clears the model cache. Each frame paintBackground draws the gradient and then
 * the 3D scene, and paintForeground draws a bottom bar, the menu and the logo on top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScene extends GameScreen {
    private MenuStack menuStack;
    private SceneNode2 titleBackground;
    private SceneNode2 loadingBar;
    private Image backgroundImage;

    public final int enter() {
        UiAssets.loadImages();
        menuStack = new MenuStack();
        Menu rootMenu = new MainMenu();
        MenuItemList menuItems = new MenuItemList();
        // The single menu item flips Globals.optionEnabled and reports that same flag as its
        // checked state.
        menuItems.add(new ToggleItem(new ToggleAction() {
            public final void execute() {
                Globals.optionEnabled = !Globals.optionEnabled;
            }
            public final boolean isChecked() { return Globals.optionEnabled; }
            public final boolean isAvailable() { return true; }
        }, 6));
        rootMenu.items = menuItems;
        // The primary soft key switches to the first entry in Globals.screens; the secondary key
        // gets no action.
        rootMenu.primaryCommand = new SoftKeyCommand(new Action() {
            public final void execute() {
                Globals.screenManager.setScreen(Globals.screens[0]);
            }
            public final boolean isAvailable() { return true; }
        }, false, 67);
        rootMenu.secondaryCommand = new SoftKeyCommand(null, true, 66);
        menuStack.push(rootMenu);
        titleBackground = new Group();
        ((Group) titleBackground).add(ModelCache.load(509));
        loadingBar = ModelCache.load(508);
        ((Group) titleBackground).add(loadingBar);
        titleBackground.setState(0);
        Camera4 camera = Camera4.create(Globals.screenWidth, Globals.screenHeight, 768, 10, 4096);
        camera.translate(0, 64, 350);
        camera.setRotation(-200, 0, 0);
        Globals.sceneRenderer.setCamera(camera);
        buildBackground();
        return 0;
    }

    // Draws a vertical grey gradient into an off-screen image
    private void buildBackground() {
        try {
            backgroundImage = Image.createImage(Globals.screenWidth, Globals.screenHeight);
            Graphics g = backgroundImage.getGraphics();
            int step = 2;
            // Each step of 2 draws two adjacent rows from the bottom up, a grey and one 30
            // brighter just below it. E.g. screenHeight 200 and y 100 give grey 50 at row 100 and
            // grey 80 at row 101; values stay below 130, so each channel stays under 256 and
            // repeating it across red, green and blue gives a grey.
            for (int y = 0; y < Globals.screenHeight; y += step) {
                int baseColor = (y * 100) / Globals.screenHeight;
                int highlightColor = ((y * 100) / Globals.screenHeight) + 30;
                g.setColor((baseColor << 16) | (baseColor << 8) | baseColor);
                g.drawLine(0, Globals.screenHeight - y, Globals.screenWidth, Globals.screenHeight - y);
                g.setColor((highlightColor << 16) | (highlightColor << 8) | highlightColor);
                g.drawLine(0, (Globals.screenHeight - y) + 1, Globals.screenWidth, (Globals.screenHeight - y) + 1);
            }
        } catch (Exception e) {
            backgroundImage = null;
        }
    }

    public final void handleKey(int keyCode) {
        // Several key codes share each menu action; codes not listed are ignored.
        switch (keyCode) {
            case 16:
            case 8192:
            case 32768:
            case 4:
                menuStack.onLeft();
                return;
            case 32:
            case 4096:
            case 131072:
                menuStack.onRight();
                // Only the right move is followed by a refresh.
                menuStack.refresh();
                return;
            case 64:
            case 256:
            case 16384:
            case 65536:
                menuStack.onSelect();
                return;
            case 262144:
                menuStack.onBack();
                return;
            default:
                return;
        }
    }

    public final void exit() {
        UiAssets.releaseImages();
        titleBackground = null;
        loadingBar = null;
        backgroundImage = null;
        ModelCache.clear();
    }

    public final void paintBackground() {
        Globals.graphics.drawImage(backgroundImage, 0, 0, 0);
        Globals.context3D.bind(Globals.graphics);
        Globals.sceneRenderer.draw(titleBackground);
        Globals.sceneRenderer.flush(frameTime);
        Globals.context3D.release(Globals.graphics);
    }

    public final void paintForeground() {
        Globals.graphics.setColor(0xff333333);
        Globals.graphics.fillRect(0, Globals.screenHeight - 18, Globals.screenWidth, 18);
        Globals.graphics.setColor(0);
        Globals.graphics.drawLine(0, Globals.screenHeight - 18, Globals.screenWidth, Globals.screenHeight - 18);
        Globals.graphics.setColor(0xff555555);
        Globals.graphics.drawLine(0, Globals.screenHeight - 17, Globals.screenWidth, Globals.screenHeight - 17);
        menuStack.paint();
        // Centers the logo after trimming 12 pixels off its width; e.g. a 176-wide screen and a
        // 112-wide logo give x = 88 - 50 = 38.
        Globals.graphics.drawImage(UiAssets.logo, (Globals.screenWidth >> 1) - ((UiAssets.logo.getWidth() - 12) >> 1), 10, 0);
    }

    public final void tick(long elapsed, long delta) {}

    public final void layout() {
        // Rotation angles come straight from frameCounter, with the bar turning at double the
        // rate.
        UiAssets.fadeStep = (int) frameCounter;
        titleBackground.setRotation(0, (int) frameCounter, 0);
        loadingBar.setRotation(0, (int) (frameCounter << 1), 0);
    }
}
