import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**Node that contains particle emitter parameters.*/
public final class ParticleNode extends Component2{
	/**Object that is used to handle the particles in a scene.*/
	private Emitter emitter;

	private static Texture texture=null;

	/**Contains the start and end positions of each particle point.*/
	private int[] vertexBuffer;

	private int[] alphas;

	/**Array passed as the normals and texture coordinates.*/
	private static int[] zeroArray=new int[1];

	public ParticleNode(Emitter emitter,int alpha){
		// Six ints per particle: current x, y, z, then the movement since the previous position.
		this.vertexBuffer=new int[emitter.positions.length*6];
		this.alphas=new int[emitter.positions.length];
		for(int i=0;i<this.alphas.length;i++){
			this.alphas[i]=alpha;
		}
		this.emitter=emitter;
	}

	/**Disposes all particle vertices and components.*/
	public final void release(){
		this.emitter.release();
		this.emitter=null;
		this.vertexBuffer=null;
		this.alphas=null;
		// next must be non-null, since dispose, render and update all forward to it. After dispose
		// the emitter is null, so this node must not render or update again.
		super.next.release();
	}

	/**Renders all particle points.*/
	public final void render(Camera2 renderContext,
			Graphics3D graphics3D, Effect3D effect3D){
		this.emitter.render(renderContext, graphics3D, effect3D);
		if(this.emitter.active){
			int vertexPos=0;
			int terminatedParticleCount=0;
			for(int i=0;i<this.emitter.positions.length;i++){
				this.vertexBuffer[(vertexPos++)]=((int)this.emitter.positions[i].x);
				this.vertexBuffer[(vertexPos++)]=((int)this.emitter.positions[i].y);
				this.vertexBuffer[(vertexPos++)]=((int)this.emitter.positions[i].z);
				// Deltas use truncated ints on both sides.
				this.vertexBuffer[(vertexPos++)]=(int)this.emitter.positions[i].x-(int)this.emitter.previousPositions[i].x;
				this.vertexBuffer[(vertexPos++)]=(int)this.emitter.positions[i].y-(int)this.emitter.previousPositions[i].y;
				this.vertexBuffer[(vertexPos++)]=(int)this.emitter.positions[i].z-(int)this.emitter.previousPositions[i].z;
				// vertexPos-4 is the z just written; z equal to 50000 marks a terminated particle.
				if(this.vertexBuffer[(vertexPos-4)]==50000){
					terminatedParticleCount++;
				}
			}
			// Once every particle has terminated the emitter is switched off, but this frame is
			// still drawn.
			if(terminatedParticleCount>=this.emitter.timers.length)
				this.emitter.active=false;
			// The node transform must be on the layout before rendering.
			renderContext.projection.setAffineTrans(renderContext.view);
			graphics3D.renderPrimitives(
					null, /* texture */
					0,
					0,
					renderContext.projection,
					effect3D, /* effect */
					33556480, /* flags */
					emitter.positions.length,
					vertexBuffer, /* vertices */
					zeroArray, /* normals */
					zeroArray, /* texcoords */
					alphas
					);
		}
		super.next.render(renderContext, graphics3D, effect3D);
	}

	/**Moves all particle vertices along their respective paths based on time.*/
	public final void update(long time){
		this.emitter.update(time);
		super.next.update(time);
	}
}
