/**
 * Supplies one fixed set of model data through the CarProfile getters. The constructor repeats the
 * field initializers for the five scalars and fills eight arrays, among them six vertex triples,
 * five normal triples, five offset triples, five edge counts and a single texture id. Getters
 * return the stored arrays themselves, so a caller that edits one changes what every later caller
 * sees. clear drops all eight arrays, after which the array getters return null while the scalar
 * getters keep their values; nothing in this class refills them.
 */
public final class ModelData implements CarProfile {

	private int duration = 40;
	
	private int startIndex = 0;
	
	private int stepSize = 4;
	
	private int offset = 0;
	
	private int count = 4;
	
	private int[] vertices;
	
	private int[] textureIds;
	
	private int[] origin;
	
	private int[] rotation;
	
	private int[] scale;

	private int[] edgeCounts;

	private int[] normals;

	private int[] offsets;

	public ModelData() {
		
		super();
		
		this.duration    = 40;
	
	    this.startIndex  = 0;
	
	    this.stepSize    = 4;
	
	    this.offset      = 0;
	
	    this.count       = 4;
		
		this.vertices = new int[]{0, 0, 0,
				 				  -2048,  4096, 0,
				 				  0, 512, -512,
				 				  4096,  0, 0,
				 				  2048,  4096, 0,
				 				  0, 511, -512
		 	};

		this.textureIds = new int[]{27};

		this.origin = new int[]{0, 0, 0};

		this.rotation = new int[]{0, 0, 0};

		this.scale = new int[]{4915, 4096, 4177};

		this.edgeCounts = new int[]{4, 4, 10, 3, 3};

		this.normals = new int[]{81, -492, 547,
				-787, -492, 124,
				0, 419, -1058,
				-485, 700, 501,
				628, 700, 14
		};

		this.offsets = new int[]{0, -170, 0,
				0, -170, 0,
				0, 0, 0,
				0, -4096, 0,
				0, -4096, 0
		};
	}
	
	public final int getCount() {
		return this.count;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final int getStartIndex() {
		return this.startIndex;
	}

	public final int getStepSize() {
		return this.stepSize;
	}

	public final int getDuration() {
		return this.duration;
	}

	public final int[] getVertices() {
		return this.vertices;
	}

	public final int[] getTextureIds() {
		return this.textureIds;
	}

	public final int[] getEdgeCounts() {
		return this.edgeCounts;
	}

	public final int[] getOffsets() {
		return this.offsets;
	}

	public final int[] getNormals() {
		return this.normals;
	}

	public final int[] getRotation() {
		return this.rotation;
	}

	public final int[] getScale() {
		return this.scale;
	}

	public final int[] getOrigin() {
		return this.origin;
	}	
	
	public final void clear() {

		this.vertices   = null;
		
		this.textureIds = null;

		this.origin     = null;

		this.rotation   = null;

		this.scale      = null;

		this.edgeCounts = null;

		this.normals    = null;

		this.offsets    = null;
	}	
	
}
