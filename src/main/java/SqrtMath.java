/////////////////////////////////////////////////////////////////////////////
// 
// 	CLASS DEFINITION
//
/////////////////////////////////////////////////////////////////////////////
			
public final class SqrtMath {

	/////////////////////////////////////////////////////////////////////////////
	// 
	// 	PUBLIC METHODS
	//
	/////////////////////////////////////////////////////////////////////////////
	
// square root by bisection - 20 iterations
	
	public static float sqrt(float nix) {	
		int nIterations = 20;
		// Starting at 65536 and halving twenty times, results stay below 131072 and settle to
		// within about 0.0625.
		float step = 65536;
		float found = step;
		float naeq = 0;
		for (int i=0; i<nIterations; i++){
			step *= 0.5f;
			// A positive residual means found is too small, a negative one too large; an exact
			// zero leaves it unchanged.
			if ((naeq = nix - found * found) > 0){
				found += step;	
			} else if (naeq < 0) {
				found -= step;
			} 
		}
		return found;
	}

}
