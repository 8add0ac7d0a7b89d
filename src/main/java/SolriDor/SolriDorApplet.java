/*
 * A Swing frame that loads a thermal-noise spectrum from a text file, fits a
 * simple-harmonic-oscillator (SHO) model and a Lorentzian model to it through LevMarHandler, and
 * turns the results into cantilever force constants. A third force constant comes from kT divided
 * by the integrated PSD. Every control reports to actionPerformed, which updates the matching
 * double field through a Read* helper or loadFile and then always calls UpDatePanel. UpDatePanel
 * rebuilds the scaled lists from the imported ones, refits if asked, recomputes force constants,
 * chi-squares and the interferometer correction Lambda, and then refreshes the plot and text
 * fields. Each value field is paired with a TextField: Display* writes the value into its field
 * and Read* parses, clamps and stores the field text. InitFakeData, InitGUI and InitPanel must run
 * before the first UpDatePanel, because it needs the lists, the text fields and PlotPSD.
 */
package SolriDor;

import Levenberg.LevMarHandler;

import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Every button, checkbox, text field and the combo box registers this frame as its listener, so
 * all user input is routed through the single actionPerformed dispatcher.
 */
public class SolriDorApplet extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	// ///////////////////////////////////////////////////////////////////
	// Fields ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////
	public enum SpectrumType {ispower, isNOTpower}
	
	/**
	 * Shown as the fourth line of the version block at the bottom right of the window.
	 */
	String VersionString = "Ver. 1.0 , 09 Oct 2017";
	
	// initial parameter values that define the thermal peak shape
	double AmpDC = 1e-12;
	/**
	 * Start values for the SHO parameters. Each UpDatePanel(true) replaces them with the results
	 * copied back from LMHandler.
	 */
	double Qvalue = 40.0;
	/**
	 * The SHO resonance is in the same unit as ScaledFrequency, because the model is evaluated at
	 * those frequencies.
	 */
	double Omega0SHO = 4e-8;
	double WhiteNoise = 0.0;
	/**
	 * Computed in UpDatePanel from the SHO parameters and temperature. Text typed into its field
	 * is never read back.
	 */
	double ForceConstantSHO = 0.01;
	// alternative values as used in the JPKToolbox
	double C1 = 0.00000001;
	/**
	 * C1, C2 and Omega0Lorentz define the Lorentzian curve. The Lorentzian amplitude is
	 * sqrt(C1/C2) and its Q is Omega0Lorentz/(2*sqrt(C2)).
	 */
	double C2 = 0.00000008;
	double Omega0Lorentz = 0.000000005;
	double WhiteNoiseLorentz = 0.0;
	double ForceConstantLorentz = 0.01;

	/**
	 * Java runs field initializers in textual order, so C1 and C2 above already hold their values
	 * here. Example: sqrt(1e-8/8e-8) = sqrt(0.125), about 0.354.
	 */
	double AmpDCLorentzian = CalcAmpDCLorentzian(C1, C2);
	/**
	 * Example: 5e-9 / 2 / sqrt(8e-8) = 2.5e-9 / 2.83e-4, about 8.84e-6.
	 */
	double QLorentzian = CalcQLorentzian(Omega0Lorentz, C2);
	
	/**
	 * kT divided by the PSD integrated between Frequency1 and Frequency2.
	 */
	double ForceConstantIntegration = 0.01;
	// lower and upper bound of the fit range
	double Frequency1 = 1200;
	/**
	 * Both limits are in scaled-frequency units. ReadFrequency1 and ReadFrequency2 clamp them to
	 * the data range and copy them into PlotPSD.f1/f2, which bound the fit, the integration and
	 * the chi-square window.
	 */
	double Frequency2 = 8000;

	// temperature (in degrees Celsius) enters the force constant calculation
	double Temperature = 25.0;

	// kappa from raw PSD values has to
	// be corrected to the kappa from the
	// thermal peak fit
	double OldKappa = 1.1;
	/**
	 * UpDatePanel multiplies every power value by (NewKappa/OldKappa)². Example: OldKappa 1.1 and
	 * NewKappa 1.21 give a factor of 1.21.
	 */
	double NewKappa = 1.1;
	
	/**
	 * Mean squared residual between the model and the scaled power over the fit window only.
	 */
	double ChiSqrSHO = 0.0;
	double ChiSqrLorentz = 0.0;
	
	/**
	 * Reference force constant from the interferometer, clamped to 0..1 by ReadInterferometerk.
	 */
	double InterFerometerForceConstant = 0.04;
	/**
	 * Overwritten by CalcLambda as InterFerometerForceConstant/cos²(TiltAngle). The 0.043 start
	 * value is shown only until the first CalcLambda.
	 */
	double IFTilted_ForceConstant = 0.043;
	/**
	 * Tilt in degrees. ReadTiltAngle clamps it to 0..30.
	 */
	double TiltAngle = 12.0;
	/**
	 * sqrt(selected force constant / tilt-corrected interferometer k), computed in CalcLambda.
	 */
	double Lambda = 1.0;
	// spectrum type as given in the input file
	SpectrumType TheSpectrumType = SpectrumType.ispower;
	/**
	 * Read in UpDatePanel to choose between the log and linear plot modes.
	 */
	Boolean LogPlot = true;
	/**
	 * When set, a successful Load button press is followed by a refit.
	 */
	Boolean FitAfterLoad = true;
	
	// double valued Lists for the input data
	// Raw
	ArrayList <Double> ImportedAmpOrPower;
	/**
	 * The two imported lists are parallel, with the same index meaning the same point. loadFile
	 * replaces both once the file opens. Whether the values are amplitude or power is decided only
	 * in UpDatePanel, from TheSpectrumType.
	 */
	ArrayList <Double> ImportedFrequency;
	// scaled
	ArrayList <Double> ScaledPower;
	/**
	 * Rebuilt from the imported lists on every UpDatePanel. The fit, the integration and the
	 * frequency clamping all read these scaled lists, never the raw ones.
	 */
	ArrayList <Double> ScaledFrequency;
	/**
	 * Set by loadFile's range heuristic or typed by the user. Frequencies are multiplied by it.
	 */
	double XScaling = 1;
	/**
	 * Power values are multiplied by YScaling. Amplitude values are multiplied by it before
	 * squaring, so it then enters squared.
	 */
	double YScaling = 1;

	// data to be 
	// displayed in the 
	// drawing panel
	PlotData PlotPSD;
	PSDCalculator PScalculator = new PSDCalculator();

	// Levenberg-Marquardt handler
	LevMarHandler LMHandler = new LevMarHandler();

	// buttons
	private Button LoadButton;
	private Button FitButton;

	// ScreenShotButton
	private Button ScreenShotButton;

	
	// Checkboxes
	// The checkboxes are converted to boolean values
	private JCheckBox isPowerCheckBox;
	private JCheckBox LogPlotCheckBox;
	private JCheckBox FitAfterLoadCheckBox;
	
	// TexFields
	// most of the TextFields can be written
	// The input is converted into the coresponding values
	// constraints are checked

	// SHO fit parameters
	private TextField TF_AmpDC;
	private TextField TF_Qvalue;
	private TextField TF_Omega0SHO;
	private TextField TF_WhiteNoiseSHO;
	private TextField TF_ForceConstantSHO;
	
	// Lorentzian fit parameters
	private TextField TF_AmpDCLorentzian;
	private TextField TF_QLorentzian;
	private TextField TF_C1;
	private TextField TF_C2;
	private TextField TF_Omega0Lorentz;
	private TextField TF_WhiteNoiseLorentz;
	private TextField TF_ForceConstantLorentz;
	
	// Other Fit Parameters
	private TextField TF_Frequency1;
	private TextField TF_Frequency2;
	private TextField TF_Temperature;
	private TextField TF_OldKappa;
	private TextField TF_NewKappa;
	
	private TextField TF_ChiSqrSHO;
	private TextField TF_ChiSqrLorentz;
	
	private TextField TF_XScaling;
	private TextField TF_YScaling;
	
	private TextField TF_ForceConstantInt;
	
	// InterFerometer
	private TextField TF_InterFerometer_ForceConstant;
	private TextField TF_CantileverTilt;
	private TextField TF_IFTilted_ForceConstant;
	private TextField TF_Lambda;
	
	private Label Label_XScaling;
	private Label Label_YScaling;
	// Labels
	private Label Label_AmpDC;
	private Label Label_Qvalue;
	private Label Label_Omega0SHO;
	private Label Label_WhiteNoiseSHO;
	private Label Label_ForceConstantSHO;
	
	private Label Label_C1;
	private Label Label_C2;
	private Label Label_Omega0Lorentz;
	private Label Label_WhiteNoiseLorentz;
	private Label Label_ForceConstantLorentz;

	private Label Label_Frequency1;
	private Label Label_Frequency2;

	private Label Label_Temperature;
	
	private Label Label_OldKappa;
	private Label Label_NewKappa;

	private Label Label_AmpDCLorentzian;
	private Label Label_QLorentzian;


	private Label Label_ChiSqrLorentz;
	private Label Label_ChiSqrSHO;
	
	private TextArea HistoryTextArea;
	
	/**
	 * Index 0 selects SHO, 1 Lorentz and 2 Integration; CalcLambda maps these indices to the force
	 * constants. InitGUI preselects Lorentz.
	 */
	private JComboBox <String> WhichCurvePopUp;
	
	// Screen Geometry
	static private int AppWidth = 955;
	/**
	 * Also the size of the screen region SaveScreenShot captures from the frame's top-left corner.
	 */
	static private int AppHeight = 680;
	
	static private int labelwidth = 80;
	static private int labelheight = 20;

	static private int numberwidth = 90;
	static private int numberheight = 20;
	
	/**
	 * Vertical pitch between rows of fields. Row n sits at line1 + n*lineheight.
	 */
	static private int lineheight = 23;
	
	static private int  column1 = 3;
	/**
	 * x positions of the five field columns. Each label is placed labelwidth pixels to the left of
	 * its field.
	 */
	static private int  column2 = 260;
	static private int  column3 = 450;
	static private int  column4 = 640;
	static private int  column5 = 830;
	
	// Load button
	static private int line0 = 0;
	//Checkboxes
	static private int line1 = 27;

	// Plot Panel
	static private int panelx = 10;
	static private int panely = 170;
	static private int panelheight = 430;
	static private int panelwidth = 590;

	// TextArea
	static private int  historyx = panelx+panelwidth+10;
	/**
	 * Derived: historyx = 10+590+10 = 610 and historyy = 170+160 = 330, so the history box sits
	 * right of the plot and below the parameter groups.
	 */
	static private int  historyy = panely+160;
	static private int  historywidth = 330;
	static private int  historyheight = 220;

	// VersionFields
	static private int  versionx = historyx+20;
	/**
	 * versionx = 630 and versiony = 330+220+5 = 555, just under the history area. The four version
	 * labels are stacked 18 px apart.
	 */
	static private int  versiony = historyy+historyheight+5;
	static private int  versionheight = 18;
	static private int  versionwidth = 250;
	static private int  versiondistance = 18;

	/**
	 * One shared background colour marks the SHO, Lorentzian, Integration and correction groups.
	 */
	private Color SHOandLorentzianGroupColor = new Color(200, 220, 220);

	// File stuff
	private File CurrentDirectory = null;
	// ///////////////////////////////////////////////////////////////////
	// MainProgramm ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	public static void main(String[] args) {
		// The constructor builds the whole GUI synchronously, so the frame is complete before it
		// is sized and shown.
		SolriDorApplet f = new SolriDorApplet("SolriDor Application");
		// java application entry point
		f.setSize(AppWidth, AppHeight);
		f.setVisible(true);

	}

	// ///////////////////////////////////////////////////////////////////
	// Applet functions //////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	// called after creating frame via main
	public SolriDorApplet(String fensterTitel) {
		// call constructor of parents
		super(fensterTitel);

		// use the event dispatch thread (EDT) for building the GUI
		try {
			// invokeAndWait blocks the constructor until setup has finished on the event dispatch
			// thread. An exception thrown inside run() arrives wrapped, which is why getCause() is
			// printed.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// fill the ArrayList with Fake data
					InitFakeData();
					// build user interface
					InitGUI();
					// build plot panel
					InitPanel();
					// Do fit  and update panels
					UpDatePanel(true);
				}
			});
		}

		catch (Exception e) {

			// A failed setup is only logged, and the frame is still shown with whatever components
			// were added.
			System.err.println("Init didn't complete successfully -> "
					+ e.getCause());
		}

		// Closing the window disposes the frame and then ends the JVM, so no other windows
		// survive.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {// the listener
				SolriDorApplet.this.dispose();
				System.exit(0);
			}
		});
	}

	// alternative initialisation entry point
	public void init() {
		// Runs the same setup sequence as the constructor, with the same event-thread wrapping.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// fill the ArrayList with Fake data
					InitFakeData();
					// build user interface
					InitGUI();
					// build plot panel
					InitPanel();
					// Do fit  and update panels
					UpDatePanel(true);
				}
			});
		}

		catch (Exception e) {

			System.err.println("Init didn't complete successfully -> "
					+ e.getCause());
		}
	}

	/**
	 * Lets the user pick a PNG target, confirms any overwrite, waits for the chooser to disappear
	 * and then captures the frame region with Robot. Any exception along the way is printed and
	 * the method returns.
	 */
	private void SaveScreenShot() {
		try{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Save ScreenShot...");
		chooser.setDialogType(JFileChooser.SAVE_DIALOG); // it's a save dialog
		// default name is thermal_HHMMSS.png
		Calendar cal = Calendar.getInstance();
		// Default name: at 14:05:12 the suggested file is Thermal_140512.png in the remembered
		// directory.
		DateFormat dateFormat = new SimpleDateFormat("HHmmss");
		String FileName = "Thermal_" + dateFormat.format(cal.getTime())+ ".png";
		chooser.setSelectedFile(new File(FileName));
		chooser.setAlignmentY(JFileChooser.CENTER_ALIGNMENT);
		chooser.setAlignmentX(JFileChooser.CENTER_ALIGNMENT);
		// CurrentDirectory is null until a load or save succeeds, and JFileChooser then opens in
		// its default directory.
		chooser.setCurrentDirectory(CurrentDirectory);

		int returnVal = chooser.showSaveDialog(this);
		
		boolean SaveIt = true;
		File file = null;
		// On Cancel nothing is written and only the selection is cleared below.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			if (file.exists()) {
				// Closing the confirm dialog also falls into the default branch, so only an
				// explicit Yes overwrites.
				int result = JOptionPane.showConfirmDialog(null,
						"File exists, overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				switch (result) {
				case JOptionPane.YES_OPTION:
					SaveIt = true;
					break;
				default: // here we catch the NO option and cancel
					SaveIt = false;
					break;
				}
			} else {
				// if the file doesn't exist SaveIt is true
				SaveIt = true;
			}
			if (SaveIt) {
				WriteToHistory("saving screenshot: " + file.getAbsolutePath());
				// remember the current directory for the next time..
				CurrentDirectory = chooser.getCurrentDirectory();
				// Polls until the chooser is no longer showing, so it does not appear in the
				// capture. Each pass appends a line to the history.
				while (chooser.isShowing()) {
					WriteToHistory("file chooser still visible ");
				}
				// then write, else the file-chooser appears in the screenshot
				Point pt1 = this.getLocationOnScreen();
				// now take screenshot
                BufferedImage screencapture = new Robot().createScreenCapture(new Rectangle(pt1.x,pt1.y,AppWidth, AppHeight));
				// Captures AppWidth x AppHeight pixels from the frame's on-screen origin, so a
				// moved window is still captured correctly.
				ImageIO.write(screencapture, "png", file);
			}
       // set selection to null no matter what and end the FileChooser
       chooser.setSelectedFile(null);
		} 
		}
		catch (Exception e) {
			// Robot and ImageIO errors are printed to standard output, not to the history area.
			System.out.println("Screen Capture Error : " + e);
		}
	}
	
    //load file
	private void loadFile() {
		// Reads a whitespace-separated numeric text file into the two imported lists, applies
		// header-driven unit conversion and sets XScaling/YScaling from the value ranges. It does
		// not touch the scaled lists; the caller's UpDatePanel rebuilds them.
		JFileChooser fc = new JFileChooser();
		// test for the various endings of the input file names
		FileFilter fileFilter = new FileFilter() {

			// Case-insensitive .txt match. Directories must pass the filter, or the user could not
			// navigate into them.
			public boolean accept(File f) {
				String fName = f.getName().toUpperCase();

				if (fName.endsWith(".TXT") || (f.isDirectory())) {
					return true;
				}
				return false;
			}

			public String getDescription() {
				return "Text File (*.txt)";
			}
		};
		fc.setFileFilter(fileFilter);

		fc.setCurrentDirectory(CurrentDirectory);

		int returnVal = fc.showDialog(this, "Choose file");

		File file = null;
    // test if something has been choosen
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
			CurrentDirectory = fc.getCurrentDirectory();
			WriteToHistory("opening file: " + file.getAbsolutePath());
		} else {
			System.err.println("Attachment cancelled by user.");
		}

	// null the file chooser

	fc.setSelectedFile(null);

		// parse ascii-input file
		// single file parsing
		double[] TheValue = new double[5];
		// Default layout: column 0 is frequency, column 1 is amplitude or power.
		int NumsPerLine = 2;
		int FIndex = 0;
		// By default the second column is the amplitude.
		int AIndex = 1;

		// try-with-resources closes the reader on every exit path, including the swallowed
		// exceptions.
		try (BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()))) {

			String line = null;
			// The lists are replaced only after the file has opened, so a file that cannot be
			// opened keeps the previous data intact.
			ImportedAmpOrPower = new ArrayList<Double>();
			ImportedFrequency = new ArrayList<Double>();

			// Zero means "no conversion". A nonzero value is a sensitivity in m/V that converts
			// each column value by its square.
			double JPKDeflectionMultiplier = 0;
			// Counts only lines that start with a digit. Numbers in "bad input line" messages are
			// therefore data-line counts, not file line numbers.
			int linecount = 0;
			// read header and data lines
			while (((line = reader.readLine()) != null)) {
				if (line.length() > 0) {
					// Lines starting with '#' are header lines and are never parsed as data.
					if (line.charAt(0) == '#') {
						// Example: "# sensitivity: 50.0 nm/V" gives 50.0 and the unit token
						// "nm/V", so the multiplier becomes 50.0*1e-9 = 5e-8 m/V. A unit with no
						// µ, n or p prefix is used unscaled.
						if (line.startsWith("# sensitivity:")) {
							// allow JPK data
							String strDeflectionMultiplier = line.substring(line.indexOf(':') + 1);
							StringTokenizer tok = new StringTokenizer(strDeflectionMultiplier, " ");
							JPKDeflectionMultiplier = Double.parseDouble(tok.nextToken());
							String strUnits = tok.nextToken();
							// convert to m/V
							if (strUnits.startsWith("\u00b5")) {
								JPKDeflectionMultiplier *= 1e-6;
							} else if (strUnits.startsWith("n")) {
								JPKDeflectionMultiplier *= 1e-9;
							} else if (strUnits.startsWith("p")) {
								JPKDeflectionMultiplier *= 1e-12;
							}

						} else if (line.startsWith("# Units: 'Hz' 'm\u00b2/Hz'")) {
							// tnd file format
							JPKDeflectionMultiplier = 0;
						}
						continue;
					} else if (line.charAt(0) < '0' || line.charAt(0) > '9') {
						// everything that does not start with number
						// is neither read as data nor identified as comment
						WriteToHistory("bad input line #: " + linecount + "   " + line);
						// Once this marker appears, each following line is read as three columns
						// with the third as the value. The switch lasts for the rest of the file.
						if(line.contains("thermal noise data")){
							WriteToHistory("JPK tnd file detected. Reading averaged thermal data.");
							AIndex = 2;
		                    NumsPerLine = 3;
						}
						continue;
					}
					// count the lines
					linecount++;
					// read data
					// allow for tab and double space
					// delimited data
					line = line.replace('\t', ' ');
					line = line.replaceAll("\\s{2,}", " ");

					try {
						StringTokenizer tok = new StringTokenizer(line, (" "));

						// Too few tokens throws NoSuchElementException and a non-number throws
						// NumberFormatException. Both are caught below and the line is reported.
						for (int i = 0; i < NumsPerLine; i++) {
							TheValue[i] = Double.parseDouble(tok.nextToken());
						}
						// Negative values are kept by taking their magnitude. Only exactly zero
						// values are dropped by the test below.
						TheValue[AIndex] = Math.abs(TheValue[AIndex]);
						// Both frequency and value must be positive, otherwise the point is
						// reported and skipped.
						if ((TheValue[FIndex] > 0.0) && (TheValue[AIndex] > 0.0)) {
							ImportedFrequency.add(TheValue[FIndex]);
							// Convert correctly from sensitivity to deflection!
							if (JPKDeflectionMultiplier != 0.0) {
								// The multiplier is applied squared. Example: 4e-6 with 5e-8 m/V
								// becomes 4e-6 * 2.5e-15 = 1e-20.
								TheValue[AIndex] = TheValue[AIndex] * JPKDeflectionMultiplier * JPKDeflectionMultiplier;
							}
							ImportedAmpOrPower.add(TheValue[AIndex]);
						} else {
							WriteToHistory("bad input line #: " + linecount + "   " + line);
						}

					} catch (NumberFormatException | NoSuchElementException e){
						// if not all data is picked up
						// display the bad line
						WriteToHistory("bad input line #: " + linecount + "   " + line);
					}
				}
			}
			// Reports how many points were accepted, after all header and bad lines have been
			// skipped.
			WriteToHistory("data points read: " + ImportedAmpOrPower.size());
			
			double fmin = PSDCalculator.getMin(ImportedFrequency);
			double fmax = PSDCalculator.getMax(ImportedFrequency);
			WriteToHistory("Lorentz fit: " + String.format(Locale.ENGLISH, "%.3e", ForceConstantLorentz)+" N/m");
			WriteToHistory("frequency range: " + String.format(Locale.ENGLISH, "%.3e", fmin)+"    "+String.format(Locale.ENGLISH, "%.3e", fmax));
	

			double amin = PSDCalculator.getMin(ImportedAmpOrPower);
			double amax = PSDCalculator.getMax(ImportedAmpOrPower);
			WriteToHistory("Amp range: " + String.format(Locale.ENGLISH, "%.3e", amin)+"    "+String.format(Locale.ENGLISH, "%.3e", amax));
			// Range heuristic: a maximum frequency above 1000 is taken as Hz, otherwise as kHz.
			// Example: fmax = 50 gives XScaling = 1000, so 50 becomes 50000.
			if (fmax>1000){
				// frequency is in Hz
				XScaling = 1;
			}
			else{
				// frequency is in kHz
				XScaling = 1e3;
			}
			// depending on what kind of data
			
			if  (amax > 1.0){
			   // Any value above 1.0 switches the whole data set to a 1e-24 factor. Data at or
			   // below 1.0 is left unscaled.
			   YScaling = 1e-24;
			}
			else{
			   YScaling = 1;
			}
				
			// Writing the new factors into their fields matters: UpDatePanel(true) reads them back
			// from the text, and stale text would otherwise restore the old scaling.
			DisplayXScaling();
			DisplayYScaling();
			
		} catch (FileNotFoundException e) {

		}

		catch (IOException | NullPointerException e) {
				  
		}

		
	}
	
	
	private void DisplayForceConstantSHO() {
		DisplayParam(TF_ForceConstantSHO,"%.3e", ForceConstantSHO);
	}
	
	private void DisplayForceConstantLorentz() {
		DisplayParam(TF_ForceConstantLorentz,"%.3e", ForceConstantLorentz);
	}
	
	private void DisplayForceConstantInt() {
		DisplayParam(TF_ForceConstantInt,"%.3e", ForceConstantIntegration);
	}
	
	private void DisplayC1() {
		DisplayParam(TF_C1,"%.3e", C1);
	}
	
	private void DisplayC2() {
		DisplayParam(TF_C2,"%.3e", C2);
	}
	
	private void DisplayOmega0Lorentz() {
		// Shown with one decimal, so very small values such as the 5e-9 start value display as
		// 0.0.
		DisplayParam(TF_Omega0Lorentz,"%.1f", Omega0Lorentz);
	}
	
	private void DisplayWhiteNoiseLorentz() {
		DisplayParam(TF_WhiteNoiseLorentz,"%.3e", WhiteNoiseLorentz);
	}
	
	private void DisplayAmpDC() {
		DisplayParam(TF_AmpDC,"%.3e", AmpDC);
	}
	
	private void DisplayQvalue() {
		DisplayParam(TF_Qvalue,"%.1f", Qvalue);
	}
	
	private void DisplayOmega0SHO() {
		DisplayParam(TF_Omega0SHO,"%.1f ", Omega0SHO);
	}

	private void DisplayWhiteNoise() {
		DisplayParam(TF_WhiteNoiseSHO,"%.3e", WhiteNoise);
	}

	private void DisplayOldKappa() {
		DisplayParam(TF_OldKappa,"%.3f", OldKappa);
	}

	private void DisplayNewKappa() {
		DisplayParam(TF_NewKappa,"%.3f", NewKappa);
	}
	
	private void DisplayFrequency1() {
		DisplayParam(TF_Frequency1,"%.0f", Frequency1);
	}
	

	private void DisplayFrequency2() {
		DisplayParam(TF_Frequency2,"%.0f", Frequency2);
	}
	
	private void DisplayTemperature() {
		DisplayParam(TF_Temperature,"%.1f", Temperature);
	}
	
	/**
	 * "%.3e" shows 1000 as 1.000e+03, which Double.parseDouble accepts. Each read-back from the
	 * field therefore keeps four significant digits.
	 */
	private void DisplayXScaling() {
		DisplayParam(TF_XScaling,"%.3e", XScaling);
	}
	private void DisplayYScaling() {
		DisplayParam(TF_YScaling,"%.3e", YScaling);
	}
	

	private void DisplayAmpDCLorentzian() {
		DisplayParam(TF_AmpDCLorentzian,"%.3e", AmpDCLorentzian);
	}
	
	private void DisplayQvalueLorentzian(){
		DisplayParam(TF_QLorentzian,"%.3f", QLorentzian);
	}

	private void DisplayInterFerometerForceConstant() {
		DisplayParam(TF_InterFerometer_ForceConstant,"%.3e", InterFerometerForceConstant);
	}
	
	private void DisplayIFTiltedForceConstant() {
		DisplayParam(TF_IFTilted_ForceConstant,"%.3e", IFTilted_ForceConstant);
	}
	
	private void DisplayTiltAngle() {
		DisplayParam(TF_CantileverTilt,"%.1f", TiltAngle);
	}

	private void DisplayLambda() {
		DisplayParam(TF_Lambda,"%.3f", Lambda);
	}
	
	private void DisplayChiSqrSHO() {
		DisplayParam(TF_ChiSqrSHO,"%.3e", ChiSqrSHO);
	}

	private void DisplayChiSqrLorentz() {
		DisplayParam(TF_ChiSqrLorentz,"%.3e", ChiSqrLorentz);
	}
	
	/**
	 * Locale.ENGLISH forces a decimal point. Double.parseDouble in ReadText does not accept a
	 * comma, so the fields must round-trip through this format.
	 */
	private void DisplayParam(TextField TheTextField, String FormatString, double TheValue) {
		String TheText;
		// force dot-display and not comma in non-English countries by using
		// Locale.ENGLISH.
		TheText = String.format(Locale.ENGLISH, FormatString, TheValue);
		TheTextField.setText(TheText);

	}
	
	/**
	 * Tilt correction example: k = 0.04 at 12° gives cos² ≈ 0.9568 and a corrected k ≈ 0.0418. A
	 * selected k of 0.0418 then gives Lambda = 1.0. With no combo selection (index -1), Lambda
	 * keeps its previous value.
	 */
	private void CalcLambda(){
		IFTilted_ForceConstant = InterFerometerForceConstant/Math.pow(Math.cos(TiltAngle*Math.PI/180.0),2.0);
		// which force constant to use to calculate lambda
		
		switch (WhichCurvePopUp.getSelectedIndex()) {
		case 0:
			Lambda =  Math.sqrt(ForceConstantSHO/ IFTilted_ForceConstant);
			break;
		case 1:
			Lambda =  Math.sqrt(ForceConstantLorentz/ IFTilted_ForceConstant);
			break;
		case 2:
			Lambda =  Math.sqrt(ForceConstantIntegration/ IFTilted_ForceConstant);
			break;
		default:
			break;
		}
		
		
		DisplayIFTiltedForceConstant();
		DisplayLambda();
	}
	
	/**
	 * Central refresh. It rebuilds the scaled data and, if DoFitFlag is set, reads every global
	 * field and refits. It then recomputes all three force constants, the chi-squares and Lambda
	 * from the current parameters, and redraws. With DoFitFlag false, the parameters the user
	 * typed are used as they stand.
	 */
	void UpDatePanel(boolean DoFitFlag) {
		// The plot lists are reused, not replaced, because InitPanel created them once and
		// PlotData holds these same references.
		PlotPSD.XData.clear();
		PlotPSD.YData.clear();

		PlotPSD.SHOFitData.clear();
		 PlotPSD.LorentzFitData.clear();

		
		if (LogPlot) {
			PlotPSD.ThePanelMode =  PlotData.PanelMode.LogPSD;
		}
		else{
			PlotPSD.ThePanelMode =  PlotData.PanelMode.LinearPSD;
		}
		
		// Cleared and refilled in place, so any holder of these list references sees the new data.
		ScaledFrequency.clear();
		ScaledPower.clear();

        int i = 0;

		// Example: OldKappa 1.0 and NewKappa 1.1 give 1.21, raising every power value by 21%.
		double KappaCorr = NewKappa*NewKappa / OldKappa / OldKappa;
		// Calculate the scaled (Frequency, Amplitude) data
		// depending on the Amp or Power flag
		if (TheSpectrumType == SpectrumType.ispower){
			// Power data: f*XScaling and P*YScaling*KappaCorr. Example: P = 2 with YScaling 1e-24
			// and KappaCorr 1 gives 2e-24.
			for (i = 0; i < ImportedFrequency.size(); i++) {
				ScaledFrequency.add(ImportedFrequency.get(i) *  XScaling);
				ScaledPower.add(ImportedAmpOrPower.get(i)* YScaling*KappaCorr);
			}
		}
		else{
			// Amplitude data: (A*YScaling)² * KappaCorr. Example: A = 3 with YScaling 1 gives 9.
			for (i = 0; i < ImportedFrequency.size(); i++) {
				ScaledFrequency.add(ImportedFrequency.get(i) * XScaling);
				// Amplitude data is scaled first and then squared, so YScaling enters squared here.
				// KappaCorr is already a power ratio and enters once, as for power data.
				ScaledPower.add(Math.pow(ImportedAmpOrPower.get(i)* YScaling,2.0)*KappaCorr);
			}
		}

		// The plot gets its own copies of the scaled points, in the same order, so index i matches
		// across all lists.
		for (i = 0; i < ScaledFrequency.size(); i++) {
			double frequency = ScaledFrequency.get(i);
			double ThePower = ScaledPower.get(i);
			PlotPSD.XData.add(frequency);
			PlotPSD.YData.add(ThePower);
			
		}
        
		// Only a refit reads the fields. Without it, the parameters already stored in the fields
		// are reused.
		if (DoFitFlag){
			// Read the scaling factors
			// from the text fields
			ReadXScaling();
			ReadYScaling();

			ReadTemperature();	
			// These reads copy the clamped limits into PlotPSD.f1/f2, and DoFit needs them before
			// it is called below.
			ReadFrequency1();
			ReadFrequency2();
			ReadOldKappa();
			ReadNewKappa();
			ReadInterferometerk();
			ReadTiltAngle();
			// now try to find the right fit parameters
			LMHandler.DoFit( ScaledFrequency, ScaledPower, PlotPSD.f1, PlotPSD.f2);
			// save the parameters and changed fields
			C1 = LMHandler.C1;
			C2 = LMHandler.C2;
			Omega0Lorentz = LMHandler.Omega0Lorentz;
			// noise heavily depends on initial values and can easily become negative
			// in order to get reasonable results negative values are changed to positve ones
			WhiteNoiseLorentz = Math.abs(LMHandler.WhiteNoiseLorentz);
			// AmpDC enters the SHO force constant only squared. Its magnitude is kept so the
			// displayed value and the model curve use a positive amplitude.
			AmpDC = Math.abs(LMHandler.AmpDC);
			// Q keeps its sign here. The force-constant formula below uses Math.abs(Qvalue).
			Qvalue = LMHandler.Qvalue;
			Omega0SHO = LMHandler.Omega0SHO;
			// noise heavily depends on initial values and can easily become negative
			// in order to get reasonable results negative values are changed to positve ones
			WhiteNoise = Math.abs(LMHandler.WhiteNoise);
			// The derived Lorentzian amplitude and Q must be recomputed whenever C1, C2 or
			// Omega0Lorentz change.
			AmpDCLorentzian = CalcAmpDCLorentzian(C1, C2);			
			QLorentzian = CalcQLorentzian(Omega0Lorentz, C2);
		}
            // Celsius to Kelvin: 25 °C gives 298.15 K.
            double TemperatureKelvin = Temperature+273.15;

			// force constant from SHO fit
			double BoltzmannKonstante = 1.38065e-23;
		    // kT: 1.38065e-23 * 298.15 ≈ 4.116e-21 J. This thermal energy is the numerator of all
		    // three force constants.
		    double energy = BoltzmannKonstante * TemperatureKelvin ;
			// k = 2kT / (π·Omega0·|Q|·AmpDC²). Example: Omega0 7500, Q 16, AmpDC 1e-12 give
			// 8.233e-21 / 3.770e-19 ≈ 0.0218 N/m.
			ForceConstantSHO = 2.0 * energy / (Math.PI * Omega0SHO * Math.abs(Qvalue) * AmpDC * AmpDC);
			
			// force constant from Lorentzian fit
			ForceConstantLorentz =  energy * 1.0 / (C1/ Math.sqrt(C2) * (Math.PI/2.0 + Math.atan(Omega0Lorentz / Math.sqrt(C2))));
			
			// kT divided by the PSD area between f1 and f2. The Lorentzian line above instead
			// divides kT by the closed-form area C1/sqrt(C2)·(π/2 + atan(Omega0Lorentz/sqrt(C2))).
			ForceConstantIntegration = energy / PSDCalculator.IntegratePSD(ScaledFrequency, ScaledPower, PlotPSD.f1, PlotPSD.f2);
			// Each update appends the three results, so the history keeps a record of every refit
			// or manual change.
			WriteToHistory("SHO fit: " + String.format(Locale.ENGLISH, "%.3e", ForceConstantSHO)+" N/m");
			WriteToHistory("Lorentz fit: " + String.format(Locale.ENGLISH, "%.3e", ForceConstantLorentz)+" N/m");
			WriteToHistory("Integration: " + String.format(Locale.ENGLISH, "%.3e", ForceConstantIntegration)+" N/m");
			
			// create  the SHO and Lorentzian PSD
			for (i = 0; i < ScaledFrequency.size(); i++) {
				// Both model curves are evaluated at every data frequency, not just inside the
				// window. Index i then lines up with ScaledPower in the chi-square loop.
				double frequency = ScaledFrequency.get(i);
				double ThePower = LMHandler.PSDSHO(frequency, AmpDC, Qvalue, Omega0SHO, WhiteNoise);
				PlotPSD.SHOFitData.add(ThePower);
				ThePower = LMHandler.PSDLorentz(frequency, C1, C2, Omega0Lorentz, WhiteNoiseLorentz);
				PlotPSD.LorentzFitData.add(ThePower);
			}
			
			// ChiSquared gives us an error  for the fit
			// high value suggests a poorly fitted curve
			int first = PSDCalculator.getIndexOfValue(ScaledFrequency, PlotPSD.f1, false, true);
			int last = PSDCalculator.getIndexOfValue(ScaledFrequency, PlotPSD.f2, false, true);
			// 0 means no point before the last one reaches f2, as in DoFit and IntegratePSD
			if (last == 0){
				last = ScaledFrequency.size()-1;
			}
			// Reset before accumulating, because the fields persist between updates.
			ChiSqrSHO = 0.0;
			ChiSqrLorentz = 0.0;
			// Fit window is checked
			for (i = first; i <= last; i ++){
				// Sum of squared residuals in absolute power units, so its size depends on the
				// data scaling.
				ChiSqrSHO += Math.pow(PlotPSD.SHOFitData.get(i) - ScaledPower.get(i), 2.0);
				ChiSqrLorentz += Math.pow(PlotPSD.LorentzFitData.get(i) - ScaledPower.get(i), 2.0);
			}
			// Divided by the number of points in the window. Example: first 10 and last 59 give 50
			// points.
			ChiSqrSHO /=  1.0 + last - first;	
			ChiSqrLorentz /=  1.0 + last - first;	
			DisplayChiSqrSHO();
			DisplayChiSqrLorentz();
			
			// Must follow the force-constant calculation, because Lambda uses whichever of the
			// fresh values is selected.
			CalcLambda();
			
			// do the plot
			PlotPSD.DoPlot();

			// display the results
			DisplayForceConstantSHO();
			DisplayForceConstantLorentz();
			DisplayForceConstantInt();
			
			DisplayC1();
			DisplayC2();
			DisplayOmega0Lorentz();
			DisplayWhiteNoiseLorentz();
			
			DisplayAmpDC();
			DisplayQvalue();
			DisplayOmega0SHO();
			DisplayWhiteNoise();
			
			DisplayAmpDCLorentzian();
			DisplayQvalueLorentzian();
			DisplayInterFerometerForceConstant();
			DisplayIFTiltedForceConstant();
			DisplayTiltAngle();
			DisplayLambda();
		
	}

	/**
	 * Appends, so the history only grows. HistoryTextArea must exist, which is why InitGUI creates
	 * it before its first call here.
	 */
	public void WriteToHistory(String TheText) {
		// Write  text in the history area
		// prepend with time
		Calendar Now = Calendar.getInstance();
		// Example: "09:05:03   SolriDor started" followed by a newline, using the 24-hour clock.
		String LocalText = String.format("%02d:%02d:%02d   %s\n", Now.get(Calendar.HOUR_OF_DAY), Now.get(Calendar.MINUTE), Now.get(Calendar.SECOND), TheText);

		HistoryTextArea.append(LocalText);
	}

	/**
	 * Builds every control with a null layout and absolute bounds, fills each field from its
	 * current value and registers this frame as listener. Order within the method matters in two
	 * places: the history area must exist before the first WriteToHistory, and the combo's default
	 * selection is set before its listener.
	 */
	private void InitGUI() {
		
		new JFrame("JAVA-SolriDor-Application");
		setSize(AppWidth, AppHeight);
		// A null layout means every component shows only where its setBounds places it. Components
		// without bounds stay zero-sized.
		setLayout(null);
		
		
		Label VersionField1 = new Label("Thermal Fit Application");
		VersionField1.setBounds(versionx, versiony, versionwidth,
				versionheight);
		add(VersionField1);

		Label VersionField2 = new Label("Alex Sample & Chris Example");
		VersionField2.setBounds(versionx, versiony + versiondistance,
				versionwidth, versionheight);
		add(VersionField2);
		
		Label VersionField3 = new Label("Example Research Institute");
		VersionField3.setBounds(versionx, versiony + 2 * versiondistance,
				versionwidth, versionheight);
		add(VersionField3);
		
		// write new version additions to last line
		Label VersionField4 = new Label(VersionString);
		VersionField4.setBounds(versionx, versiony + 3 * versiondistance,
				versionwidth, versionheight);
		add(VersionField4);

		// Created before anything calls WriteToHistory, since that method appends to this area.
		HistoryTextArea = new TextArea();
		HistoryTextArea.setBounds(historyx, historyy, historywidth,
				historyheight);
		add(HistoryTextArea);

		WriteToHistory("SolriDor started");
		// Simple GUI-elements
		// Row 0

		LoadButton = new Button("Load file");
		LoadButton.setBounds(column1, line0, 80, 27);
		LoadButton.addActionListener(this);
		add(LoadButton);
		
		FitButton = new Button("Do Fit");
		FitButton.setBounds(column1 + 90, line0, 80, 27);
		FitButton.addActionListener(this);
		add(FitButton);

		ScreenShotButton = new Button("Screen Shot");
		ScreenShotButton.setBounds(column1 + 180, line0, 130, 27);
		ScreenShotButton.addActionListener(this);
		add(ScreenShotButton);

		// Row 1 Checkbox elements
		isPowerCheckBox = new JCheckBox("is Power");

		// Each checkbox starts in the state of its backing field, so display and state agree from
		// the start.
		isPowerCheckBox.setBounds(column1, line1, 85, 30);
		if (TheSpectrumType==SpectrumType.ispower) {
			isPowerCheckBox.setSelected(true);
		} else {
			isPowerCheckBox.setSelected(false);
		}
		isPowerCheckBox.addActionListener(this);
		add(isPowerCheckBox);

		LogPlotCheckBox = new JCheckBox("log Plot");

		LogPlotCheckBox.setBounds(column1 + 90, line1, 80, 30);
		if (LogPlot){
			LogPlotCheckBox.setSelected(true);
		} else {
			LogPlotCheckBox.setSelected(false);
		}
		LogPlotCheckBox.addActionListener(this);
		add(LogPlotCheckBox);

		FitAfterLoadCheckBox = new JCheckBox("FitAfterLoad");

		FitAfterLoadCheckBox.setBounds(column1, line1 + 1*lineheight, 150, 30);
		if (FitAfterLoad){
			FitAfterLoadCheckBox.setSelected(true);
		} else {
			FitAfterLoadCheckBox.setSelected(false);
		}
		FitAfterLoadCheckBox.addActionListener(this);
		add(FitAfterLoadCheckBox);

		// X Scaling Factor
		// Row 3
		TF_XScaling = new TextField("");
		// Created empty and then filled from XScaling. The same create-display-place pattern
		// repeats for every field below.
		DisplayXScaling();
		TF_XScaling.setBounds(column1 + labelwidth, line1 + 3 * lineheight, numberwidth,numberheight);
		add(TF_XScaling);
		TF_XScaling.addActionListener(this);
		Label_XScaling = new Label("X scaling");
		// Example: the field at x = 3+80 = 83 puts its label at x = 3, labelwidth wide, on the
		// same row.
		Label_XScaling.setBounds(TF_XScaling.getX() - labelwidth,	TF_XScaling.getY(), labelwidth, labelheight);
		add(Label_XScaling);
		
		// Y Scaling Factor
		// Row 4
		TF_YScaling = new TextField("");
		DisplayYScaling();
		TF_YScaling.setBounds(column1 + labelwidth, line1 + 4 * lineheight, numberwidth,numberheight);
		add(TF_YScaling);
		TF_YScaling.addActionListener(this);
		Label_YScaling = new Label("Y scaling");
		Label_YScaling.setBounds(TF_YScaling.getX() - labelwidth,	TF_YScaling.getY(), labelwidth, labelheight);
		add(Label_YScaling);
		

		// Temperature
		// Row 1
		TF_Temperature = new TextField("");
		DisplayTemperature();
		// Column 2 fields sit at x = 260, with their labels at 180.
		TF_Temperature.setBounds(column2, line1 + 0 * lineheight, numberwidth, numberheight);
		add(TF_Temperature);
		TF_Temperature.addActionListener(this);
		Label_Temperature = new Label("Temperature");
		Label_Temperature.setBounds(TF_Temperature.getX() - labelwidth,	TF_Temperature.getY(), labelwidth, labelheight);
		add(Label_Temperature);
		
		// OldKappa from PSD of laser mode
		// Row 2
        TF_OldKappa = new TextField("");
		DisplayOldKappa();
		TF_OldKappa.setBounds(column2, line1 + 1 * lineheight, numberwidth, numberheight);
		add(TF_OldKappa);
		TF_OldKappa.addActionListener(this);
		Label_OldKappa = new Label("Old Kappa");
		Label_OldKappa.setBounds(TF_OldKappa.getX() - labelwidth,	TF_OldKappa.getY(), labelwidth, labelheight);
		add(Label_OldKappa);
		
		// NewKappa for fitting
		// Row 3
        TF_NewKappa = new TextField("");
		DisplayNewKappa();
		TF_NewKappa.setBounds(column2, line1 + 2 * lineheight, numberwidth, numberheight);
		add(TF_NewKappa);
		TF_NewKappa.addActionListener(this);
		Label_NewKappa = new Label("New Kappa");
		Label_NewKappa.setBounds(TF_NewKappa.getX() - labelwidth,	TF_NewKappa.getY(), labelwidth, labelheight);
		add(Label_NewKappa);
		
		// Frequency 1
		// Row 4
        TF_Frequency1 = new TextField("");
		DisplayFrequency1();
		TF_Frequency1.setBounds(column2, line1 + 3 * lineheight, numberwidth, numberheight);
		add(TF_Frequency1);
		TF_Frequency1.addActionListener(this);
		Label_Frequency1 = new Label("Lower Freq.");
		Label_Frequency1.setBounds(TF_Frequency1.getX() - labelwidth,	TF_Frequency1.getY(), labelwidth, labelheight);
		add(Label_Frequency1);
		
		// Frequency 2
		// Row 5
		TF_Frequency2 = new TextField("");
		DisplayFrequency2();
		TF_Frequency2.setBounds(column2, line1 + 4 * lineheight, numberwidth, numberheight);
		add(TF_Frequency2);
		TF_Frequency2.addActionListener(this);
		Label_Frequency2 = new Label("Upper Freq.");
		Label_Frequency2.setBounds(TF_Frequency2.getX() - labelwidth,	TF_Frequency2.getY(), labelwidth, labelheight);
		add(Label_Frequency2);
		
		// Big thermal SHO part
		// Lable for Parameter group
		// Row 0
		Label Label_SHO = new Label("SHO");
		// Group titles start 30 px left of their column, at the top row.
		Label_SHO.setBounds(column3-30, line0, numberwidth, 20);
		Label_SHO.setBackground(SHOandLorentzianGroupColor);
		add(Label_SHO);

		// AmpDC
		// Row 1
		TF_AmpDC = new TextField("");
		DisplayAmpDC();
		TF_AmpDC.setBounds(column3, line1, numberwidth, numberheight);
		add(TF_AmpDC);
		TF_AmpDC.addActionListener(this);
		Label_AmpDC= new Label("Amp (DC)");
		Label_AmpDC.setBounds(TF_AmpDC.getX() - labelwidth,	TF_AmpDC.getY(), labelwidth, labelheight);
		Label_AmpDC.setBackground(SHOandLorentzianGroupColor);
		add(Label_AmpDC);
		
		// Q value
		// Row 2
        TF_Qvalue = new TextField("");
		DisplayQvalue();
		TF_Qvalue.setBounds(column3, line1 + 1 * lineheight, numberwidth, numberheight);
		add(TF_Qvalue);
		TF_Qvalue.addActionListener(this);
		Label_Qvalue = new Label("Q");
		Label_Qvalue.setBounds(TF_Qvalue.getX() - labelwidth,	TF_Qvalue.getY(), labelwidth, labelheight);
		Label_Qvalue.setBackground(SHOandLorentzianGroupColor);
		add(Label_Qvalue);
		
		// Omega0SHO
		// Row 3
        TF_Omega0SHO = new TextField("");
		DisplayOmega0SHO();
		TF_Omega0SHO.setBounds(column3, line1 + 2 * lineheight, numberwidth, numberheight);
		add(TF_Omega0SHO);
		TF_Omega0SHO.addActionListener(this);
		Label_Omega0SHO = new Label("Omega0");
		Label_Omega0SHO.setBounds(TF_Omega0SHO.getX() - labelwidth,	TF_Omega0SHO.getY(), labelwidth, labelheight);
		Label_Omega0SHO.setBackground(SHOandLorentzianGroupColor);
		add(Label_Omega0SHO);
		
		
		// WhiteNoiseSHO
		// Row 4
        TF_WhiteNoiseSHO = new TextField("");
		DisplayWhiteNoise();
		TF_WhiteNoiseSHO.setBounds(column3, line1 + 3 * lineheight, numberwidth, numberheight);
		add(TF_WhiteNoiseSHO);
		TF_WhiteNoiseSHO.addActionListener(this);
		Label_WhiteNoiseSHO = new Label("White Noise");
		Label_WhiteNoiseSHO.setBounds(TF_WhiteNoiseSHO.getX() - labelwidth,	TF_WhiteNoiseSHO.getY(), labelwidth, labelheight);
		Label_WhiteNoiseSHO.setBackground(SHOandLorentzianGroupColor);
		add(Label_WhiteNoiseSHO);
		
		// Chi
		// Row 5
		TF_ChiSqrSHO = new TextField("");
		DisplayChiSqrSHO();
	    TF_ChiSqrSHO.setBounds(column3, line1 + 4 * lineheight, numberwidth, numberheight);
		add(TF_ChiSqrSHO);
		TF_ChiSqrSHO.addActionListener(this);
		Label_ChiSqrSHO = new Label("Chi (Avg)");
		Label_ChiSqrSHO.setBounds(TF_ChiSqrSHO.getX() - labelwidth,	TF_ChiSqrSHO.getY(), labelwidth, labelheight);
		Label_ChiSqrSHO.setBackground(SHOandLorentzianGroupColor);
		add(Label_ChiSqrSHO);
		
		// ForceConstant
		// Row 6
		TF_ForceConstantSHO = new TextField("");
		DisplayForceConstantSHO();
		TF_ForceConstantSHO.setBounds(column3, line1 + 5 * lineheight, numberwidth, numberheight);
		add(TF_ForceConstantSHO);
		TF_ForceConstantSHO.addActionListener(this);
		Label_ForceConstantSHO = new Label("Force Const.");
		Label_ForceConstantSHO.setBounds(TF_ForceConstantSHO.getX() - labelwidth,	TF_ForceConstantSHO.getY(), labelwidth, labelheight);
		Label_ForceConstantSHO.setBackground(SHOandLorentzianGroupColor);
		add(Label_ForceConstantSHO);
		
		
		//Lorentzian part
		// Lable for lorentzian group
		// Row 0
		Label Label_Lorentzian = new Label("Lorentzian");
		Label_Lorentzian.setBounds(column4-30, line0, numberwidth, 20);
		Label_Lorentzian.setBackground(SHOandLorentzianGroupColor);
		add(Label_Lorentzian);
		
        // C1
		// Row 1
        TF_C1 = new TextField("");
		DisplayC1();
		TF_C1.setBounds(column4, line1, numberwidth, numberheight);
		add(TF_C1);
		TF_C1.addActionListener(this);
		Label_C1 = new Label("C1");
		Label_C1.setBounds(TF_C1.getX() - labelwidth,	TF_C1.getY(), labelwidth, labelheight);
		Label_C1.setBackground(SHOandLorentzianGroupColor);
		add(Label_C1);
		
		// C2
		// Row 2
        TF_C2 = new TextField("");
		DisplayC2();
		TF_C2.setBounds(column4, line1 + 1 * lineheight, numberwidth, numberheight);
		add(TF_C2);
		TF_C2.addActionListener(this);
		Label_C2 = new Label("C2");
		Label_C2.setBounds(TF_C2.getX() - labelwidth,	TF_C2.getY(), labelwidth, labelheight);
		Label_C2.setBackground(SHOandLorentzianGroupColor);
		add(Label_C2);
		
		
		// Omega0Lorentz
		// Row 3
        TF_Omega0Lorentz = new TextField("");
		DisplayOmega0Lorentz();
		TF_Omega0Lorentz.setBounds(column4, line1 + 2 * lineheight, numberwidth, numberheight);
		add(TF_Omega0Lorentz);
		TF_Omega0Lorentz.addActionListener(this);
		Label_Omega0Lorentz = new Label("Omega0");
		Label_Omega0Lorentz.setBounds(TF_Omega0Lorentz.getX() - labelwidth,	TF_Omega0Lorentz.getY(), labelwidth, labelheight);
		Label_Omega0Lorentz.setBackground(SHOandLorentzianGroupColor);
		add(Label_Omega0Lorentz);
		
		// WhiteNoiseLorentz
		TF_WhiteNoiseLorentz = new TextField("");
		DisplayWhiteNoiseLorentz();
		TF_WhiteNoiseLorentz.setBounds(column4, line1 + 3 * lineheight, numberwidth, numberheight);
		add(TF_WhiteNoiseLorentz);
		TF_WhiteNoiseLorentz.addActionListener(this);
		// Row 4
		Label_WhiteNoiseLorentz = new Label("White Noise");
		Label_WhiteNoiseLorentz.setBounds(TF_WhiteNoiseLorentz.getX() - labelwidth,	TF_WhiteNoiseLorentz.getY(), labelwidth, labelheight);
		Label_WhiteNoiseLorentz.setBackground(SHOandLorentzianGroupColor);
		add(Label_WhiteNoiseLorentz);

		// Chi
		// Row 5
		TF_ChiSqrLorentz = new TextField("");
		DisplayChiSqrLorentz();
	    TF_ChiSqrLorentz.setBounds(column4, line1 + 4 * lineheight, numberwidth, numberheight);
		add(TF_ChiSqrLorentz);
		TF_ChiSqrLorentz.addActionListener(this);
		Label_ChiSqrLorentz = new Label("Chi (Avg)");
		Label_ChiSqrLorentz.setBounds(TF_ChiSqrLorentz.getX() - labelwidth,	TF_ChiSqrLorentz.getY(), labelwidth, labelheight);
		Label_ChiSqrLorentz.setBackground(SHOandLorentzianGroupColor);
		add(Label_ChiSqrLorentz);

		// ForceConstantLorentz
		// Row 6
		TF_ForceConstantLorentz = new TextField("");
		DisplayForceConstantLorentz();
		TF_ForceConstantLorentz.setBounds(column4, line1 + 5 * lineheight, numberwidth, numberheight);
		add(TF_ForceConstantLorentz);
		TF_ForceConstantLorentz.addActionListener(this);
		Label_ForceConstantLorentz = new Label("Force Const.");
		Label_ForceConstantLorentz.setBounds(TF_ForceConstantLorentz.getX() - labelwidth,	TF_ForceConstantLorentz.getY(), labelwidth, labelheight);
		Label_ForceConstantLorentz.setBackground(SHOandLorentzianGroupColor);
		add(Label_ForceConstantLorentz);

		// Lorentzian Amplitude parameter
		// Row 1
        TF_AmpDCLorentzian = new TextField("");
		DisplayAmpDCLorentzian();
		TF_AmpDCLorentzian.setBounds(column5, line1, numberwidth, numberheight);
		add(TF_AmpDCLorentzian);
		TF_AmpDCLorentzian.addActionListener(this);
		Label_AmpDCLorentzian = new Label("Amp (DC)");
		Label_AmpDCLorentzian.setBounds(TF_AmpDCLorentzian.getX() - labelwidth,	TF_AmpDCLorentzian.getY(), labelwidth, labelheight);
		Label_AmpDCLorentzian.setBackground(SHOandLorentzianGroupColor);
		add(Label_AmpDCLorentzian);
		
		// Q value
		// Row 2
        TF_QLorentzian = new TextField("");
		DisplayQvalueLorentzian();
		TF_QLorentzian.setBounds(column5, line1 + 1 * lineheight, numberwidth, numberheight);
		add(TF_QLorentzian);
		TF_QLorentzian.addActionListener(this);
		Label_QLorentzian = new Label("Q");
		Label_QLorentzian.setBounds(TF_QLorentzian.getX() - labelwidth,	TF_QLorentzian.getY(), labelwidth, labelheight);
		Label_QLorentzian.setBackground(SHOandLorentzianGroupColor);
		add(Label_QLorentzian);

		// Integration 
		Label Label_Integration = new Label("Integration");
		Label_Integration.setBounds(column5-30, line0 + 5 * lineheight, numberwidth, 20);
		Label_Integration.setBackground(SHOandLorentzianGroupColor);
		add(Label_Integration);
		
		// ForceConstantIntegration
		// Row 6
		TF_ForceConstantInt = new TextField("");
        DisplayForceConstantInt();
		TF_ForceConstantInt.setBounds(column5, line1 + 5 * lineheight, numberwidth, numberheight);
		add(TF_ForceConstantInt);
		TF_ForceConstantInt.addActionListener(this);
		Label Label_ForceConstantInt = new Label("Force Const.");
		Label_ForceConstantInt.setBounds(TF_ForceConstantInt.getX() - labelwidth,	TF_ForceConstantInt.getY(), labelwidth, labelheight);
		Label_ForceConstantInt.setBackground(SHOandLorentzianGroupColor);
		add(Label_ForceConstantInt);
		
		
		// surrounding rectangle for SHO group
		Label SHOgroupField = new Label("");
		// Added after its fields. AWT paints later-added components beneath earlier ones, so this
		// coloured rectangle becomes the background of the SHO group.
		SHOgroupField.setBounds(column3-labelwidth-5,line0,(numberwidth+labelwidth+10),(7*lineheight+5)); 
		SHOgroupField.setBackground(SHOandLorentzianGroupColor);
		add(SHOgroupField);

		// surrounding rectangle for Lorentzian group
		Label LorentzianGroupField = new Label("");
		// Width 90 + 3*80 + 40 = 370 spans both the Lorentzian column and the amplitude/Q column
		// to its right.
		LorentzianGroupField.setBounds(column4 - labelwidth - 5, line0,numberwidth + 3 * labelwidth + 40, 7 * lineheight  + 5);
		LorentzianGroupField.setBackground(SHOandLorentzianGroupColor);
		add(LorentzianGroupField);

		// First element of the last group
		Label Label_TrueFC = new Label("Deflection Correction Factor");
		// Title of the correction group, placed just below the SHO and Lorentzian boxes.
		Label_TrueFC.setBounds(column4,line1 + 7*lineheight -15 , 200, 20);
		Label_TrueFC.setBackground(SHOandLorentzianGroupColor);
		add(Label_TrueFC);
		
		// InterFerometer_ForceConstant
		TF_InterFerometer_ForceConstant = new TextField("");
    	DisplayInterFerometerForceConstant();
		// Row y = 27 + 8*23 + 20 = 231. Labels in this group sit at x = 830 - 160 - 30 = 640 and
		// are wider than the standard labels.
		TF_InterFerometer_ForceConstant.setBounds(column5, line1 + 8*lineheight +20, numberwidth, numberheight);
		add(TF_InterFerometer_ForceConstant);
		TF_InterFerometer_ForceConstant.addActionListener(this);
		Label Label_IFForceConstant = new Label("InterFerometer k");
		Label_IFForceConstant.setBounds(TF_InterFerometer_ForceConstant.getX() - 2*labelwidth -30,	TF_InterFerometer_ForceConstant.getY(), labelwidth+40, labelheight);
		Label_IFForceConstant.setBackground(SHOandLorentzianGroupColor);
		add(Label_IFForceConstant);
		
		// Tilt Angle
		TF_CantileverTilt = new TextField("");
    	DisplayTiltAngle();
		TF_CantileverTilt.setBounds(column5, line1 + 9*lineheight +20, numberwidth, numberheight);
		add(TF_CantileverTilt);
		TF_CantileverTilt.addActionListener(this);
		Label Label_CantileverTilt = new Label("Cantilever Tilt");
		Label_CantileverTilt.setBounds(TF_CantileverTilt.getX() - 2*labelwidth -30,	TF_CantileverTilt.getY(), labelwidth+40, labelheight);
		Label_CantileverTilt.setBackground(SHOandLorentzianGroupColor);
		add(Label_CantileverTilt);

		// IFTilted_ForceConstant
		TF_IFTilted_ForceConstant = new TextField("");
    	// The tilt-corrected field itself is first filled when CalcLambda runs during the initial
    	// UpDatePanel.
    	DisplayTiltAngle();
		TF_IFTilted_ForceConstant.setBounds(column5, line1 + 10*lineheight +20, numberwidth, numberheight);
		add(TF_IFTilted_ForceConstant);
		TF_IFTilted_ForceConstant.addActionListener(this);
		Label Label_IFTilted_ForceConstant = new Label("IF Tilt Corrected k");
		Label_IFTilted_ForceConstant.setBounds(TF_IFTilted_ForceConstant.getX() - 2*labelwidth -30,	TF_IFTilted_ForceConstant.getY(), labelwidth+40, labelheight);
		Label_IFTilted_ForceConstant.setBackground(SHOandLorentzianGroupColor);
		add(Label_IFTilted_ForceConstant);
		
		// Lambda
		TF_Lambda = new TextField("");
    	DisplayLambda();
		TF_Lambda.setBounds(column5, line1 + 11*lineheight +20, numberwidth, numberheight);
		add(TF_Lambda);
		TF_Lambda.addActionListener(this);
		Label Label_ForceConstantCorr = new Label("Lambda Corr. Factor");
		Label_ForceConstantCorr.setBounds(TF_Lambda.getX() - 2*labelwidth -33,	TF_Lambda.getY(), labelwidth+48, labelheight);
		Label_ForceConstantCorr.setBackground(SHOandLorentzianGroupColor);
		add(Label_ForceConstantCorr);
	
		// Choose which k to use in Lambda calculation
		String vals[] = {"SHO", "Lorentz","Int"};
		// The order of these three entries gives the indices that CalcLambda switches on.
		WhichCurvePopUp = new JComboBox<String>(vals);
		WhichCurvePopUp.setBounds(column5-20,line1 + 9*lineheight -40,120,30);

		WhichCurvePopUp.setBackground(SHOandLorentzianGroupColor);
		add(WhichCurvePopUp);
	 	// The default is selected before the listener is attached, so no action event reaches
	 	// actionPerformed while PlotPSD does not yet exist.
	 	WhichCurvePopUp.setSelectedIndex(1);
	 	WhichCurvePopUp.addActionListener(this);
	 		 
		Label Label_Whichk = new Label("Which k? ");
		Label_Whichk.setBounds(TF_Lambda.getX() - 2*labelwidth -33,	WhichCurvePopUp.getY(), labelwidth+48, labelheight);
		Label_Whichk.setBackground(SHOandLorentzianGroupColor);
		add(Label_Whichk);
		
		
		// surrounding rectangle for last group
		Label GroupField = new Label("");
		// This rectangle is added last, so it is painted behind the correction group's labels and
		// fields.
		GroupField.setBounds(historyx,line1 + 7*lineheight -15,historywidth,(6*lineheight+15)); 
		GroupField.setBackground(SHOandLorentzianGroupColor);
		add(GroupField);

	}

	/**
	 * Fills the lists with a synthetic noisy SHO spectrum so the first UpDatePanel has data. There
	 * are 499 points from 200 to 99800 in steps of 200. Each power is multiplied by a random
	 * factor between 1 and 1.5, and a random value up to 1e-26 is added.
	 */
	private void InitFakeData() {
			ImportedAmpOrPower = new ArrayList<Double>();
			ImportedFrequency = new ArrayList<Double>();
			ScaledPower = new ArrayList<Double>();
			ScaledFrequency = new ArrayList<Double>();

			double Q = 16.0, ADC = 1e-12, Omega0 = 7500.0;
			int howmany = 500;

			double Omega;

			TheSpectrumType = SpectrumType.ispower;
			XScaling = 1.0;
			YScaling = 1.0;
			OldKappa = 1.0;
			NewKappa = 1.0;
			// Scaling and both kappas are reset to 1 above, so the scaled lists equal the imported
			// ones.
			double KappaCorr = NewKappa*NewKappa / OldKappa / OldKappa;
			for (int i = 1; i < howmany; i++) {
				// i runs from 1, so frequency zero is never generated.
				Omega = i * 100000.0 / howmany;
				double Power = LMHandler.PSDSHO(Omega, ADC, Q, Omega0, 1.0e-14)
						* (1.0 + 0.5 * Math.random()) + 1.0e-26 * Math.random();
				ImportedFrequency.add(Omega);
				ImportedAmpOrPower.add(Power);
				ScaledFrequency.add(Omega * XScaling);
				ScaledPower.add(Power*YScaling*KappaCorr);
			}
	}

	/**
	 * Creates the plot component and its four data lists once. UpDatePanel later clears and
	 * refills them but never replaces them.
	 */
	private void InitPanel() {
			PlotPSD = new PlotData();
			add(PlotPSD);
			PlotPSD.setBounds(panelx, panely, panelwidth, panelheight);
			PlotPSD.setBackground(Color.white);
			PlotPSD.YAxisLegend = "Power ";
			PlotPSD.XAxisLegend = "Log Frequency ";
			PlotPSD.PlotTitle = "PSD Data";
			PlotPSD.ThePanelMode = PlotData.PanelMode.LinearPSD;
			// The later assignment wins, so the plot starts in log mode. UpDatePanel then sets the
			// mode from LogPlot in any case.
			PlotPSD.ThePanelMode =  PlotData.PanelMode.LogPSD;
			PlotPSD.ShowDelta = true;
			PlotPSD.XData = new ArrayList<Double>();
			PlotPSD.YData = new ArrayList<Double>();
			PlotPSD.SHOFitData = new ArrayList<Double>();
			PlotPSD.LorentzFitData = new ArrayList<Double>();
			// Copies the start limits into the plot; the fit and integration read the limits from
			// the plot, not the frame.
			PlotPSD.f1 = Frequency1;
			PlotPSD.f2 = Frequency2;
	}

    /**
     * Blank or non-numeric text gives back OldValue, which the caller's Display call then shows
     * again in the field.
     */
    private double ReadText( String TheText, double OldValue) {
		// The caller's previous value is returned whenever parsing fails.
		double NewValue = OldValue;
		try {
			// Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and the
			// callers pass these on.
			NewValue = Double.parseDouble(TheText);
		} catch (NumberFormatException e) {
			// not a number: keep OldValue
		}
		return NewValue;
	}

	/**
	 * Example: CheckLimits(120, 0, 100) returns 100. A NaN fails both comparisons and is returned
	 * unchanged.
	 */
	private double CheckLimits(double TheValue, double MinValue, double MaxValue) {

		if (TheValue < MinValue) {
			TheValue = MinValue;
		} else if (TheValue > MaxValue) {
			TheValue = MaxValue;
		}
		return TheValue;
	}
	
	/**
	 * No limits are applied to the scaling factors. Any parsed number replaces the old factor.
	 */
	private void ReadXScaling() {	
		double OldValue = XScaling;
		XScaling = ReadText( TF_XScaling.getText(), XScaling);
		DisplayXScaling();
		// Only a real change is logged, so repeated refits with unchanged fields add no history
		// noise.
		if (OldValue!=XScaling){
			WriteToHistory("New X Scaling " + XScaling);
		}
	}
	private void ReadYScaling() {	
		double OldValue = YScaling;
		YScaling = ReadText( TF_YScaling.getText(), YScaling);
		DisplayYScaling();
		if (OldValue!=YScaling){
			WriteToHistory("New Y Scaling " + YScaling);
		}
	}


	private void ReadTemperature() {	
		double OldValue = Temperature;
		Temperature = ReadText( TF_Temperature.getText(), Temperature);
		// Limited to 0..100 °C before conversion to Kelvin.
		Temperature = CheckLimits(Temperature, 0.0, 100.0);
		DisplayTemperature();
		if (OldValue!=Temperature){
			WriteToHistory("New Temperature " + Temperature);
		}
	}

	
	private void ReadOldKappa() {

		double OldValue = OldKappa;
		OldKappa = ReadText( TF_OldKappa.getText(),
				OldKappa);
		// Both kappas are limited to 0..1e9.
		OldKappa = CheckLimits(OldKappa, 0,
				1.0e9);
		DisplayOldKappa();
		if (OldValue!=OldKappa){
			WriteToHistory("OldKappa changed " + OldKappa);
		}
	}
	
	private void ReadNewKappa() {

		double OldValue = NewKappa;
		NewKappa = ReadText( TF_NewKappa.getText(),
				NewKappa);
		NewKappa = CheckLimits(NewKappa, 0,
				1.0e9);
		
		DisplayNewKappa();
		if (OldValue!=NewKappa){
			WriteToHistory("NewKappa changed " + NewKappa);
		}
	}
	
	private void ReadInterferometerk() {
		double OldValue = InterFerometerForceConstant;
		InterFerometerForceConstant = ReadText( TF_InterFerometer_ForceConstant.getText(), InterFerometerForceConstant);
		InterFerometerForceConstant = CheckLimits(InterFerometerForceConstant, 0.0,1.0);
		DisplayInterFerometerForceConstant();
		if (OldValue!=InterFerometerForceConstant){
			WriteToHistory("New Interferometer k " + InterFerometerForceConstant);
		}
	}
	
	private void ReadTiltAngle() {
		double OldValue = TiltAngle;
		TiltAngle = ReadText( TF_CantileverTilt.getText(), TiltAngle);
		// Limited to 0..30 degrees.
		TiltAngle = CheckLimits(TiltAngle, 0.0,30.0);
		
		DisplayInterFerometerForceConstant();
		if (OldValue!=TiltAngle){
			WriteToHistory("New Tilt Angle " + TiltAngle);
		}
	}

	private void ReadFrequency1() {

		double OldValue = Frequency1;
		Frequency1 = ReadText( TF_Frequency1.getText(),
				Frequency1);
		// Clamped between the first and last scaled frequencies. Example: data from 200 to 99800
		// turns a typed 100 into 200. The clamped value is copied into PlotPSD.f1 for the fit.
		Frequency1 = CheckLimits(Frequency1, ScaledFrequency.get(0),
				ScaledFrequency.get(ScaledFrequency.size()-1));
		DisplayFrequency1();
		PlotPSD.f1 = Frequency1;
		if (OldValue!=Frequency1){
			WriteToHistory("New Lower Frequency " + Frequency1);
		}
	}
	
	private void ReadFrequency2() {

		double OldValue = Frequency2;
		Frequency2 = ReadText( TF_Frequency2.getText(),
				Frequency2);
		// Same clamping as the lower limit. No check keeps Frequency2 above Frequency1.
		Frequency2 = CheckLimits( Frequency2, ScaledFrequency.get(0),
				ScaledFrequency.get(ScaledFrequency.size()-1));

		DisplayFrequency2();
		PlotPSD.f2 = Frequency2;
		if (OldValue!=Frequency2){
			WriteToHistory("New Upper Frequency " + Frequency2);
		}
	}

	
	// reaction to  inputs
	public void actionPerformed(ActionEvent ev) {
		// Only global inputs, Load with FitAfterLoad, the spectrum-type box and Do Fit set the
		// refit flag. Direct parameter edits leave it false, so the typed parameters drive the
		// curves and force constants. UpDatePanel runs after every event.
		boolean DoFitFlag=false;

		// text has changed X scaling entered
		if (ev.getSource().equals(TF_XScaling)) {
			ReadXScaling();
			DoFitFlag = true;
			
		} else 
		if (ev.getSource().equals(TF_YScaling)) {
			ReadYScaling();
			DoFitFlag = true;
			
		} else 
		if (ev.getSource().equals(TF_Temperature)) {
			ReadTemperature();
			DoFitFlag = true;
			
		} else 
		if (ev.getSource().equals(TF_OldKappa)) {
			ReadOldKappa();
			DoFitFlag = true;
			
		} else 
		if (ev.getSource().equals(TF_NewKappa)) {
			ReadNewKappa();
			DoFitFlag = true;
			
		} else 
		if (ev.getSource().equals(TF_Frequency1)) {
			ReadFrequency1();
			DoFitFlag = true;
			
		} else 
			// text has changed Frequency 2 entered
			if (ev.getSource().equals(TF_Frequency2)) {
				ReadFrequency2();
				DoFitFlag = true;
				
			}
		
			// text has changed AmpDC
		else if (ev.getSource().equals(TF_AmpDC)) {
				// Example: typing 2 gives 1.0 after clamping. The SHO force constant is recomputed
				// from this amplitude in the following UpDatePanel(false).
				AmpDC = ReadText( TF_AmpDC.getText(),
						AmpDC);
				AmpDC = CheckLimits(AmpDC, 0.0, 1.0);

				DisplayAmpDC();
				WriteToHistory("New Amp (DC) " + AmpDC);

		} else
			// text has changed Q value
			if (ev.getSource().equals(TF_Qvalue)) {
				Qvalue = ReadText( TF_Qvalue.getText(),
						Qvalue);
				// Q is limited to 1..10000.
				Qvalue = CheckLimits(Qvalue, 1.0, 10000.0);

				DisplayQvalue();
				WriteToHistory("New Q value " + Qvalue);
			} else
			// text has changed Omega0
			if (ev.getSource().equals(TF_Omega0SHO)) {
				Omega0SHO = ReadText( TF_Omega0SHO.getText(),
						Omega0SHO);
				// Limited to 1..1e6 in scaled-frequency units.
				Omega0SHO = CheckLimits(Omega0SHO, 1.0, 1e6);

				DisplayOmega0SHO();
				WriteToHistory("New Omega0SHO " + Omega0SHO);
			} else
				// text has changed WhiteNoiseSHO
				if (ev.getSource().equals(TF_WhiteNoiseSHO)) {
					WhiteNoise = ReadText( TF_WhiteNoiseSHO.getText(),
							WhiteNoise);
					// Limited to 0..0.5.
					WhiteNoise = CheckLimits(WhiteNoise, 0.0, 0.5);

					DisplayWhiteNoiseLorentz();
					WriteToHistory("New WhiteNoise " + WhiteNoise);
				} else
					// text has changed ForceConstantSHO
					if (ev.getSource().equals(TF_ForceConstantSHO)) {
						// nothing will be changed since the force constant is
						// calculated
						DisplayForceConstantSHO();
					} else
						// text has changed C1
						if (ev.getSource().equals(TF_C1)) {
							// The derived Lorentzian amplitude depends on C1, so it is refreshed
							// together with it.
							C1 = ReadText( TF_C1.getText(), C1);
							C1 = CheckLimits(C1, 0.0, 1.0e20);

							DisplayC1();
							WriteToHistory("New C1 " + C1);
							AmpDCLorentzian = CalcAmpDCLorentzian(C1, C2);
							DisplayAmpDCLorentzian();
						} else
							// text has changed C2
							if (ev.getSource().equals(TF_C2)) {
								// C2 feeds both derived Lorentzian values, so both are recomputed
								// and shown.
								C2 = ReadText( TF_C2.getText(), C2);
								C2 = CheckLimits(C2, 0.0, 1.0e20);

								DisplayC2();
								WriteToHistory("New C2 " + C2);
								AmpDCLorentzian = CalcAmpDCLorentzian(C1, C2);
								DisplayAmpDCLorentzian();
								QLorentzian = CalcQLorentzian(Omega0Lorentz, C2);
								DisplayQvalueLorentzian();
							} else
								// text has changed WhiteNoiseLorentz
								if (ev.getSource().equals(TF_WhiteNoiseLorentz)) {
									WhiteNoiseLorentz = ReadText( TF_WhiteNoiseLorentz
											.getText(),
											WhiteNoiseLorentz);
									// The lower limit of 1e-30 keeps the Lorentzian white noise
									// strictly positive when it is entered by hand.
									WhiteNoiseLorentz = CheckLimits(
											WhiteNoiseLorentz, 1e-30, 1.0);

									DisplayWhiteNoiseLorentz();
									WriteToHistory("New WhiteNoiseLorentz "
											+ WhiteNoiseLorentz);
								} else
									// text has changed Omega0Lorentz
									if (ev.getSource().equals(TF_Omega0Lorentz)) {
										Omega0Lorentz = ReadText( TF_Omega0Lorentz
												.getText(), Omega0Lorentz);
										// Limited to 1..1e6. Only the derived Q follows, since the
										// amplitude sqrt(C1/C2) does not involve Omega0Lorentz.
										Omega0Lorentz = CheckLimits(
												Omega0Lorentz, 1.0, 1.0e6);
										DisplayOmega0Lorentz();
										WriteToHistory("New Omega0Lorentz "	+ Omega0Lorentz);
										// Q is changed but AmpDCLorentzian is
										// not
										QLorentzian = CalcQLorentzian(Omega0Lorentz, C2);
										DisplayQvalueLorentzian();
										// update all lorentzian fields since Q
										// changed
										DisplayC1();
										DisplayC2();

									} else
										// text has changed ForceConstantLorentz
										if (ev.getSource().equals(
												TF_ForceConstantLorentz)) {
											DisplayForceConstantLorentz();
										} else
											// text has changed
											// AmpDCLorentzian
											if (ev.getSource().equals(
													TF_AmpDCLorentzian)) {
												AmpDCLorentzian = ReadText( TF_AmpDCLorentzian
														.getText(), AmpDCLorentzian);
												AmpDCLorentzian = CheckLimits(
														AmpDCLorentzian, 0.0,
														1.0);

												DisplayAmpDCLorentzian();

												// update values that depend on that value
												// inverse of CalcQLorentzian and CalcAmpDCLorentzian
												C2 = Math.pow(Omega0Lorentz / 2.0 / QLorentzian, 2.0);
												C1 = AmpDCLorentzian * AmpDCLorentzian * C2;
												DisplayC1();
												DisplayC2();
												WriteToHistory("New Amp (DC) Lorentzian " + AmpDCLorentzian);
											} else
												// text has changed
												// QLorentzian
												if (ev.getSource().equals(TF_QLorentzian)) {
													// read Qvalue
													QLorentzian = ReadText( TF_QLorentzian.getText(),
															QLorentzian);
													QLorentzian = CheckLimits(QLorentzian, 0.0, 10000.0);
													DisplayQvalueLorentzian();
													// calculate the new
													// Omega0Lorentz
													Omega0Lorentz =  QLorentzian * 2.0*Math.sqrt(C2);

													// update values that depend
													// on that value
													DisplayOmega0Lorentz();
													WriteToHistory("New Q Lorentzian " + QLorentzian);
												} else
												// text has changed
												// InterFerometerForceConstant
												if (ev.getSource().equals(TF_InterFerometer_ForceConstant)) {
													// InterFerometerForceConstant
													// Displayed also here for the case the value has been
													// corrected
													ReadInterferometerk();
													DisplayInterFerometerForceConstant();
													// because the interferometer k is changed lambda has to be 
													// recalculated
													CalcLambda();
													WriteToHistory("New IF Force Const. " + InterFerometerForceConstant);

												} else
												// text has changed TiltAngle
												if (ev.getSource().equals(TF_CantileverTilt)) {
													// TiltAngle
													// Displayed also here for the case the value has been
													// corrected
													ReadTiltAngle();
													DisplayTiltAngle();
													// because the tilt angle is changed lambda has to be 
													// recalculated
													CalcLambda();
													
													WriteToHistory("New Tilt Angle " + TiltAngle);

												} else
												// text has changed IFTiltedForceConstant
												if (ev.getSource().equals(TF_IFTilted_ForceConstant)) {
													// since this value is only
													// calculated it is simply displayed
													DisplayInterFerometerForceConstant();
												} else
											if (ev.getSource().equals(LoadButton))
										    {
												// The refit flag follows FitAfterLoad. Even with it
												// off, the following UpDatePanel(false) redraws the
												// newly imported data.
												loadFile();
											    if (FitAfterLoad){
												   DoFitFlag = true;
											    }
										    }
									else
										if (ev.getSource().equals(ScreenShotButton))
										{
											 // The panel is still refreshed afterwards, but
											 // without a refit.
											 SaveScreenShot();
											 // dont fit after screen shot
											 DoFitFlag = false;
										}
										else
											if (ev.getSource().equals(isPowerCheckBox))
											{
												if (isPowerCheckBox.isSelected()){
													TheSpectrumType = SpectrumType.ispower;
												}
												else{
													TheSpectrumType = SpectrumType.isNOTpower;
												};
												// Switching between amplitude and power changes
												// every scaled value, so a refit is requested.
												DoFitFlag = true;
											}
										else
											if (ev.getSource().equals(LogPlotCheckBox))
											{
												// Only the flag changes here. The following
												// UpDatePanel applies the new plot mode.
												if (LogPlotCheckBox.isSelected()){
													LogPlot = true;
												}
												else{
													LogPlot = false;
												};
											}
										else
											if (ev.getSource().equals(FitAfterLoadCheckBox))
											{
												if (FitAfterLoadCheckBox.isSelected()){
													FitAfterLoad = true;
												}
												else{
													FitAfterLoad = false;
												};
											}
										else
											if (ev.getSource().equals(FitButton))
											{
													// do fit and refresh panels
													DoFitFlag = true;
											}

			//UpDatePanel according to DoFitFlag
			UpDatePanel(DoFitFlag);
		}

	// Calculation of AmpDCLorenzian..
	// this will be calculated at different places
	// has been seperated to this function
	private double CalcAmpDCLorentzian(double C1, double C2) {
		// Example: C1 = 1e-8 and C2 = 8e-8 give sqrt(0.125) ≈ 0.354.
		return (Math.sqrt(C1 / C2));
	}

	private double CalcQLorentzian(double Omega0Lorentz, double C2) {
		// Example: Omega0 = 7500 and C2 = 54932 give 7500 / 2 / 234.375 = 16.
		return (Omega0Lorentz / 2.0 / Math.sqrt(C2));
	}
}
