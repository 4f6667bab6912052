/*
 * Plays an action-table animation on a figure and, when a countdown runs out, switches to a second
 * figure and posture and restarts. countDown lowers countdown by one on a forward call, or forces
 * it below zero on any other call. Once it is below zero, it swaps in reversedFigure and posture2,
 * poses frame 0 and calls restart(). render advances frames through updateFrames. When
 * isFinished() reports true, it clears active and calls onFinished(). Otherwise it combines view
 * and transform into scratch, culls against radius, poses the figure and draws it.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Implements a figure animation.
 */
public final class FigureAnimation extends AnimationBase {
	public int countdown;
	private ActionTable posture2;
	private Figure reversedFigure;
	public boolean active;

	public FigureAnimation(Figure figure, Figure reversedFigure, ActionTable posture, int r) {
		super(figure, null, r);
		posture2 = posture;
		this.reversedFigure = reversedFigure;
		active = true;
		// Starting at 10, ten forward calls bring the countdown to 0 and the eleventh makes it -1,
		// which triggers the swap.
		countdown = 10;
	}

	public final void countDown(boolean forward) {
		if(forward) {
			countdown -= 1;
		} else {
			// A backward call skips the countdown and triggers the swap at once.
			countdown = -1;
		}
		if(countdown < 0) {
			this.figure = reversedFigure;
			super.posture = posture2;
			this.figure.setPosture(posture2, 0, 0);
			this.restart();
		}
	}

	public final void render(Camera2 cam, Graphics3D g3d, Effect3D eff, long frameDelay, boolean emittable) {
		if(!active)
			return;

		updateFrames(frameDelay);

		if(isFinished()) {
			active = false;
			onFinished();
			return;
		}

		scratch.mul(cam.view, transform);
		cam.projection.setAffineTrans(scratch);

		// The translation column of scratch gives the object's view-space position, which is
		// tested against radius to skip figures out of view.
		if(cam.isVisible(scratch.m03, scratch.m13, scratch.m23, radius) == true) {
			if(frameDelay > 0) {
				if(posture != null) {
					figure.setPosture(posture, 0, frame);
				}

				rotate(emittable ? 17 : -18, 15, 10);
				translate(emittable ? 10 : -30, emittable ? 20 : -10, emittable ? 40 : -10);

			}
			g3d.renderFigure(figure, 0, 0, cam.projection, eff);
		}
	}

	public final void updateFrames(long frameDelay) {
		if(playing && posture != null) {
			frame += frameDelay * speed;

			// Past the last frame of action 0, frame jumps back to startFrame instead of wrapping,
			// so any overshoot is dropped: with 30 frames, frame 28 plus a step of 5 gives 33 and
			// resets to startFrame.
			if(looping && frame > posture.getNumFrames(0)) {
				frame = this.startFrame;
			}
		}
	}
}
