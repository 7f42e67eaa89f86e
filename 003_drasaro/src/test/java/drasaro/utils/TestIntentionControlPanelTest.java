/*
 * Checks TestIntentionControlPanel against the CountTest intention: how an assigned parameter
 * shows in the input table, which oracle operator is kept, and the outcome of cancelled name
 * prompts. Specs are read in place from the test resources, except where a test edits a copy in a
 * temporary folder.
 */
package drasaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.Variable;

import drasaro.utils.table.Concretization;
import drasaro.utils.table.InputVarTableModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestIntentionControlPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ComponentFactory factory(File dir) {
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(dir.getAbsolutePath());
		return cf;
	}

	@Test
	public void anAssignedParameterShowsInTheInputVariablesTable() {
		// Nothing is written in this test, so the resources are read where they lie.
		ComponentFactory cf = factory(new File("src/test/resources/kml"));
		Component intention = cf.getComponent("CountTest.kti");
		Variable param = cf.getComponent("Counter.kcp").getService("inc").getParameters().get(0);

		TestIntentionControlPanel panel = new TestIntentionControlPanel(intention);
		// Intention variable start is bound to inc's first parameter n at position 0.
		panel.assignInputParameter(intention.getVariables().get("start"), param, null, 0);

		InputVarTableModel model = panel.inputVarTModel;
		assertEquals(2, model.getRowCount());
		// The two rows have no fixed order, so the row of start is found first and the other row
		// is 1 - row. Columns are name, type, concretization and parameter.
		int row = "start".equals(model.getValueAt(0, 0)) ? 0 : 1;
		assertEquals("Integer", model.getValueAt(row, 1));
		assertEquals(Concretization.PARAMETER, model.getValueAt(row, 2));
		assertEquals("n", model.getValueAt(row, 3));
		assertEquals(Concretization.NONE, model.getValueAt(1 - row, 2));
	}

	@Test
	public void aLessOrEqualOracleKeepsItsOperator() throws Exception {
		String kti = Files.readString(new File("src/test/resources/kml/CountTest.kti").toPath());
		// Only the copy is changed, turning the equality oracle into a less-or-equal one.
		Files.writeString(new File(tmp.getRoot(), "CountTest.kti").toPath(), kti.replace("res = start + n", "res <= start + n"));

		TestIntentionControlPanel panel = new TestIntentionControlPanel(factory(tmp.getRoot()).getComponent("CountTest.kti"));
		// The oracle panel is built before getVarsOracle is read.
		panel.getOraclePanel();
		assertEquals("<=", panel.getVarsOracle().get("res").get("operator"));
	}

	/** Needs a display (the name is asked in a dialog): skipped when headless. */
	@Test
	public void aCancelledNameMakesNoNewVariable() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Component intention = factory(new File("src/test/resources/kml")).getComponent("CountTest.kti");
		TestIntentionControlPanel panel = new TestIntentionControlPanel(intention);
		DialogAnswerer cancel = new DialogAnswerer();
		// The answerer closes both name dialogs, so neither prompt gets a name.
		cancel.start();
		panel.createNewInputVariable(new Variable("New Input Variable", intention.getVariables().get("n").getCtype(), true));
		panel.createNewOutputVariable(new Variable("New Output Variable", intention.getVariables().get("n").getCtype(), true));
		cancel.stop();

		// The variables and constants must be the same as before the two prompts.
		assertEquals(Set.of("n", "start"), intention.getVariables().keySet());
		assertEquals(Set.of("res"), intention.getConstants().keySet());
	}
}
