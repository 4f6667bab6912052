/*
 * Draws an animated figure as one link in a chain of components: render and update each do their
 * own work and then always pass the call on to super.next. Update advances the frame counter while
 * the animation plays. Render poses the figure for that frame, combines the camera view with this
 * actor's transform, and draws only when the culling check passes.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

// アニメーション付きの3D要素
public class AnimatedActor extends Component2 {
    protected Figure figure;
    protected ActionTable actionTable;
    /**
     * Frame position in the same units as loopStart, which setLoop shifts left 16 bits.
     */
    protected int animFrame;
    protected boolean playing;
    protected boolean looping;
    protected int frameSpeed; // アニメーションの再生速度
    protected int loopStart; // ループ時に戻るフレーム位置
    /**
     * Static scratch matrix shared by every actor: render overwrites it on each call, and each
     * constructor resets it to identity.
     */
    protected static AffineTrans sharedTransform;
    protected int cullRadius; // カリング半径

    public AnimatedActor(Figure figure, ActionTable actionTable, int cullRadius) {
        animFrame = 0;
        playing = false;
        looping = false;
        
        this.figure = figure;
        this.actionTable = actionTable;
        this.cullRadius = cullRadius;

        if (sharedTransform == null)
            sharedTransform = new AffineTrans();

        sharedTransform.setIdentity();
        frameSpeed = 900;
        loopStart = 0;
    }

    // 3Dキャラクタの描画
    // その後次のコンポーネントを実行
    public void render(Camera2 context, Graphics3D g3d, Effect3D effect) {
        // Past the last frame the pose is not updated, so a finished non-looping animation holds
        // its final posture.
        if (actionTable != null && animFrame < actionTable.getNumFrames(0))
            figure.setPosture(actionTable, 0, animFrame); // 次のポーズを設定

        sharedTransform.mul(context.view, transform); // ビューと回転を反映
        context.projection.setAffineTrans(sharedTransform);
        if (context.isVisible(sharedTransform.m03, sharedTransform.m13, sharedTransform.m23, cullRadius)) // カメラに映っていれば
            g3d.renderFigure(figure, 0, 0, context.projection, effect); // 描画
        super.next.render(context, g3d, effect);
    }

    // 自身の向きに一定だけ移動
    public final void moveForward(int speed) {
        // Moves along the transform's third column in 4096-as-one fixed point; e.g. m22 of 4096
        // and speed 10 move z by 10.
        translate(transform.m02 * speed >> 12, transform.m12 * speed >> 12, transform.m22 * speed >> 12);
    }

    // アニメーションの再生速度を500に設定
    public final void setFastSpeed(int speed) {
        frameSpeed = 500;
    }

    // アニメーション再生
    public void update(long timeDelta) {
        if (playing && actionTable != null) {
            // The compound assignment narrows the long product to int; e.g. a delta of 33 at speed
            // 900 adds 29700.
            animFrame += timeDelta * frameSpeed;
            if (looping && animFrame > actionTable.getNumFrames(0))
                animFrame = loopStart;
        }
        super.next.update(timeDelta);
    }

    // アニメーション再生開始
    public final void play() {
        playing = true;
    }

    // ループを有効にし、戻り先のフレームを設定
    public final void setLoop(int point) {
        looping = true;
        loopStart = point << 16;
    }

    // アニメーションを先頭に巻き戻す
    public final void rewind() {
        animFrame = 0;
    }

    // 進行状態を判定（アニメーションが終端に達したかどうか）
    public final boolean isFinished() {
        return actionTable != null && animFrame >= actionTable.getNumFrames(0);
    }
}
