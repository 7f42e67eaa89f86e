package drasaro.chaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import costo.graph.ComponentFactory;

import drasaro.utils.DialogAnswerer;
import drasaro.utils.JCheckPanel;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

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
		// Checked before copying, so a headless run touches no file.
		assumeFalse(GraphicsEnvironment.isHeadless());
		dir = tmp.getRoot();
		// Copied so that the generated files go under the temporary folder and the resources stay
		// as they are.
		for (String name : new String[] { "CountTest.kti", "Sys.kcp", "Counter.kcp", "Stepper.kcp" })
			Files.copy(new File("src/test/resources/kml", name).toPath(), new File(dir, name).toPath());
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(dir.getAbsolutePath());
		harness = new THarness(cf.getComponent("CountTest.kti"));
		harness.rootCUT = cf.getComponent("Sys.kcp");
		// Stopped by stop() after each test, so no timer outlives its test.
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
		// and shows the result once, leaving the parameters of the service as they are
		assertEquals(1, TUtile.sut.getService().getParameters().size());
		// The checks read the static fields of TUtile that the harness fills.
		assertEquals(3, ((JPanel) TUtile.cut.provview.getComponent(1)).getComponentCount());
		// the required step of inc goes to a mock: the link button of its row
		dialogs.answer = "IntegerMock";
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		// An empty pattern matches the start of any text.
		dialogs.answer = "";
		act("generate only");
		dialogs.stop();

		// no generated file is left open
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(new File(dir, "CountTest").getCanonicalPath()));
		String th = Files.readString(new File(dir, "CountTest/TH_CountTest.kcp").toPath());
		// Counts the occurrences of " : Counter" that are not at the very end of the text, since
		// split drops trailing empty strings.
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
		// Positions count from 0: b, the second parameter, is at 1.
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
		// Emptied before generating, so the generation meets a mock file already there.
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

	/** the harness with inc selected and its required step linked to a new IntegerMock: that mock */
	private TMock incWithAMock() throws Exception {
		open();
		dialogs.answer = "inc";
		act("select");
		dialogs.answer = "IntegerMock";
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		// The new mock is the last entry of tcomponents.
		return (TMock) TUtile.tcomponents.get(TUtile.tcomponents.size() - 1);
	}

	/** the button of a panel of the view of a component */
	private static JButton button(JPanel panel, int... path) {
		// Each number picks a child one level down; the last one must be a JButton.
		java.awt.Component c = panel;
		for (int i : path)
			c = ((java.awt.Container) c).getComponent(i);
		return (JButton) c;
	}

	@Test
	public void theUnassignedChoiceLeavesTheResultsOfTheServiceAndOfTheMockUnset() throws Exception {
		TMock mock = incWithAMock();
		// the results of inc and of the mock take res, then are unassigned again
		for (JButton result : new JButton[] { button(TUtile.cut.provview, 1, 0), button(mock.provview, 0, 0) }) {
			dialogs.answer = "res";
			result.doClick();
			dialogs.answer = "unassigned";
			result.doClick();
		}
		assertNull(TUtile.sut.getResult());
		assertNull(mock.getProvided().get(0).getResult());
		// Neither the variable name nor the word "unassigned" stays a key.
		assertFalse(TUtile.outputAssignments.containsKey("unassigned"));
		assertFalse(TUtile.outputAssignments.containsKey("res"));
	}

	@Test
	public void aMockShownTwiceAndAComponentLinkedTwiceShowTheirServicesOnceAndCountThemInTheirProgress() throws Exception {
		TMock mock = incWithAMock();
		// the state of the mock takes start, its result takes res
		dialogs.answer = "start";
		button(mock.view, 0, 0).doClick();
		dialogs.answer = "res";
		button(mock.provview, 0, 0).doClick();
		assertEquals(2, mock.getTotalAssigned());
		assertEquals(2, mock.getTotalToAssign());
		int tabs = harness.tabPanel.getTabCount();
		// Showing the mock again adds no tab.
		mock.setVisible(true);
		assertEquals(tabs, harness.tabPanel.getTabCount());
		assertEquals(3, mock.view.getComponentCount());
		assertTrue(mock.isAssigned());
		// the state total, n and step
		assertEquals(3, TUtile.cut.getTotalToAssign());
		// step goes to s, twice: the first mock and the first step of s leave their views
		dialogs.answer = "s\\.step";
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		assertEquals(0, mock.provview.getComponentCount());
		((JButton) TUtile.cut.reqview.getComponent(2)).doClick();
		for (ITComponent s : TUtile.tcomponents)
			if (s.getCompVar().getVarName().equals("s"))
				assertEquals(2, ((TComponent) s).provview.getComponentCount());
	}

	@Test
	public void theTwoGenerateItemsHaveTheirOwnShortcuts() throws Exception {
		open();
		JMenu menu = harness.getJMenuBar().getMenu(0);
		Set<KeyStroke> keys = new HashSet<>();
		// add gives false on a repeated accelerator, so two items without one fail as well; the
		// item's text is the message.
		for (int i = 0; i < menu.getItemCount(); i++)
			assertTrue(menu.getItem(i).getText(), keys.add(menu.getItem(i).getAccelerator()));
	}

	@Test
	public void aSubListWithItsValuesSelectedReturnsThemAll() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		List<String> values = List.of("one", "two");
		// the dialog is closed without a box changed
		dialogs.answer = "(?!)";
		dialogs.start();
		assertEquals(values, JCheckPanel.getSubList("select", new ArrayList<>(values), true));
	}

	@Test
	public void aCopyThatCannotWriteLeavesNoFileOpen() throws Exception {
		File src = tmp.newFile("src.txt");
		try {
			// The folder of the destination does not exist, so opening it fails. The check is that
			// the source is not held open afterwards.
			TUtile.copyFolder(src, new File(tmp.getRoot(), "missing/dest.txt"));
		} catch (IOException e) {
			// the destination cannot be opened
		}
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(src.getCanonicalPath(), fd.getCanonicalPath());
	}
}
