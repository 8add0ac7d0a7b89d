/*
 * Runs the SolriDor window through its fields, buttons and file dialogs and checks the fitted
 * values, the plot data and the history log. Each test gets a fresh frame whose private fields are
 * read by reflection; every change to a component happens on the event thread through OnEdt, and
 * Sync waits until the posted events are handled. Dialogs are opened without waiting and then
 * found by polling the showing windows, and any exception escaping the event thread fails the test
 * in Close.
 */
package SolriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Levenberg.LevMarHandler;

/**
 * Drives the window as a user does: the frame is built as main builds it, a field's text is set
 * and its ActionEvent delivered on the event thread, as AWT does on Enter or a click.
 */
public class SolriDorAppletTest {

	/** Exceptions thrown on the event thread during a test; each test ends with none. */
	static final List<Throwable> EventThreadErrors = new CopyOnWriteArrayList<Throwable>();

	SolriDorApplet Frame;

	/**
	 * Write creates its files here; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	@BeforeClass
	public static void CatchEventThreadErrors() {
		// An exception that escapes a listener on the event thread reaches the default handler;
		// the list is static so this lambda, set once for the class, can fill it.
		Thread.setDefaultUncaughtExceptionHandler((TheThread, TheError) -> EventThreadErrors.add(TheError));
	}

	@Before
	public void StartAsMainDoes() {
		// Emptied first, so errors left from an earlier test are not blamed on this one.
		EventThreadErrors.clear();
		Frame = new SolriDorApplet("SolriDor Application");
		Frame.setSize(955, 680);
		Frame.setVisible(true);
	}

	@After
	public void Close() throws Exception {
		OnEdt(() -> { Frame.dispose(); return null; });
		// Checked after dispose has run on the event thread, so every event posted during the test
		// has been handled by then.
		assertEquals("exceptions on the event thread", new ArrayList<Throwable>(), EventThreadErrors);
	}

	// ///////////////////////////////////////////////////////////////////
	// Helpers ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	static <T> T OnEdt(Callable<T> Job) throws Exception {
		// The FutureTask carries Job's result, or its exception wrapped in an ExecutionException,
		// back to this thread; invokeAndWait blocks until Job has run and throws if called on the
		// event thread itself.
		FutureTask<T> Task = new FutureTask<T>(Job);
		SwingUtilities.invokeAndWait(Task);
		return Task.get();
	}

	/** Waits until the events posted so far are handled (or a modal dialog has opened). */
	static void Sync() throws Exception {
		OnEdt(() -> null);
	}

	Object Member(String Name) throws Exception {
		// getDeclaredField finds only fields declared in SolriDorApplet itself, private ones
		// included; setAccessible lifts the access check.
		java.lang.reflect.Field TheField = SolriDorApplet.class.getDeclaredField(Name);
		TheField.setAccessible(true);
		return TheField.get(Frame);
	}

	String Text(String Name) throws Exception {
		Object TheField = Member(Name);
		// Any member that is not a TextArea is cast to TextField, so another type fails with a
		// ClassCastException.
		return OnEdt(() -> TheField instanceof TextArea ? ((TextArea) TheField).getText() : ((TextField) TheField).getText());
	}

	double Value(String Name) throws Exception {
		return Double.parseDouble(Text(Name));
	}

	String History() throws Exception {
		return Text("HistoryTextArea");
	}

	/** A click on a button or checkbox, without waiting for its handler. */
	void Press(String Name) throws Exception {
		Component Source = (Component) Member(Name);
		// Swing buttons and checkboxes are clicked with doClick on the event thread; for an AWT
		// TextField the posted ACTION_PERFORMED reaches its action listeners as Enter would.
		// Either way Press returns at once, so a modal dialog the handler opens can be answered
		// afterwards.
		if (Source instanceof AbstractButton) {
			SwingUtilities.invokeLater(() -> ((AbstractButton) Source).doClick());
		} else {
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(Source, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	void Click(String Name) throws Exception {
		Press(Name);
		Sync();
	}

	/** Type TheText into the field and press Enter. */
	void Enter(String Name, String TheText) throws Exception {
		TextField TheField = (TextField) Member(Name);
		// The text is set on the event thread before the action is posted, so the handler reads
		// the new text.
		OnEdt(() -> { TheField.setText(TheText); return null; });
		Press(Name);
		Sync();
	}

	static void Between(double Min, double Max, double TheValue) {
		assertTrue(TheValue + " not in " + Min + ".." + Max, TheValue >= Min && TheValue <= Max);
	}

	/** The first component of Type in a showing window, waited for up to 10 s. */
	static <T> T Find(Class<T> Type) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 s; each try walks the showing windows on the event
		// thread, since a dialog may still be opening.
		for (int Try = 0; Try < 200; Try++) {
			T Found = OnEdt(() -> {
				for (Window TheWindow : Window.getWindows()) {
					// Hidden or disposed windows are skipped, so a dialog closed in an earlier
					// step is not found again.
					T InWindow = TheWindow.isShowing() ? Search(TheWindow, Type) : null;
					if (InWindow != null) {
						return InWindow;
					}
				}
				return null;
			});
			if (Found != null) {
				return Found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + Type.getSimpleName() + " showing");
	}

	static <T> T Search(Component TheComponent, Class<T> Type) {
		// Depth first: the component itself, then each child in order; the first match wins.
		if (Type.isInstance(TheComponent)) {
			return Type.cast(TheComponent);
		}
		if (TheComponent instanceof Container) {
			for (Component Child : ((Container) TheComponent).getComponents()) {
				T Found = Search(Child, Type);
				if (Found != null) {
					return Found;
				}
			}
		}
		return null;
	}

	/** Press the button, then pick TheFile in the file chooser it opens (null: cancel).
	 * Returns the name the chooser suggested. */
	String Choose(String Button, File TheFile) throws Exception {
		// Press, not Click: the handler stays inside the modal chooser until it is closed below,
		// and Find waits for the chooser to show.
		Press(Button);
		JFileChooser Chooser = Find(JFileChooser.class);
		String Suggested = OnEdt(() -> {
			// Read before setSelectedFile, so it is the name the window proposed, or null if none.
			File Selected = Chooser.getSelectedFile();
			if (TheFile == null) {
				Chooser.cancelSelection();
			} else {
				Chooser.setSelectedFile(TheFile);
				// Approving or cancelling closes the chooser and lets the handler go on; Sync then
				// waits for the rest of it.
				Chooser.approveSelection();
			}
			return Selected == null ? null : Selected.getName();
		});
		Sync();
		return Suggested;
	}

	/** Answer the question that is showing. */
	void Answer(int Option) throws Exception {
		JOptionPane Pane = Find(JOptionPane.class);
		// Setting the pane's value closes the dialog showing it and hands that option back to the
		// handler.
		OnEdt(() -> { Pane.setValue(Option); return null; });
		Sync();
	}

	File Write(String Name, String... Lines) throws Exception {
		// newFile fails when the name already exists in the folder, so each call within a test
		// needs its own name, as jpk0 to jpk2 below.
		File TheFile = Folder.newFile(Name);
		Files.write(TheFile.toPath(), Arrays.asList(Lines), StandardCharsets.UTF_8);
		return TheFile;
	}

	/** A noise free SHO peak (7500 Hz, Q 16, Amp 1e-12), frequency in kHz, power in pm²/Hz. */
	File PeakInKHz() throws Exception {
		List<String> Lines = new ArrayList<String>(Arrays.asList("# peak in kHz", "frequency power", "0.1\t0"));
		for (int i = 1; i < 500; i++) {
			double f = i * 0.2;
			// PSDSHO takes Hz, so f is multiplied by 1000, and its power by 1e24.
			Lines.add(f + "\t" + new LevMarHandler().PSDSHO(f * 1000, 1e-12, 16, 7500, 1e-14) * 1e24);
		}
		return Write("peak.txt", Lines.toArray(new String[0]));
	}

	// ///////////////////////////////////////////////////////////////////
	// Window actions ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	@Test
	public void StartFitsAndPlotsTheDemoSpectrum() throws Exception {
		String History = History();
		// The log opens with an HH:MM:SS time stamp and the start entry, followed by the entries
		// of the three fits.
		assertTrue(History, History.matches("\\d\\d:\\d\\d:\\d\\d   SolriDor started\n[\\s\\S]*"));
		assertTrue(History, History.contains("SHO fit: ") && History.contains("Lorentz fit: ") && History.contains("Integration: "));
		// the demo peak: 7500 Hz, Q 16, Amp 1e-12 times a random factor between 1 and 1.5 in power.
		// That factor alone puts the fitted Amp below 1e-12 in about 8 % of starts, Q above 22 and
		// the integrated k above 0.04 now and then, so those bounds are wider.
		assertEquals(7500, Value("TF_Omega0SHO"), 150);
		assertEquals(7500, Value("TF_Omega0Lorentz"), 150);
		Between(10, 25, Value("TF_Qvalue"));
		Between(0.85e-12, 1.45e-12, Value("TF_AmpDC"));
		Between(0.01, 0.04, Value("TF_ForceConstantSHO"));
		Between(0.01, 0.04, Value("TF_ForceConstantLorentz"));
		Between(0.01, 0.05, Value("TF_ForceConstantInt"));
		assertEquals(499, Frame.PlotPSD.XData.size());
		assertEquals(499, Frame.PlotPSD.SHOFitData.size());
		assertEquals(499, Frame.PlotPSD.LorentzFitData.size());
	}

	@Test
	public void LoadFileReadsTwoColumnsInKHzAndFitsThem() throws Exception {
		Choose("LoadButton", PeakInKHz());
		// The load sets the scalings back from kHz to Hz and from pm²/Hz to m²/Hz, so the first
		// frequency, 0.2, becomes 200 Hz.
		assertEquals("1.000e+03", Text("TF_XScaling"));
		assertEquals("1.000e-24", Text("TF_YScaling"));
		String History = History();
		assertTrue(History, History.contains("data points read: 499"));
		assertTrue(History, History.contains("bad input line #: 0   frequency power"));
		assertTrue(History, History.contains("bad input line #: 1   0.1 0"));
		assertTrue(History, !History.contains("peak in kHz"));
		assertEquals(200, Frame.ScaledFrequency.get(0), 1e-9);
		assertEquals(7500, Frame.Omega0SHO, 0.1);
		assertEquals(16, Frame.Qvalue, 0.01);
	}

	@Test
	public void LoadFileConvertsVoltsWithTheSensitivityUnlessUnitsSayMetres() throws Exception {
		String[][] Headers = {{"# sensitivity: 50.0 nm/V"}, {"# sensitivity: 0.05 \u00b5m/V"},
				{"# sensitivity: 50.0 nm/V", "# Units: 'Hz' 'm\u00b2/Hz'"}};
		// Volts become metres through the squared sensitivity: 50 nm/V = 0.05 µm/V = 5e-8 m/V,
		// squared 2.5e-15. A Units header in m²/Hz leaves the values as read, factor 1.
		double[] Factors = {2.5e-15, 2.5e-15, 1};
		for (int File = 0; File < 3; File++) {
			List<String> Lines = new ArrayList<String>(Arrays.asList(Headers[File]));
			Lines.add("1000 4e-10");
			Lines.add("2000 2e-10");
			Choose("LoadButton", Write("jpk" + File + ".txt", Lines.toArray(new String[0])));
			assertEquals(4e-10 * Factors[File], Frame.ImportedAmpOrPower.get(0), 1e-22 * Factors[File]);
			assertEquals(2e-10 * Factors[File], Frame.ImportedAmpOrPower.get(1), 1e-22 * Factors[File]);
		}
	}

	@Test
	public void LoadFileTakesTheThirdColumnAfterThermalNoiseData() throws Exception {
		Choose("LoadButton", Write("tnd.txt", "# tnd file", "1000 5e-20", "JPK thermal noise data",
				"2000 0.5 3e-20", "3000 0.7 1e-20", "4000 0.9"));
		assertTrue(History().contains("JPK tnd file detected."));
		assertTrue(History().contains("bad input line #: 4   4000 0.9"));
		assertEquals(Arrays.asList(1000.0, 2000.0, 3000.0), Frame.ImportedFrequency);
		assertEquals(Arrays.asList(5e-20, 3e-20, 1e-20), Frame.ImportedAmpOrPower);
	}

	@Test
	public void CancelledLoadKeepsTheData() throws Exception {
		// A copy, so the comparison still holds if the frame's list were changed in place.
		List<Double> Before = new ArrayList<Double>(Frame.ImportedAmpOrPower);
		Choose("LoadButton", null);
		assertEquals(Before, Frame.ImportedAmpOrPower);
		assertTrue(!History().contains("opening file"));
	}

	@Test
	public void DoFitReplacesTypedParametersByTheFit() throws Exception {
		double Fitted = Frame.Qvalue;
		// A new fit starts from the typed Q of 50 and returns to the earlier fitted Q within one
		// part in a million, shown with one decimal.
		Enter("TF_Qvalue", "50");
		assertEquals("50.0", Text("TF_Qvalue"));
		Click("FitButton");
		assertEquals(Fitted, Frame.Qvalue, 1e-6 * Math.abs(Fitted));
		assertEquals(String.format(java.util.Locale.ENGLISH, "%.1f", Fitted), Text("TF_Qvalue"));
	}

	@Test
	public void TemperatureIsClampedLoggedOnChangeAndScalesTheForceConstants() throws Exception {
		double[] Before = {Frame.ForceConstantSHO, Frame.ForceConstantLorentz, Frame.ForceConstantIntegration};
		Enter("TF_Temperature", "150");
		// 150 is shown as 100.0, the upper limit; the three force constants then scale with the
		// absolute temperature, 373.15 / 298.15 ≈ 1.2515 from the start value of 25.
		assertEquals("100.0", Text("TF_Temperature"));
		double Ratio = (100 + 273.15) / (25 + 273.15);
		double[] After = {Frame.ForceConstantSHO, Frame.ForceConstantLorentz, Frame.ForceConstantIntegration};
		for (int k = 0; k < 3; k++) {
			assertEquals(Before[k] * Ratio, After[k], 1e-6 * After[k]);
		}
		Enter("TF_Temperature", "100");
		String History = History();
		// indexOf equal to lastIndexOf means a single entry: typing the same 100 again logs
		// nothing.
		assertEquals(History.indexOf("New Temperature 100.0"), History.lastIndexOf("New Temperature"));
	}

	@Test
	public void FrequencyWindowIsKeptInsideTheData() throws Exception {
		// Both ends are clamped to the data, 99800 and 200 Hz; the log records the clamped value
		// and the plot's f2 follows it.
		Enter("TF_Frequency2", "200000");
		Enter("TF_Frequency1", "0");
		assertEquals("99800", Text("TF_Frequency2"));
		assertEquals("200", Text("TF_Frequency1"));
		assertTrue(History().contains("New Upper Frequency 99800.0"));
		assertEquals(99800, Frame.PlotPSD.f2, 0);
	}

	@Test
	public void YScalingAndKappaScaleThePower() throws Exception {
		double Amp = Frame.AmpDC;
		Enter("TF_YScaling", "4");
		assertEquals(4 * Frame.ImportedAmpOrPower.get(0), Frame.ScaledPower.get(0), 0);
		// The SHO amplitude enters the power squared (see PSDSHOAndPSDLorentzAtOmega0), so four
		// times the power doubles AmpDC.
		assertEquals(2 * Amp, Frame.AmpDC, 1e-4 * Amp);
		// power goes with (New/Old Kappa)²
		Enter("TF_NewKappa", "0.5");
		assertTrue(History().contains("NewKappa changed 0.5"));
		// New Kappa 0.5 gives a factor 0.25, undoing the 4, so AmpDC is back at its start.
		assertEquals(Amp, Frame.AmpDC, 1e-4 * Amp);
		// amplitude data: squared after the Y scaling, then (New/Old Kappa)² as for power
		Click("isPowerCheckBox");
		double Value = 4 * Frame.ImportedAmpOrPower.get(0);
		// With the Y scaling 4 still set, 16 × value² ends as 4 × value² after the kappa factor.
		assertEquals(Value * Value * 0.25, Frame.ScaledPower.get(0), 1e-12 * Value * Value);
	}

	@Test
	public void TypedSHOParametersAreKeptAndDriveCurveAndForceConstant() throws Exception {
		double k = Frame.ForceConstantSHO, Q = Frame.Qvalue, Omega0 = Frame.Omega0SHO, kLorentz = Frame.ForceConstantLorentz;
		Enter("TF_Qvalue", "50");
		// A typed Q is kept as typed, Omega0 stays, and only the SHO force constant changes, by
		// |old Q| / 50; the Lorentz one is untouched.
		assertEquals(50, Frame.Qvalue, 0);
		assertEquals(Omega0, Frame.Omega0SHO, 0);
		assertEquals(k * Math.abs(Q) / 50, Frame.ForceConstantSHO, 1e-9 * k);
		assertEquals(kLorentz, Frame.ForceConstantLorentz, 0);
		int Index = 100;
		// Point 100 of the SHO curve is PSDSHO with exactly the typed Q, so the curve is redrawn
		// without a refit.
		assertEquals(Frame.LMHandler.PSDSHO(Frame.ScaledFrequency.get(Index), Frame.AmpDC, 50, Omega0, Frame.WhiteNoise),
				Frame.PlotPSD.SHOFitData.get(Index), 0);
		Enter("TF_AmpDC", "2");
		// A typed AmpDC of 2 shows as 1.000e+00, so it is not taken as typed.
		assertEquals("1.000e+00", Text("TF_AmpDC"));
	}

	@Test
	public void TypedLorentzParametersKeepTheDerivedOnesConsistent() throws Exception {
		double k = Frame.ForceConstantLorentz, C1 = Frame.C1;
		Enter("TF_C1", Double.toString(C1 / 2));
		// Halving C1 doubles the Lorentz force constant, and the Lorentzian amplitude is
		// recomputed as √(C1 / C2).
		assertEquals(2 * k, Frame.ForceConstantLorentz, 1e-9 * k);
		assertEquals(Math.sqrt(Frame.C1 / Frame.C2), Frame.AmpDCLorentzian, 0);
		Enter("TF_Omega0Lorentz", "7000");
		// QLorentzian follows a typed Omega0 as Omega0 / (2 √C2), and a typed QLorentzian sets
		// Omega0 to 2 Q √C2, shown with three decimals.
		assertEquals(7000 / 2.0 / Math.sqrt(Frame.C2), Frame.QLorentzian, 1e-12);
		Enter("TF_QLorentzian", "20");
		assertEquals("20.000", Text("TF_QLorentzian"));
		assertEquals(2 * 20 * Math.sqrt(Frame.C2), Frame.Omega0Lorentz, 1e-9);
		// Index 24 is the 25th point, 25 × 200 = 5000 Hz, evaluated with the current Lorentz
		// parameters.
		assertEquals(Frame.LMHandler.PSDLorentz(5000, Frame.C1, Frame.C2, Frame.Omega0Lorentz, Frame.WhiteNoiseLorentz),
				Frame.PlotPSD.LorentzFitData.get(24), 0);
	}

	@Test
	public void DeflectionCorrectionFollowsTiltAndWhichK() throws Exception {
		Enter("TF_InterFerometer_ForceConstant", "0.04");
		Enter("TF_CantileverTilt", "12");
		assertEquals("4.181e-02", Text("TF_IFTilted_ForceConstant"));
		@SuppressWarnings("unchecked")
		JComboBox<String> WhichK = (JComboBox<String>) Member("WhichCurvePopUp");
		double[] ForceConstants = {Frame.ForceConstantSHO, Frame.ForceConstantLorentz, Frame.ForceConstantIntegration};
		for (int Choice = 0; Choice < 3; Choice++) {
			int Index = Choice;
			OnEdt(() -> { WhichK.setSelectedIndex(Index); return null; });
			// Lambda is √(chosen k / tilted interferometer k); entries 0, 1 and 2 of the combo
			// choose the SHO, Lorentz and integration force constants in that order.
			assertEquals(Math.sqrt(ForceConstants[Choice] / Frame.IFTilted_ForceConstant), Frame.Lambda, 1e-12);
		}
		Enter("TF_CantileverTilt", "45");
		// A tilt of 45 is shown as 30.0, the upper limit.
		assertEquals("30.0", Text("TF_CantileverTilt"));
	}

	@Test
	public void IsPowerOffSquaresTheValuesAndRefits() throws Exception {
		double Amp = Frame.AmpDC;
		Click("isPowerCheckBox");
		double Value = Frame.ImportedAmpOrPower.get(0);
		assertEquals(Value * Value, Frame.PlotPSD.YData.get(0), 0);
		// With isPower off each imported value is squared for the plot, and the refit AmpDC falls
		// below 1e-20.
		assertTrue(Frame.AmpDC < 1e-20);
		Click("isPowerCheckBox");
		assertEquals(Value, Frame.PlotPSD.YData.get(0), 0);
		// Turning it back on restores the values and refits to the former AmpDC within one part in
		// a billion.
		assertEquals(Amp, Frame.AmpDC, 1e-9 * Amp);
	}

	@Test
	public void LogPlotSwitchesTheAxisWithoutRefit() throws Exception {
		Enter("TF_Qvalue", "50");
		Click("LogPlotCheckBox");
		// The check box starts on, so the first click gives the linear panel; the typed Q
		// survives, so switching the axis does not refit.
		assertEquals(PlotData.PanelMode.LinearPSD, Frame.PlotPSD.ThePanelMode);
		assertEquals("50.0", Text("TF_Qvalue"));
		Click("LogPlotCheckBox");
		assertEquals(PlotData.PanelMode.LogPSD, Frame.PlotPSD.ThePanelMode);
	}

	@Test
	public void WithoutFitAfterLoadTheFileIsPlottedWithTheCurrentParameters() throws Exception {
		// FitAfterLoad starts on; this click turns it off, so the loaded file is plotted with the
		// typed Q of 50 kept.
		Click("FitAfterLoadCheckBox");
		Enter("TF_Qvalue", "50");
		Choose("LoadButton", PeakInKHz());
		assertEquals(200, Frame.PlotPSD.XData.get(0), 1e-9);
		assertEquals(50, Frame.Qvalue, 0);
		assertEquals("50.0", Text("TF_Qvalue"));
	}

	@Test
	public void ScreenShotWritesThePngAndOverwritesOnlyAfterYes() throws Exception {
		File Shot = new File(Folder.getRoot(), "shot.png");
		// The suggested name is Thermal_ with six digits; the PNG has the frame's 955 by 680 size.
		assertTrue(Choose("ScreenShotButton", Shot).matches("Thermal_\\d{6}\\.png"));
		BufferedImage Image = ImageIO.read(Shot);
		assertEquals(955, Image.getWidth());
		assertEquals(680, Image.getHeight());
		File Old = Write("old.png", "old");
		// Choosing an existing file asks before overwriting: No leaves its content, Yes replaces
		// it with a PNG.
		Choose("ScreenShotButton", Old);
		Answer(JOptionPane.NO_OPTION);
		assertEquals(Arrays.asList("old"), Files.readAllLines(Old.toPath()));
		Choose("ScreenShotButton", Old);
		Answer(JOptionPane.YES_OPTION);
		assertEquals(955, ImageIO.read(Old).getWidth());
	}

	// ///////////////////////////////////////////////////////////////////
	// Edge cases ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	@Test
	public void BlankFieldShowsItsOldValueAndFitsGoOn() throws Exception {
		Enter("TF_Temperature", "");
		Enter("TF_CantileverTilt", "x");
		// An empty or non numeric entry puts the old value back in the field, and a fit afterwards
		// still works.
		assertEquals("25.0", Text("TF_Temperature"));
		assertEquals("12.0", Text("TF_CantileverTilt"));
		Click("FitButton");
		assertEquals(499, Frame.PlotPSD.SHOFitData.size());
		assertEquals(7500, Frame.Omega0SHO, 150);
	}

	@Test
	public void ChiSqrCoversTheWindowUpToTheEndOfTheData() throws Exception {
		Enter("TF_Frequency2", "99800");
		// With the upper frequency at the last data point, both chi² values still come out
		// positive.
		assertTrue(Frame.ChiSqrSHO > 0);
		assertTrue(Frame.ChiSqrLorentz > 0);
	}

	@Test
	public void TypedLorentzianAmpDCKeepsQAndOmega0() throws Exception {
		Enter("TF_AmpDCLorentzian", "2e-11");
		assertEquals(2e-11, Math.sqrt(Frame.C1 / Frame.C2), 1e-20);
		// C1 / C2 comes out as (2e-11)² while Q and Omega0 keep their relation; 0.0005 is half the
		// last of the three decimals the Q field shows.
		assertEquals(Value("TF_QLorentzian"), Frame.Omega0Lorentz / 2.0 / Math.sqrt(Frame.C2), 0.0005);
	}
}
