/*
 * Full-screen game canvas that sets up shared Config state, the settings and both graphics
 * contexts. It then builds a screen router that starts at a splash screen, which hands over to the
 * planet scene. Each frame, pollKeys merges the held extra key bits into the GameCanvas key state,
 * and flushFrame passes that state to the router before flushing the off-screen buffer. Both
 * methods are synchronized, so a tick cannot see keys that are only half updated.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

// ===================================================================
// ゲーム本体
// ===================================================================
public final class GameCanvasScreen extends GameCanvas {

    private int keyStates;
    /**
     * Bits 8192 and above lie past GameCanvas's own game-key bits and stay set while a mapped key
     * is held; 49, 51 and 48 are the number keys 1, 3 and 0.
     */
    private int keyBits;

    private ScreenRouter engine = null;

    // 画面（表示）
    private SplashScreen       uiController;     // 初期画面
    private PlanetScene      sceneRenderer; // ゲーム画面

    // 描画ユーティリティ
    private Graphics3D graphics3D;       // 3D描画
    private Graphics    graphics;        // 通常描画

    public final void tick() {
        Config.shutdown();
        engine.currentScreen.draw();
    }

    public GameCanvasScreen(MIDlet midlet, Display display) {
        // Passing false keeps keyPressed and keyReleased events coming, and the extra key bits
        // depend on them.
        super(false);

        Config.init();
        Config.settings = new GameSettings();
        Config.settings.load(Config.defaults);
        // Switching to full screen before getWidth and getHeight are read makes the scaler and
        // both screens use the full-screen size.
        setFullScreenMode(true);

        graphics = getGraphics();
        graphics3D = new Graphics3D();

        Config.canvas = this;
        Config.display = display;

        // 画面サイズをゲームのリソースローダーに反映
        ImageScaler.setScreenSize(getWidth(), getHeight());

        // 画面マネージャー
        engine = new ScreenRouter(midlet, this, null);

        // 画面を構築
        uiController = new SplashScreen(engine, graphics, getWidth(), getHeight());
        sceneRenderer  = new PlanetScene(engine, graphics3D, graphics, getWidth(), getHeight());

        sceneRenderer.setNextScreen((UiState) null);    // 次の画面なし
        uiController.setNext(sceneRenderer);
        engine.setScreen(uiController);
    }

    // ===========================================================
    // 描画＋ゲーム更新処理
    // ===========================================================
    public final synchronized void flushFrame() {
        engine.tick(keyStates);   // ゲーム処理の更新
        flushGraphics();                  // 画面に反映
    }

    public final synchronized void pollKeys() {
        keyStates = getKeyStates();
        // getKeyStates alone does not report the extra keys, so the held bits are ORed in.
        keyStates |= keyBits;
    }

    // キーボードやキーパッドの入力イベント
    public final void keyPressed(int key) {
        if (key == -7)
            keyBits |= 8192;
        if (key == -6)
            keyBits |= 16384;
        if (key == +49)
            keyBits |= 32768;
        if (key == +51)
            keyBits |= 65536;
        if (key == +48)
            keyBits |= 131072;
        if (key == -11)
            keyBits |= 262144;
        if (key == -8)
            keyBits |= 524288;
    }

    public final void keyReleased(int key) {
        if (key == -7)
            keyBits &= ~8192;
        if (key == -6)
            keyBits &= ~16384;
        if (key == +49)
            keyBits &= ~32768;
        if (key == +51)
            keyBits &= ~65536;
        if (key == +48)
            keyBits &= ~131072;
        if (key == -11)
            keyBits &= ~262144;
        if (key == -8)
            keyBits &= ~524288;
    }

    public final void keyRepeated(int key) {
        keyPressed(key);
    }
}
