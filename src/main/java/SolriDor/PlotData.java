/*
 * Draws a measured power spectrum with its SHO and Lorentzian fit curves on a Swing panel, using
 * JFreeChart to lay out the plot. Callers fill the public data lists, the axis labels, the title,
 * the panel mode and the fit range f1..f2, then call DoPlot, which only asks Swing to repaint.
 * Each paint rebuilds the dataset, axes and plot from those fields, draws the plot straight into
 * the panel's graphics, and adds a hand-drawn legend on top. ShowStatus prints a short summary of
 * the four lists, for checking what the panel holds.
 */
package SolriDor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlotData extends JPanel {

	private static final long serialVersionUID = 1L;
	public XYDataset XYData;
	/**
	 * XData supplies the x value for every series. YData and both fit lists must have at least as
	 * many entries as XData, because the paint loop indexes all four by XData's positions.
	 */
	public List<Double> XData;
	public List<Double> YData;
	public List<Double> SHOFitData;
	public List<Double> LorentzFitData;
	String YAxisLegend; 
	String XAxisLegend; 
	String PlotTitle;
	/**
	 * Chooses a logarithmic or linear y axis. It must be set before the first paint with data,
	 * because the switch in paintComponent dereferences it.
	 */
	PanelMode ThePanelMode;
	boolean ShowDelta;
	int index1,index2;
	/**
	 * Fit range limits in Hz, drawn as vertical markers. They are scaled with the x data, so they
	 * stay aligned when the axis switches to kHz.
	 */
	double f1, f2;
	PSDCalculator PScalculator = new PSDCalculator();
	
	public enum PanelMode {
		LinearPSD, LogPSD;
	}
	
	public PlotData (){
		ShowDelta = false;
		index1 = 0;
		index2 = 0;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		int w = getWidth();
		int h = getHeight();

		// Nothing beyond the background is drawn until all four lists are set, so a panel shown
		// before fitting stays blank.
		if (!(XData == null || YData == null || SHOFitData == null || LorentzFitData == null)) {
			
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.white);
	
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			Rectangle2D.Double TheArea = new Rectangle2D.Double(0, 0, w, h);
			
			double xscaling = 1;
			double yscaling = 1;
			String YUnits;
			String XUnits = "Hz";
			String XBaseUnit;
			String YBaseUnit;
			switch (ThePanelMode){
				case LinearPSD: XBaseUnit = XUnits; YBaseUnit = "m2/Hz"; break; 
				case LogPSD: XBaseUnit = XUnits; YBaseUnit = "m2/Hz"; break;
				default: XBaseUnit = "a.u."; YBaseUnit = "a.u."; break;
			}

			
			if (XData != null && XData.size() > 0) {
				
			// If the frequencies go above 1000 Hz, show them in kHz
			if (PScalculator.getMax(XData) > 1000) {
				xscaling = 1/1000.0;	// Hz to kHz
				XUnits = " [k" + XBaseUnit+"]";
			}else {
				xscaling = 1;	// Hz
				XUnits = " [" + XBaseUnit+"]";
			}
	
			// If the PSD values are small, convert to n,p
			if (PScalculator.getMax(YData) < 1e-18) {
				yscaling = 1e24;	// 1/p
				YUnits = " [p" + YBaseUnit+"]";
			}else if (PScalculator.getMax(YData) < 1e-12) {
				yscaling = 1e18;	// 1/n
				YUnits = " [n" + YBaseUnit+"]";
			}else {
				yscaling = 1;	// base
				YUnits = " [" + YBaseUnit+"]";
			}
	

			XYSeries DataSeries = new XYSeries("Data");
			XYSeries SHOSeries = new XYSeries("SHO Fit");
			XYSeries LorentzSeries = new XYSeries("Lorentz Fit");

			
			for (int i=0; i<XData.size(); i++) {
				// Use scaling factors to put data on suitable unit scale
					DataSeries.add(XData.get(i)*xscaling, YData.get(i)*yscaling);
					SHOSeries.add(XData.get(i)*xscaling, SHOFitData.get(i)*yscaling);
					LorentzSeries.add(XData.get(i)*xscaling, LorentzFitData.get(i)*yscaling);
			}

			// create a new XYSeriesCollection and add the data series
			XYSeriesCollection TheXYSeriesCollection = new XYSeriesCollection();
			// Series indices follow the order added here: Lorentz is 0 (blue), SHO is 1 (green)
			// and the data is 2 (red). The renderer colours and the hand-drawn legend below depend
			// on this order.
			TheXYSeriesCollection.addSeries(LorentzSeries);
			TheXYSeriesCollection.addSeries(SHOSeries);
			// Make sure the data series gets plotted on top of the fit series
			TheXYSeriesCollection.addSeries(DataSeries);

			// choose the shape for each series marker
			Shape shape = new Ellipse2D.Double(-1,-1,2,2);

			// create a new XYLineAndShapeRenderer to control how the data is rendered
			XYLineAndShapeRenderer LineRenderer = new XYLineAndShapeRenderer();
			LineRenderer.setBaseShapesVisible(true);
			LineRenderer.setSeriesPaint(0, Color.blue);
			LineRenderer.setSeriesPaint(1, Color.green);
			LineRenderer.setSeriesPaint(2, Color.red);
			// Markers are turned off for each series, so all three draw as lines only.
			LineRenderer.setSeriesShapesVisible(0, false);
			LineRenderer.setSeriesShapesVisible(1, false);
			LineRenderer.setSeriesShapesVisible(2, false);
			LineRenderer.setSeriesShape(0, shape);
			LineRenderer.setSeriesShape(1, shape);
			LineRenderer.setSeriesShape(2, shape);
			LineRenderer.setSeriesFillPaint(0, Color.yellow);
			LineRenderer.setSeriesFillPaint(1, Color.yellow);
			LineRenderer.setSeriesFillPaint(2, Color.yellow);
			LineRenderer.setSeriesOutlinePaint(0, Color.gray);
			LineRenderer.setSeriesOutlinePaint(1, Color.gray);
			LineRenderer.setSeriesOutlinePaint(2, Color.gray);
			LineRenderer.setSeriesVisibleInLegend(0, true);
			LineRenderer.setSeriesVisibleInLegend(1, true);
			LineRenderer.setSeriesVisibleInLegend(2, true);
			
			// Create the x-axis
			LogAxis xax = new LogAxis(XAxisLegend + XUnits);
			xax.isAutoRange();
			xax.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			xax.setMinorTickMarksVisible(true);
			xax.setMinorTickCount(2);

			NumberFormat df = NumberFormat.getInstance(Locale.ENGLISH);
			xax.setNumberFormatOverride(df);
			

			// Create the y-axis
			double ymax = PScalculator.getMax(YData);
			double ymin = PScalculator.getMin(YData);
			double ypos;
			XYPlot ThePlot;
			// In log mode the y range is pinned to the data's scaled minimum and maximum, so fit
			// values outside it are cut off. In linear mode the axis auto-ranges without forcing
			// zero into the range.
			if (ThePanelMode == PanelMode.LogPSD){
				LogAxis yax = new LogAxis(YAxisLegend + YUnits);
				yax.setLowerBound(ymin*yscaling);
				yax.setUpperBound(ymax*yscaling);
				yax.setNumberFormatOverride(df);
				ThePlot = new XYPlot(TheXYSeriesCollection, xax, yax, LineRenderer);
				// The title sits a quarter of the way up the log axis range, measured linearly, or
				// 90% of the way up the linear axis.
				ypos = yax.getLowerBound() + .25*(yax.getUpperBound()-yax.getLowerBound());
			} else {
				NumberAxis yax = new NumberAxis(YAxisLegend + YUnits);
				yax.setAutoRangeIncludesZero(false);
				ThePlot = new XYPlot(TheXYSeriesCollection, xax, yax, LineRenderer);
				ypos = yax.getLowerBound() + .90*(yax.getUpperBound()-yax.getLowerBound());
			}
			double x1 = Math.log10(xax.getLowerBound());
			double x2 = Math.log10(xax.getUpperBound());			
			// With x bounds of 10 and 10000, x1=1 and x2=4, so xpos=10^1.3, about 20.
			double xpos = Math.pow(10,x1+.1*(x2-x1));	// 10% from the left of the log axis for annotation

			ThePlot.setRangeMinorGridlinesVisible(true);
			
			ThePlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

			// create annotation for plot
			XYTextAnnotation annotation = new XYTextAnnotation(PlotTitle, xpos, ypos);
			annotation.setFont(new Font("Times", Font.BOLD, 14));
			ThePlot.addAnnotation(annotation);
			
			// separation of frequency ranges
			Stroke mediumStroke = new BasicStroke(1.5f);
			ValueMarker xmarker2 = new ValueMarker(f1*xscaling); // position is a value on the axis
			xmarker2.setPaint(Color.blue);
			xmarker2.setStroke(mediumStroke);
			ThePlot.addDomainMarker(xmarker2);
			ValueMarker xmarker3 = new ValueMarker(f2*xscaling); // position is a value on the axis
			xmarker3.setPaint(Color.red);
			xmarker3.setStroke(mediumStroke);
			ThePlot.addDomainMarker(xmarker3);

			
			// Draws only the plot, with no JFreeChart title or legend, over the whole panel. That
			// is why the legend is drawn by hand below.
			ThePlot.draw(g2, TheArea, null, null, null);

			// x, y of top-left corner of the legend box
			// the box height is set for 3 rows; adjust in the line below
			int x0, y0, lineheight;
			// With lineheight 13 the box is 44 pixels tall. Text baselines fall at y0+13, 26 and
			// 39, and the sample lines at y0+6, 19 and 32, one inside each row.
			lineheight = 13;
			x0 = w-150;
			y0 = 10;
			g2.drawRect(x0,y0,135,3*lineheight+5);
			g2.drawString("PSD data", x0+40, y0+lineheight);
			g2.drawString("SHO fit", x0+40, y0+2*lineheight);
			g2.drawString("Lorentzian fit", x0+40, y0+3*lineheight);

			// Legend colours match the renderer: red for the data, green for the SHO fit, blue for
			// the Lorentzian fit.
			g2.setColor(Color.red);
			g2.drawLine(5+x0,lineheight/2+y0,30+x0,lineheight/2+y0);
			g2.setColor(Color.green);
			g2.drawLine(5+x0,3*lineheight/2+y0,30+x0,3*lineheight/2+y0);
			g2.setColor(Color.blue);
			g2.drawLine(5+x0,5*lineheight/2+y0,30+x0,5*lineheight/2+y0);
			
			}
		}
	}
	
	public void DoPlot(){
		// Only schedules a repaint. The plot is rebuilt from the current fields when Swing next
		// calls paintComponent.
		repaint();
	}

	/**
	 * Each non-null list must hold at least one element, because its first and last entries are
	 * read.
	 */
	public void ShowStatus(){
		
		if (XData != null){
		  System.out.println("xdata: size first last "+XData.size() + " " + XData.get(0) + " " + XData.get(XData.size()-1));
		}else{
			System.out.println("xdata: null pointer ");				
		}
		if (YData != null){
		  System.out.println("ydata: size first last "+YData.size() + " " + YData.get(0) + " " + YData.get(YData.size()-1));
		}else{
			System.out.println("ydata: null pointer ");				
		}
		if (SHOFitData != null){
		  System.out.println("SHOFitData: size first last "+SHOFitData.size() + " " + SHOFitData.get(0) + " " + SHOFitData.get(SHOFitData.size()-1));
		}else{
			System.out.println("SHOFitData: null pointer ");				
		}
		if (LorentzFitData != null){
		  System.out.println("LorentzFitData: size first last "+LorentzFitData.size() + " " + LorentzFitData.get(0) + " " + LorentzFitData.get(LorentzFitData.size()-1));
		}else{
			System.out.println("LorentzFitData: null pointer ");				
		}
		
	}
	
}
