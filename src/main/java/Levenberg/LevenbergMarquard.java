package Levenberg;

/**
 * Levenberg Marquard least squares fitter. A subclass sets funcHandler to the function to fit,
 * calls DoLMFit and reads the fitted parameters from a.
 */
public class LevenbergMarquard {

	/** The function to fit; it gives the value and the derivatives at each x. */
	protected FunctionHandler funcHandler;

	/** The parameters: the current values during the fit, the fitted values after it. */
	protected double[] a;

	/** Upper bound on the number of iterations of one fit. */
	private static final int MaxIterations = 1000;

	/** A step that lowers chi² by less than this fraction counts as no noticeable improvement. */
	private static final double Tolerance = 1e-9;

	/** The fit stops after this many steps in a row without noticeable improvement. */
	private static final int MaxQuietSteps = 4;

	/** The fit also stops when lambda grows past this, since no step lowers chi² any more. */
	private static final double MaxLambda = 1e12;

	/** Fit the function in funcHandler to the points (x, y), starting at StartParams.<p>
	 * Chi² is the unweighted sum of the squared residuals. Each step solves the normal equations
	 * damped by lambda on their diagonal. A step that lowers chi² is taken and lambda made
	 * smaller; a step that doesn't is not taken and lambda made larger.
	 *
	 * @param x - the frequencies
	 * @param y - the PSD values
	 * @param ma - the number of parameters
	 * @param StartParams - the start values of the parameters
	 */
	public void DoLMFit(double[] x, double[] y, int ma, double[] StartParams) {
		a = new double[ma];
		System.arraycopy(StartParams, 0, a, 0, ma);
		double[][] alpha = new double[ma][ma];
		double[] beta = new double[ma];
		double ChiSqr = CalcNormalEquations(x, y, a, ma, alpha, beta);
		// a start half way between Gauss Newton and steepest descent keeps the first steps from
		// jumping out of the peak, e.g. to a negative Q
		double lambda = 1.0;
		int QuietSteps = 0;

		for (int iter = 0; iter < MaxIterations && QuietSteps < MaxQuietSteps && lambda < MaxLambda; iter++) {
			double[] da = SolveDamped(alpha, beta, lambda, ma);
			if (da == null) {
				break;
			}
			double[] atry = new double[ma];
			for (int j = 0; j < ma; j++) {
				atry[j] = a[j] + da[j];
			}
			double[][] alphaTry = new double[ma][ma];
			double[] betaTry = new double[ma];
			double ChiSqrTry = CalcNormalEquations(x, y, atry, ma, alphaTry, betaTry);
			if (ChiSqrTry < ChiSqr) {
				// success: take the step and move towards Gauss Newton
				if (ChiSqr - ChiSqrTry > Tolerance * ChiSqr) {
					QuietSteps = 0;
				} else {
					QuietSteps++;
				}
				a = atry;
				alpha = alphaTry;
				beta = betaTry;
				ChiSqr = ChiSqrTry;
				lambda *= 0.1;
			} else {
				// failure (NaN included): stay and move towards steepest descent
				lambda *= 10.0;
			}
		}
	}

	/** Fill alpha (J^T J) and beta (J^T residuals) at the parameters par and return chi².
	 */
	private double CalcNormalEquations(double[] x, double[] y, double[] par, int ma, double[][] alpha, double[] beta) {
		double[] dyda = new double[ma];
		double ChiSqr = 0;
		for (int i = 0; i < x.length; i++) {
			double dy = y[i] - funcHandler.function(x[i], par, dyda, ma);
			for (int j = 0; j < ma; j++) {
				for (int k = 0; k <= j; k++) {
					alpha[j][k] += dyda[j] * dyda[k];
				}
				beta[j] += dy * dyda[j];
			}
			ChiSqr += dy * dy;
		}
		for (int j = 0; j < ma; j++) {
			for (int k = 0; k < j; k++) {
				alpha[k][j] = alpha[j][k];
			}
		}
		return ChiSqr;
	}

	/** Solve (alpha + lambda*diag(alpha)) da = beta for the step da.<p>
	 * The parameters differ by many orders of magnitude (C1 about 1e-17, C2 about 1e5), so the
	 * system is first scaled by the square root of its diagonal, which gives the scaled matrix a
	 * diagonal of 1 + lambda, and then solved by Gauss elimination with partial pivoting.
	 * Returns null when the system is singular.
	 */
	private double[] SolveDamped(double[][] alpha, double[] beta, double lambda, int ma) {
		double[] scale = new double[ma];
		for (int j = 0; j < ma; j++) {
			// a parameter that has no effect keeps a unit scale and gets no step
			scale[j] = alpha[j][j] > 0 ? Math.sqrt(alpha[j][j]) : 1.0;
		}
		double[][] m = new double[ma][ma + 1];
		for (int j = 0; j < ma; j++) {
			for (int k = 0; k < ma; k++) {
				m[j][k] = alpha[j][k] / (scale[j] * scale[k]);
			}
			m[j][j] = 1.0 + lambda;
			m[j][ma] = beta[j] / scale[j];
		}
		for (int col = 0; col < ma; col++) {
			int pivot = col;
			for (int row = col + 1; row < ma; row++) {
				if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) {
					pivot = row;
				}
			}
			if (!(Math.abs(m[pivot][col]) > 0)) {
				return null;
			}
			double[] swap = m[col];
			m[col] = m[pivot];
			m[pivot] = swap;
			for (int row = col + 1; row < ma; row++) {
				double factor = m[row][col] / m[col][col];
				for (int k = col; k <= ma; k++) {
					m[row][k] -= factor * m[col][k];
				}
			}
		}
		double[] da = new double[ma];
		for (int j = ma - 1; j >= 0; j--) {
			double sum = m[j][ma];
			for (int k = j + 1; k < ma; k++) {
				sum -= m[j][k] * da[k];
			}
			da[j] = sum / m[j][j];
		}
		for (int j = 0; j < ma; j++) {
			da[j] /= scale[j];
		}
		return da;
	}
}
