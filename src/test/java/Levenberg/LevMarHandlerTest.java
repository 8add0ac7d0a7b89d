/*
 * Checks LevMarHandler's fits on noise free spectra built by its own PSDSHO and PSDLorentz, the
 * bare LevenbergMarquard fitter on an exponential decay, and both model functions at their peak.
 * Each fit case builds data from known parameters, fits over the window 1200 to 8000 and compares
 * the fields the handler fills with those parameters.
 */
package Levenberg;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevMarHandlerTest {

	LevMarHandler Handler = new LevMarHandler();

	List<Double> Frequencies() {
		List<Double> Frequency = new ArrayList<Double>();
		// 499 points, 200 Hz apart, from 200 to 99800 Hz.
		for (int i = 1; i < 500; i++) {
			Frequency.add(i * 200.0);
		}
		return Frequency;
	}

	@Test
	public void DoFitRecoversTheSHOParameters() {
		List<Double> Frequency = Frequencies(), Power = new ArrayList<Double>();
		for (double f : Frequency) {
			Power.add(Handler.PSDSHO(f, 1e-12, 16, 7500, 1e-14));
		}
		Handler.DoFit(Frequency, Power, 1200, 8000);
		// Amp and Q are compared by magnitude, so a fit that ends with either sign passes.
		assertEquals(1e-12, Math.abs(Handler.AmpDC), 1e-18);
		assertEquals(16, Math.abs(Handler.Qvalue), 1e-5);
		assertEquals(7500, Handler.Omega0SHO, 1e-3);
		// The Lorentz peak fitted to SHO data only has to land within 150 Hz of 7500.
		assertEquals(7500, Handler.Omega0Lorentz, 150);
	}

	@Test
	public void DoFitRecoversTheLorentzParameters() {
		List<Double> Frequency = Frequencies(), Power = new ArrayList<Double>();
		for (double f : Frequency) {
			Power.add(Handler.PSDLorentz(f, 1.4e-17, 5.5e4, 7500, 1e-13));
		}
		Handler.DoFit(Frequency, Power, 1200, 8000);
		assertEquals(1.4e-17, Handler.C1, 1.4e-23);
		assertEquals(5.5e4, Handler.C2, 5.5e-2);
		assertEquals(7500, Handler.Omega0Lorentz, 1e-3);
		assertEquals(1e-13, Math.abs(Handler.WhiteNoiseLorentz), 1e-17);
		// a peak below f1: the window falls from its first point
		Power.clear();
		for (double f : Frequency) {
			Power.add(Handler.PSDLorentz(f, 1.4e-17, 5.5e5, 1000, 1e-13));
		}
		Handler.DoFit(Frequency, Power, 1200, 8000);
		assertEquals(5.5e5, Handler.C2, 5.5e-1);
		assertEquals(1000, Handler.Omega0Lorentz, 1e-3);
	}

	@Test
	public void DoLMFitRejectsStepsThatRaiseChiSqrAndStillConverges() {
		// from a rate of 10 the first undamped steps overshoot, so lambda has to grow
		LevenbergMarquard Fitter = new LevenbergMarquard();
		Fitter.funcHandler = (x, a, dyda, ma) -> {
			// The exponential is stored as the derivative in a[0] first, then reused for the
			// derivative in a[1] and for the value.
			dyda[0] = Math.exp(-a[1] * x);
			dyda[1] = -a[0] * x * dyda[0];
			return a[0] * dyda[0];
		};
		double[] x = new double[20], y = new double[20];
		for (int i = 0; i < 20; i++) {
			x[i] = i * 0.25;
			y[i] = 2 * Math.exp(-x[i]);
		}
		Fitter.DoLMFit(x, y, 2, new double[] {1, 10});
		assertEquals(2, Fitter.a[0], 1e-6);
		assertEquals(1, Fitter.a[1], 1e-6);
	}

	@Test
	public void PSDSHOAndPSDLorentzAtOmega0() {
		// The expected values read as Amp² Q² plus noise² and C1 / C2 plus noise², with Amp 1e-12,
		// Q 16 and noise 1e-14 or 1e-13.
		assertEquals(1e-24 * 16 * 16 + 1e-28, Handler.PSDSHO(7500, 1e-12, 16, 7500, 1e-14), 1e-36);
		assertEquals(1.4e-17 / 5.5e4 + 1e-26, Handler.PSDLorentz(7500, 1.4e-17, 5.5e4, 7500, 1e-13), 1e-36);
	}
}
