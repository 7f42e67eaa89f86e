/*
 * Popup action that asks the user to pick a provided service of the selected component, or of one
 * of its named subcomponents when it is composite, and shows that service's dependencies in the
 * component's context. Subcomponent services are listed as varName:service, and the choice is
 * split back on the colon to find the service.
 */
package drasaro.popup.actions;

import costo.graph.Component;
import costo.graph.ComponentVariable;
import costo.graph.Service;

import obnonix.ui.utils.PopupActionOnComponent;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.eclipse.jface.action.IAction;

public class ComputeDependenciesAction extends PopupActionOnComponent{
	
	public void run(IAction action)
	{
		Component comp=getSelectedComponent();
		if(comp==null)
		{
			System.err.println("comp is null");
			return ;
		}
			
		ArrayList<String> servnames=comp.getInterface().getProvided();
		if(comp.isComposite())
			for(ComponentVariable cv:comp.getComposition().getAssembly().getNamedComponentsWithoutSelf())
				for(String sname:cv.getComponentType().getInterface().getProvided())
					servnames.add(cv.getVarName()+":"+sname);
		if(servnames.isEmpty())
		{
			System.err.println("no service provided");
			return;
		}
					
		// Cancelling the dialog yields null, which is handled just below.
		String selectedservicename=(String)JOptionPane.showInputDialog(null, "Select the service :", "Service dependencies", JOptionPane.PLAIN_MESSAGE, null, servnames.toArray(), servnames.get(0));
		Service selectedService=null;
		
		if(selectedservicename==null)
		{
			System.err.println("no service selected");
			return;
		}
		int colonpos=selectedservicename.indexOf(':');
		if(colonpos==-1)
			selectedService=comp.getService(selectedservicename);
			else
				{
					String[] splitname=selectedservicename.split(":");
					System.out.println("debug"+splitname);
					// For a choice such as cv:start, the first part names the subcomponent in the
					// composition and the second part names its service.
					selectedService=comp.getComposition().getComponent(splitname[0]).getService(splitname[1]);
				}
				
		
		if(selectedService!=null)
		{
			String deps=selectedservicename+" dependencies in "+comp.getName()+" context:\n";
			// Each dependency's full name goes on its own line after the header, and the result is
			// both printed and shown.
			for(Service serv:comp.dependencies(selectedService))
				deps=deps+serv.getFullName()+"\n";
			System.out.println(deps);
			JOptionPane.showMessageDialog(null, deps);
		}
	}

}
