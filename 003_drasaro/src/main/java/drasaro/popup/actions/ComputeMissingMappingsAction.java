/*
 * Popup action that runs a KML-to-Java component actor over the selected component and its
 * project-relative path. It then reports either the function mappings the actor found missing or
 * that all of them are declared.
 */
package drasaro.popup.actions;

import costo.graph.Component;
import costo.graph.Spec;

import obnonix.ui.utils.PopupActionOnComponent;

import dallevio.Kml2JavaComponentActor1;

import javax.swing.JOptionPane;

import org.eclipse.jface.action.IAction;

public class ComputeMissingMappingsAction extends PopupActionOnComponent {

	
	public void run(IAction action)
	{
		Component comp=getSelectedComponent();
		String relativePath=getSelectedFile().getProjectRelativePath().toString();
		Kml2JavaComponentActor1 act=new Kml2JavaComponentActor1(true);
		act.doSomethingWithComponent(comp, null, relativePath);
		if(!act.getMissingMappings().isEmpty())
		{
			String message="Missing mappings\n";
			// The closing question is shown in a plain message dialog, which offers the user no
			// choice.
			message=message+Spec.mapToString(act.getMissingMappings(), "in ", "\n", "\n", "\n Do you want to add them now ? ");
			JOptionPane.showMessageDialog(null, message);
		}else
			JOptionPane.showMessageDialog(null, "all function mappings are declared");
		
	}
	

}
