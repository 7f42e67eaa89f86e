package drasaro.chaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import costo.graph.ComponentFactory;

import drasaro.utils.DialogAnswerer;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (the harness is a JFrame): skipped when headless, e.g. run it under xvfb-run. */
public class THarnessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private THarness harness;

	/** answers the dialogs */
	private DialogAnswerer dialogs = new DialogAnswerer();

	/** the harness of CountTest on Sys */
	private void open() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		dir = tmp.getRoot();
		for (String name : new String[] { "CountTest.kti", "Sys.kcp", "Counter.kcp", "Stepper.kcp" })
			Files.copy(new File("src/test/resources/kml", name).toPath(), new File(dir, name).toPath());
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(dir.getAbsolutePath());
		harness = new THarness(cf.getComponent("CountTest.kti"));
		harness.rootCUT = cf.getComponent("Sys.kcp");
		dialogs.start();
	}

	@After
	public void stop() {
		dialogs.stop();
	}

	private void act(String command) {
		harness.actionPerformed(new ActionEvent(harness, 0, command));
	}

	@Test
	public void theHarnessTesterAndMockReadBackAndTheDataFileListsTheInputs() throws Exception {
		open();
		dialogs.answer = "inc";
		act("select");
		// a second selection takes the place of the first
		act("select");
		// the required step of inc goes to a mock: the link button of its row
		dialogs.answer = "IntegerMock";
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		dialogs.answer = "";
		act("generate only");
		dialogs.stop();

		// no generated file is left open
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(new File(dir, "CountTest").getCanonicalPath()));
		String th = Files.readString(new File(dir, "CountTest/TH_CountTest.kcp").toPath());
		assertEquals(th, 1, th.split(" : Counter").length - 1);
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

	@Test
	public void theParametersTheSetterAndTheMocksOfAServiceAreAssigned() throws Exception {
		open();
		dialogs.answer = "add";
		act("select");
		// b, the second parameter, takes n
		dialogs.answer = "n";
		((JButton) ((JPanel) TUtile.cut.provview.getComponent(0)).getComponent(3)).doClick();
		assertEquals(1, TUtile.intentionPanel.getInputVarsAssignment().get(harness.intention.getVariables().get("n")).getPosition());
		// the state total is set by conf(t), and t takes start
		dialogs.answer = "conf\\(|t\\(";
		((JButton) ((JPanel) ((JPanel) TUtile.cut.view.getComponent(0)).getComponent(1)).getComponent(0)).doClick();
		dialogs.answer = "start";
		((JButton) ((JPanel) ((JPanel) TUtile.cut.view.getComponent(0)).getComponent(0)).getComponent(0)).doClick();
		// step and flag go to mocks, the file of the first mock is there already
		dialogs.answer = "IntegerMock";
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		dialogs.answer = "BooleanMock";
		((JButton) TUtile.cut.reqview.getComponent(5)).doClick();
		assertTrue(TUtile.cut.isAssigned());
		Files.writeString(new File(dir, "CountTest/IntegerMock.kcp").toPath(), "");
		dialogs.answer = "";
		act("generate only");
		assertTrue(new File(dir, "CountTest/BooleanMock.kcp").exists());
	}

	@Test
	public void quitClosesTheWindowOnly() throws Exception {
		open();
		harness.pack();
		act("quit");
		assertFalse(harness.isDisplayable());
	}
}
