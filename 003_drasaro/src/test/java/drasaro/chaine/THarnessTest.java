package drasaro.chaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import costo.graph.ComponentFactory;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (the harness is a JFrame): skipped when headless, e.g. run it under xvfb-run. */
public class THarnessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the text whose box the next dialog gets ticked */
	private String answer = "";

	/** ticks the box beside the text area that starts with the answer */
	private void tick(Container c) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof JTextArea && ((JTextArea) child).getText().startsWith(answer) && c.getComponent(0) instanceof JCheckBox)
				((JCheckBox) c.getComponent(0)).setSelected(true);
			else if (child instanceof Container)
				tick((Container) child);
	}

	@Test
	public void theHarnessTesterAndMockReadBackAndTheDataFileListsTheInputs() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.getRoot();
		for (String name : new String[] { "CountTest.kti", "Sys.kcp", "Counter.kcp", "Stepper.kcp" })
			Files.copy(new File("src/test/resources/kml", name).toPath(), new File(dir, name).toPath());
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(dir.getAbsolutePath());
		THarness harness = new THarness(cf.getComponent("CountTest.kti"));
		harness.rootCUT = cf.getComponent("Sys.kcp");
		Timer dialogs = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					tick(w);
					w.dispose();
				}
		});
		dialogs.start();
		answer = "inc";
		harness.actionPerformed(new ActionEvent(harness, 0, "select"));
		// the required step of inc goes to a mock: the link button of its row
		answer = "IntegerMock";
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		answer = "";
		harness.actionPerformed(new ActionEvent(harness, 0, "generate only"));
		dialogs.stop();

		ComponentFactory back = new ComponentFactory();
		back.loadObnonix();
		back.setAbsSpecDir(new File(dir, "CountTest").getAbsolutePath());
		for (String name : new String[] { "TH_CountTest.kcp", "TESTER_CountTest.kcp", "IntegerMock.kcp" })
			assertEquals(name + back.getLogger().getErrors(), name.substring(0, name.length() - 4), back.getComponent(name).getName());
		Properties data = new Properties();
		data.load(new FileReader(new File(dir, "CountTest/data/TH_CountTest.properties")));
		// the inputs, and the output of the oracle that no result is assigned to
		assertEquals(Set.of("n", "start", "res"), data.stringPropertyNames());
	}
}
