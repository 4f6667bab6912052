/**
 * Supplies a fixed CarProfile of five int scalars and eight int arrays. Each getter returns the
 * stored array itself, so a caller that writes into one changes it for every later caller.
 * vector_b to vector_e are null from the start. clear nulls all eight arrays, after which their
 * getters return null; the scalars keep their values.
 */
public final class CarProfileA implements CarProfile {

	private int 			scalar_a = 40;
	private int 			scalar_b = 0;
	private int 			scalar_c = 13;
	private int 			scalar_d = 0;
	private int 			scalar_e = 5;
							
	/**
	 * Hex literals from 0x80000000 up, such as 0xFFFFF800, are negative ints.
	 */
	private int vector_a[]	= { 0x0    , 0x0   , 0x0    , 0xFFFFF800, 0x1000, 0x0	, 0x0		, 0x200, 0xFFFFFE00, 
								0x1000 , 0x0   , 0x0    , 0x800     , 0x1000, 0x0	, 0x0		, 0x1FF, 0xFFFFFE00 };					
	private int vector_b[]	= null; 
	private int vector_c[]	= null; 
	private int vector_d[]	= null; 
	private int vector_e[]	= null; 
	private int vector_f[]	= { 0x8 }; 
	private int vector_g[]	= { 0x100, 0x0, 0xFFFFF800 }; 
	private int vector_h[]	= { 0x0  , 0x0, 0x0 }; 
		
	public final int 					getScalarE() { return scalar_e; }
	public final int 					getScalarD() { return scalar_d; }
	public final int 					getScalarB() { return scalar_b; }	
	public final int 					getScalarC() { return scalar_c; }
	public final int 					getScalarA() { return scalar_a; }
						
	public final int[]					getVectorA() { return vector_a; }	
	public final int[] 					getVectorB() { return vector_b; }
	public final int[] 					getVectorF() { return vector_f; }
	public final int[] 					getVectorH() { return vector_h; }	
	public final int[] 					getVectorG() { return vector_g; }
	public final int[] 					getVectorD() { return vector_d; }	
	public final int[] 					getVectorE() { return vector_e; }
	public final int[] 					getVectorC() { return vector_c; }
	
	public final void clear() {
		vector_a = null;	
		vector_b = null; 
		vector_c = null; 
		vector_d = null; 
		vector_e = null; 
		vector_f = null; 
		vector_g = null; 
		vector_h = null; 
	}
}
