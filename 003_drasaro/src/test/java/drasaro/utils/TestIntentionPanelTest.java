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
		BorderLayout layout = (BorderLayout) panel.getLayout();
		((JTextPane) layout.getLayoutComponent(BorderLayout.CENTER)).setText("x : Integer; y : Integer");
		((JTextPane) layout.getLayoutComponent(BorderLayout.SOUTH)).setText("x < size(emptySet) + y");

		((JButton) layout.getLayoutComponent(BorderLayout.EAST)).doClick();

		String shown = ((JTextPane) layout.getLayoutComponent(BorderLayout.WEST)).getText();
		assertTrue(shown, shown.endsWith(" x < size(emptySet) + y"));
		assertEquals(Set.of("x", "y"), panel.getIntent().getAbstrinputdata().keySet());
	}

	@Test
	public void aWrongOracleIsLeftOut() {
		TestIntentionPanel panel = new TestIntentionPanel();
		BorderLayout layout = (BorderLayout) panel.getLayout();
		((JTextPane) layout.getLayoutComponent(BorderLayout.CENTER)).setText("x : Integer");
		((JTextPane) layout.getLayoutComponent(BorderLayout.SOUTH)).setText("x < < y");

		assertEquals(null, panel.getIntent().getOracle());
		// validate shows the variables all the same
		((JButton) layout.getLayoutComponent(BorderLayout.EAST)).doClick();
		String shown = ((JTextPane) layout.getLayoutComponent(BorderLayout.WEST)).getText();
		assertTrue(shown, shown.startsWith("[x : Integer]"));
	}

	@Test
	public void validateShowsWhyTheVariablesAndOracleDoNotParse() {
		TestIntentionPanel panel = new TestIntentionPanel();
		BorderLayout layout = (BorderLayout) panel.getLayout();
		((JTextPane) layout.getLayoutComponent(BorderLayout.CENTER)).setText("x Integer");
		((JTextPane) layout.getLayoutComponent(BorderLayout.SOUTH)).setText("x < < y");

		((JButton) layout.getLayoutComponent(BorderLayout.EAST)).doClick();

		assertEquals("[] null\nexpected ':' but found 'Integer'\nexpected an expression but found '<'",
				((JTextPane) layout.getLayoutComponent(BorderLayout.WEST)).getText());
	}
}
