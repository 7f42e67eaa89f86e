/*
 * Swing panel that lets a user map the input variables (getVariables), output variables
 * (getConstants) and oracle of one test intention Component onto services. The constructor wraps
 * each variable in an AbstractVariableAssignment and puts that same object both in a table model
 * and in a map keyed by the Variable. The assign and unAssign methods edit those shared objects,
 * and then fire a data-changed event so the matching JTable repaints. getOraclePanel splits the
 * oracle text into varsOracle entries, and each entry gets its service when the user picks one
 * from the list given to setSuts.
 */
package drasaro.utils;

import costo.graph.Component;
import costo.graph.ServiceIdentifier;
import costo.graph.Variable;
import costo.graph.expressions.KmlPredicate;

import drasaro.utils.table.AbstractVariableAssignment;
import drasaro.utils.table.Concretization;
import drasaro.utils.table.InputVarTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class TestIntentionControlPanel extends JPanel {

	private JTextArea invarlist = new JTextArea(5, 20);
	private JTextArea outvarlist = new JTextArea(5, 20);
	/**
	 * Holds the intention's properties as one bracketed list string; it is the only text area the
	 * constructor adds to the panel.
	 */
	private JTextArea oracle = new JTextArea();
	private JTable invartable;
	InputVarTableModel inputVarTModel;
	private JTable outvartable;
	InputVarTableModel outputVarTModel;
	Component intention;
	/**
	 * The values are the same objects as the rows of inputVarTModel, so edits made through this
	 * map show in the table once fireTableDataChanged is called.
	 */
	private Map<Variable, AbstractVariableAssignment> inputVarsAssignment =  new HashMap<Variable, AbstractVariableAssignment>();
	private Map<Variable, AbstractVariableAssignment> outputVarsAssignment =  new HashMap<Variable, AbstractVariableAssignment>();
	/**
	 * Candidate services for oracle assignment; setSuts appends to it and selectVariableToAssign
	 * offers it in a dialog.
	 */
	private List<ServiceIdentifier> suts = new ArrayList<ServiceIdentifier>();
	/**
	 * Maps an oracle variable name to its "operator", "value", "type" and "service" entries;
	 * getOraclePanel fills it, and a button click sets "service".
	 */
	private Map<String, Map<String, Object>> varsOracle = new HashMap<String, Map<String, Object>>();

	public TestIntentionControlPanel(Component intention) {
		super();
		this.setLayout(new FlowLayout());
		setBackground(new Color(248, 248, 255));

		this.intention = intention;

		setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createEtchedBorder(), "Test Intention"));

		ArrayList<AbstractVariableAssignment> invarassign = new ArrayList<AbstractVariableAssignment>();
		for(Variable invar : intention.getVariables().values()){
			AbstractVariableAssignment assign = new AbstractVariableAssignment(invar);
			invarassign.add(assign);
			inputVarsAssignment.put(invar,assign);
		}
		inputVarTModel = new InputVarTableModel(invarassign);
		// create the JTable and specify the model of data
		invartable = new JTable(inputVarTModel);
		invartable.setBackground(new Color(248, 248, 255));


		// Create the scroll pane and add the table to it.
		JScrollPane invarscrollPane = new JScrollPane(invartable);
		invarscrollPane.setBorder(BorderFactory
				.createTitledBorder(BorderFactory.createEtchedBorder(),
						"Input Variables"));

		invarscrollPane.setPreferredSize(new Dimension(300, 200));
		invarscrollPane.setBackground(new Color(248, 248, 255));
		add(invarscrollPane);


		ArrayList<AbstractVariableAssignment> outvarassign = new ArrayList<AbstractVariableAssignment>();
		// The intention's constants are treated as output variables and get a second table built
		// with the same model class.
		for(Variable outvar : intention.getConstants().values()){
			AbstractVariableAssignment assign = new AbstractVariableAssignment(outvar);
			outvarassign.add(assign);
			outputVarsAssignment.put(outvar,assign);
		}
		outputVarTModel = new InputVarTableModel(outvarassign);		
		// create the JTable and specify the model of data
		outvartable = new JTable(outputVarTModel);
		outvartable.setBackground(new Color(248, 248, 255));

		// Create the scroll pane and add the table to it.
		JScrollPane outvarscrollPane = new JScrollPane(outvartable);
		outvarscrollPane.setBorder(BorderFactory
				.createTitledBorder(BorderFactory.createEtchedBorder(),
						"Output Variables"));
		outvarscrollPane.setPreferredSize(new Dimension(300, 200));
		outvarscrollPane.setBackground(new Color(248, 248, 255));
		add(outvarscrollPane);



		oracle.setText(intention.getProperties().values().toString());
		JPanel oraclePanel = new JPanel();
		oraclePanel.setPreferredSize(new Dimension(200, 200));
		oraclePanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createEtchedBorder(), "Oracle Predicate"));
		oraclePanel.add(oracle);


		oraclePanel.setBackground(new Color(248, 248, 255));
		add(oraclePanel);

		// Writes each oracle predicate and its parts to standard output; the panel is not changed.
		for(KmlPredicate pred : intention.getProperties().values()){
			System.out.println("1 :"+pred);
			System.out.println("2 :"+pred.getRawValue());
			System.out.println("3 :"+pred.getExpression());
			System.out.println("4 :"+pred.getUniversals());
			System.out.println("5 :"+pred.getExpression().getCommunicationAction());


		}

	}

	// listener and event management
	private void updateIntent() {
		invarlist
				.setText(intention.getVariables().values().toString());
		invarlist.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Input Variables"));

		outvarlist.setText(intention
				.getConstants().values().toString());
		outvarlist.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Output Variables"));

		oracle.setText(intention.getProperties().values().toString());
		oracle.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Oracle"));

	}

	/**
	 * A var named "unassigned" clears the concretization; picking the state variable already set
	 * changes nothing. absvar must already have an input assignment.
	 */
	public void assignStateVarOld(Variable absvar, Variable var) {
		AbstractVariableAssignment assign = inputVarsAssignment.get(absvar);
		if(var.getName().equals("unassigned")){
			assign.setConcretetype(Concretization.NONE);		
			assign.setControlled(false);
			}else if(!var.equals(assign.getStatevar())){
			assign.setStatevar(var);
			assign.setControlled(false);
			assign.setConcretetype(Concretization.STATEVAR);
		}

		inputVarTModel.fireTableDataChanged();
	}

	/**
	 * Unbinds param when absvar has no assignment or is named "unassigned"; otherwise binds param
	 * of service sid, unless it is already the bound parameter. Binding first calls unAssignInput,
	 * so param is dropped from every other assignment's map before it is added here.
	 */
	public void assignStateVar(Variable absvar, Variable param, ServiceIdentifier sid) {
		AbstractVariableAssignment assign = inputVarsAssignment.get(absvar);
		if(assign == null || absvar.getName().equals("unassigned")){
			for(Variable var : inputVarsAssignment.keySet()){
				AbstractVariableAssignment abstAss = inputVarsAssignment.get(var);
				if(var.equals(param)){
					abstAss.removeAssignment(param);
					break;
				}
			}
		}else if(!param.equals(assign.getParameter())){
			unAssignInput(param);
			assign.setParameter(param);
			assign.setServiceToCall(sid);
			assign.addAssignment(param, sid);
			assign.setConcretetype(Concretization.PARAMETER);
		}

		inputVarTModel.fireTableDataChanged();
	}

	/**
	 * Like assignStateVar, but it also records the argument position. Unbinding removes param from
	 * the first assignment, in map order, whose position and service to call match; e.g. position
	 * 2 of service S clears only the row holding (2, S).
	 */
	public void assignInputParameter(Variable absvar, Variable param, ServiceIdentifier sid, int position) {
		AbstractVariableAssignment assign = inputVarsAssignment.get(absvar);
		if(assign == null || absvar.getName().equals("unassigned")){
			for(Variable var : inputVarsAssignment.keySet()){
				AbstractVariableAssignment abstAss = inputVarsAssignment.get(var);
				if(abstAss.getPosition()==position ){
					if(abstAss.getServiceToCall()!= null && abstAss.getServiceToCall().equals(sid)){
						abstAss.removeAssignment(param);
						break;
					}
				}
			}
		}else if(!param.equals(assign.getParameter())){
			unAssignInput(param);
			assign.setParameter(param);
			assign.setServiceToCall(sid);
			assign.setPosition(position);
			assign.addAssignment(param, sid);
			assign.setConcretetype(Concretization.PARAMETER);
		}

		inputVarTModel.fireTableDataChanged();
	}

	/**
	 * Output counterpart of assignInputParameter, working on the output map and table; a binding
	 * marks the row STATEVAR rather than PARAMETER.
	 */
	public void assignOutputParameter(Variable absvar, Variable param, ServiceIdentifier sid, int position) {
		AbstractVariableAssignment assign = outputVarsAssignment.get(absvar);
		if(assign == null || absvar.getName().equals("unassigned")){
			for(Variable var : outputVarsAssignment.keySet()){
				AbstractVariableAssignment abstAss = outputVarsAssignment.get(var);
				if(abstAss.getPosition() ==  position ){
					if(abstAss.getServiceToCall()!= null && abstAss.getServiceToCall().equals(sid)){
						abstAss.removeAssignment(param);
						break;
					}}
			}
		}else if(!param.equals(assign.getParameter())){
			unAssignOutput(param);
			assign.setParameter(param);
			assign.setServiceToCall(sid);
			assign.setPosition(position);
			assign.addAssignment(param, sid);
			assign.setConcretetype(Concretization.STATEVAR);
		}

		outputVarTModel.fireTableDataChanged();
	}

	/**
	 * Removes param from each input assignment that maps it; callers refresh the table afterwards.
	 */
	public void unAssignInput(Variable param){
		for(Variable var : inputVarsAssignment.keySet()){
			AbstractVariableAssignment abstAss = inputVarsAssignment.get(var);
			if(abstAss.getAssignment().containsKey(param)) abstAss.removeAssignment(param);
		}
	}

	public void unAssignOutput(Variable param){
		for(Variable var : outputVarsAssignment.keySet()){
			AbstractVariableAssignment abstAss = outputVarsAssignment.get(var);
			if(abstAss.getAssignment().containsKey(param)) abstAss.removeAssignment(param);
		}
	}

	/**
	 * Nothing changes when sid is null, when absvar has no assignment or when sid is already its
	 * service to call, but the table is refreshed in every case.
	 */
	public void assignRequired(Variable absvar, ServiceIdentifier sid) {
		AbstractVariableAssignment assign = inputVarsAssignment.get(absvar);
		if(sid!= null && assign != null && !sid.equals(assign.getServiceToCall())){
			assign.setControlled(true);
			assign.setServiceToCall(sid);
			assign.setConcretetype(Concretization.REQUIRED);		
		}

		inputVarTModel.fireTableDataChanged();
	}

	/**
	 * A non-null sid makes the row controlled and null makes it uncontrolled; an unknown absvar
	 * returns without refreshing.
	 */
	public void assignRequiredLink(Variable absvar, ServiceIdentifier sid) {
		if(!inputVarsAssignment.containsKey(absvar)) return;
		AbstractVariableAssignment assign = inputVarsAssignment.get(absvar);
		assign.setProviderService(sid);
		if(sid== null) assign.setControlled(false);
		else assign.setControlled(true);
		inputVarTModel.fireTableDataChanged();
	}

	/**
	 * Builds a three-column grid with one row per clause: a button to pick the service, the clause
	 * text and an empty filler label. The properties string loses every bracket and is split on "
	 * and ", so only conjunctions are separated.
	 */
	public JPanel getOraclePanel() {
		JPanel oraclePanel = new JPanel();
		oraclePanel.setLayout(new GridLayout(0, 3, 10, 10));
		oraclePanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createEtchedBorder(), "Oracle(s) assignment"));
		// The two-character operators come first, so "<=" is matched whole instead of being split
		// on "<" or "=".
		String[] operators = {"<=", ">=", "<>", "=", ">", "<"};



		String properties = this.intention.getProperties().values().toString();

		properties = properties.replace("[", "");
		properties = properties.replace("]", "");

		properties.trim();
		String[] prop_list = properties.split(" and ");
		for(String prop : prop_list){
			prop = prop.trim();
			String rawVal = prop;
			String initVal = "";
			String operator = "";
			// Each operator found splits rawVal and keeps only the left part, so later operators
			// can match only inside the name. E.g. "x <= 5" gives operator "<=", name "x" and
			// value " 5", whose leading space is kept. A clause with no operator gets "" for both
			// operator and value.
			for(String op : operators){
				if(rawVal.contains(op)){
					operator = op;
					String[] splitParts = rawVal.split(op);
					rawVal = splitParts[0];
					if(splitParts.length>=2) initVal = splitParts[1];
				}
			}
			rawVal = rawVal.trim();
			final String oracleName = rawVal;
			// A clause that starts with an operator, e.g. "<= 5", has an empty name and gets no
			// row.
			if(oracleName == null || oracleName.isEmpty()) continue;
			Variable correspVar = null;
			//find the variable corresponding to the name in the oracle
			for(Variable invar : this.intention.getVariables().values()){
				if(invar.getName().equals(oracleName)) correspVar = invar;
			}	
			if(correspVar == null){
				//find the variable corresponding to the name in the oracle
				for(Variable outvar : this.intention.getConstants().values()){
					if(outvar.getName().equals(oracleName)) correspVar = outvar;
				}	
			}			
			final JButton assignButton = new JButton("unassigned");
			// The entry read here already exists, because it is stored below before the method
			// returns. Cancelling, or having no services, leaves the button and the entry
			// unchanged.
			assignButton.addActionListener(
					new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							ServiceIdentifier abServ = selectVariableToAssign(oracleName);
							if(abServ== null) return;
							assignButton.setText(abServ.toString());
							Map<String, Object> val = varsOracle.get(oracleName);
							val.put("service", abServ);
							varsOracle.put(oracleName, val);
						}
					});

			oraclePanel.add(assignButton);
			oraclePanel.add(new JLabel(prop));
			oraclePanel.add(new JLabel(""));


			// Reusing the entry still resets "service" to null, so a second call discards the
			// services already chosen; clauses with the same name share one entry, and the later
			// clause wins.
			Map<String, Object> val = varsOracle.get(oracleName);
			if(val == null) val = new HashMap<String,Object>();
			val.put("operator", operator);
			val.put("value", initVal);
			val.put("type", correspVar == null ? null : correspVar.getType());
			val.put("service",null);

			varsOracle.put(oracleName, val);

		}

		return oraclePanel;
	}


	/**
	 * Returns the chosen service, or null when there is no intention, when there are no services
	 * or when the dialog is cancelled; the first service is preselected.
	 */
	public ServiceIdentifier selectVariableToAssign(String target) {
		if(suts == null || suts.isEmpty()) System.out.println("no srvices");
		if(intention == null || suts== null || suts.isEmpty()) return null;

		ServiceIdentifier[] tablo = new ServiceIdentifier[suts.size()];
		tablo = suts.toArray(tablo);
		return (ServiceIdentifier) JOptionPane.showInputDialog(this, "Select the service to assign to "+ target, "Assign to "+ target , JOptionPane.PLAIN_MESSAGE, null, tablo, tablo[0]);
	}

	/**
	 * Appends to the list rather than replacing it, so calling it twice offers both lists,
	 * duplicates included.
	 */
	public void setSuts(List<ServiceIdentifier> suts){
		this.suts.addAll(suts);
	}

	/**
	 * Returns the live map, so later button clicks still update what the caller holds.
	 */
	public Map<String, Map<String, Object>> getVarsOracle(){
		return this.varsOracle;
	}

	/**
	 * Returns at once if the variable already has an assignment. The prompt repeats while the name
	 * is empty or already used by an input variable. Cancelling names the variable "unassigned",
	 * which the assign methods treat as unbinding, and adds nothing.
	 */
	public void createNewInputVariable(Variable variable) {
		if(inputVarsAssignment.containsKey(variable)) return;
		String result = "";
		while("".equals(result)){
			result = JOptionPane.showInputDialog(null,"Enter new variable name:");
			if(result == null){
				variable.setName("unassigned");
				return;
			}
			for(Variable invar : intention.getVariables().values()){
						if(invar.getName().equals(result)) result = "";
					}	
		}
		variable.setName(result);
		AbstractVariableAssignment assign = new AbstractVariableAssignment(variable);
		inputVarsAssignment.put(variable,assign);
		// setVariables receives a new map holding the old variables plus this one under its name.
		HashMap<String, Variable> variables = new HashMap<String, Variable>();
		variables.putAll(intention.getVariables());
		variables.put(variable.getName(), variable);
		intention.setVariables(variables);

		// The model is rebuilt from the map's values, so the row order follows the HashMap and may
		// change.
		ArrayList<AbstractVariableAssignment> invarassign = new ArrayList<AbstractVariableAssignment>();
		invarassign.addAll(inputVarsAssignment.values());
		inputVarTModel = new InputVarTableModel(invarassign);
		// create the JTable and specify the model of data
		invartable.setModel(inputVarTModel);
		inputVarTModel.fireTableDataChanged();
	}



	/**
	 * Output counterpart of createNewInputVariable: names are checked only against the constants,
	 * and setConstants stores the result.
	 */
	public void createNewOutputVariable(Variable variable) {
		if(outputVarsAssignment.containsKey(variable)) return;
		String result = "";
		while("".equals(result)){
			result = JOptionPane.showInputDialog(null,"Enter new output variable name:");
			if(result == null){
				variable.setName("unassigned");
				return;
			}
			for(Variable outvar : intention.getConstants().values()){
						if(outvar.getName().equals(result)) result = "";
					}	
		}
		variable.setName(result);
		AbstractVariableAssignment assign = new AbstractVariableAssignment(variable);
		outputVarsAssignment.put(variable,assign);
		HashMap<String, Variable> variables = new HashMap<String, Variable>();
		variables.putAll(intention.getConstants());
		variables.put(variable.getName(), variable);
		intention.setConstants(variables);

		ArrayList<AbstractVariableAssignment> outvarassign = new ArrayList<AbstractVariableAssignment>();
		outvarassign.addAll(outputVarsAssignment.values());
		outputVarTModel = new InputVarTableModel(outvarassign);
		// create the JTable and specify the model of data
		outvartable.setModel(outputVarTModel);
		outputVarTModel.fireTableDataChanged();
	}

	
	/**
	 * Both getters return the live maps, which share their objects with the table rows.
	 */
	public Map<Variable, AbstractVariableAssignment> getInputVarsAssignment(){
		return inputVarsAssignment;
	}

	public Map<Variable, AbstractVariableAssignment> getOutputVarsAssignment(){
		return outputVarsAssignment;
	}
}
