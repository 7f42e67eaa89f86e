package obnonix.ui.interfaces;

import costo.graph.Component;
import costo.graph.KmlElement;
import costo.graph.Service;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Base for export actors: it stores the project root and export path that computeExportPath
 * derives, and by default applies to no selection.
 */
public abstract class ExporterComponentActor implements IComponentActor {

	private String exportType = "src"; /* default: src */
	private String exportPath;
	private String projectroot;

	//common helper methods

	public boolean isApplicableFor(KmlElement currentSelection){
		return false;
	}

	/**
	 * Prompts the GUI with a dialog to select a service in the
	 * provided component
	 * @param serv the services to choose from
	 * @param comp the component
	 * @return the selected service, or null if none was selected
	 */
	public static Service selectServiceFrom(Collection<Service> serv, Component comp) {

		if(serv == null || serv.isEmpty())
			return null;

		//ask to select one service
		Icon icon = null;
		Collection<String> servsigs = new ArrayList<>();
		for(Service s : serv){
			servsigs.add(s.getSignature());
		}
		// The empty case returned above, so services[0] exists as the initial choice.
		Object[] services = servsigs.toArray();
		String servname = (String)JOptionPane.showInputDialog(
				null,
				"Select the providedservice :",
				"Mutation of Service ",
				JOptionPane.PLAIN_MESSAGE,
				icon,
				services,
				services[0]);

		if(servname == null)
			return null; /* cancel operation */
		
		// The dialog returns a signature, so the service is looked up by signature, not by name.
		return comp.getService(servname);
	}

	
	/**
	 * Must implement this method.
	 * Use doSomethingWithComponent to compute the new Component and perform the desired action (e.g. multiplier, updater etc.)
	 */
	@Override
	public abstract void doSomethingWithComponent(Component comp, KmlElement selectedelement, String selectedelement_hint);

	
	
	//
	//helper methods
	//

	public void refreshExportFolder(){
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot wroot = ws.getRoot();
		// Needs projectroot set first, by computeExportPath or setProjectroot. Its last folder
		// name is looked up as a workspace root member.
		IResource project = wroot.findMember((new Path(projectroot)).lastSegment()); //refresh only the project
		if (project != null) {
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Computes the path for the exported files.
	 * @param comp the component
	 * @param relativePath the relative path to the component
	 * @param prefix prefix for the export dir name
	 */
	protected void computeExportPath(Component comp, String relativePath, String prefix){

		String compPath = comp.getFilePath();
		// Requires relativePath to occur inside compPath; otherwise indexOf gives -1 and substring
		// throws.
		projectroot = compPath.substring(0, compPath.indexOf(relativePath));

		//create an adequate package name. For example, component is stored in Pricing.kmlm. Its components ...
		//... can be stored in folder PricingModule.kmlk/Pricing.kmlm/ directly under the root
		int lastdot = relativePath.lastIndexOf("."); //strip the extension from the file name (it might contain multiple .)
		String exportdirRelPath = relativePath.substring(0,lastdot);
		//use special characters as delimiter (cannot be valid folder characters)
		String cleanedRelPath = exportdirRelPath.replaceAll("/", "\u00c3\u00b9").replaceAll("[^\\p{Alnum}.\u00c3\u00b9]", ""); //replace all invalid chars
		// Example: compPath "/ws/p/PricingModule.kmlk/Pricing.kmlm", relativePath
		// "PricingModule.kmlk/Pricing.kmlm", prefix "gen" gives
		// "/ws/p/gen/PricingModule.kmlk/Pricing".
		exportPath = projectroot+prefix+"/"+cleanedRelPath.replaceAll("\u00c3\u00b9", "/"); //fix the chars
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public String getProjectroot() {
		return projectroot;
	}

	public void setProjectroot(String projectroot) {
		this.projectroot = projectroot;
	}


}
