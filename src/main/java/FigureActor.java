import com.mascotcapsule.micro3d.v3.Figure;

/**
 * The figure a chasing animator poses and moves.
 */
public class FigureActor extends BurstTurret {

    public FigureActor(Figure figure, int radius) {
        super(figure, radius);
    }
}
