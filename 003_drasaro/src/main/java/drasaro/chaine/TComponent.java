/*
 * Builds the Swing editing tab for one component variable and records how its state variables are
 * bound to input variables. addProvided gathers provided TService entries, and through them the
 * services they require, into two panels. getCompVarPanel runs a variable-usage visitor on the
 * service named by sid to find the state variables it reads, then finds the services that write
 * them. The "assign Setter" dialogs let the user narrow those to chosen parameters and rebuild the
 * state panel. compParams is shared by the buttons, setConf, isAssigned and the two counters, and
 * getCompVarPanel reads sid, which only the two-argument constructor sets.
 */
package drasaro.chaine;

import costo.graph.ComponentVariable;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;
import costo.graph.Transition;
import costo.graph.Variable;
import costo.graph.visitors.VariableUsage;
import costo.graph.visitors.VariableUsageComponentVisitor;

import drasaro.utils.JCheckPanel;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TComponent implements ITComponent {
    
	/**
	 * Set to true by setVisible when this component's variable name equals that of the system
	 * under test's component.
	 */
	private boolean isCut = false;
    private ComponentVariable compVar = null;
    /**
     * Both lists reject duplicates through contains, so equality of TService decides what counts
     * as already present.
     */
    private List<TService> required = new ArrayList<TService>();
    private List<TService> provided = new ArrayList<TService>();
    /**
     * Services whose writes touch one of the state variables found by getCompVarPanel; recomputed
     * there and handed to assignStateVarSetter by the "assign Setter" button.
     */
    private Set<Service> ServiceModifier = new HashSet<Service>();
    
    /**
     * Tab content; setView puts the state panel at index 0, and getCompVarPanelModified relies on
     * that position when it swaps the panel.
     */
    protected JPanel view = new JPanel();
    protected JPanel ComponentStateView = new JPanel();
    protected JPanel reqview = new JPanel();
    protected JPanel provview = new JPanel();

    /**
     * Holds a call text such as "c.conf(a, b)" built by setConf, or the empty string when there is
     * nothing to show.
     */
    private String conf = "";
    /**
     * Maps each state variable to the input variable bound to it, or to null while unbound; its
     * keys decide what isAssigned and the counters require.
     */
    private Map<Variable, Variable> compParams = new HashMap<Variable, Variable>();

    private boolean visible = false;
    /**
     * State variables found by the most recent getCompVarPanel run, in visitor order.
     */
    private ArrayList<Variable> compParam=new ArrayList<Variable>();
    private ServiceIdentifier sid;

    /**
     * Leaves sid null, so setView and getCompVarPanel need the other constructor.
     */
    public TComponent(ComponentVariable comp) {
        compVar = comp;
        reqview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "All Required Services"));
        // Required services are laid out three per row; provided services are stacked vertically.
        reqview.setLayout(new GridLayout(0, 3, 10, 10));
        reqview.setBackground(new Color(248, 248, 255));
        provview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "All Provided Services"));
        provview.setLayout(new BoxLayout(provview, BoxLayout.Y_AXIS));
        provview.setBackground(new Color(248, 248, 255));
    }

    public TComponent(ComponentVariable comp, ServiceIdentifier sid) {
        compVar = comp;
        this.sid=sid;
        reqview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "All Required Services"));
        reqview.setLayout(new GridLayout(0, 3, 10, 10));
        reqview.setBackground(new Color(248, 248, 255));
        provview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "All Provided Services"));
        provview.setLayout(new BoxLayout(provview, BoxLayout.Y_AXIS));
        provview.setBackground(new Color(248, 248, 255));
        
    }

    @Override
    public void setView() {
        // Each call appends three more children, so setVisible calls this only when the component
        // first becomes visible.
        view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
        view.setBackground(new Color(248, 248, 255));
        view.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Variable assignment for service "+compVar.getTypeName()));

        // Replaces the initial empty panel with a freshly computed one; it must be added first so
        // that it ends up at index 0 of view.
        ComponentStateView = getCompVarPanel();
        ComponentStateView.setBackground(new Color(248, 248, 255));
        view.add(ComponentStateView);
        view.add(provview);
        view.add(reqview);
        
    }

    @Override
    public void setConf() {
        // Walks the parameters of the component type's "conf" service in order and writes the
        // bound variable name for each, or an empty string when unbound. Example: parameters x, y
        // with x bound to a and y unbound give "a, " and then "c.conf(a, )". A comma is only added
        // after non-empty text, so leading unbound parameters leave no trace, and when every
        // parameter is unbound conf stays empty and is not wrapped.
        conf = "";
        if (compVar.getComponentType().getService("conf") == null) {
            return;
        }

        for (Variable var : compVar.getComponentType().getService("conf").getParameters()) {
        	System.out.println("Var"+var.getName());
            if (!conf.isEmpty()) {
                conf += ", ";
            }
            String val = "";
            if (compParams.get(var) != null) {
                val = compParams.get(var).getName();
            }
            conf += val;
        }

        if (!conf.isEmpty()) {
            conf = compVar.getVarName() + ".conf(" + conf + ")";
        }
    }
    
    /**
     * Runs two modal dialogs. The first offers every modifier service with its signature, external
     * requirements and post clause. The second, for the chosen services, shows each "state :=
     * parameter" assignment found in their flattened behaviour and offers their parameters. The
     * choice is accepted only when the number of parameters ticked equals the current number of
     * state variables; then the matching Variable objects replace the state panel.
     */
    private void assignStateVarSetter(Set<Service> ServiceModifier) {
        String info="\n"; 
    	ArrayList<JComponent> complist=new ArrayList<JComponent>();
        final ArrayList<String> ServiceSelected=new ArrayList<String>();
        if(!ServiceModifier.isEmpty()){
        ArrayList<String> orderedcallable=new ArrayList<String>();
        ArrayList<String> ServiceName=new ArrayList<String>();
        for(Service srv:ServiceModifier){
        	if(srv.getPostClause()!=null)
        	info=info+srv.getPostClause().toString();
        	ServiceName.add(srv.getName());
        	// The post clause is appended only when present, and info is reset afterwards so it
        	// never carries over to the next service.
        	orderedcallable.add(srv.getSignature() + "\n dependencies"+srv.getInterface().getExtrequired()+info); 
        	info="\n";
        }
        // Selection IDs are the plain service names, which are later passed to getService to look
        // each service up again.
        final JCheckPanel callablepanel=new JCheckPanel(orderedcallable, false, ServiceName);
        System.out.println(ServiceName);
        complist.add(new JLabel("modifier services"));
        complist.add(callablepanel);
        JOptionPane.showMessageDialog(null, complist.toArray(),
               "Choice of modified services", JOptionPane.QUESTION_MESSAGE);
        // choose parameters
        if(callablepanel.getSelected()!=null&&!callablepanel.getSelected().isEmpty()){
        	Iterator callablepanelIterator =callablepanel.getSelectedIDs().iterator();
            while(callablepanelIterator.hasNext()) { 
        	  ServiceSelected.add(callablepanelIterator.next().toString());
              }
            
            ArrayList<JComponent> paramList=new ArrayList<JComponent>();
            paramList.add(new JLabel("Modified parametres : "));
        	paramList.add(new JLabel("_____________________"));
        	ArrayList<JCheckPanel> JCheckPanelList=new ArrayList<JCheckPanel>();
 
        	ArrayList[] descListTotal=new ArrayList[200];
            ArrayList[] NameParamListTotal=new ArrayList[200];
            ArrayList<String> descList=new ArrayList<String>();
            ArrayList<String> NameParamList = new ArrayList<String>();
            int ij=0;
        	for (String srv : ServiceSelected) {
        		descListTotal[ij]=new ArrayList<String>();
        		NameParamListTotal[ij]=new ArrayList<String>();
                //Parameters selection
        		HashSet<Variable> modifiedParam = new HashSet<Variable>();
        		// Every parameter of a selected service is a candidate; the transition scan below
        		// only fills the explanatory label and does not filter this set.
        		for(Variable variable : compVar.getComponentType().getService(srv).getParameters()){
        			modifiedParam.add(variable);
        			
        		} 
        		paramList.add(new JLabel("--> Modified Parameter of "+srv));
        		String paraService="";
                ArrayList<Transition> trlist = compVar.getComponentType().getService(srv).getBehavior().getFlatVersion().getTransitions();
                for(Transition transition : trlist){
	        		 for(Variable param : modifiedParam){
	        			 for(Variable compState : compParam){
	        			 System.out.println("tranition : "+transition.toString());
	        			 System.out.println("this.comParam : "+compState.getName());
	        			 System.out.println("ParamModifier : "+param.getName());
		        		 String testTranit=compState.getName()+" := "+param.getName();      			 
		        		 // Example: a transition name containing "s := p" yields the slice from
		        		 // the start of s to the end of p, shown as "s = p". The test uses
		        		 // toString while the indexes come from getName, so the slice is only
		        		 // meaningful when both texts contain the same assignment.
		        		 if(transition.toString().contains(testTranit)){
		        			 int indexOfCompstate= transition.getName().indexOf(compState.getName());
		        			 int indexOfModifierParam=transition.getName().indexOf(param.getName())+(param.getName()).length();
		        			 paraService=paraService+"\n "+transition.getName().substring(indexOfCompstate,indexOfModifierParam).replace(":=", "=");      			 
		        		 }}}
                }
                paramList.add(new JLabel(paraService));
                for(Variable variable : modifiedParam){
                	// Labels carry the service name, but the IDs are bare parameter names, so
                	// equal names in two services map to the same ID.
                	descList.add(variable.getName()+"( "+srv+" )");
                	NameParamList.add(variable.getName());            			
                }
        	}    
        final JCheckPanel PanelParam=new JCheckPanel(descList,false, NameParamList);
		paramList.add(PanelParam);
		JOptionPane.showMessageDialog(null, paramList.toArray(),
				"data binding: parameter state", JOptionPane.QUESTION_MESSAGE);
		System.out.println(compParams.size()+" = "+sid.getServ().getParameters().size());
		// Acceptance needs a non-empty selection whose size equals compParams.size(), keeping one
		// parameter per existing state variable.
		if(PanelParam.getSelected()!=null&&!PanelParam.getSelected().isEmpty()&&compParams.size()==(PanelParam.getSelected()).size()){
			ArrayList<Variable> VarsParams = new ArrayList<Variable>();
			Iterator PanelParamIterator =PanelParam.getSelectedIDs().iterator();
	        while(PanelParamIterator.hasNext()) {
				Object param = PanelParamIterator.next();
	        	// A selected name is matched against every selected service, so a name shared by
	        	// two services adds both variables and VarsParams may be longer than the
	        	// selection.
	        	for (String srv : ServiceSelected) {
	        		 for(Variable srvParam : compVar.getComponentType().getService(srv).getParameters()){
				    	 
					    	if(param.toString().equals(srvParam.getName())){
					    		VarsParams.add(srvParam);
					    	}
				     }
				     }
			      }
	         System.out.println("Varfinal: "+VarsParams);
	         getCompVarPanelModified(VarsParams);
		}else{
            JOptionPane.showMessageDialog(null, new JLabel("You must select "+compParams.size()+" modifer parameter "),
    				 "Fatal Errors", JOptionPane.ERROR_MESSAGE);}
        	}
        }else{
        	// With no modifier service found, only an information dialog appears and nothing is
        	// changed.
        	complist.add(new JLabel("No direct modifier service found"));
        	JOptionPane.showMessageDialog(null, complist.toArray(),
        			"Choice of modified services", JOptionPane.INFORMATION_MESSAGE);
        }
        sid.getServ().getReturnCostoType();
    }
    
    /**
     * Rebuilds the state panel from the given variables. compParams is cleared and rekeyed on
     * them, all unbound, so earlier bindings are lost and isAssigned is false until each is bound
     * again. The new panel replaces whatever sits at index 0 of view.
     */
    private void getCompVarPanelModified(final ArrayList<Variable> paramVar) {
    	final List<Variable> compvars=paramVar;
    	System.out.println(compvars);
    	JPanel compState = new JPanel();
        JPanel compvarspanel = new JPanel();

    	compState.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Component State"));
        compState.setLayout(new GridLayout(0, 2, 10, 10));
        compState.setBackground(new Color(248, 248, 255));

        JPanel assignvarPanel = new JPanel();
        
        //populate component variable panel
        if (compvars != null && !compvars.isEmpty()) {
            compvarspanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Variable State"));
            compvarspanel.setLayout(new GridLayout(0, 2, 10, 10));
            compvarspanel.setBackground(new Color(248, 248, 255));

            // Always null, so assignStateVar is never given a called service from this panel.
            final ServiceIdentifier called = null;
            compParams.clear();
            for (final Variable var : compvars) {
                compParams.put(var, null);

                final JButton assignButton = new JButton("unassigned");
                assignButton.setName(var.getName());
                assignButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A null choice, such as a cancelled dialog, leaves the button and the
                        // binding unchanged.
                        Variable absvar = TUtile.selectInputVariableToAssign(var);
                        
                        if (absvar == null) {
                            return;
                        }

                        // Choices whose name starts with "New Input Variable" are created as real
                        // input variables before being assigned.
                        if (absvar.getName().startsWith("New Input Variable")) {
                            System.out.println("Must create new variable");
                            TUtile.intentionPanel.createNewInputVariable(absvar);
                        }

                        TUtile.intentionPanel.assignStateVar(absvar, var, called);
                        assignButton.setText(absvar.getName());

                        // Picking the name "unassigned" resets the binding to null instead of
                        // storing that variable.
                        if (!absvar.getName().equals("unassigned")) {
                            compParams.put(var, absvar);
                        } else {
                            compParams.put(var, null);
                        }
                        // Re-evaluated after each change so that overall assignment status follows
                        // the binding just made.
                        TUtile.evaluateStateAssigments();
                    }
                });
                compvarspanel.add(assignButton);
                compvarspanel.add(new JLabel(var.toString()));
            }

            //add service modifier setter panel
        
            assignvarPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Service Modifier"));
            assignvarPanel.setLayout(new GridLayout(0, 1, 5, 5));
            assignvarPanel.setBackground(new Color(248, 248, 255));
            
            JButton varsetterButton = new JButton("assign Setter");
            varsetterButton.setEnabled(true);
            varsetterButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    assignStateVarSetter(ServiceModifier);
                }
            });
            
            assignvarPanel.add(varsetterButton);
        }

        compState.add(compvarspanel);
        compState.add(assignvarPanel);

        // Assumes view already holds a child at index 0, which setView provides.
        view.remove(0);
        view.add(compState, 0);
        view.revalidate();
        view.setBackground(new Color(248, 248, 255));

        TUtile.evaluateStateAssigments();
    }
    
    public JPanel getCompVarPanel() {
        Set<Service> ServiceModifier = new HashSet<Service>();
    	
    	// The visitor leaves its result as the "variablevisit" property of the service, read back
    	// on the next line.
    	sid.getServ().accept(new VariableUsageComponentVisitor(sid.getServ()));
    	VariableUsage varusage = (VariableUsage) sid.getServ().getProperty("variablevisit");
        ArrayList<Variable> params =new ArrayList<Variable>();
        HashSet<Variable> readVarlist = varusage.getReadVarlist();
    	if(readVarlist!=null){
    		for(Variable v : readVarlist) {
    			if(v!=null){
    				if(v.getDeclarationContext()!=null){
    					// Only read variables declared in the service's owner count as state
    					// variables; nulls and variables without a declaration context are
    					// skipped.
    					if (v.getDeclarationContext().equals(sid.getServ().getOwner())){
    						params.add(v);}}}
    		}
    	}
    	compParam=params;
        
    	for(Variable par : compParam){
    		System.out.println(par.getName()+"\n"); 
    		
        }         
        //call of all services
         ArrayList<Service> services=compVar.getComponentType().getServicesMeetingCriterion(1);      
        
         // Each service passing criterion 1 is visited, and its written variables declared in the
         // same owner are compared by name with the state variables; a single name match adds the
         // service, and the set drops repeats.
         for(Service srv : services){
      		if(srv.getParameters()!=null){
      			ArrayList<String> paramModifier = new ArrayList<String>();
      			VariableUsageComponentVisitor visitor = new VariableUsageComponentVisitor(srv);
                srv.accept(visitor);
        		
        		VariableUsage usage = visitor.getVariableUsage();
        		HashSet<Variable> writeVarlist = usage.getModifiedVarlist();
        		if(writeVarlist!=null){
        			for(Variable v : writeVarlist) {
        				if(v!=null){
        					if (v.getDeclarationContext().equals(sid.getServ().getOwner())){
              						paramModifier.add(v.getName());        					
        					}
        				}
        			}
        		}
        		
      			for(String pm : paramModifier){          		      				
      				for(Variable par : params){
      					if(pm.equals(par.getName())){           
      						ServiceModifier.add(srv);          						                           
      					}
      				}
      			}        				        				
      		}
      	}
        // set Service modifier
             this.ServiceModifier=ServiceModifier;
            
		 System.out.println("all services provided of Modification: \n");
	        for(Service service : ServiceModifier){
	              	  System.out.println(service.getSignature()+"\n");
	        }
	        
	        
	        JPanel compState = new JPanel();
	        compState.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Component State"));
	        compState.setLayout(new GridLayout(0, 2, 10, 10));
	        compState.setBackground(new Color(248, 248, 255));

	        JPanel compvarspanel = new JPanel();
	        JPanel assignvarPanel = new JPanel();

	        //populate component variable panel
	        if (compParam != null && !compParam.isEmpty()) {
	            compvarspanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Variable State"));
	            compvarspanel.setLayout(new GridLayout(0, 2, 10, 10));
	            compvarspanel.setBackground(new Color(248, 248, 255));

	            final ServiceIdentifier called = null;
	            for (final Variable var : compParam) {
	                // The map is not cleared here, so keys from earlier calls stay and a variable
	                // already bound is reset to null.
	                compParams.put(var, null);

	                final JButton assignButton = new JButton("unassigned");
	                assignButton.setName(var.getName());
	                assignButton.addActionListener(new ActionListener() {

	                    @Override
	                    public void actionPerformed(ActionEvent e) {
	                        Variable absvar = TUtile.selectInputVariableToAssign(var);
	                        
	                        if (absvar == null) {
	                            return;
	                        }

	                        if (absvar.getName().startsWith("New Input Variable")) {
	                            System.out.println("Must create new variable");
	                            TUtile.intentionPanel.createNewInputVariable(absvar);
	                        }

	                        TUtile.intentionPanel.assignStateVar(absvar, var, called);
	                        assignButton.setText(absvar.getName());

	                        if (!absvar.getName().equals("unassigned")) {
	                            compParams.put(var, absvar);
	                        } else {
	                            compParams.put(var, null);
	                        }
	                        TUtile.evaluateStateAssigments();
	                    }
	                });
	                compvarspanel.add(assignButton);
	                compvarspanel.add(new JLabel(var.toString()));
	            }

	            //add service modifier setter panel
	        
	            assignvarPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Service Modifier"));
	            assignvarPanel.setLayout(new GridLayout(0, 1, 5, 5));
	            assignvarPanel.setBackground(new Color(248, 248, 255));
	            
	            JButton varsetterButton = new JButton("assign Setter");
	            varsetterButton.setEnabled(true);
	            varsetterButton.addActionListener(new ActionListener() {

	                @Override
	                public void actionPerformed(ActionEvent e) {
	                    assignStateVarSetter(ServiceModifier);
	                }
	            });
	            
	            assignvarPanel.add(varsetterButton);
	        }

	        compState.add(compvarspanel);
	        compState.add(assignvarPanel);

	        // The caller decides where this panel is placed; unlike getCompVarPanelModified it
	        // does not touch view.
	        return compState;
	        
    }
    
    @Override
    @Deprecated
    public ComponentVariable getCompVar() {
        return compVar;
    }

    @Override
    public void addProvided(TService tserv) {
        // Returns before anything else, so a repeated entry neither duplicates panels nor re-adds
        // its requirements.
        if (provided.contains(tserv)) {
            return;
        }
        provided.add(tserv);
 
        // Each service required by the provided one becomes a required entry of this component,
        // wrapped with the component variable TUtile finds for it.
        ArrayList<Service> required = tserv.getSid().getServ().getRequired();
        for (Service reqServ : required) {
            addRequired(new TService(new ServiceIdentifier(TUtile.getCompVarFromServ(reqServ), reqServ), this));
        }
        // removeProvided deletes two panels per entry at positions 2*index and 2*index+1, so it
        // relies on each entry adding exactly two panels here in list order.
        for (JPanel panel : tserv.getProvPanels()) {
    	  provview.add(panel);
    	}
    }

    private void addRequired(TService tserv) {
        if (required.contains(tserv)) {
            return;
        }
        required.add(tserv);
        // The entry draws itself into reqview.
        tserv.getRequiredView(reqview);
    }

    @Override
    public boolean isAssigned() {
        System.out.println("Checking " + compVar.getVarName());
        System.out.println("* All parameters *");
        for (Variable var : compParams.keySet()) {
            if (compParams.get(var) == null) {
                return false;
            }
        }

        System.out.println("* All provided *");
        for (TService tserv : provided) {
            if (!tserv.isAssigned()) {
                return false;
            }
        }

        System.out.println("* All required *");
        for (TService tserv : required) {
            if (!tserv.isAssigned()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public List<Map<String, String>> getLinks() {
        System.out.println("* All required Links *");
        List<Map<String, String>> links = new ArrayList<Map<String, String>>();
        for (TService tserv : required) {
            links.add(tserv.getLink());
        }
        return links;
    }

    @Override
    public int getTotalToAssign() {
        int total = compParams.size();

        if (provided != null) {
            for (TService tserv : provided) {
                if (tserv.getServParams() != null) {
                    for (String key : tserv.getServParams().keySet()) {
                        if (!key.equals(tserv.getService().getResultVar().getName())) {
                            total++;
                        }
                    }
                }
            }
        }
        if (required != null) {
            total += required.size();
        }
        return total;
    }

    @Override
    public int getTotalAssigned() {
        int total = 0;
        for (Variable var : compParams.keySet()) {
            if (compParams.get(var) != null) {
                total++;
            }
        }

        if (provided != null) {
            for (TService tserv : provided) {
                if (tserv.getServParams() != null) {
                    for (String key : tserv.getServParams().keySet()) {
                        Variable var = tserv.getServParams().get(key);
                        if (!key.equals(tserv.getService().getResultVar().getName()) && var != null) {
                            total++;
                        }
                        // Records every bound parameter, the result variable included, in
                        // TUtile.inOutvarsUsed once each, so calling this also updates that shared
                        // list.
                        if (var != null && !TUtile.inOutvarsUsed.contains(var)) {
                            TUtile.inOutvarsUsed.add(var);
                        }
                    }
                }
            }
        }
        if (required != null) {
            for (TService tserv : required) {
                // A required entry counts as assigned once its tassignment is set.
                if (tserv.tassignment != null) {
                    total++;
                }
            }
        }
        return total;
    }

    @Override
    public void setCut(boolean isCut) {
        this.isCut = isCut;
    }

    @Override
    public boolean isCut() {
        return isCut;
    }

    @Override
    public void setConf(String conf) {
        this.conf = conf;
    }

    @Override
    public String getConf() {
        return conf;
    }

    @Override
    public List<TService> getRequired() {
        return required;
    }

    @Override
    public List<TService> getProvided() {
        return provided;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        // Tab creation and view building happen only on the false-to-true change, so repeated true
        // calls add no further tabs.
        if (visible && !this.visible) {
            String tabTitle = getCompVar().getVarName();
            if (getCompVar().getVarName().equals(TUtile.sut.getSid().getCompVar().getVarName())) {
                setCut(true);
            }
            TUtile.frame.tabPanel.addTab(tabTitle, new JScrollPane(view));
            setView();
        }
        this.visible = visible;
    }

    @Override
    public void removeProvided(TService tserv) {
        // remove its two panels from view
        int index = provided.indexOf(tserv);
        if (index >= 0) {
            // The higher index goes first so that the lower one still points at the right panel
            // after the first removal.
            provview.remove(2 * index + 1);
            provview.remove(2 * index);
        }
        provided.remove(tserv);
    }

    @Override
    public boolean isMock() {
        return false;
    }
}
