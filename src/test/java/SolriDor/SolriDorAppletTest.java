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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the window as a user does: the frame is built as main builds it, a field's text is set
 * and its ActionEvent delivered on the event thread, as AWT does on Enter or a click.
 */
public class SolriDorAppletTest {

	/** Exceptions thrown on the event thread during a test; each test ends with none. */
	static final List<Throwable> EventThreadErrors = new CopyOnWriteArrayList<Throwable>();

	SolriDorApplet Frame;

	@BeforeClass
	public static void CatchEventThreadErrors() {
		Thread.setDefaultUncaughtExceptionHandler((TheThread, TheError) -> EventThreadErrors.add(TheError));
	}

	@Before
	public void StartAsMainDoes() {
		EventThreadErrors.clear();
		Frame = new SolriDorApplet("SolriDor Application");
		Frame.setSize(955, 680);
		Frame.setVisible(true);
	}

	@After
	public void Close() throws Exception {
		OnEdt(() -> { Frame.dispose(); return null; });
		assertEquals("exceptions on the event thread", new ArrayList<Throwable>(), EventThreadErrors);
	}

	// ///////////////////////////////////////////////////////////////////
	// Helpers ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	static <T> T OnEdt(Callable<T> Job) throws Exception {
		FutureTask<T> Task = new FutureTask<T>(Job);
		SwingUtilities.invokeAndWait(Task);
		return Task.get();
	}

	/** Waits until the events posted so far are handled (or a modal dialog has opened). */
	static void Sync() throws Exception {
		OnEdt(() -> null);
	}

	Object Member(String Name) throws Exception {
		java.lang.reflect.Field TheField = SolriDorApplet.class.getDeclaredField(Name);
		TheField.setAccessible(true);
		return TheField.get(Frame);
	}

	String Text(String Name) throws Exception {
		Object TheField = Member(Name);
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
		OnEdt(() -> { TheField.setText(TheText); return null; });
		Press(Name);
		Sync();
	}

	static void Between(double Min, double Max, double TheValue) {
		assertTrue(TheValue + " not in " + Min + ".." + Max, TheValue >= Min && TheValue <= Max);
	}

	// ///////////////////////////////////////////////////////////////////
	// Jobs ////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	@Test
	public void StartFitsAndPlotsTheDemoSpectrum() throws Exception {
		String History = History();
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
}
