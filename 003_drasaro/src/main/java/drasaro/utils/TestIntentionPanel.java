/*
 * Form for writing a test intention as text, with a name field, a description pane, a variable
 * declaration pane and an oracle pane, parsed through a ComponentFactory. getInputData and
 * getOracle turn the panes into Variables keyed by name and into a KmlExpression, and they append
 * any parse message to errors instead of throwing. The validate button shows the results in the
 * description pane, and getIntent copies all fields into the held TestIntention.
 */
package drasaro.utils;

import costo.graph.ComponentFactory;
import costo.graph.Variable;
import costo.graph.expressions.KmlExpression;

import drasaro.testconfig.TestIntention;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * GUI to create a test intention.
 */

public class TestIntentionPanel extends JPanel {
	private TestIntention intent = new TestIntention();

	private JTextField name;

	private JTextPane descr;

	private JTextPane vars;

	private JTextPane oracle;

	private ComponentFactory f = new ComponentFactory();

	/** why the variables or the oracle do not parse, shown by validate */
	private String errors = "";

	public TestIntentionPanel() {

		// loadObnonix is called on the factory before any pane is parsed.
		f.loadObnonix();

		setLayout(new BorderLayout());
		
		name = new JTextField(null, 30);
		name.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Intention Name"));
		add(name, BorderLayout.NORTH);

		descr = new JTextPane();
		descr.setText("Insert Description");
		descr.setPreferredSize(new Dimension(100, 100));
		descr.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Description"));
		add(descr, BorderLayout.WEST);

		vars = new JTextPane();
		vars.setPreferredSize(new Dimension(100, 100));

		vars.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Input Variables"));
		add(vars, BorderLayout.CENTER);

		JButton testExpr = new JButton("validate");

		testExpr.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				errors = "";
				// Overwrites the typed description with the parsed variables, the oracle and the
				// messages; errors is reset first, so only this run's messages appear.
				descr.setText(getInputData().values().toString()+" "+getOracle()+errors);
			}
		});
		add(testExpr, BorderLayout.EAST);
		oracle = new JTextPane();

		oracle.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Oracle"));
		add(oracle, BorderLayout.SOUTH);

	}

	/**
	 * Parses the panes again and fills the same instance on each call; errors is not reset here
	 * and keeps growing.
	 */
	public TestIntention getIntent() {
		intent.setName(name.getText());
		intent.setDescription(descr.getText());
		intent.setAbstrinputdata(getInputData());
		intent.setOracle(getOracle());		
		return intent;
	}

	/**
	 * Returns null when the oracle text does not parse.
	 */
	private KmlExpression getOracle() {
		KmlExpression expr = null;
		try {
			expr = f.loadExpression(oracle.getText());
		} catch (Exception e) {
			//NO CORRECT EXPRESSION
			errors += "\n"+e.getMessage();
		}
		return expr;
	}

	/**
	 * A later declaration with the same name replaces an earlier one; on failure, the map holds
	 * only what was put before the exception.
	 */
	private Map<String, Variable> getInputData() {
		Map<String, Variable> varmap = new HashMap<String, Variable>();
		try {
			ArrayList<Variable> kmlvars = f.loadVarDecls(vars.getText());		
			for(Variable v : kmlvars){
				varmap.put(v.getName(), v);
				System.out.println(v);
			}
			return varmap;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			errors += "\n"+e.getMessage();
		}
		return varmap;
	}

	/**
	 * getIntent fills whatever instance is set here.
	 */
	public void setIntent(TestIntention intent) {
		this.intent = intent;
	}
}
