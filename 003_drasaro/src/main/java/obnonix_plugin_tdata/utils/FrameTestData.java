/*
 * Shows an editable window of the test data of a test harness. The data sits in a properties file
 * whose location is fixed in the constructor. executeAction loads the file, and on a read error it
 * shows a message and opens no window. Otherwise it builds one label and text field per key. The
 * Save button writes every field back through the same Properties object.
 */
package obnonix_plugin_tdata.utils;

import costo.graph.Component;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Window to type the test data of a test harness, saved in data/<harness>.properties beside the harness file
 */
public class FrameTestData {

	private Component testHarness;
	private File dataFile;
	private Properties data = new Properties();
	/**
	 * The field of each property, keyed by property name, filled by executeAction and read by
	 * save.
	 */
	private Map<String, JTextField> fields = new TreeMap<String, JTextField>();

	public FrameTestData(Component testHarness) {
		this.testHarness = testHarness;
		File dir = new File(testHarness.getFilePath()).getParentFile();
		// The data file sits in a data folder beside the harness file and takes the harness name.
		// A harness at /x/H.kcp named H gives /x/data/H.properties.
		dataFile = new File(dir, "data" + File.separator + testHarness.getName() + ".properties");
	}

	public void executeAction() {
		try (Reader in = new FileReader(dataFile)) {
			data.load(in);
		} catch (IOException | IllegalArgumentException e) {
			JOptionPane.showMessageDialog(null, "Can not read the test data file " + dataFile, "Test data", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JFrame frame = new JFrame("Test data of " + testHarness.getName());
		// Zero rows means any number of rows, with two columns: name, then value.
		JPanel panel = new JPanel(new GridLayout(0, 2, 10, 10));
		// Rows come in sorted key order, and only keys already in the file get a field, so the
		// window cannot add new keys.
		for (String name : new TreeSet<String>(data.stringPropertyNames())) {
			JTextField field = new JTextField(data.getProperty(name), 20);
			fields.put(name, field);
			panel.add(new JLabel(name));
			panel.add(field);
		}
		JButton save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		frame.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		frame.getContentPane().add(save, BorderLayout.SOUTH);
		// Closing disposes only this window and leaves the application running.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	private void save() {
		// Each field's current text replaces its property before the whole file is rewritten.
		for (String name : fields.keySet()) {
			data.setProperty(name, fields.get(name).getText());
		}
		try (Writer out = new FileWriter(dataFile)) {
			data.store(out, "test data of " + testHarness.getName());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Can not save the test data file " + dataFile, "Test data", JOptionPane.ERROR_MESSAGE);
		}
	}
}
