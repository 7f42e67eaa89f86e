/*
 * Loads a component from a workspace file, using the directory of its raw location to get a
 * component factory and the file name as the component name. One shared instance is reached
 * through getSingleton.
 */
package obnonix.ui.utils;

import costo.graph.Component;
import costo.graph.ComponentFactory;

import obnonix.ui.Activator;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;

public class ComponentLoader {

	private static ComponentLoader singleton = new ComponentLoader();
	
	
	
	public Component getComponentFromFile(IFile file){
		
		String abspath = file.getRawLocation().removeLastSegments(1).toString();
		String compname = file.getRawLocation().lastSegment().toString();
		Component comp = null;
		try {
			ComponentFactory cf = Activator.getDefault().getComponentFactory(abspath);
			comp = cf.getComponent(compname);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// comp stays null when the factory returns null or throws IOException, so either case
		// shows this dialog and returns null.
		if (comp == null)
			MessageDialog.openError(null, "Obnonix UI", "The component " + compname + " could not be loaded.");
		return comp;
	}
	
	
	public static ComponentLoader getSingleton(){
		return singleton;
	}
	
}
