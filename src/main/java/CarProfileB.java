/**
 * Supplies a second fixed CarProfile through the same getters: five int scalars and eight int
 * arrays, each handed out as the stored array rather than a copy. Unlike CarProfileA every array
 * starts filled; vector_a holds the same eighteen values as CarProfileA's, while scalar_c and
 * scalar_e are 1 here. clear nulls all eight arrays and leaves the scalars.
 */
public final class CarProfileB implements CarProfile {

    private int       scalar_a = 40;
    private int       scalar_b = 0;
    private int       scalar_c = 1;
    private int       scalar_d = 0;
    private int       scalar_e = 1;

    private int vector_a[]  = { 0x0  , 0x0    , 0x0    , 0xFFFFF800, 0x1000, 0x0    , 0x0    , 0x200, 0xFFFFFE00, 
                                0x1000, 0x0    , 0x0    , 0x800     , 0x1000, 0x0    , 0x0    , 0x1FF, 0xFFFFFE00 };
    /**
     * Lengths differ by array: b has one entry, c, d and e three each, f five, g and h fifteen
     * each.
     */
    private int vector_b[]  = { 0x06 };
    private int vector_c[]  = { 0x0  , 0x0    , 0x0 };
    private int vector_d[]  = { 0x0  , 0xFFFFF800, 0x00 };
    private int vector_e[]  = { 0x1333, 0x1000, 0x1051 };

    private int vector_f[]  = { 0x03, 0x1, 0x1, 0x0A, 0x3 };
    /**
     * Literals such as 0xFFFFFE61 exceed 0x7FFFFFFF and so are negative ints.
     */
    private int vector_g[]  = { 0xFFFFFE61, 0x2BC, 0xFFFFFCCF, 0xFFFFFAFC, 0xFFFFFC4C, 0x547,
                                0x27B     , 0xFFFFFC4C, 0x32D, 0xFFFFFAC7, 0x473, 0xFFFFFBDC,
                                0x10E     , 0x2BC, 0xFFFFFF4A };
    private int vector_h[]  = { 0x0      , 0xFFFFF800, 0x0 , 0x0, 0x0, 0x0, 0x0, 0x0, 
                                0x0      , 0x0       , 0x0 , 0x0, 0x0, 0xFFFFF800, 
                                0x0 };

    public final int                    getScalarE() { return scalar_e; }
    public final int                    getScalarD() { return scalar_d; }
    public final int                    getScalarB() { return scalar_b; }   
    public final int                    getScalarC() { return scalar_c; }
    public final int                    getScalarA() { return scalar_a; }
                        
    public final int[]                  getVectorA() { return vector_a; }   
    public final int[]                  getVectorB() { return vector_b; }
    public final int[]                  getVectorF() { return vector_f; }
    public final int[]                  getVectorH() { return vector_h; }   
    public final int[]                  getVectorG() { return vector_g; }
    public final int[]                  getVectorD() { return vector_d; }   
    public final int[]                  getVectorE() { return vector_e; }
    public final int[]                  getVectorC() { return vector_c; }

    /**
     * Afterwards every vector getter returns null, so no array may be read after clear.
     */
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
