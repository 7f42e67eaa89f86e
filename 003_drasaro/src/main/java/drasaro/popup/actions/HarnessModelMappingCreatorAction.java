/*
 * An Eclipse popup action on the selected component whose active path (run, then executeAction)
 * opens a NewTestHarnessCreatingProcessFrame for that component. A second path, executeActionOLD,
 * walks through modal dialogs that choose a target service, pick the state variables it reads and
 * list the services that modify them. It then fills a FreeMarker hash and renders the
 * test-component template to a .kcp file beside the component's file, and refreshes the project.
 * The steps share the instance fields and must run in order: selectService sets selectedService
 * and selectedServiceId, and formalServiceDataSelection sets statevariabledata, which
 * assignConcreteEntryPoints reads. The collections (calledS, vars, the two service maps) are
 * filled but never reset between runs on the same instance.
 */
package drasaro.popup.actions;

import costo.graph.Component;
import costo.graph.CostoLibrary;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;
import costo.graph.Spec;
import costo.graph.Variable;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;
import costo.graph.visitors.VariableUsage;
import costo.graph.visitors.VariableUsageComponentVisitor;

import obnonix.ui.utils.PopupActionOnComponent;

import drasaro.Activator;
import drasaro.utils.JCheckPanel;
import drasaro.utils.JCompositeServSelector;
import drasaro.utils.JParamAssignmentPanel;
import drasaro.utils.JRequiredAssignmentPanel;
import drasaro.utils.NewTestHarnessCreatingProcessFrame;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleSequence;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;

public class HarnessModelMappingCreatorAction extends PopupActionOnComponent {
	
	private ArrayList<Variable> params;
	private ArrayList<Variable> externaldata;
	/**
	 * Set from the checked "Component State" panel in formalServiceDataSelection; stays null until
	 * then, so assignConcreteEntryPoints must not run first.
	 */
	private ArrayList<Variable> statevariabledata;
	private Map<Variable,Service> externaldatamappings;
	private Service selectedService;
	private ServiceIdentifier selectedServiceId;
	/**
	 * FreeMarker data model handed to the template; its keys are filled in
	 * finalizeContextGeneration.
	 */
	private SimpleHash testComp=new SimpleHash();
	/**
	 * Template variables, each a hash with "name" and "type"; assignConcreteEntryPoints may add
	 * the servresult entry before finalizeContextGeneration stores this sequence under "vars".
	 */
	private SimpleSequence vars=new SimpleSequence();
	private String tcompname;
	/**
	 * Services whose names and signatures become the required lists; the target service is added
	 * first.
	 */
	private ArrayList<Service> calledS=new ArrayList<Service>();
	/**
	 * Keyed by the multi-line description built in analyzeServices, so two services with identical
	 * text keep only the later one.
	 */
	private Map<String,Service> callableserviceInfoMap =new HashMap<>();
	private Map<String,Service> configserviceInfoMap =new HashMap<>();
	private Properties testconfig=new Properties();
	/**
	 * Library name added to every generated liblist next to the libraries of the called services'
	 * owners.
	 */
	private String testlib="PLATOONTESTLIB";
	private Component comp;
	
	public HarnessModelMappingCreatorAction() {
		
	}
	
	/**
	 * Lets executeAction be called directly without going through run and the workbench selection.
	 */
	public HarnessModelMappingCreatorAction(Component comp) {
		this.comp=comp;
	}
	
	/**
	 * Overwrites any constructor-supplied component with the current selection and stops when
	 * nothing is selected.
	 */
	public void run(IAction action) {
		comp=getSelectedComponent();
		if(comp==null) {
			System.err.println("comp is null");
			return;
		}
		executeAction();	
	}
	
	public void executeAction() {
		
		NewTestHarnessCreatingProcessFrame test=new NewTestHarnessCreatingProcessFrame(comp);
		test.pack();
		test.setVisible(true);
		
	}
	
	/**
	 * Each step relies on fields set by the one before; e.g. a selected service named "push"
	 * yields tcompname "TEST_PUSH". A failed template write returns before the workspace refresh.
	 */
	public void executeActionOLD() {
		
		selectedService=selectService(comp); if(selectedService==null) {System.out.println(" no service selected");return;}
		System.out.println(selectedService.getFullName());
		calledS.add(selectedService);
		tcompname="TEST_"+selectedService.getName().toUpperCase();
		
		formalServiceDataSelection();
				
		assignConcreteEntryPoints();
		
		checkDependenciesAndAssignMissing();
						
		finalizeContextGeneration();
		
		if(!generateTestComponent()) {
			return;
		}
		
		refresh();
	}

	/**
	 * Writes to getExportDir()/tcompname.kcp, e.g. component file /ws/p/Comp.kcp and tcompname
	 * TEST_PUSH give /ws/p/TEST_PUSH.kcp. The finally block closes the writer even when processing
	 * throws, and either exception makes the method return false.
	 */
	private boolean generateTestComponent() {
		Template testTemplate=Activator.getDefault().getTestComponentTemplate();
		
		try {
			Writer out = new FileWriter(getExportDir()+File.separator+tcompname+".kcp");
			try {
				testTemplate.process(testComp, out);
			} finally {
				out.close();
			}
		} catch (TemplateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void finalizeContextGeneration() {
		SimpleSequence requiredsigs=new SimpleSequence();
		ArrayList<String> snames=new ArrayList<>();
		// A HashSet, so a library shared by several called services appears once, with no fixed
		// order.
		Set<String> liblistnames=new HashSet<>();
		for(Service s:calledS) {
			snames.add(s.getName());
			requiredsigs.add(s.getSignature());
			for(CostoLibrary lib:s.getOwner().getLibraries()) {
				liblistnames.add(lib.getName());
				}
		}
		liblistnames.add(testlib);
		
		String sutcall=generateCall(selectedService);
		CostoType returnCostoType = selectedService.getReturnCostoType();
		// For a non-void target the call becomes an assignment, e.g. "servresult:= !!push(
		// getData("x"))".
		if (returnCostoType!=null && returnCostoType!=CostoVoid.instance) {
			sutcall="servresult:= "+sutcall;
		}
		
		testComp.put("tcname",tcompname);
		testComp.put("requirednamelist", Spec.listToString(snames, "", ",",""));
		testComp.put("liblist",Spec.listToString(liblistnames, "", ",",""));
		testComp.put("requiredsigs",requiredsigs);
		testComp.put("vars", vars);
		testComp.put("SUTcall",sutcall);
		testComp.put("SUTinitsequence","//TODO");
		testComp.put("SUToracle","//TODO");
	}
	
	/**
	 * Asks the selected component for the target service's dependencies and only prints their
	 * names; nothing is stored.
	 */
	private void checkDependenciesAndAssignMissing() {
		ArrayList<Service> dependencies = getSelectedComponent().dependencies(selectedService);
		System.out.println("Check remaining dependencies + ");
		for (Service s:dependencies) {
			System.out.println(s.getName());
		}
	}
	
	/**
	 * Runs only when at least one state variable was checked. analyzeServices fills the two maps,
	 * each non-empty map is shown as a check panel of its description keys, and a non-void target
	 * return type adds a "servresult" variable typed by that return type.
	 */
	private void assignConcreteEntryPoints() {
	
		if(!statevariabledata.isEmpty()) {		
			analyzeServices();
		
			ArrayList<JComponent> complist=new ArrayList<>();
			
			if(callableserviceInfoMap.isEmpty()) {
				complist.add(new JLabel("No direct modifier service found"));
			} else {
				// Key order follows HashMap iteration, so the panel order is not stable between
				// runs.
				ArrayList<String> orderedcallable=new ArrayList<>(callableserviceInfoMap.keySet());
				JCheckPanel callablepanel=new JCheckPanel(orderedcallable,true);
				complist.add(new JLabel("modifier services"));
				complist.add(callablepanel);
			}
			
			if(configserviceInfoMap.isEmpty()) {
				complist.add(new JLabel("No config service found"));
			} else {
				ArrayList<String> orderedconfig=new ArrayList<>(configserviceInfoMap.keySet());
				JCheckPanel callablepanel=new JCheckPanel(orderedconfig,true);
				complist.add(new JLabel("config services"));
				complist.add(callablepanel);
			}
			
			JOptionPane.showMessageDialog(null, complist.toArray(), "data binding: component state", JOptionPane.QUESTION_MESSAGE);
			
			CostoType returnCostoType = selectedService.getReturnCostoType();
			if (returnCostoType!=null && returnCostoType!=CostoVoid.instance) {			
				SimpleHash var=new SimpleHash();
					var.put("name", "servresult");
					var.put("type", returnCostoType.toString());
						vars.add(var);
			}
		}
	}

	/**
	 * For each service of the target's owner that getServicesMeetingCriterion(1) returns, this
	 * runs a usage visitor and keeps the services that write a selected state variable. It
	 * registers a service as config and/or callable by checking its name against the owner
	 * interface's config and provided lists, so one service can land in both maps.
	 */
	private void analyzeServices() {
		System.out.println("statevars: " + statevariabledata);
		for (Service serv:selectedService.getOwner().getServicesMeetingCriterion(1)) {
			VariableUsageComponentVisitor visitor = new VariableUsageComponentVisitor(selectedService);
			serv.accept(visitor);
			VariableUsage varusage = visitor.getVariableUsage();
			// check which selected state variables this service modifies
			ArrayList<Variable> temp=new ArrayList<>(statevariabledata);
			HashSet<Variable> writeVarlist = new HashSet<>(varusage.getModifiedVarlist());
			// Intersection with the selection, e.g. modified {a,b,c} and selected {b,d} leave {b},
			// so the service qualifies.
			writeVarlist.retainAll(statevariabledata);
			if (!writeVarlist.isEmpty()) {
				String info=serv.getSignature() + "\n modified vars: "+writeVarlist+"\n";
				info= info + "\n dependencies"+serv.getInterface().getExtrequired();
				if(serv.getPostClause()!=null) {
					info = info + "\n post " +serv.getPostClause().toString();
				}
				
				if (serv.getOwner().getInterface().getConfig().contains(serv.getName())) {
					configserviceInfoMap.put(info, serv);
				}
				if (serv.getOwner().getInterface().getProvided().contains(serv.getName())) {
					callableserviceInfoMap.put(info, serv);
				}
			}
		}
	}

	/**
	 * Takes the first entry of the selector's result and keeps its identifier in
	 * selectedServiceId, which formalServiceDataSelection later passes to
	 * JRequiredAssignmentPanel.
	 */
	private Service selectService(Component comp) {
		
		JCompositeServSelector selector = new JCompositeServSelector(comp);
		ArrayList<JComponent> complist=new ArrayList<>();
		complist.add(selector);
		JOptionPane.showMessageDialog(null, complist.toArray(), "select target service", JOptionPane.QUESTION_MESSAGE);
		
		selectedServiceId = selector.getSelected().get(0);
		return selectedServiceId.getServ();
	}

	private void formalServiceDataSelection() {
		if(selectedService==null) {
			return;
		}
		ArrayList<JComponent> complist=new ArrayList<>();
		params = selectedService.getParameters();
		if(params!=null&&!params.isEmpty()) {
			JParamAssignmentPanel paramAssignPanel=new JParamAssignmentPanel(selectedService);
			complist.add(paramAssignPanel);
		}
		
		// collect the component state variables read by the service
		selectedService.accept(new VariableUsageComponentVisitor(selectedService));
		// The visitor's result is read back from the service's "variablevisit" property after the
		// visit.
		VariableUsage varusage = (VariableUsage) selectedService.getProperty("variablevisit");
		ArrayList<Variable> compvars=new ArrayList<>();
		
		HashSet<Variable> readVarlist = varusage.getReadVarlist();
		if(readVarlist!=null)
		for(Variable v:readVarlist) {
			if(v!=null && v.getDeclarationContext()!=null)
			if(v.getDeclarationContext().equals(selectedService.getOwner())) {
				compvars.add(v);
			}
		}
		
		// get external data
		ArrayList<Variable> extdata=new ArrayList<>();
		ArrayList<Service> required = selectedService.getRequired();
		if(required!=null)
		for(Service s:required) {
			CostoType returnCType = s.getReturnCostoType();
			// Each required service with a non-void return becomes a Variable named after that
			// service.
			if(returnCType!=null && returnCType!=CostoVoid.instance) {
				extdata.add(new Variable(s.getName(),returnCType));
			}
		}
		
		// Built even when empty so that getSelected below always has a panel to query.
		JCheckPanel compvarspanel=new JCheckPanel(compvars,true);
		if(!(compvars==null ||compvars.isEmpty())) {
			compvarspanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Component State"));
			complist.add(compvarspanel);
		}
		
		JRequiredAssignmentPanel requiredAssignment=new JRequiredAssignmentPanel(getSelectedServiceId());
		complist.add(requiredAssignment);
			
			JOptionPane.showMessageDialog(null, complist.toArray(), "select relevant formal service data", JOptionPane.QUESTION_MESSAGE);
			
			statevariabledata=compvarspanel.getSelected();
			System.out.println(getExportDir());
	}
	
	private ServiceIdentifier getSelectedServiceId() {
		return selectedServiceId;
	}

	/**
	 * Strips the last separator and the file name, e.g. "/ws/proj/Comp.kcp" becomes "/ws/proj". A
	 * path without File.separator makes lastIndexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getExportDir() {
		String path=getSelectedComponent().getFilePath();
		path=path.substring(0, path.lastIndexOf(File.separator));
		return path;
	}
	
	private void saveMapping() {
		
	}
		
	/**
	 * Builds the call text; a service "push" with parameters x and y gives !!push( getData("x"),
	 * getData("y")), and with no parameters it gives "!!push()".
	 */
	private String generateCall(Service selectedService) {
		String servcall="!!"+selectedService.getName()+"(";
		for(Iterator<Variable> varit=selectedService.getParameters().iterator();varit.hasNext();) {
			servcall=servcall+" getData(\""+varit.next().getName()+"\")";
			if ( varit.hasNext()) {
				servcall=servcall+", ";
			}
		}
		servcall=servcall+")";
		return servcall;
	}
	
	/**
	 * The .kcp file is written with java.io outside Eclipse, so the project is refreshed to full
	 * depth to make the workspace see it.
	 */
	private void refresh() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
	      workspace.getRoot();
	      // Get the project recource
	      IResource project = getSelectedFile().getProject();
	      System.out.println("file"+project);
	    if(project !=null)
	    try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
}
