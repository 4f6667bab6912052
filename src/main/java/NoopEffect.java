/*
 * A Component2 whose render and advance are empty, so it draws nothing and changes nothing.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class NoopEffect extends Component2 {

	public final void render(Camera2 context, Graphics3D g, Effect3D eff) {
	}

	public final void advance(long dt) {
	}
}
