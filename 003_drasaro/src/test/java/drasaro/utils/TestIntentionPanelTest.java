/*
 * Drives a TestIntentionPanel only through its layout: it types variable declarations and an
 * oracle, clicks validate, then checks the text the panel shows and the intent it builds.
 */
package drasaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTextPane;

import org.junit.Test;

public class TestIntentionPanelTest {

	@Test
	public void validateParsesTheTypedVariablesAndOracle() {
		TestIntentionPanel panel = new TestIntentionPanel();
		String shown = validate(panel, "x : Integer; y : Integer", "x < size(emptySet) + y");
		assertTrue(shown, shown.endsWith(" x < size(emptySet) + y"));
		assertEquals(Set.of("x", "y"), panel.getIntent().getAbstrinputdata().keySet());
	}

	@Test
	public void aWrongOracleIsLeftOut() {
		TestIntentionPanel panel = new TestIntentionPanel();
		// validate shows the variables all the same
		String shown = validate(panel, "x : Integer", "x < < y");
		assertEquals(null, panel.getIntent().getOracle());
		assertTrue(shown, shown.startsWith("[x : Integer]"));
	}

	@Test
	public void validateShowsWhyTheVariablesAndOracleDoNotParse() {
		// When neither part parses, the shown text is the empty variable list and a null oracle,
		// followed by one message per line for each part.
		assertEquals("[] null\nexpected ':' but found 'Integer'\nexpected an expression but found '<'",
				validate(new TestIntentionPanel(), "x Integer", "x < < y"));
	}

	/** types the variables and the oracle, presses validate: the text it shows */
	private static String validate(TestIntentionPanel panel, String variables, String oracle) {
		// Parts are found by BorderLayout position: variables in the centre, oracle at the south,
		// the button at the east and the result pane at the west.
		BorderLayout layout = (BorderLayout) panel.getLayout();
		((JTextPane) layout.getLayoutComponent(BorderLayout.CENTER)).setText(variables);
		((JTextPane) layout.getLayoutComponent(BorderLayout.SOUTH)).setText(oracle);
		((JButton) layout.getLayoutComponent(BorderLayout.EAST)).doClick();
		return ((JTextPane) layout.getLayoutComponent(BorderLayout.WEST)).getText();
	}
}
