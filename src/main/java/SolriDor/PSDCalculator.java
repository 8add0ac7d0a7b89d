package SolriDor;

import java.util.ArrayList;
import java.util.List;

/** Helper routines for lists of power spectral density data.
*/
public class PSDCalculator {

	/** Return a new list with Value subtracted from each element of the input list.
	* @param SourceList - the input list
	* @param Value - the value to remove from the input list to make the output list
	* @return outputted list
	*/
	public ArrayList<Double> subtractValue(List<Double> SourceList, double Value){
		// Returns a new list and leaves the source unchanged.
		ArrayList<Double> output = new ArrayList<Double>();
		for (int i=0; i<SourceList.size(); i++){
			output.add(SourceList.get(i)-Value);
		}
		return output;
	}

	/** Copy the contents of a List<Double> to a new ArrayList<Double>
	 * 
	 * @param SourceList the list to copy
	 * @return New array list
	 */
	public static ArrayList<Double> DuplicateList(List<Double> SourceList){
		ArrayList<Double> output = new ArrayList<Double>();
		for (int i=0; i<SourceList.size(); i++){
			output.add(SourceList.get(i));
		}
		return output;
	}
	
	
	/**
	 * Multiply a List<Double> by a number
	 * @param SourceList
	 * @param Value to multiply by
	 * @return
	 */
	public ArrayList<Double> MultiplyList(List<Double> SourceList, double Value){
		ArrayList<Double> output = new ArrayList<Double>();
		for (int i=0; i<SourceList.size(); i++){
			output.add(SourceList.get(i)*Value);
		}
		return output;
	}

	/** Given the Freq and PSD values (and the min and max values of the freq), calculate the
	 * area under the curve, with the white noise level subtracted
	 *
	 * @param Frequency (Hz)
	 * @param Power (m^2/Hz)
	 * @param f1 (Hz) start of the integration
	 * @param f2 (Hz) end of the integration
	 * @return The integrated power (m^2)
	 */
	public static double IntegratePSD(List<Double> Frequency, List<Double> Power, double f1, double f2){
		// Result = (sum of P[first..last] - P[last]) * (f2-f1)/(point count) +
		// (P[first]-P[last])*f1. For example, P=[4,3,2,1] with first=0, last=3, f1=1, f2=9 gives
		// 9*8/4 + 3*1 = 21.
		double result = 0;

		int first = PSDCalculator.getIndexOfValue(Frequency, f1, false, true);
		// start the integration at the lowest frequency, f1
		int last = PSDCalculator.getIndexOfValue(Frequency, f2, false, true);
		// stop at the first frequency that is >= f2
		if (last == 0){
			last = Frequency.size()-1;
		}
		// The range is inclusive at both ends, unlike the fit range in LevMarHandler.DoFit.
		for (int i=first; i<=last; i++){
			result += Power.get(i);
		}
		// subtract the white noise
		double NoiseLevel = Power.get(last);
		double DCLevel = Power.get(first);
		result -= NoiseLevel;
		// correct for the ratio of the integration range to the sample points
		result *= (f2-f1)/(last-first+1);
		// correct to the appropriate start frequency, adding the noise-corrected level below f1
		result += (DCLevel-NoiseLevel)*f1;
		return result;
	}

	/** Return the value of the maximum point in a list of data
	* 
	* @param list - the Data
	* @return - the maximum value
	*/
	public static double getMax(List<Double> list){
		// Throws IndexOutOfBoundsException on an empty list. The same applies to getMin.
		double TheValue;
		TheValue = list.get(0);
		double TheMaximum = TheValue;
		for (int i=0; i<list.size(); i++) {
			TheValue = list.get(i);
			if(TheMaximum < TheValue){
				TheMaximum = TheValue;
			}
		}
		return TheMaximum;
	}

	/** Return the value of the minimum point in a list of data
	* 
	* @param list - the Data
	* @return - the minimum value
	*/
	public static double getMin(List<Double> list){
		double TheValue;
		TheValue = list.get(0);
		double TheMinimum = TheValue;
		for (int i=0; i<list.size(); i++) {
			TheValue = list.get(i);
			if(TheMinimum > TheValue){
				TheMinimum = TheValue;
			}
		}
		return TheMinimum;
	}
	
	
	/** Return the index of the maximum point in a list of data
	* 
	* @param list - the Data
	* @return - the index of the maximum value
	*/
	public int getIndexOfMax(List<Double> list){
		double TheValue;
		int TheIndex = 0;
		TheValue = list.get(0);
		double TheMaximum = TheValue;
		for (int i=0; i<list.size(); i++) {
			TheValue = list.get(i);
			if(TheMaximum < TheValue){
				TheMaximum = TheValue;
				TheIndex = i;
			}
		}
		return TheIndex;
	}
	
	/** Return the average value of the first 10% of data.
	* 
	* @param list - the Data
	* @return - the average of the first 10% of points
	*/
	public double getOffset(List<Double> list){
		double TheValue = 0;
		// start at the beginning of the array
		int startIndex = 0;
		// end after 10% of the number of data points
	    int endIndex = (int) (0.1 * list.size());  
		for (int i=startIndex; i<endIndex; i++) {
			TheValue += list.get(i);
		}
		TheValue /= (endIndex - startIndex);
		return TheValue;
	}
		
	
	/** Return the index of the first value found that satisfies the search condition.
	* 
	* @param list - the input list.  
	* @param SearchValue - the value to search for in the list.
	* @param SearchForSmaller - if true, find the first index whose value is <= SearchValue<br>
	* 		if false, find the first index whose value is >= SearchValue.
	* @param SearchDirectionUp - if true, start at the beginning of the list (the last element is not checked).<br>
	* 		if false, work backwards (starting at the end of the list).
	* @return - the index of the position.  If nothing is found, return 0.
	*/
	public static int getIndexOfValue(List<Double> list, double SearchValue, boolean SearchForSmaller, boolean SearchDirectionUp){
		double TheValue;
		int TheIndex = 0;


		// search the list in the desired direction
		if (SearchDirectionUp) {
			if (SearchForSmaller){
				for (int i=0; i<list.size()-1; i++) {
					TheValue = list.get(i);
					if(TheValue <= SearchValue){
						TheIndex = i;
						break;
					}
				}
			} else {
				for (int i=0; i<list.size()-1; i++) {
					TheValue = list.get(i);
					if(TheValue >= SearchValue){
						TheIndex = i;
						break;
					}
				}
			
			}
		} else {
			if (SearchForSmaller){
				for (int i=list.size()-1; i>=0; i--) {
					TheValue = list.get(i);
					if(TheValue <= SearchValue){
						TheIndex = i;
						break;
					}
				}
			} else {
				for (int i=list.size()-1; i>=0; i--) {
					TheValue = list.get(i);
					if(TheValue >= SearchValue){
						TheIndex = i;
						break;
					}
				}
			
			}
		}
		return TheIndex;
	}

	
	

}
