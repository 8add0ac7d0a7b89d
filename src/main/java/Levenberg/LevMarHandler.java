package Levenberg;

import SolriDor.PSDCalculator;

import java.util.List;

/**
 * Runs a Lorentzian fit and then an SHO fit over the same frequency range. Each fit's results are
 * copied into the public fields before the next fit starts.
 */
public class LevMarHandler extends LevenbergMarquard {

	
		private enum FitFunction {SHO, Lorentz};

		private class FunctionSHO implements FunctionHandler{
		/** Define the function to be fitted to.<p>
		The L&M function provides a way to put this function inside the fitter
		as a variable.  Watch out for special cases (e.g. divide by zero) that might
		happen during the fit!  The function also calculates the 
		gradients, as this is called extensively during the
		L&M algorithm.  It is best to generate the function and the 
		gradients at the same time (i.e. one function call, all the function var).
		inputs:
		x - the current independant variable (frequency).
		a - the array of parameters
		dyda - the derivative of the function w.r.t. each parameter.
		
		outputs:
		
		returns the function value at x for the parameters supplied.
		
		Function used here:
		y = ADC[0]**2*Omega0[2]**4/((Omega0[2]**2 - x**2)**2 + Omega0[2]**2*x**2/Q[1]**2) + AWhite[3]**2
		
		*/
			public double function(double x, double[] a, double dyda[], int ma){
				// Define parameters to get around convention
				double ADC = a[0];
				double Q = a[1];
				double Omega0 = a[2];
				double AWhite = a[3];
				// Dividing doubles by zero gives Infinity or NaN in Java, not an exception. So the
				// -1 fallback only appears when something else throws, such as a or dyda having
				// fewer than 4 elements.
				double y = -1;
				try {
					// get function value
					double denominator = Math.pow(Omega0*Omega0-x*x, 2)+(Omega0*Omega0*x*x/Q/Q);
					// At x = Omega0 the peak is ADC^2*Q^2 + AWhite^2. For example, ADC=1, Q=10,
					// Omega0=100 gives denominator 1e6 and y = 1e8/1e6 = 100 plus the noise term.
					y = ((ADC*ADC)*Math.pow(Omega0, 4) /denominator) + (AWhite*AWhite);
					// get derivatives
					dyda[0] = 2 * ADC * Math.pow(Omega0, 4) / denominator;
					// dD/dQ = -2*Omega0^2*x^2/Q^3, so the sign flips and this term comes out
					// positive.
					dyda[1] = 2 * (ADC*ADC) * Math.pow(Omega0, 4) / (denominator * denominator) * (Omega0*Omega0*x*x)/Math.pow(Q, 3);
					dyda[2] = 4 * (ADC*ADC) * Math.pow(Omega0, 3) / denominator - (ADC*ADC) * Math.pow(Omega0, 4) / (denominator * denominator) *
						(4*Omega0*(Omega0*Omega0-x*x) + 2*Omega0*x*x/(Q*Q));
					// ADC and AWhite only enter squared, so a fit may return either sign for them.
					dyda[3] = 2 * AWhite;
					
				} catch (Exception e){
					System.err.println("Error in FunctionSHO: " + e.getMessage());
				}
				
			return y;
			}
		} // end of class FunctionSHO

		private class FunctionLorentz implements FunctionHandler{
		public double function(double x, double[] a, double dyda[], int ma){
		/** Define the function to be fitted to.<p>
		The L&M function provides a way to put this function inside the fitter
		as a variable.  Watch out for special cases (e.g. divide by zero) that might
		happen during the fit!  The function also calculates the 
		gradients, as this is called extensively during the
		L&M algorithm.  It is best to generate the function and the 
		gradients at the same time (i.e. one function call, all the function var).
		inputs:
		x - the current independant variable (frequency).
		a - the array of parameters
		dyda - the derivative of the function w.r.t. each parameter.
		
		outputs:
		
		returns the function value at x for the parameters supplied.
		
		Function used here:
		y = C1 / ((x-Omega0)**2 + C2) + AWhite[3]**2
		
		*/
				double y = -1;
				try {
					// Define parameters to get around convention
					double C1 = a[0];
					double C2 = a[1];
					double Omega0 = a[2];
					double AWhite = a[3];
		
					// get function value
					double denominator = ((x-Omega0)*(x-Omega0)+C2);
					// At x = Omega0 the peak is C1/C2 + AWhite^2. If C2 equals -(x-Omega0)^2, the
					// denominator is zero and y becomes Infinity.
					y = C1/denominator+AWhite*AWhite;
					// get derivatives
					dyda[0] = 1/denominator;
					dyda[1] = -C1/Math.pow(denominator,2);
					dyda[2] = 2*C1/Math.pow(denominator,2)*(x-Omega0);
					dyda[3] = 2*AWhite;
					
				} catch (Exception e){
					System.err.println("Error in FunctionLorentz: " + e.getMessage());
				}
				return y;
			}
		} // end of class FunctionLorentz

		public double AmpDC;
		public double Qvalue;
		public double Omega0SHO;
		public double WhiteNoise;
		public double C1;
		public double C2;
		public double Omega0Lorentz;
		public double WhiteNoiseLorentz;
		
		/**
		 * Each call installs a new handler instance. The default branch keeps SHO as the fallback.
		 */
		private void ChangeFitFunction(FitFunction TheFitFunction){
			switch (TheFitFunction){
				case SHO: 
					funcHandler = new FunctionSHO();
					break;
				case Lorentz:
					funcHandler = new FunctionLorentz();
					break;
				default:
					funcHandler = new FunctionSHO();
					break;
			}
		}
		
		/**
		 * Throws ArrayIndexOutOfBoundsException on an empty array.
		 */
		public double getMax(double[] TheArray){
			double max = TheArray[0];
			for (int i = 0; i < TheArray.length; i++)
			if (TheArray[i] > max){
				max = TheArray[i];
			}
			return max;
		}
		
		/**
		 * Uses a strict > comparison, so the first of several equal maxima wins.
		 */
		public int getIndexofMax(double[] TheArray){
			double max = TheArray[0];
			int MaxIndex = 0;
			for (int i = 0; i < TheArray.length; i++)
			if (TheArray[i] > max){
				max = TheArray[i];
				MaxIndex = i;
			}
			return MaxIndex;
		}

		/**
		 * SHO is the fit function until DoFit switches it.
		 */
		public LevMarHandler(){
		    funcHandler = new FunctionSHO();
		}

		/** Takes the data, chooses the fit range and performs the Lorentzian and SHO fits.
		*   The results for the SHO and Lorentzian fits are accessible via the public doubles.
		*  
		* @param xdata: list containing the frequency (x) data
		* @param ydata: list containing the PSD (y) data
		* @param f1: first frequency value (in x variable units) 
		* @param f2: last frequency value (in x variable units)
		*/
		public void DoFit(List<Double> xdata, List<Double> ydata, double f1, double f2){

			// With (false, true), this is the first index whose x >= f. It is also 0 when f lies
			// at or below the first x.
			int first = PSDCalculator.getIndexOfValue(xdata, f1, false, true);	// start the fit at the lowest frequency, f1
			int last = PSDCalculator.getIndexOfValue(xdata, f2, false, true);	// stop the fit at f2
			if (last == 0){
				last = xdata.size()-1;
			}
			// getIndexOfValue returns 0 when the value is not found, so 0 is treated as "end of the list".
			int howmany = last-first; 
			double xvals[] = new double[howmany];
			double yvals[] = new double[howmany];
			// copy the fit range into double arrays
			for (int i = 0; i < howmany; i++) {
				xvals[i] = xdata.get(i+first);
				yvals[i] = ydata.get(i+first);
			}
			// get Lorentzian guess.
			ChangeFitFunction(FitFunction.Lorentz);
			
			// initial guesses from the peak position, the first point and the last point
			int NParams = 4;
			double StartParams[] = new double[NParams];
			int MaxIndex = getIndexofMax(yvals);
			double MaxPSD = yvals[MaxIndex];
			// If the first point is the maximum, as in a falling spectrum, the last point stands in for it.
			double PSD0 = yvals[MaxIndex == 0 ? yvals.length-1 : 0];
			StartParams[2] = xvals[MaxIndex];
			// The peak is C1/C2, and the value near x=0 is about C1/(Omega0^2+C2). Solving these
			// gives C2. For example, Omega0=100, PSD0=1, MaxPSD=101 gives C2=100 and C1=10100.
			StartParams[1] = StartParams[2]*StartParams[2]*PSD0/(MaxPSD-PSD0);
			StartParams[0] = StartParams[1]*MaxPSD;
			// AWhite is squared in the model, so the guess is the square root of the last point. A
			// negative last value gives NaN.
			StartParams[3] = Math.sqrt(yvals[(yvals.length-1)]);			
			
			// run LM
			DoLMFit(xvals, yvals, NParams, StartParams);

			// save the results
			C1 = a[0];
			C2 = a[1];
			Omega0Lorentz = a[2];
			WhiteNoiseLorentz = a[3];
			
			// get SHO guess from the data.
			// SHO has some trick solutions since the peak has an asymmetry for the amplitude.  Since we might be far off resonance, the amplitude at
			// small frequencies is more important.
			ChangeFitFunction(FitFunction.SHO);
			// At f=0 the SHO gives ADC^2 + AWhite^2, so the square root of the lowest-frequency
			// point estimates ADC.
			StartParams[0] = Math.sqrt(yvals[0]);
			StartParams[1] = 10;
			StartParams[2] = xvals[getIndexofMax(yvals)];
			StartParams[3] = Math.sqrt(yvals[(yvals.length-1)]);			
						
			// run LM
			DoLMFit(xvals, yvals, NParams, StartParams);

			// save the results
			AmpDC = a[0];
			Qvalue = a[1];
			Omega0SHO = a[2];
			WhiteNoise = a[3];
		}
		
		/** Calculate the PSD (in m^2/Hz) vs. Freq for an SHO
		*
		*/
		public double PSDSHO(double frequency, double ADC, double Q, double Omega0, double AWhite){
			double result = -1;
			try {
				double denominator = Math.pow(Omega0*Omega0-frequency*frequency, 2) + Math.pow(Omega0*frequency/Q, 2);
				result = ADC*ADC*Math.pow(Omega0, 4)/denominator + AWhite*AWhite;
			} catch (Exception e){
        		System.err.println("Error in PSDSHO: " + e.getMessage());
			}
			return result;
		}

		/** Calculate the PSD (in m^2/Hz) vs. Freq for a Lorentzian function
		*
		*/
		public double PSDLorentz(double frequency, double C1, double C2, double Omega0, double AWhite){
			// Same model as FunctionLorentz, without derivatives.
			double result = -1;
			try {
				result = C1 / ((frequency-Omega0)*(frequency-Omega0) + C2) + AWhite*AWhite;
			} catch (Exception e){
        		System.err.println("Error in PSDLorentz: " + e.getMessage());
			}
			return result;
		}


}
