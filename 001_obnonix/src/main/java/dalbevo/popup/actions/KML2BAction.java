/*
 * Eclipse popup action that loads the component stored in the selected workspace file and prints
 * it to standard output, then reports the outcome in a dialog. The workbench stores the shell
 * through setActivePart and the selection through selectionChanged; run reads both, so the error
 * and information dialogs rely on setActivePart having been called first.
 */
package dalbevo.popup.actions;

import costo.graph.Component;
import costo.graph.ComponentFactory;

import obnonix.ui.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class KML2BAction implements IObjectActionDelegate {


	private Shell shell;
	
	private ISelection selection;

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}
	

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		// Without a stored selection the action returns quietly and shows no dialog.
		if(selection == null)
			return;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			try{
				// A first element that is not an IFile throws ClassCastException, and an empty
				// selection leads to a NullPointerException on the next line; the catch below
				// turns both into an error dialog.
				IFile file = (IFile)sel.getFirstElement();
				String abspath = file.getRawLocation().removeLastSegments(1).toString();
				// For a raw location such as /ws/p/A.kmlm, abspath is /ws/p and compname is
				// A.kmlm.
				String compname = file.getRawLocation().lastSegment().toString();
				ComponentFactory cf = Activator.getDefault().getComponentFactory(abspath);
				Component comp = cf.getComponent(compname);
				if(comp == null) {
					MessageDialog.openError(shell, "Obnonix UI", "KML to B failed: " + compname + " could not be loaded.");
					return;
				}
				doSomethingWith(comp);
			}catch(Exception e){
				MessageDialog.openError(shell, "Obnonix UI", "KML to B failed: " + e);
				return;
			}
		}
		
		// A selection that is not structured also reaches this message, without loading anything.
		MessageDialog.openInformation(shell, "Obnonix UI", "KML to B was executed.");
	}


	public void doSomethingWith(Component comp){
		System.out.println(comp);
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
