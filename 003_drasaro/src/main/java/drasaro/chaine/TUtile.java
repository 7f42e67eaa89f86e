package drasaro.chaine;

import costo.graph.Component;
import costo.graph.ComponentVariable;
import costo.graph.Link;
import costo.graph.Service;
import costo.graph.ServiceIdentifier;
import costo.graph.Spec;
import costo.graph.Variable;
import costo.graph.expressions.KmlPredicate;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;

import drasaro.utils.JCheckPanel;
import drasaro.utils.TestIntentionControlPanel;
import drasaro.utils.TestPerimeterPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Static state shared by the whole test-harness wizard; init resets part of it before each new
 * harness.
 */
public class TUtile {
	/**
	 * interface for abstract specification
	 */
	public static Component intention=null;
	
	/**
	 * control panel with observation
	 */
	public static TestIntentionControlPanel intentionPanel=null;
	
	
	/**
	 * control test perimeter
	 */
	public static TestPerimeterPanel perimeterPanel=null;
	
	/**
	 * the list of grahical wizard for abstract components
	 */
	public static List<ITComponent> tcomponents = new ArrayList<ITComponent>();
	
	
	/**
	 * the associated service under test
	 */
	public static TService sut = null;
	
	
	
	/**
	 * Component under test; init sets it back to null.
	 */
	public static TComponent cut = null;
	
	/**
	 * the test harness, director and wizard
	 */
	public static THarness frame = null;
	

	
	/**
	 * Stays null until init runs setVariablesInOracle, so evaluateStateAssigments must not be
	 * called before init.
	 */
	public static Map<String, Variable> oracleVariables= null;
	/**
	 * list of used input and output
	 */
	public static List<Variable> inOutvarsUsed= new ArrayList<Variable>();
	
	/**
	 * list of assembly
	 */
	public static List<Map<String, String>> assemblies = new ArrayList<Map<String,String>>();
	
	
	/**
	 * map of mock <type of the return value, TService of the mock >
	 */
	public static Map<String, TService> mocks = new HashMap<String, TService>();
	
	
	/**
	 * map of avialble possible assignment <service name, service to assign after output expression>
	 */
	public static Map<String, TService> outputAssignments = new HashMap<String, TService>();
	
	/**
	 * to create a dialog and select an abstract component os specification type to assign to an abstract component from service parameter
	 * @param target
	 * @return
	 */
	public  static Variable selectInputVariableToAssign(Variable target)
	{
		if(intention==null)
			return null;
		List<Variable> inputVars= new ArrayList<Variable>();
		for(Variable var:intention.getVariables().values())
		{
			if(var!=null)
				if(var.getType()!=null)
					if(var.getType().equalsIgnoreCase(target.getType()))
						inputVars.add(var);
		}
		
		// Both entries are always appended after the case-insensitive type matches, so the list
		// never has fewer than two items and tablo[0] always exists.
		inputVars.add(new Variable("New Input Variable", target.getCtype(), true));
		inputVars.add(new Variable("unassigned", CostoVoid.instance, true));
		Variable[] tablo = new Variable[inputVars.size()];
		tablo = inputVars.toArray(tablo);
		// Returns null when the dialog is cancelled.
		return (Variable) JOptionPane.showInputDialog(null, "Select the abstract variable to assign to "+ target,
				"Assign to "+ target,
				JOptionPane.PLAIN_MESSAGE, null, tablo, tablo[0]);
	}
	
	/**
	 * to create a dialog and select an abstract component os specification type to assign to an abstract component from service parameter
	 * @param target
	 * @return
	 */
	public  static Variable selectInputVariableToAssign(Service target)
	{
		if(intention==null)
			return null;
		List<Variable> inputVars= new ArrayList<Variable>();
		for(Variable var:intention.getVariables().values())
		{
			if(var!=null)
				if(var.getType()!=null)
					if(var.getType().equalsIgnoreCase(target.getResultVar().getType()))
						inputVars.add(var);
		}
		
		inputVars.add(new Variable("New Input Variable", target.getReturnCostoType(), true));
		inputVars.add(new Variable("unassigned", CostoVoid.instance, true));
		Variable[] tablo = new Variable[inputVars.size()];
		tablo = inputVars.toArray(tablo);
		return (Variable) JOptionPane.showInputDialog(null, "Select the abstract variable to assign to "+ target,
				"Assign to "+ target,
				JOptionPane.PLAIN_MESSAGE, null, tablo, tablo[0]);
	}
	
	
	/**
	 * to create a dialog and select an abstract component variable to assign to the output component Graphical wizard
	 * @param target
	 * @return
	 */
	public  static Variable selectOutputVariableToAssign(Variable target)
	{
		System.out.println("Tut targ typ:"+target.getType());
		if(intention==null)
			return null;
		List<Variable> outputVars= new ArrayList<Variable>();
		// Output candidates come from the intention's constants, not from its variables.
		for(Variable var:intention.getConstants().values())
		{
			if(var!=null)
				if(var.getType()!=null)
					if(var.getType().equalsIgnoreCase(target.getType()))
						outputVars.add(var);
		}
		
		outputVars.add(new Variable("New Output Variable", target.getCtype(), true));
		outputVars.add(new Variable("unassigned", CostoVoid.instance, true));
		// The list always holds at least two entries, so toArray allocates and returns a new array
		// of the full size.
		Variable[] tablo = new Variable[1];
		tablo = outputVars.toArray(tablo);
		return (Variable) JOptionPane.showInputDialog(null, "Select the abstract variable to assign to "+ target,
				"Assign to "+ target,
				JOptionPane.PLAIN_MESSAGE, null, tablo, tablo[0]);
	}
	
	
	
	/**
	 * to create a dialog and select a required or a provided service to assign to the test harness service under test
	 * @param s
	 * @param lastSelect
	 */
	public static ServiceIdentifier assignReq(ServiceIdentifier s,  ServiceIdentifier lastSelect) {
		
		 ArrayList<ServiceIdentifier> linknames = new ArrayList<ServiceIdentifier>();
		 Link l=s.getLink();
		 if(l!=null)
		 linknames.add(l.getOther(s));
		 // A previous selection whose name contains "Mock" is offered again instead of creating
		 // another mock.
		 if(lastSelect!=null && lastSelect.getVarName().contains("Mock"))
			 	linknames.add(lastSelect);
		 else
		 {
		 CostoType returntype=s.getServ().getReturnCostoType();
		 // For a return type named Foo this gives the variable name "FooMock" followed by
		 // Spec.getIndex(), with type name "FooMock".
		 ServiceIdentifier mock=new ServiceIdentifier(returntype.getName()+"Mock"+Spec.getIndex(), returntype.getName()+"Mock", 0, 0);
		 linknames.add(mock);
		 }
		 
		 ArrayList<JComponent> complist = new ArrayList<JComponent>();
		 JCheckPanel selectLink = new JCheckPanel(linknames, lastSelect);
		 complist.add(selectLink);
		 // The dialog is modal, so the selection is read only after it closes; only the first
		 // selected entry is returned, or null if nothing is selected.
		 JOptionPane.showMessageDialog(frame, complist.toArray(), "assign provided service", JOptionPane.QUESTION_MESSAGE);
		 ServiceIdentifier selected=null;
		 if(selectLink.getSelected()!=null&&!selectLink.getSelected().isEmpty())
		 		 selected=(ServiceIdentifier) selectLink.getSelected().get(0);
		 return selected;
	}
	
	
	/**
	 * to get the component variable linked to a service entered in parameter
	 * @param serv
	 * @return
	 */
	public static ComponentVariable getCompVarFromServ(Service serv) {
		
		System.out.println(" getCompVarFromServ "+serv.getName());
		// Returns the first wizard component whose type's service map contains serv, or null if
		// none does.
		for(ITComponent tcomp : tcomponents)
			if(tcomp.getCompVar().getComponentType().getServicesMap().values().contains(serv))
				return tcomp.getCompVar();
		System.out.println(" getCompVarFromServ "+serv.getName()+" not found");
		return null;
	}



	/**
	 * Sets intentionPanel beforehand, because setVariablesInOracle reads it. mocks, assemblies,
	 * outputAssignments and inOutvarsUsed are not cleared here.
	 */
	public static void init(THarness tHarness, Component intent, TestPerimeterPanel perim) {
		frame=tHarness;
		intention=intent;
		perimeterPanel=perim;
		tcomponents = new ArrayList<ITComponent>();
		cut = null;
		sut = null;
		setVariablesInOracle();
	
	}

	/**
	 * An assigned input or output counts as an oracle variable when its name appears as a
	 * substring of any property's raw text. For example, a variable named "x" matches every
	 * property containing the letter x. An output with the same name as an input replaces it in
	 * the map.
	 */
	public static void setVariablesInOracle() {
		oracleVariables = new HashMap<String, Variable>();
		for(Variable input:intentionPanel.getInputVarsAssignment().keySet())
		{
			for(KmlPredicate pred:intention.getProperties().values())
			{
			if(pred.getRawValue().contains(input.getName()))
				oracleVariables .put(input.getName(), input);
			}
		}
		for(Variable output:intentionPanel.getOutputVarsAssignment().keySet())
		{
			for(KmlPredicate pred:intention.getProperties().values())
			{
			if(pred.getRawValue().contains(output.getName()))
				oracleVariables .put(output.getName(), output);
			}
		}
	}
	
	
	/***
	 * to hide all tabs that do not have used interfaces
	 */
	public static void hideUnusedTab()
	{
		System.out.println(" hide called ");
		// Only visible components with no provided services are hidden, and their tab is found by
		// comparing its title with the component variable name.
		for(ITComponent tcomp : tcomponents)
		{
			if(tcomp.isVisible())
				if(tcomp.getProvided()==null||tcomp.getProvided().isEmpty())
				{
					tcomp.setVisible(false);
					System.out.println(tcomp.getCompVar().getVarName()+" has no provided");
					for(int i=0;i<frame.tabPanel.getTabCount();i++)
						if(frame.tabPanel.getTitleAt(i).equals(tcomp.getCompVar().getVarName()))
						{
							System.out.println(" compo :"+frame.tabPanel.getTitleAt(i)+" is deleted");
							frame.tabPanel.removeTabAt(i);
						}
				
				}
		
		}
	}
	
	public static void evaluateStateAssigments() {

		inOutvarsUsed= new ArrayList<Variable>();
		String systState="";
		for(ITComponent tcomp : tcomponents)
		{
			if(tcomp.isVisible())
			{
				
				int totToAssign=tcomp.getTotalToAssign();
				int totAssigned=tcomp.getTotalAssigned();
				float state=0;
				if(totToAssign>0)
					state=(100*totAssigned)/totToAssign;
				if(!systState.isEmpty())
					systState=systState+"\n";
				systState=systState+tcomp.getCompVar().getVarName()+": ["+state+" %]";
			}
		}
		// Throws a NullPointerException if init has not built oracleVariables yet.
		int nbOracleVars=oracleVariables.size();
		int nbOracleVarsAssigned=0;
		for(Variable varOracle:oracleVariables.values())
		{
			if(inOutvarsUsed.contains(varOracle))
				nbOracleVarsAssigned++;
		}
			
		float oracleState=0;
		if(nbOracleVars>0)
			oracleState=(100*nbOracleVarsAssigned)/nbOracleVars;
		
		// The oracle line always comes first, followed by one line per visible component.
		systState="Oracles: ["+oracleState+" %] \n"+systState;
		
		perimeterPanel.state.setText(systState);
	
	}



	/**
	 * to copy all the test environment to the test project
	 * @param src source file path
	 * @param dest dest file path
	 * @throws IOException
	 */
	public static void copyFolder(File src, File dest) throws IOException {

		// Recurses depth-first, so each parent directory is created before its children; mkdir
		// creates only one level. Existing destination files are overwritten.
		if (src.isDirectory()) {

			// if directory not exists, create it
			if (!dest.exists()) {
				dest.mkdir();
				
			}
			
			// list all the directory contents
			String files[] = src.list();

			for (String file : files) {
				// construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);

				// recursive copy
				copyFolder(srcFile, destFile);
			}

		} else {
			// if file, then copy it
			// Use bytes stream to support all file types
			try (InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dest)) {

				byte[] buffer = new byte[1024];

				int length;
				// copy the file content in bytes
				while ((length = in.read(buffer)) > 0) {

					out.write(buffer, 0, length);

				}
			}
			

		}
	}




}
