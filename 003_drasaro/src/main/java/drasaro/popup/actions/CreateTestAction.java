/*
 * Popup action that builds a test-environment component for the selected component and writes its
 * text form to a .kcp file. For an application, it makes a shallow copy under a _TestApplication
 * name. Otherwise it builds a new application whose composition assembles a single variable named
 * cut of the tested type, and saves it as _UnitTestApplication.kcp.
 */
package drasaro.popup.actions;

import costo.graph.Assembly;
import costo.graph.Component;
import costo.graph.ComponentInterface;
import costo.graph.ComponentVariable;
import costo.graph.Composition;

import obnonix.ui.utils.PopupActionOnComponent;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public class CreateTestAction extends PopupActionOnComponent {

	@Override
	/**
	 * This action is used to generate test harness and unit test harness
	 * 
	 */
	public void run(IAction action) {
		
		Component cut=getSelectedComponent();
		String name=new String(cut.getName());
		String fp=new String(cut.getFilePath());
		
		Component cwt;
		if(cut.isAppli())
		{
			MessageDialog.openInformation(
					getShell(),
					"DRASARO",
					"Generate KML test environment for application "+getSelectedComponent().getName()+" is coming soon");
			 cwt=cut.shallowCopy(name+"_TestApplication");
			 System.out.println("name is "+cwt.getName());

			 // Only a path ending in name.kcp is rewritten. For example, dir/Foo.kcp becomes
			 // dir/Foo_TestApplication.kcp, and any other path stays unchanged.
			 fp=fp.replaceFirst(name+"\\.kcp$", name+"_TestApplication.kcp");
			 System.out.println("File path is "+fp);
			 cwt.setFilePath(fp);
			 cwt.setComment("Costo generated test environement for "+name+"\n"+cwt.getComment());				
		}
		else
		{
			MessageDialog.openInformation(
					getShell(),
					"DRASARO",
					"Generate KML unit test environment for component "+getSelectedComponent().getName()+" is coming soon");
			/**in order to generate component test application for pure atomic type*/
			cwt=new Component(name+"_UnitTestApplication");
			// Only a trailing .kcp extension is replaced. For example, dir/Foo.kcp becomes
			// dir/Foo_UnitTestApplication.kcp.
			fp=fp.replaceFirst("\\.kcp$", "_UnitTestApplication.kcp");
			 System.out.println("File path is "+fp);
			cwt.setAppli(true);
			cwt.setComment("Costo generated test environement for "+name);
			cwt.setFilePath(fp);
			cwt.setFactory(cut.getFactory());
			cwt.setLogger(cut.getLogger());
			cwt.setInterface(new ComponentInterface());
			Composition cwtcp =new Composition();
			cwtcp.setComment("Auto generated composition to test the component "+name);
			cwtcp.setOwner(cwt);
			Assembly cwtass = new Assembly();
			cwtass.setName(null);
			cwtass.setContext(cwt.getFactory());
			cwtass.setFilePath(fp);
			// The tested component enters the assembly as its only named component, cut, typed by
			// the original component's name.
			ComponentVariable cv=new ComponentVariable("cut", cut.getName(), 0, 0);
			ArrayList <ComponentVariable> namedComponents=new ArrayList<ComponentVariable>();
			namedComponents.add(cv);
			cwtass.setNamedComponents(namedComponents);
			cwtass.setOwner(cwt);
			cwtcp.setAssembly(cwtass);
			cwt.setComposition(cwtcp);			
		}	
		// A write failure is reported and returns before the success message.
		try {
			generateTestApplicationFile(cwt);
		} catch (IOException e) {
			MessageDialog.openInformation(
					getShell(),
					"DRASARO",
					"GenerateKMLtest failed for"+getSelectedComponent().getName());
			e.printStackTrace();
			return;
		}
		
		MessageDialog.openInformation(
				getShell(),
				"DRASARO",
				"GenerateKMLtest was executed for"+getSelectedComponent().getName());
	}
	
	
	
	/**
	 * Writes the component's toString output to its file path, replacing any existing content, and
	 * closes the writer even when writing fails.
	 */
	protected void generateTestApplicationFile(Component cwt) throws IOException{
		String filename=cwt.getFilePath();
		
		FileWriter file = new FileWriter(filename);
		try {
			file.write(cwt.toString());
		} finally {
			file.close();
		}
	}

}
