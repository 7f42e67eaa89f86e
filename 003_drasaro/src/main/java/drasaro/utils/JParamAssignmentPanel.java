/*
 * Builds a bordered three-column grid where the user can edit an abstract name for each parameter
 * of a service. It starts with a header of an assign button and two labels. Then, for each
 * parameter, it adds a label and a text field prefilled with that parameter's name. Callers read
 * the edited names through getParamToName.
 */
package drasaro.utils;

import costo.graph.Service;
import costo.graph.Variable;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JParamAssignmentPanel extends JPanel {
	/**
	 * Keyed by the service's parameter variables; the text in each field is the abstract name
	 * currently typed for that parameter.
	 */
	Map<Variable, JTextField> paramToName = new HashMap<Variable, JTextField>();
	private NewTestHarnessCreatingProcessFrame frame;
	

	public JParamAssignmentPanel(Service serv) {
		ArrayList<Variable> params = serv.getParameters();
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Parameters"));
		this.setLayout(new GridLayout(0, 3,10,10));

		this.setBackground(new Color(248,248,255));
		
		JButton assignButton = new JButton("assign");
		add(assignButton);
		add(new JLabel("Parameter Name"));
		add(new JLabel("Abstract Name"));
		
		for(Variable param: params){
			add(new JLabel(param.toString()));
			
			// The field starts with the parameter's own name, so an untouched row keeps that name
			// as its abstract name.
			JTextField abstrName = new JTextField(param.getName());
			paramToName.put(param, abstrName);
			add(abstrName);
		}
	}
	
	JPanel getParamAssigner(final Variable v){
		JPanel assigner = new JPanel();
		JButton assignButton = new JButton("assign");
		assignButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
			}});
		
		add(assignButton);
		return null;
	}

	public Map<Variable, JTextField> getParamToName() {
		return paramToName;
	}
	
	
}
