package drasaro.utils;

import static org.junit.Assert.assertEquals;

import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.Variable;

import drasaro.utils.table.Concretization;
import drasaro.utils.table.InputVarTableModel;

import java.io.File;

import org.junit.Test;

public class TestIntentionControlPanelTest {

	@Test
	public void anAssignedParameterShowsInTheInputVariablesTable() {
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(new File("src/test/resources/kml").getAbsolutePath());
		Component intention = cf.getComponent("CountTest.kti");
		Variable param = cf.getComponent("Counter.kcp").getService("inc").getParameters().get(0);

		TestIntentionControlPanel panel = new TestIntentionControlPanel(intention);
		panel.assignInputParameter(intention.getVariables().get("start"), param, null, 0);

		InputVarTableModel model = panel.inputVarTModel;
		assertEquals(2, model.getRowCount());
		int row = "start".equals(model.getValueAt(0, 0)) ? 0 : 1;
		assertEquals("Integer", model.getValueAt(row, 1));
		assertEquals(Concretization.PARAMETER, model.getValueAt(row, 2));
		assertEquals("n", model.getValueAt(row, 3));
		assertEquals(Concretization.NONE, model.getValueAt(1 - row, 2));
	}
}
