/*
 * Paints PlotData into an off screen image and counts the pixels of each curve colour, for both
 * panel modes and for peaks at 75 Hz and 7500 Hz, then checks the text ShowStatus prints for set
 * and unset lists. No window is needed: setSize gives the component the image's size and paint
 * draws straight into the image's Graphics2D.
 */
package SolriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import Levenberg.LevMarHandler;

public class PlotDataTest {

	/** Pixels of nearly pure Colour. */
	static int Count(BufferedImage Image, Color Colour) {
		int Found = 0;
		for (int x = 0; x < Image.getWidth(); x++) {
			for (int y = 0; y < Image.getHeight(); y++) {
				Color Pixel = new Color(Image.getRGB(x, y));
				// The colour distance is the sum of the absolute red, green and blue differences,
				// so pixels close to the colour count as well as exact ones.
				if (Math.abs(Pixel.getRed() - Colour.getRed()) + Math.abs(Pixel.getGreen() - Colour.getGreen())
						+ Math.abs(Pixel.getBlue() - Colour.getBlue()) < 90) {
					Found++;
				}
			}
		}
		return Found;
	}

	@Test
	public void PaintsDataAndBothFitsInLogAndLinearModeInHzAndKHz() {
		LevMarHandler Model = new LevMarHandler();
		for (double Peak : new double[] {75, 7500}) {
			for (PlotData.PanelMode Mode : PlotData.PanelMode.values()) {
				PlotData Plot = new PlotData();
				Plot.XData = new ArrayList<Double>();
				Plot.YData = new ArrayList<Double>();
				Plot.SHOFitData = new ArrayList<Double>();
				Plot.LorentzFitData = new ArrayList<Double>();
				// the three curves apart, so that none hides another
				for (int i = 1; i < 100; i++) {
					// Frequencies run from Peak/25 to 99·Peak/25, that is 3 to 297 Hz for the 75
					// Hz peak and 300 to 29700 Hz for 7500.
					double f = i * Peak / 25;
					double Power = Model.PSDSHO(f, 1e-12, 16, Peak, 1e-14);
					Plot.XData.add(f);
					Plot.YData.add(Power);
					Plot.SHOFitData.add(Power + 1e-22);
					Plot.LorentzFitData.add(Power + 2e-22);
				}
				Plot.ThePanelMode = Mode;
				Plot.XAxisLegend = "Log Frequency ";
				Plot.YAxisLegend = "Power ";
				Plot.PlotTitle = "PSD Data";
				// window markers outside the data, so the counts below are the curves
				Plot.f1 = Peak / 100;
				Plot.f2 = Peak * 100;
				Plot.setSize(590, 430);
				BufferedImage Image = new BufferedImage(590, 430, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = Image.createGraphics();
				Plot.paint(g);
				g.dispose();
				String Case = Mode + " peak " + Peak;
				assertTrue(Case, Count(Image, Color.red) > 100);
				assertTrue(Case, Count(Image, Color.green) > 100);
				assertTrue(Case, Count(Image, Color.blue) > 100);
			}
		}
	}

	@Test
	public void ShowStatusPrintsSizeFirstAndLastOfEachList() {
		PlotData Plot = new PlotData();
		Plot.XData = Arrays.asList(1.0, 2.0, 3.0);
		Plot.YData = Arrays.asList(4.0, 5.0, 6.0);
		Plot.SHOFitData = Arrays.asList(7.0, 8.0);
		PrintStream Out = System.out;
		ByteArrayOutputStream Printed = new ByteArrayOutputStream();
		// Output goes to the buffer while ShowStatus runs; the finally puts the console back even
		// when ShowStatus throws, so later tests print normally.
		System.setOut(new PrintStream(Printed, true));
		try {
			Plot.ShowStatus();
		} finally {
			System.setOut(Out);
		}
		// LorentzFitData is left unset, so its line shows the text printed for a null list.
		assertEquals(String.join(System.lineSeparator(), "xdata: size first last 3 1.0 3.0",
				"ydata: size first last 3 4.0 6.0", "SHOFitData: size first last 2 7.0 8.0",
				"LorentzFitData: null pointer ", ""), Printed.toString());
	}
}
