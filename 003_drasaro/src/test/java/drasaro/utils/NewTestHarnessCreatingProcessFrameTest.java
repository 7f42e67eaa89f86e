/*
 * Drives NewTestHarnessCreatingProcessFrame on a temporary copy of the test specs and checks what
 * it writes. Some tests call the generation methods directly, and others send menu commands with
 * DialogAnswerer choosing in the dialogs. A fresh ComponentFactory then reads the generated specs
 * back, and the data properties file is checked for its keys. The tests need a display and are
 * skipped when headless.
 */
package drasaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import costo.graph.Component;
import costo.graph.ComponentFactory;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (the frame is a JFrame): skipped when headless, e.g. run it under xvfb-run. */
public class NewTestHarnessCreatingProcessFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the harness frame of CountTest on Sys, read from a copy of the test data in dir */
	private NewTestHarnessCreatingProcessFrame frame(File dir) throws Exception {
		Path src = new File("src/test/resources/kml").toPath();
		for (Path p : Files.walk(src).toArray(Path[]::new))
			Files.copy(p, dir.toPath().resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(dir.getAbsolutePath());
		NewTestHarnessCreatingProcessFrame frame = new NewTestHarnessCreatingProcessFrame(cf.getComponent("CountTest.kti"));
		frame.rootCUT = cf.getComponent("Sys.kcp");
		return frame;
	}

	@Test
	public void theTesterAndMockReadBackAndTheDataFileListsTheVariables() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.getRoot();
		NewTestHarnessCreatingProcessFrame frame = frame(dir);
		// Generation is driven directly here, with no menu: inc of the subcomponent c is the
		// service and there are no component variables.
		frame.selectedService = frame.rootCUT.getComposition().getComponent("c").getService("inc");
		frame.compvars = new ArrayList<>();
		frame.generateMock("IntegerMock", "sstep", "Integer");
		frame.generateTester();
		// The data file name comes from this argument, and the mock name sstep passed above shows
		// up among its keys.
		frame.generateVariables("CountTest_TH");
		frame.dispose();

		ComponentFactory back = new ComponentFactory();
		back.loadObnonix();
		back.setAbsSpecDir(dir.getAbsolutePath());
		assertEquals("inc", back.getComponent("CountTest_Tester.kcp").getInterface().getRequired().get(0));
		assertEquals("IntegerMock", back.getComponent("IntegerMock.kcp").getName());
		assertEquals(back.getLogger().getErrors().toString(), 0, back.getLogger().getErrors().size());
		Properties data = new Properties();
		data.load(new FileReader(new File(dir, "data/CountTest_TH.properties")));
		// The keys are the intention's inputs n and step, plus sstep from the mock.
		assertEquals(Set.of("n", "step", "sstep"), data.stringPropertyNames());
	}

	@Test
	public void theHarnessReadsTheStateFromItsAbstractVariableAndQuitClosesTheWindowOnly() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.getRoot();
		NewTestHarnessCreatingProcessFrame frame = frame(dir);
		DialogAnswerer dialogs = new DialogAnswerer();
		dialogs.answer = "inc";
		dialogs.start();
		frame.actionPerformed(new ActionEvent(frame, 0, "select"));
		// the state total of inc takes start
		frame.usedVariables.put(frame.compvars.get(0), frame.intention.getVariables().get("start"));
		frame.actionPerformed(new ActionEvent(frame, 0, "generate"));
		frame.actionPerformed(new ActionEvent(frame, 0, "quit"));
		dialogs.stop();

		assertFalse(frame.isDisplayable());
		// no generated file is left open
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
		String th = Files.readString(new File(dir, "CountTest_TH.kcp").toPath());
		// The initial value of the state variable reads start from the test data.
		assertTrue(th, th.contains("v_total : Integer := getData(\"start\", \"Integer\")"));
		Properties data = new Properties();
		data.load(new FileReader(new File(dir, "data/CountTest_TH.properties")));
		assertEquals(Set.of("start", "n", "step", "sstep"), data.stringPropertyNames());
	}

	@Test
	public void aSecondSelectionAddsNoRowAndASelectionWithoutServiceTurnsGenerateOff() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		NewTestHarnessCreatingProcessFrame frame = frame(tmp.getRoot());
		DialogAnswerer dialogs = new DialogAnswerer();
		dialogs.answer = "inc";
		dialogs.start();
		frame.actionPerformed(new ActionEvent(frame, 0, "select"));
		// The same service chosen twice must not add a second n to its parameters.
		frame.actionPerformed(new ActionEvent(frame, 0, "select"));
		assertEquals("[n : Integer]", frame.selectedService.getParameters().toString());
		// conf returns nothing: no Result to assign
		dialogs.answer = "conf";
		frame.actionPerformed(new ActionEvent(frame, 0, "select"));
		assertFalse(frame.usedVariables.containsKey(frame.selectedService.getResultVar()));
		// No choice matches this pattern, so the dialog is closed without a choice and counts as
		// cancelled.
		dialogs.answer = "no such service";
		frame.actionPerformed(new ActionEvent(frame, 0, "select"));
		dialogs.stop();
		frame.dispose();

		// The third item of the first menu, index 2, must now be disabled.
		assertFalse(frame.getJMenuBar().getMenu(0).getItem(2).isEnabled());
	}

	@Test
	public void aDataFolderThatCannotBeMadeIsReportedAsAFailedGeneration() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.getRoot();
		NewTestHarnessCreatingProcessFrame frame = frame(dir);
		// a file where the data folder goes: the folder can not be made
		new File(dir, "data").createNewFile();
		List<Object> messages = new ArrayList<>();
		// Records the message of each option-pane dialog as it opens, taking the pane as the first
		// child of the content pane.
		AWTEventListener opened = e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
				messages.add(((JOptionPane) ((JDialog) e.getSource()).getContentPane().getComponent(0)).getMessage());
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(opened, AWTEvent.WINDOW_EVENT_MASK);
		DialogAnswerer dialogs = new DialogAnswerer();
		dialogs.answer = "inc";
		dialogs.start();
		frame.actionPerformed(new ActionEvent(frame, 0, "select"));
		frame.actionPerformed(new ActionEvent(frame, 0, "generate"));
		dialogs.stop();
		frame.dispose();
		// An empty task run on the event thread lets pending window-opened events reach the
		// listener before it is removed.
		EventQueue.invokeAndWait(() -> {});
		Toolkit.getDefaultToolkit().removeAWTEventListener(opened);

		// The last dialog shown must carry the frame's failure message, compared text for text.
		assertEquals("Generarion failled", messages.get(messages.size() - 1));
	}
}
