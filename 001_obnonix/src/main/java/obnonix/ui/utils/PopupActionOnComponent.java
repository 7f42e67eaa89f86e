package obnonix.ui.utils;

import costo.graph.Component;
import costo.graph.Service;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class PopupActionOnComponent implements IObjectActionDelegate{

	private Shell shell;
	private IFile selectedFile;
	private Component selectedComponent;


	/**
	 * Helper method to prompt the developer to select
	 * one of the services offered by this component.
	 * @param criterion the criterion the listed services must meet
	 * @return the selected service, or null if none was selected
	 */
	public Service selectServiceFromGUI(int criterion) {

		// Uses only the cached component; it stays null until getSelectedComponent has run since
		// the last file change.
		if(selectedComponent == null)
			return null;

		Collection<Service> serv = selectedComponent.getServicesMeetingCriterion(criterion);

		if(serv == null || serv.isEmpty())
			return null;

		Icon icon = null;

		Collection<String> servsigs = new ArrayList<>();
		for(Service s : serv){
			servsigs.add(s.getSignature());
		}

		//ask to select one service
		Object[] services = servsigs.toArray();
		String servname = (String)JOptionPane.showInputDialog(
				null,
				"Select the service :",
				" ",
				JOptionPane.PLAIN_MESSAGE,
				icon,
				services,
				services[0]);

		if(servname == null)
			return null; /* cancel operation */

		return selectedComponent.getService(servname);
	}

	//
	//common methods used by all plugins
	//
	
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}
	
	public abstract void run(IAction action);

	/**
	 * Final so subclasses cannot skip the cache reset on file changes.
	 */
	@Override
	public final void selectionChanged(IAction action, ISelection selection) {

		if (selection instanceof IStructuredSelection) {

			Object singleselection = ((IStructuredSelection)selection).getFirstElement();
			if(singleselection instanceof IFile){
				selectedFile = (IFile)singleselection;
				// Drops the cached component so it is reloaded for the new file. Non-file
				// selections keep the previous file.
				selectedComponent = null;
			}
		}
	}

	public final Shell getShell(){
		return shell;
	}
	
	public final IFile getSelectedFile(){
		return selectedFile;
	}
	
	public final Component getSelectedComponent(){
		
		if(selectedFile == null)
			return null;
		
		// Loads the component lazily, once per selected file. A failed load stays null and is
		// tried again on the next call.
		if(selectedComponent == null){
			selectedComponent = ComponentLoader.getSingleton().getComponentFromFile(selectedFile);
		}
		return selectedComponent;
	}
	

}
