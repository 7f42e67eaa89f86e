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
					new StringBuilder("Generate KML test environment for application ").append(
							getSelectedComponent().getName())
							.append(" is coming soon").toString());
			 cwt=cut.shallowCopy(new StringBuilder(name).append("_TestApplication").toString());
			 System.out.println(new StringBuilder("name is ").append(cwt.getName()).toString());

			 fp=fp.replaceFirst(new StringBuilder(name).append(".kcp").toString(), new StringBuilder(name).append("_TestApplication.kcp").toString());
			 System.out.println(new StringBuilder("File path is ").append(fp).toString());
			 cwt.setFilePath(fp);
			 cwt.setComment(new StringBuilder("Costo generated test environement for ").append(name).append("\n").append(cwt.getComment()).toString());				
		}
		else
		{
			MessageDialog.openInformation(
					getShell(),
					"DRASARO",
					new StringBuilder("Generate KML unit test environment for component ").append(
							getSelectedComponent().getName())
							.append(" is coming soon").toString());
			/**in order to generate component test application for pure atomic type*/
			cwt=new Component(new StringBuilder(name).append("_UnitTestApplication").toString());
			fp=fp.replaceFirst(".kcp", "_UnitTestApplication.kcp");
			 System.out.println(new StringBuilder("File path is ").append(fp).toString());
			cwt.setAppli(true);
			cwt.setComment("Costo generated test environement for "+name);
			cwt.setFilePath(fp);
			cwt.setFactory(cut.getFactory());
			cwt.setLogger(cut.getLogger());
			cwt.setInterface(new ComponentInterface());
			Composition cwtcp =new Composition();
			cwtcp.setComment(new StringBuilder("Auto generated composition to test the component ").append(name).toString());
			cwtcp.setOwner(cwt);
			Assembly cwtass = new Assembly();
			cwtass.setName(null);
			cwtass.setContext(cwt.getFactory());
			cwtass.setFilePath(fp);
			ComponentVariable cv=new ComponentVariable("cut", cut.getName(), 0, 0);
			ArrayList <ComponentVariable> namedComponents=new ArrayList<ComponentVariable>();
			namedComponents.add(cv);
			cwtass.setNamedComponents(namedComponents);
			cwtass.setOwner(cwt);
			cwtcp.setAssembly(cwtass);
			cwt.setComposition(cwtcp);			
		}	
		try {
			generateTestApplicationFile(cwt);
		} catch (IOException e) {
			MessageDialog.openInformation(
					getShell(),
					"DRASARO",
					new StringBuilder("GenerateKMLtest failed for").append(
							getSelectedComponent().getName()).toString());
			e.printStackTrace();
		}
		
		MessageDialog.openInformation(
				getShell(),
				"DRASARO",
				new StringBuilder("GenerateKMLtest was executed for").append(
						getSelectedComponent().getName()).toString());
	}
	
	
	
	protected void generateTestApplicationFile(Component cwt) throws IOException{
		String filename=cwt.getFilePath();
		
		FileWriter file = new FileWriter(filename);

		file.write(cwt.toString());

		file.close();
	}

}
