/*
 * Wraps a component variable as a mock whose state parameter and provided services the user binds
 * to variables through Swing panels. compParams maps each state parameter to its chosen variable,
 * or null while unassigned, and setConf, isAssigned and both counters read it. It is filled only
 * when setVisible(true) first shows the mock: that adds a tab, then setView builds the panels
 * through getCompVarPanel. Until then compParams is empty, so setConf leaves the configuration
 * empty and isAssigned checks only the provided services.
 */
package drasaro.chaine;

import costo.graph.ComponentVariable;
import costo.graph.ServiceIdentifier;
import costo.graph.Variable;
import costo.graph.types.CostoType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A mock component is a variable assignment of a component
 *
 */

public class TMock implements ITComponent{

	/**
	 * Only stored and returned by setCut and isCut.
	 */
	private boolean isCut = false;
	private ComponentVariable compVar = null;
	private List<TService> required = new ArrayList<TService>();
	private List<TService> provided = new ArrayList<TService>();
	/**
	 * Stacks the state panel, provview and reqview, in the order setView adds them.
	 */
	protected JPanel view = new JPanel() ;
	/**
	 * Placed into view by setView; required services themselves are kept in the required list,
	 * which getLinks reads.
	 */
	protected JPanel reqview = new JPanel() ;
	protected JPanel provview = new JPanel();
	private String conf = "";
	private CostoType type = null;
	
	//configurable parmaters seted up in each intention panel by user
	private Map<Variable, Variable> compParams = new HashMap<Variable, Variable>();
	
	//is this mock visible to the used?
	private boolean visible = false;

	/**
	 * Configures only reqview and provview; view is laid out later in setView.
	 */
	public TMock(ComponentVariable comp, CostoType type){
		this.compVar = comp;
		this.type = type;
		
		//Required  service panel
		this.reqview.setBorder(BorderFactory.createTitledBorder(
              		BorderFactory.createEtchedBorder(), "All Required Services"));
        // A row count of 0 lets the grid grow to any number of rows, three per row, with 10 px
        // gaps.
        this.reqview.setLayout(new java.awt.GridLayout(0,3, 10, 10));
        this.reqview.setBackground(new Color(248, 248, 255));
		
    	//provided
        this.provview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "All Provided Services"));
        this.provview.setLayout(new BoxLayout(this.provview, BoxLayout.Y_AXIS));
        this.provview.setBackground(new Color(248, 248, 255));
	}
	
	
	/**
	 * Each call builds one "value" variable of this mock's type and enters it in compParams mapped
	 * to null, so the mock counts as unassigned until the user picks a variable.
	 */
	public JPanel getCompVarPanel(){
		//component Configuration parameters
		List<Variable> compvars = new ArrayList<Variable>();
		// this.type must be non-null here because its name is read on the next line.
		Variable valueVar = new Variable("value",this.type);
		valueVar.setType(this.type.getName());
		compvars.add(valueVar);
		JPanel compvarspanel= new JPanel();
		if(compvars != null && !compvars.isEmpty()){
				compvarspanel.setBorder(BorderFactory.createTitledBorder(
		                BorderFactory.createEtchedBorder(), "Component State"));
		        compvarspanel.setLayout(new java.awt.GridLayout(0,2, 10, 10));
		        compvarspanel.setBackground(new Color(248, 248, 255));
		        
		        // Stays null, so assignStateVar always receives no service identifier from this
		        // panel.
		        ServiceIdentifier called = null;
				for(final Variable var: compvars){
					//we assume, all provided parameters are custom functional parameters (e.g component creator value)
					//so the user should most likely create a new variable to add to the panel
						
						this.compParams.put(var,null);
						JButton assignButton = new JButton("unassigned");
						final JButton varsetterButton = new JButton("assign Setter");
						
					    assignButton.setName(var.getName());
						//Assign button: select an variable
					    assignButton.addActionListener(new ActionListener() {
					    	@Override
							public void actionPerformed(ActionEvent e) {
					    		//selet variable to assigned to the parameter
								//variable and parameter must have the same type
					    		Variable absvar = TUtile.selectInputVariableToAssign(var);
					    		if(absvar == null)
					    			return;
					    		// A name with this prefix is a placeholder, so the variable is
					    		// created before it is assigned.
					    		if(absvar.getName().startsWith("New Input Variable")){
					    			System.out.println("Must create new variable");
					    			TUtile.intentionPanel.createNewInputVariable(absvar);
					    		}
								TUtile.intentionPanel.assignStateVar(absvar, var,called);
								assignButton.setText(absvar.getName());
								// Picking the entry named "unassigned" maps the parameter back to
								// null and disables the setter, so isAssigned returns false again.
								if(!absvar.getName().equals("unassigned")){
									TMock.this.compParams.put(var, absvar);
									varsetterButton.setEnabled(true);
								}else{
									TMock.this.compParams.put(var, null);
									varsetterButton.setEnabled(false);
								}
					    		// Runs after every selection, including one that clears the
					    		// parameter.
					    		TUtile.evaluateStateAssigments();
							}
					    });
					    //Show assign button
						compvarspanel.add(assignButton);
						//Show Label
						compvarspanel.add(new JLabel(var.toString()));
				   
				    // Starts disabled and is enabled only while a variable is assigned; its
				    // listener does nothing.
				    varsetterButton.setEnabled(false);
				    varsetterButton.addActionListener(new ActionListener() {
				    	@Override
						public void actionPerformed(ActionEvent e) {
				    	}
					});
				}
				return compvarspanel;
		}//comp parameters
		return compvarspanel;
	}
	
	public void setView(){
		//Add comp variable
		this.view.setLayout(new BoxLayout(this.view, BoxLayout.Y_AXIS));
		this.view.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Variable assignment for service "+this.compVar.getTypeName()));
		this.view.setBackground(new Color(248, 248, 255));
		//View component state
		this.view.add(getCompVarPanel());
		//View provided
		this.view.add(provview);
		//View required tservices
		this.view.add(reqview);
	}


	@Override
	public void setConf() {
		//Compute component configuration
		this.conf = "";
		// Joins assigned names with ", " and wraps them in the variable name: for compParams
		// {value -> x} and variable name m the result is "m.conf(x)". An unassigned parameter
		// contributes an empty string.
		for(Variable var: this.compParams.keySet()){
			System.out.println("Var"+var.getName());
			if(!conf.isEmpty())
				conf+=", ";
			String val ="";
			if(this.compParams.get(var)!=null)
				val  = this.compParams.get(var).getName();
			this.conf+=val;
		}
		// Empty when no parameter has an assigned name, and then conf stays "".
		if(!conf.isEmpty())
			this.conf = this.compVar.getVarName()+".conf("+conf+")";
	}

	public ComponentVariable getCompVar(){
		return this.compVar;
	}
	
	/**
	 * Returns true only if every parameter is mapped to a non-null variable and every provided
	 * service reports itself assigned. With no parameters and no provided services it is true, and
	 * required services are not checked.
	 */
	public boolean isAssigned() {
		// check all parameters and provided
		System.out.println("Checking "+this.compVar.getVarName());
		System.out.println("* All parameters *");
		for(Variable var: this.compParams.keySet()){
			if(this.compParams.get(var) == null)
				return false;
		}
		System.out.println("* All provided *");
		for(TService tserv: this.provided){
			if(!tserv.isAssigned())
				return false;
		}
		
		//Passed
		return true;
	}
	@Override
	public List<Map<String,String>> getLinks() {
        System.out.println("* TMOCK All required Links *");
		//collect all required
		List<Map<String,String>> links = new ArrayList<Map<String,String>>();
		// One link map per required service, in list order.
		for(TService tserv: this.required){
			links.add(tserv.getLink());
		}
		return links;
	}
	@Override
	public void setCut(boolean b) {
		this.isCut = b;
		
	}
	@Override
	public boolean isCut() {
		return isCut;
	}

	
	public void setConf(String conf){
	}
	
	@Override
	public String getConf() {
		return this.conf;
	}

	@Override
	public List<TService> getProvided() {
		return this.provided;
	}


	@Override
	public List<TService> getRequired() {
		return this.required;
	}

	@Override
	public boolean isVisible() {
		return this.visible ;
	}

	@Override
	public void setVisible(boolean b) {
		// The tab is added only when the mock goes from hidden to visible, and setView fills view
		// after it is already wrapped in the scroll pane.
		if(b && !this.visible){
			TUtile.frame.tabPanel.addTab(this.getCompVar().getVarName(), new JScrollPane(this.view));
			setView();
		}
		this.visible = b;
	}

	
	@Override
	public void addProvided(TService tserv) {
		// Adding each service and its panel only once keeps provided and the provview children
		// aligned by index, which removeProvided relies on.
		if(!provided.contains(tserv)){
			provided.add(tserv);
			//add panel to view
			provview.add(tserv.getMockProvPanel());
			System.out.println("tmock addprovided ****");
		}
	}


	@Override
	public int getTotalToAssign() {
		// Parameters plus every provided service's attributes: one parameter and services with 2
		// and 3 attributes give 1 + 2 + 3 = 6.
		int total = this.compParams.size();
		//provided: add provided service attributes to assign
		for(TService tserv: provided){
			if(tserv.getServParams() != null)
				total += tserv.getServParams().size();
		}
		return total;
	}


	@Override
	public int getTotalAssigned() {
		// Counts only non-null entries: value assigned and one service with 2 of 3 attributes set
		// gives 3.
		int total = 0;
		for(Variable var: this.compParams.keySet()){
			if(this.compParams.get(var)!=null)
				total++;
		}
		//provided: add provided service attributes assigned
			if(provided != null){
			for(TService tserv: provided){
				if(tserv.getServParams() != null){
					for(String attr: tserv.getServParams().keySet()){
						if(tserv.getServParams().get(attr) != null){
							total++;
						}
					}
				}
			}
			}
			return total;
	
	}


	@Override
	public void removeProvided(TService tserv) {
		//remove its panel from view
		int index = provided.indexOf(tserv);
		if(index >= 0)
			provview.remove(index);
		provided.remove(tserv);
		
	}


	@Override
	public boolean isMock() {
		// Always true for this type.
		return true;
	}


	public CostoType getType() {
		return type;
	}


	/**
	 * Affects only panels that getCompVarPanel builds after the change.
	 */
	public void setType(CostoType type) {
		this.type = type;
	}	
}
