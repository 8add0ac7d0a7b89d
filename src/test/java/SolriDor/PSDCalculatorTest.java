/*
 * Checks two static helpers of PSDCalculator on small hand made lists: the index search, in both
 * directions and for both kinds of crossing, and the integral of the power over a frequency
 * window.
 */
package SolriDor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PSDCalculatorTest {

	@Test
	public void GetIndexOfValueSearchesFourWaysAndGivesZeroWhenNothingIsFound() {
		List<Double> Values = Arrays.asList(4.0, 6.0, 2.0, 6.0, 4.0, 1.0);
		// Traced on 4, 6, 2, 6, 4, 1: from the start, the first value above 5 is at 1 and below 3
		// at 2; from the end, above 5 at 3 and below 3 at 5.
		assertEquals(1, PSDCalculator.getIndexOfValue(Values, 5, false, true));
		assertEquals(2, PSDCalculator.getIndexOfValue(Values, 3, true, true));
		assertEquals(3, PSDCalculator.getIndexOfValue(Values, 5, false, false));
		assertEquals(5, PSDCalculator.getIndexOfValue(Values, 3, true, false));
		// 0 stands for no match, in either direction.
		assertEquals(0, PSDCalculator.getIndexOfValue(Values, 7, false, true));
		assertEquals(0, PSDCalculator.getIndexOfValue(Values, 0.5, true, false));
		// searching up, the last element is not checked
		assertEquals(0, PSDCalculator.getIndexOfValue(Values, 1.5, true, true));
	}

	@Test
	public void IntegratePSDSumsTheWindowLessItsNoiseLevel() {
		List<Double> Frequency = Arrays.asList(1.0, 3.0, 5.0, 9.0);
		List<Double> Power = Arrays.asList(4.0, 3.0, 2.0, 1.0);
		// f2 reached by no point before the last: the window ends at the last point
		assertEquals(9 * 8 / 4.0 + 3 * 1, PSDCalculator.IntegratePSD(Frequency, Power, 1, 9), 1e-12);
		// points 1..2: (3 + 2 - 2) * (5 - 3) / 2 + (3 - 2) * 3
		assertEquals(6, PSDCalculator.IntegratePSD(Frequency, Power, 3, 5), 1e-12);
	}
}
