package drasaro.utils;

import java.awt.Container;
import java.awt.Window;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Answers the dialogs that the windows under test open, then closes them: a closed dialog without a choice is cancelled. */
public class DialogAnswerer {

	/** the start of the texts (a pattern) whose box the next dialog gets ticked, or whose choice it takes */
	public String answer = "";

	/**
	 * Runs on the event thread every 50 ms. The pattern is compiled at each tick, so a changed
	 * answer applies to the next dialog. A dialog closed without a value is cancelled.
	 */
	private Timer timer = new Timer(50, e -> {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				tick(w, Pattern.compile(answer));
				w.dispose();
			}
	});

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	/** ticks the box beside the text area that starts with the answer, takes the choice that starts with it */
	private void tick(Container c, Pattern answer) {
		// lookingAt anchors the match at the start of the text only. The check box must be the
		// first child of the container that holds the text area.
		for (java.awt.Component child : c.getComponents())
			if (child instanceof JTextArea && answer.matcher(((JTextArea) child).getText()).lookingAt() && c.getComponent(0) instanceof JCheckBox)
				((JCheckBox) c.getComponent(0)).setSelected(true);
			else if (child instanceof JComboBox)
				for (int i = 0; i < ((JComboBox<?>) child).getItemCount(); i++) {
					// Each matching item is set in turn, so the last match wins. The combo must
					// sit inside a JOptionPane.
					if (answer.matcher(String.valueOf(((JComboBox<?>) child).getItemAt(i))).lookingAt())
						((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, child)).setInputValue(((JComboBox<?>) child).getItemAt(i));
				}
			else if (child instanceof Container)
				tick((Container) child, answer);
	}
}
