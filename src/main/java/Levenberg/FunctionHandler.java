package Levenberg;

/**
 * Implementations return y at x and must fill dyda[0..ma-1] in the same call.
 */
public interface FunctionHandler {
	/** Fit function used by the Levenberg Marquard fitter.<p>
	Returns the function value and fills in the derivatives with respect to the parameters.
	
	@param x - the frequency at which to evaluate the function
	@param a - the parameters of the function
	@param dyda - the derivatives of the function with respect to the parameters
	@param ma - the number of parameters 
	
	*/
	public double function(double x, double[] a, double[] dyda, int ma);
}
