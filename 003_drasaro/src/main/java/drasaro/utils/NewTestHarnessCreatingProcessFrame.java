/*
 * A Swing window that takes a user from a test intention component to generated harness files. It
 * picks the component under test and the services to test. It then lets each parameter, result and
 * state variable be bound to abstract variables of the intention, and fills FreeMarker templates
 * with the result. The constructor must receive an intention. select builds the assignment panels,
 * and their button listeners record bindings in the shared maps and in the intention panel.
 * generateTestHarness reads those maps, builds template models and writes the harness, tester,
 * mock and properties files under the intention factory's spec directory.
 */
package drasaro.utils;

import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.CostoLibrary;
import costo.graph.Link;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;
import costo.graph.Variable;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;
import costo.graph.visitors.VariableUsage;
import costo.graph.visitors.VariableUsageComponentVisitor;

import obnonix.ui.Activator;

import drasaro.chaine.TUtile;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class NewTestHarnessCreatingProcessFrame extends JFrame implements ActionListener {

	/**
	 * The component under test. select loads it once and reuses it on later selections, and
	 * generateTestHarness reads its libraries, links and name.
	 */
	Component rootCUT;
	Component intention;
	Variable absvar;
	/**
	 * The services chosen in the selector. Only the first one drives assignment and most of
	 * generation; see getSelectedServiceId.
	 */
	private List<ServiceIdentifier> selectedServices = null;
	Service selectedService = null;
	private ComponentFactory f = new ComponentFactory();
	private ArrayList<Variable> statevariabledata;
	
	/**
	 * Keys are the parameters, result and state variables shown in the panels. Each value is the
	 * abstract variable bound to that key, or null while it is unassigned, and generateTestHarness
	 * reports the null ones.
	 */
	protected Map<Variable, Object> usedVariables = new HashMap<Variable, Object>();
	/**
	 * Maps a mock variable name to its return type. generateMock fills it and generateVariables
	 * writes it out; entries stay across generations because the map is never cleared.
	 */
	protected Map<String, String> mocksVar = new HashMap<String, String>();
	/**
	 * Maps a required service to the abstract variable bound to it. A null value makes
	 * generateTestHarness build a mock for that service instead of an init variable.
	 */
	protected Map <Service, Object> usedServices = new HashMap<Service, Object>(); 
	private JRequiredAssignmentPanel requiredAssignment;
	
	/**
	 * Keyed by the description text built in analyzeServices, so a service appears once per
	 * distinct description.
	 */
	private Map<String,Service> callableserviceInfoMap= new HashMap <String,Service>();
	private Map<String,Service> configserviceInfoMap= new HashMap <String,Service>();
	
	//clef Abstract Variables, valeur Variable du parametre ou de l'etat
	private Map<Variable,Variable> abstrToParams= new HashMap <Variable,Variable>();
	/**
	 * Filled for every state variable when its row is built, mapping the variable to itself, and
	 * again on each binding; analyzeServices reads its values.
	 */
	private Map<Variable,Variable> abstrToState= new HashMap <Variable,Variable>();
	/**
	 * Holds at most one button per abstract variable: binding the variable elsewhere resets the
	 * previous button's text to "unassigned".
	 */
	Map<Variable,JButton> abstrToJButton= new HashMap <Variable,JButton>();

	private TestPerimeterPanel perimeterPanel;
	TestIntentionControlPanel intentionPanel;
	private JMenuItem itmGenerat=null;
	
	/**
	 * The state variables of the selected service's owner, set by assign. generateTestHarness and
	 * generateVariables need it to be non-null.
	 */
	ArrayList<Variable> compvars = null;
	
	/**
	 * Only a component flagged as an intention builds the UI, and it is also stored in the static
	 * TUtile.intention. Any other input, null included, only shows an error dialog and leaves the
	 * frame without panels or a menu.
	 */
	public NewTestHarnessCreatingProcessFrame( Component comp){
		
		if ((comp!=null)&&(comp.isIntention()==true)) {
				intention=comp;
				TUtile.intention=intention;
				
				setTitle("Test Harness Creating Process ");
				setLayout(new BorderLayout());

				//zone du haut 
				createNorthInfoZone();
				
				setJMenuBar(createMenuBar());
				
				//test perimeter
				perimeterPanel=new TestPerimeterPanel(null);
				add(perimeterPanel, BorderLayout.SOUTH);
				
				setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}else { 
			JOptionPane.showMessageDialog(null, "Can not genearte test harness.\nPlease choose a test intention file."
	                , "File type error", JOptionPane.ERROR_MESSAGE); 
		}
		
		
	}

	private void createNorthInfoZone() {
		intentionPanel=new TestIntentionControlPanel(intention);
		add(intentionPanel, BorderLayout.NORTH) ;
		
	}
	
	/**
	 * Generate starts disabled and is kept in itmGenerat so select can enable it once a component
	 * under test exists. Each item forwards its action command to actionPerformed.
	 */
	protected JMenuBar createMenuBar() {
		final JMenuBar mb= new JMenuBar();
		JMenu fileMenu= new JMenu("Harness lolo");
		fileMenu.setMnemonic(KeyEvent.VK_H);
		mb.add(fileMenu);
		
		JMenuItem itemFile= new JMenuItem("Select Target");
		itemFile.setMnemonic(KeyEvent.VK_S);
		itemFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.ALT_MASK));
		itemFile.setActionCommand("select");
		itemFile.addActionListener(this);
		fileMenu.add(itemFile);
		
		itemFile= new JMenuItem("Check concrete Mappings");
		itemFile.setMnemonic(KeyEvent.VK_C);
		itemFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.ALT_MASK));
		itemFile.setActionCommand("checkMappings");
		itemFile.addActionListener(this);
		fileMenu.add(itemFile);
		
		itemFile= new JMenuItem("Generate ");
		itemFile.setMnemonic(KeyEvent.VK_G);
		itemFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,ActionEvent.ALT_MASK));
		itemFile.setActionCommand("generate");
		itemFile.setEnabled(false);
		itemFile.addActionListener(this);
		fileMenu.add(itemFile);
		itmGenerat = itemFile;
		
		itemFile= new JMenuItem("quit");
		itemFile.setMnemonic(KeyEvent.VK_Q);
		itemFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.ALT_MASK));
		itemFile.setActionCommand("quit");
		itemFile.addActionListener(this);
		fileMenu.add(itemFile);

		return mb;	
	}

	/**
	 * Dispatches on the menu item's action command; a command not matched here does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("select".equals(e.getActionCommand())) {
			select();
			return;
		}
		if ("quit".equals(e.getActionCommand())) {
			System.out.println("quit");
			quit();
			return;
		}

		if ("generate".equals(e.getActionCommand())) {
			generateTestHarness();
			return;
		}
		
	}
	/**
	 * selection du composant sous test et des services a tester,
	 * puis remplissage de la fenetre d'assignation
	 */
	private void  select(){
		
		// The component under test is asked for only once; later selections reuse it and only
		// choose services again.
		if (rootCUT==null){
			rootCUT=selectCUT();
		}
		
		if (rootCUT == null)  return;
		
		itmGenerat.setEnabled(true);
		
		JCompositeServSelector selector=new JCompositeServSelector(rootCUT);
		ArrayList<JComponent> complist= new  ArrayList<JComponent>();
		complist.add(selector);
		// The selector dialog is modal, so getSelected reads the choice after the user closes it.
		JOptionPane.showMessageDialog(null, complist.toArray(),
				"selectionné le sytstème et les services à tester",
				JOptionPane.QUESTION_MESSAGE);
		selectedServices=selector.getSelected();
		
		// With no service chosen, Generate is disabled again, so generation cannot start without a
		// selected service.
		if (selectedServices==null||selectedServices.isEmpty()){
			JOptionPane.showMessageDialog(null, "Can not continue harness processing.\nPlease choose Service to Test.", "SUT error", JOptionPane.ERROR_MESSAGE);
			itmGenerat.setEnabled(false);
            return;
		}
		// Only the first chosen service is assigned, and its component variable is what the
		// perimeter panel shows.
		selectedService=selectedServices.get(0).getServ();
		
		//Puting ServiceId in the perimeter panel
		intentionPanel.setSuts(selectedServices);
		perimeterPanel.add(selectedServices.get(0).getCompVar());

		assign();
		
	}
	
	/**
	 * demande a l'utilisateur la variable abstraite a assigner a la cible
	 * @param varlist variables proposees
	 * @param target nom de la cible
	 * @return la variable choisie, ou null
	 */
	public Variable selectVariableToAssign(ArrayList<Variable> varlist, String target) {
        // With an empty varlist, toArray writes null into the single slot, so the dialog opens
        // with no default. The result is null when the user cancels.
        if (intention == null)  return null;
        
        Variable[] tablo= new Variable[1];
		tablo = varlist.toArray(tablo);
        Variable var =  (Variable)JOptionPane.showInputDialog(this,
                "Select the abstract variable to assign to "+target,
                "Assign to "+target,
                JOptionPane.PLAIN_MESSAGE,
                null,
                tablo,
                tablo[0]);
        System.out.println(var);
        return var;	

	}
	
	/**
	 *remplissage de la fenetre  en fonction du service slectionner dans l'arbre
	 */
	private void assign(){

		// There is nothing to assign before select has chosen a service.
		if(selectedService == null) return;
		
		JPanel assignPanel= new JPanel();
		assignPanel.setLayout(new BoxLayout(assignPanel, BoxLayout.Y_AXIS));
		assignPanel.setBorder(BorderFactory.createTitledBorder(
		                                       BorderFactory.createEtchedBorder(),
		                                       "Variable assignment for service "+getSelectedServiceId().toString()));

		//Parameters assignments
		createParamAssignPanel(assignPanel);
		
		//Assign component variables
		selectedService.accept(new VariableUsageComponentVisitor(selectedService));
		//resultat de la visite rentre dans variableusage
		VariableUsage varusage= (VariableUsage) selectedService.getProperty("variablevisit");
			
		// The visitor stores its result as the service's "variablevisit" property, read back
		// above. Only read variables declared in the service's owning component are kept, which is
		// the component state the service uses; a variable without a declaration context is
		// dropped.
		compvars= new ArrayList<Variable>();
		HashSet<Variable> readVarlist= varusage.getReadVarlist();
		if (readVarlist != null) {
			for (Variable v : readVarlist) {
				if ((v != null) 
				&&( v.getDeclarationContext() != null)
				&& (v.getDeclarationContext().equals(selectedService.getOwner()))) {
					compvars.add(v);
				}
			}
		}
		
		createCompVarPanel(assignPanel, compvars);
		
		JPanel extvarPanel= new JPanel();
		
		extvarPanel.setBorder(BorderFactory.createTitledBorder(
	            							BorderFactory.createEtchedBorder(),
	            							"External Data") );
		extvarPanel.setLayout(new GridLayout(0,2, 10, 10));
		ArrayList<Variable> extdata = new ArrayList<Variable>();
		ArrayList<Service> required = selectedService.getRequired();
		if (required != null) {
			for ( Service s : required) {
				CostoType returnCType = s.getReturnCostoType();
				//if returned type is Void, do not add as variable
				// possible for method without return type with side effects
				if ((returnCType != null) && (returnCType != CostoVoid.instance)) {
					extdata.add(new Variable(s.getName(), returnCType));
				}
			}
		}
		
		// The required-services panel gets the selected service identifier and this frame. It is
		// added after the parameter and state panels, so it appears last in the vertical box.
		requiredAssignment= new JRequiredAssignmentPanel(getSelectedServiceId(), this);
		assignPanel.add(requiredAssignment);
		
		JScrollPane sp= new JScrollPane(assignPanel);			
        add(sp,BorderLayout.CENTER);
        
		// pack resizes the frame to fit the new assignment panel.
		pack();
		
	}
	
	/**
	 * Builds one row per state variable in a three-column grid: a button to bind it, its label,
	 * and a button that opens the setter analysis. Each variable starts bound to itself in
	 * abstrToState and unassigned (null) in usedVariables. When compvars is null or empty, nothing
	 * is added.
	 */
	private void createCompVarPanel(JPanel assignPanel,
			ArrayList<Variable> compvars) {
		JPanel compvarspanel= new JPanel();
		if (compvars == null || compvars.isEmpty()) 
			return;
			
		compvarspanel.setBorder(BorderFactory.createTitledBorder(
        										BorderFactory.createEtchedBorder(),
        										"Component State") );
		compvarspanel.setLayout(new GridLayout(0, 3, 10, 10));
		ServiceIdentifier called= getSelectedServiceId();
		
		for (Variable var : compvars) {
			JButton assignButton= new JButton("unassigned");		
			JButton varsetterButton= new JButton("assign Setter");
			assignButton.setName(var.getName());
			// absvar is a field shared by every row and every listener, so it holds whichever
			// variable was handled last.
			absvar =var;
			abstrToState.put(absvar, var) ;
			abstrToJButton.put(absvar, assignButton);
			assignButton.setText(absvar.getName());
			usedVariables.put(var, null);
	        
	        assignButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	absvar= TUtile.selectInputVariableToAssign(var);
					// A null choice, from a cancelled dialog, leaves the row and its binding
					// unchanged.
					if (absvar == null) return;
					
					System.out.println(absvar.getName());
					
					// A choice whose name starts with "New Input Variable" is first created in the
					// intention panel and then bound.
					if (absvar.getName().startsWith("New Input Variable")) {
						System.out.println("Must create new variable");
						intentionPanel.createNewInputVariable(absvar);				
					}
					
					// Resetting the button that held this abstract variable before keeps the
					// one-button-per-variable rule of abstrToJButton.
					JButton existingJButton = abstrToJButton.get(absvar);
					if (existingJButton != null) {
						existingJButton.setText("unassigned");
					}
					abstrToJButton.put(absvar, assignButton);
					abstrToState.put(absvar, var);
					intentionPanel.assignStateVar(absvar, var, called);
					assignButton.setText(absvar.getName());
					abstrToJButton.put(absvar, assignButton);
					assignButton.setText(absvar.getName());
					String srvName= ((JButton) e.getSource()).getName();
					
					// The row is found through the button name, which is the state variable's
					// name. The first usedVariables key with that name receives the chosen
					// abstract variable, or null when the choice is named "unassigned".
					for (Variable vr : usedVariables.keySet()) {			
						if (vr.getName().equals(srvName)) {			
							usedVariables.put(vr, absvar.getName().equals("unassigned") ? null : absvar);		
	
							break;
						}	
					}
	            }           
	        });
			
			compvarspanel.add(assignButton);
			compvarspanel.add(new JLabel(var.toString()));
			varsetterButton.setEnabled(true);
			varsetterButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	              	assignStateVarSetter();
	            }           
	        });
			
			compvarspanel.add(varsetterButton);
		}
		
		
		
		assignPanel.add(compvarspanel);
	}

	/*
	 * Cree le panel contenant les parameters en entree puis en sortie
	 * et leur assignation aux variables de l'intention
	 * */
	private void createParamAssignPanel(
			JPanel assignPanel) {
		// Rows are the input parameters followed by the result variable when the return type is
		// not void. pos is the index in that list: for parameters a and b plus a result, a gets 0,
		// b gets 1 and the result gets 2.
		ArrayList<Variable> params= new ArrayList<Variable>(selectedService.getParameters());
		ServiceIdentifier called= getSelectedServiceId();
		if (selectedService.getReturnCostoType() != CostoVoid.instance)
			params.add(selectedService.getResultVar());
		if (params != null && !params.isEmpty()) {
			JPanel paramAssignPanel= new JPanel();
			//Creating a panel for parameters
			paramAssignPanel.setBorder(BorderFactory.createTitledBorder(
	                									BorderFactory.createEtchedBorder(),
	                									"Parameters") );
			paramAssignPanel.setLayout(new GridLayout(0, 3, 10, 10));
			
			int parampos=0;
			for (final Variable param :  params) {
				JButton assignButton= new JButton("unassigned");
				final int pos =parampos;
				assignButton.addActionListener(new ActionListener() {
					/**
					 * choix de la variable abstraite a assigner au parametre
					 */
					public void actionPerformed(final ActionEvent e) {
						Variable absvar = null;
						// The result variable is recognised by identity and is bound from the
						// output variables; every other row is bound from the input variables.
						if (param == selectedService.getResultVar()) {
							absvar =TUtile.selectOutputVariableToAssign(param);
							if (absvar != null && absvar.getName().startsWith("New Output Variable")) {
								System.out.println("Must create new output variable");
								intentionPanel.createNewOutputVariable(absvar);
							}
						}else {
							absvar =TUtile.selectInputVariableToAssign(param);
							if (absvar != null && absvar.getName().startsWith("New Input Variable")) {
								System.out.println("Must create new input variable");
								intentionPanel.createNewInputVariable(absvar);
							} 
							
						}
						
						// A cancelled choice leaves the row and its previous binding unchanged.
						if(absvar == null) return;
						JButton existingJButton= abstrToJButton.get(absvar);
						if (existingJButton != null) {
								existingJButton.setText("unassigned");
						}
						abstrToJButton.put(absvar, assignButton);
						abstrToParams.put(absvar, param);
						if (param == selectedService.getResultVar()) {
							intentionPanel.assignOutputParameter(absvar, param, called, pos);
						}else {
							intentionPanel.assignInputParameter(absvar, param, called, pos);
						}
						assignButton.setText(absvar.getName());
					}			
				});
				//la ligne
				paramAssignPanel.add(assignButton);
				paramAssignPanel.add(new JLabel(param.toString()));
				// The empty label fills the third grid column, so each parameter takes a full row.
				paramAssignPanel.add(new JLabel(""));
		
				// Every row is registered in usedVariables with a null value.
				usedVariables.put(param, null);
				parampos++;
			}
			
			
			assignPanel.add(paramAssignPanel);
		}
		
		
	}

	/**
	 * release the first selected service
	 * @return the first selected service identifier
	 */
	private ServiceIdentifier getSelectedServiceId() {
		// Requires select to have stored a non-empty selection; calling this earlier throws.
		return selectedServices.get(0);
	}
	

	/**
	 * The chooser opens in the intention's file path. The chosen file's directory loads a
	 * component factory, and the file name names the component inside it. An explicit cancel
	 * returns null, and so does a read error, after showing a dialog.
	 */
	private Component  selectCUT() {
		 JFileChooser fd = new JFileChooser(intention.getFilePath());

		        int ret = fd.showOpenDialog(this);
		        
		        if(ret ==JFileChooser.CANCEL_OPTION) return null;
		    
		       File file = fd.getSelectedFile();
		          String compname = file.getName();
		          String abspath = file.getParent();
		          
		          ComponentFactory cf = null;        
		          
		          try {
		        	cf = Activator.getDefault().getComponentFactory(abspath);
		      	} catch (IOException e) {
		      		e.printStackTrace();
		      		JOptionPane.showMessageDialog(null, "Can not read the components of "+abspath, "File error", JOptionPane.ERROR_MESSAGE);
		      		return null;
		      	}

		        return cf.getComponent(compname);
		}	
	protected void quit(){
		// Disposing the frame matches the DISPOSE_ON_CLOSE behaviour set in the constructor.
		dispose();
	}


	/**
	 * analyses the services for setting state variables
	 */
	private void analyzeServices() {
		// Collects the state variables known to abstrToState, which includes every compvars entry
		// because each is bound to itself when its row is built. It then checks each service of
		// the owner returned for criterion 1. A service qualifies when its modified variables
		// intersect those state variables, and its description becomes the key. It goes into the
		// config map when its name is in the owner interface's config list and into the callable
		// map when it is listed as provided, so it can land in both. The maps are not cleared, so
		// entries from earlier calls remain.
		statevariabledata= new ArrayList<Variable>();
		statevariabledata.addAll(abstrToState.values());
		System.out.println("statevars: "+statevariabledata);
		for ( Service serv : selectedService.getOwner().getServicesMeetingCriterion(1)) {
			VariableUsageComponentVisitor visitor= new VariableUsageComponentVisitor(selectedService);
			serv.accept(visitor);
			VariableUsage varusage= visitor.getVariableUsage();

			ArrayList<Variable> compVars = new ArrayList<Variable>(statevariabledata);
			// Variable modified by the service
			HashSet<Variable> writeVarlist= new HashSet<Variable>(varusage.getModifiedVarlist());
			// retainAll keeps only the modified variables that are state variables; for example,
			// modified {x, tmp} against state {x, y} leaves {x}.
			writeVarlist.retainAll(statevariabledata);
			//select services potentially modifying selected StateVar
			if(!writeVarlist.isEmpty()){
	    		String info = (serv.getSignature() + "\n"+ " modified vars: " + writeVarlist + "\n");
	    		info=info+"\n dependencies" + serv.getInterface().getExtrequired();
	    		// The post clause is optional and is appended only when present.
	    		if (serv.getPostClause() != null) {
		    		info=info+"\n"+ " post " + serv.getPostClause().toString() ;
	    		}
	    		
	    		//test si service appartient à config services
	    		if (serv.getOwner().getInterface().getConfig().contains(serv.getName()))
	    		configserviceInfoMap.put(info, serv);
	    		//test si commun à callable services
	    		if (serv.getOwner().getInterface().getProvided().contains(serv.getName()))
	    		callableserviceInfoMap.put(info, serv);				
			

			}
		}
		
	
		
	}

	private void assignStateVarSetter() {
		//choix des services modifiant l'etat
		analyzeServices();
		
		ArrayList<JComponent> componentlist= new ArrayList<JComponent>();
		
		if (callableserviceInfoMap.isEmpty()) {
			componentlist.add(new JLabel("No direct modifier service found")
							  );
		}else {
			ArrayList<String> orderedcallable= new ArrayList<String> (callableserviceInfoMap.keySet());
			JCheckPanel callablepanel= new JCheckPanel (orderedcallable, true);
			componentlist.add(new JLabel("modifier services") );
			componentlist.add(callablepanel);
		}
		
		if (configserviceInfoMap.isEmpty()) {
			componentlist.add(new JLabel("No config service found")
			  );
		}else {
			ArrayList<String> orderedconfig= new ArrayList<String> (configserviceInfoMap.keySet());
			JCheckPanel callablepanel= new JCheckPanel (orderedconfig, true);
			componentlist.add(new JLabel("config services") );
			componentlist.add(callablepanel);
		}
		
		
		JOptionPane.showMessageDialog(
				null
				,componentlist.toArray()
				,"data binding: component state"
				,JOptionPane.QUESTION_MESSAGE
		);
		selectedService.getReturnCostoType();
		
		}
	

	/**
	 * Shows the same dialog as the two-argument overload. With withMock, it appends a choice named
	 * "Use a new Mock" whose type is the target's type plus "Mock", so type Int gives IntMock. The
	 * choice is appended to the caller's own list.
	 */
	public Variable selectVariableToAssign(ArrayList<Variable> varlist, Variable target, boolean withMock) {
        if (intention == null)  return null;
        if (withMock){
        	varlist.add(new Variable("Use a new Mock", new CostoType(target.getType()+"Mock")));
        	
        }
        
        Variable[] tablo= new Variable[1];
		tablo = varlist.toArray(tablo);
        Variable var =  (Variable)JOptionPane.showInputDialog(this,
                "Select the abstract variable to assign to "+target,
                "Assign to "+target,
                JOptionPane.PLAIN_MESSAGE,
                null,
                tablo,
                tablo[0]);
        System.out.println(var);
        return var;	

	    }
	
	
	public void generateTestHarness() {
		// Both checks below only show messages, and generation goes on after them.
		String errorMsg = "";
		for (Service serv : usedServices.keySet()) {
			if (usedServices.get(serv) == null) {
				if (!errorMsg.isEmpty()) errorMsg += "\n";
				errorMsg += serv.getName();
			}
		}
		if (!errorMsg.isEmpty()) {
			JOptionPane.showMessageDialog(null, "These services are unassigned :\n"+errorMsg, "Errors", JOptionPane.ERROR_MESSAGE);
		}
		
		errorMsg = "";
		for (Variable var : usedVariables.keySet()) {
			if (usedVariables.get(var) == null) {
				if (!errorMsg.isEmpty()) errorMsg += "\n";
				errorMsg += "\t- "+var.getName();
			}
		}
		if (!errorMsg.isEmpty()) {
			JOptionPane.showMessageDialog(null, "These variables are unassigned :\n"+errorMsg, "Errors", JOptionPane.ERROR_MESSAGE);
		}
		
		// Requires rootCUT and compvars to be set, so select and assign must have run first.
		List<CostoLibrary> arrayLibs = rootCUT.getLibraries();
		
		List<Map<String, Object>> components = new ArrayList<Map<String, Object>>();
		List<Map<String, String>> assemblies = new ArrayList<Map<String, String>>(); 
		Map<String, Object> component = null;
		List<Map<String, String>> variables = null;
		Map<String, String> variable = null;
		ServiceIdentifier defaultServId = null;
		// Builds one component entry per selected service, named after its component variable and
		// typed by the owner. Every entry lists the same compvars that assign built.
		for(ServiceIdentifier servId : selectedServices) {
			if (defaultServId == null) defaultServId = servId;
			
			component = new HashMap<String, Object>();
			component.put("name", servId.getCompVarName());
			component.put("type", servId.getServ().getOwner().getName());
			
			String conf_params = "";
			variables = new ArrayList<Map<String,String>>();
			for(Variable var : compvars) {
				// Each state variable becomes a configuration parameter "v_"+name, so x and y give
				// conf_params "v_x, v_y". Its value is the name of the bound abstract variable,
				// found by name in usedVariables, or the variable's own name when it is unbound.
				String varName = "v_"+var.getName();
				variable = new HashMap<String, String>();
				variable.put("name", varName);
				variable.put("type", var.getType());
				variable.put("vname", var.getName());
				String value = var.getName();
				for (Variable vr : usedVariables.keySet()) {			
					if (vr.getName().equals(var.getName())) {			
						if (usedVariables.get(vr) != null) value = ((Variable) usedVariables.get(vr)).getName();
						break;
					}
				}
				variable.put("value", value);
				variables.add(variable);
				if (!conf_params.isEmpty()) conf_params += ", ";
				conf_params += varName;
			}
			component.put("variables", variables);
			component.put("conf_params", conf_params);
			components.add(component);
		}
		
		// ajout tester
		Map<String, String> tester = new HashMap<String, String>();
		// The tester name "tc" and the type <intention>_Tester match the component that
		// generateTester writes.
		tester.put("name", "tc");
		tester.put("type", intention.getName()+"_Tester");
		
		// ajout cut
		Map<String, String> cut = new HashMap<String, String>();
		cut.put("name", selectedServices.get(0).getCompVarName());
		cut.put("type", selectedServices.get(0).getCompVar().getTypeName());
		
		// ajout assembly sur sut.selectedService et tester.selectedService
		Map<String, String> assembly = new HashMap<String, String>();
		// The assembly connects the same-named service of the component under test and of the
		// tester, for example cut1.compute to tc.compute.
		assembly.put("name", "suttes");
		assembly.put("type", "p-r");
		assembly.put("service1", cut.get("name")+"."+selectedService.getName());
		assembly.put("service2", tester.get("name")+"."+selectedService.getName());
		assemblies.add(assembly);
		
		List<Map<String, String>> init_vars = new ArrayList<Map<String,String>>();
		
		
		// on recupere les liens de l'assembly pour ajouter les variables de sut, et ajouter les mocks et les assemblies avec le sut
		// seuls les liens requis par le composant du service selectionne sont pris en compte
		Map<String, Link> links = rootCUT.isComposite() ? rootCUT.getComposition().getAssembly().getLinks() : new HashMap<String, Link>();
		List<Map<String, Object>> componentsAssembly = new ArrayList<Map<String,Object>>(); 
		int counter = 1;
		boolean generated = true;
		for(String ky : links.keySet()) {
			Link link = links.get(ky);
			ServiceIdentifier servIdenReq = link.getRequired();
			// Keeps only links whose required end is on the first selection's component variable
			// (by identity) and whose required service is also required by the selected service.
			if (servIdenReq != null 
				&& servIdenReq.getCompVar() == selectedServices.get(0).getCompVar()
				&& selectedService.getRequired().contains(servIdenReq.getServ())) {
				String name="", type="", conf_params = "";
				String retType = link.getProvided().getServ().getReturnCostoType().getName();
				// An unbound required service gets a mock. For example, provider variable s1 with
				// service read returning Int gives variable s1read and component s1readmock of
				// type IntMock, configured with getData("s1read", "Int"). It also gets assembly
				// new1, linking s1readmock.value to the cut's required service.
				if (usedServices.get(link.getRequired().getServ()) == null) {
					String varName = name = link.getProvided().getCompVarName()+link.getProvided().getServ().getName();
					name = varName + "mock";
					type = retType + "Mock";
					conf_params = "getData(\""+varName+"\", \""+retType+"\")";
					
					// create mock
					generated &= generateMock(type, varName, retType);
					
					// add component
					Map<String, Object> compAssembly = new HashMap<String, Object>();
					compAssembly.put("name", name);
					compAssembly.put("type", type);
					compAssembly.put("conf_params", conf_params);
					componentsAssembly.add(compAssembly);
					
					// add assembly
					assembly = new HashMap<String, String>();
					assembly.put("name", "new"+counter);
					assembly.put("type", "p-r");
					assembly.put("service1", compAssembly.get("name")+".value");
					assembly.put("service2", cut.get("name")+"."+link.getRequired().getServ().getName());
					assemblies.add(assembly);
					counter++;
				} else {
					// service requis assigne a une variable : initialisation de la variable du sut
					String vname = link.getProvided().getCompVarName()+link.getProvided().getServ().getName();
					name = link.getRequired().getServ().getName();
					String value = ((Variable) usedServices.get(link.getRequired().getServ())).getName();
					type = retType;
					
					variable = new HashMap<String, String>();
					variable.put("cmpname", selectedServices.get(0).getCompVarName());
					variable.put("type", type);
					variable.put("name", name);
					variable.put("vname", vname);
					variable.put("value", value);
					init_vars.add(variable);
				}
			}
		}
		
		
		// generate libraries
		String libs_used = "PLATOONTESTLIB";
		for(CostoLibrary lib : arrayLibs) {
			if (!lib.getName().equalsIgnoreCase("DEFAULT")) {
				if (!libs_used.isEmpty()) libs_used += ", ";
				libs_used += lib.getName();
			}
		}
		
		SimpleHash modelRoot=new SimpleHash(); 
		modelRoot.put("app_name", intention.getName()+"_TH");
		modelRoot.put("itf_provided", "");
		modelRoot.put("itf_required", "");
		modelRoot.put("itf_config", "");
		modelRoot.put("itf_autorun", "");
		modelRoot.put("components", components);
		modelRoot.put("components_assembly", componentsAssembly);
		modelRoot.put("assemblies", assemblies);
		modelRoot.put("libs_used", libs_used);
		modelRoot.put("tester", tester);
		modelRoot.put("cut", cut);
		modelRoot.put("init_vars", init_vars);
		
		try {
			Configuration config = new Configuration();
			// Templates are loaded from the "templates" path relative to this class.
			config.setClassForTemplateLoading(this.getClass(), "templates");
			Template tempmodel= config.getTemplate("HarnessTest.ftl");
			// The harness is written as <intention>_TH.kcp in the factory's spec directory. The
			// try-with-resources closes the writer even when processing fails.
			String path = intention.getFactory().getAbsSpecDir()+File.separator+intention.getName()+"_TH.kcp";
			try (java.io.Writer out=new FileWriter(path)) {
				tempmodel.process( modelRoot,out);
			}
			
			// The harness file is already on disk at this point, so a failing tester or properties
			// file leaves it there. The IOException thrown below leads to the same failure dialog
			// as a template error.
			generated &= generateTester();
			generated &= generateVariables(intention.getName()+"_TH");
			if (!generated) throw new IOException("a generated file could not be written");
			
			JOptionPane.showMessageDialog(null, "Generarion successfully finished.\nFile generated: "+path, "Finished", JOptionPane.INFORMATION_MESSAGE);
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(null, "Generarion failled", "Finished", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
		
	
	}
	
	public boolean generateTester() {
		// Builds the tester model from the selected service. servparams lists "name: type" pairs,
		// such as "a: Int, b: Bool", and each parameter is also passed with its own name as its
		// value. The result variable is the lower-cased service name plus "result", so Compute
		// gives computeresult.
		String sutVarName = selectedService.getName().toLowerCase() + "result";
		String servparams = "";
		List<Map<String, String>> varsSUT = new ArrayList<Map<String,String>>();
		for(String key : selectedService.getParametersMap().keySet()) {
			if (!servparams.isEmpty()) servparams += ", ";
			Variable var = selectedService.getParametersMap().get(key);
			servparams += var.getName()+": "+var.getType();
			
			Map<String, String> infosVar = new HashMap<String, String>();
			infosVar.put("name", var.getName());
			infosVar.put("type", var.getType());
			infosVar.put("value", var.getName());
			varsSUT.add(infosVar);
		}
		
		// construit le verdict a partir des oracles du service selectionne
		String verdict = "";
		boolean isVerdictDefined = false;
		for(String oracleName : intentionPanel.getVarsOracle().keySet()) {
			Map<String, Object> varMap = intentionPanel.getVarsOracle().get(oracleName);
			if (varMap.get("service") != null
				&& varMap.get("service") == getSelectedServiceId() ) {
				
				if (!verdict.isEmpty()) verdict += " and ";
				String oracleType = (String) varMap.get("type");
				verdict += sutVarName +" "+varMap.get("operator")+" getData(\""+oracleName+"\", \""+oracleType+"\")";
				isVerdictDefined =true;
			}
		}
		// An empty verdict is still passed to the template; only a console note is printed.
		if (!isVerdictDefined) {
			System.out.println("no verdict defined");
		}
		
		SimpleHash modelRoot=new SimpleHash(); 
		modelRoot.put("tester_name", intention.getName()+"_Tester");
		modelRoot.put("testcase_name", "testcase1");
		modelRoot.put("tested_serv", selectedService.getName());
		modelRoot.put("variable", sutVarName);
		modelRoot.put("verdict", verdict);
		// Liste de tous les parametres du service sut (avec nom, type, et nom de la variable associée)
		modelRoot.put("vars_sut", varsSUT);
		modelRoot.put("type", selectedService.getReturnCostoType());
		modelRoot.put("params_tested_serv", servparams);
		
		// generate libraries
		modelRoot.put("libs_used", "PLATOONTESTLIB,PLATOONLIB,DEFAULT");
		
		try {
			Configuration config = new Configuration();
			config.setClassForTemplateLoading(this.getClass(), "templates");
			Template tempmodel= config.getTemplate("ComponentTester.ftl");
			String path = intention.getFactory().getAbsSpecDir()+File.separator+intention.getName()+"_Tester.kcp";
			try (java.io.Writer out=new FileWriter(path)) {
				tempmodel.process( modelRoot,out);
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean generateMock(String mockName, String varName, String retType) {
		// Records the mock variable first, so it reaches the properties file even when the mock
		// file already exists. An existing <mockName>.kcp is kept and counts as success. The
		// provided service is the lower-cased return type plus "data", so Int gives intdata.
		mocksVar.put(varName, retType);
		
		System.out.println("--- Creating new mock name:"+mockName+" type:"+retType);
		String path = (intention.getFactory().getAbsSpecDir()+File.separator+mockName+".kcp");
		System.out.println("path:"+path);
		File file = new File(path);
		if (file.exists()) return true;
		System.out.println(mockName+" not presents");
		SimpleHash modelRoot=new SimpleHash(); 
		modelRoot.put("mock_name", mockName);
		modelRoot.put("var_name", varName);
		modelRoot.put("provided", retType.toLowerCase()+"data");
		modelRoot.put("libs_used", "PLATOONTESTLIB");
		modelRoot.put("return_type", retType);
		try {
			Configuration config = new Configuration();
			config.setClassForTemplateLoading(this.getClass(), "templates");
			Template tempmodel= config.getTemplate("Mock.ftl");
			try (java.io.Writer out=new FileWriter(path)) {
				tempmodel.process( modelRoot,out);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean generateVariables(String compName) {
		// Collects name and type pairs in this order: state variables (the bound abstract name or
		// their own name), service parameters other than the result variable, each required
		// service with its result type, every recorded mock, and the oracles of the first selected
		// service. They are written to data/<compName>.properties under the spec directory.
		List<Map<String, String>> variables = new ArrayList<Map<String,String>>();
		Map<String, String> varStr = null;
		// ajout variables formelles (etat)
		for(Variable var : compvars) {
			varStr = new HashMap<String, String>();
			varStr.put("vname", usedVariables.get(var) != null ? ((Variable) usedVariables.get(var)).getName() : var.getName());
			varStr.put("vtype", var.getType());
			variables.add(varStr);
		}
		
		// ajout parametres service sut
		for(Variable var : selectedService.getParameters()) {
			if (var != selectedService.getResultVar()) {
				varStr = new HashMap<String, String>();
				varStr.put("vname", var.getName());
				varStr.put("vtype", var.getType());
				variables.add(varStr);
			}
		}

		// variables requises
		ArrayList<Service> required = selectedService.getRequired();
		for ( Service serv : required) {
			varStr = new HashMap<String, String>();
			varStr.put("vname", serv.getName());
			varStr.put("vtype", serv.getResultVar().getType());
			variables.add(varStr);
		}
		
		for(String mockName : mocksVar.keySet()) {
			varStr = new HashMap<String, String>();
			varStr.put("vname", mockName);
			varStr.put("vtype", mocksVar.get(mockName));
			variables.add(varStr);
		}
		
		for (String oracleName : intentionPanel.getVarsOracle().keySet()) {
			Map<String, Object> varMap = intentionPanel.getVarsOracle().get(oracleName);
			if (varMap.get("service") != null
				&& varMap.get("service") == getSelectedServiceId() ) {
				varStr = new HashMap<String, String>();
				varStr.put("vname", oracleName);
				varStr.put("vtype", varMap.get("type").toString());
				variables.add(varStr);
			}
		}
		
		// creation fichier ici
		String path = intention.getFactory().getAbsSpecDir()+File.separator+"data";
		File dir = new File(path);
		// The data directory is created only when it is missing. mkdir makes one level, so the
		// spec directory itself must already exist, and a failure returns false.
		if (!dir.isDirectory()) {
			if (!dir.mkdir()) {
				// erreur
				return false;
			}
		}
		
		path += File.separator+compName+".properties";
		
		SimpleHash modelRoot=new SimpleHash(); 
		modelRoot.put("component_vars", variables);
		modelRoot.put("component_name", rootCUT.getName());
		try {
			Configuration config = new Configuration();
			config.setClassForTemplateLoading(this.getClass(), "templates");
			Template tempmodel= config.getTemplate("component_variables.ftl");

			try (java.io.Writer out=new FileWriter(path)) {
				tempmodel.process( modelRoot,out);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
		public static void main(String[] args) {
		 // With no intention, the constructor only shows the error dialog, and the frame stays
		 // hidden.
		 NewTestHarnessCreatingProcessFrame test= new NewTestHarnessCreatingProcessFrame(null);
		 test.pack();
		 test.setVisible(false);
		} 

}
