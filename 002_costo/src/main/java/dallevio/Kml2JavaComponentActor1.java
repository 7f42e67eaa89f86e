/*
 * Exports a KML component as Java source under the project's "src" folder, using the component's
 * file path and its path relative to the project to work out the project root, the export folder
 * and the package name. A context-creator visitor walks the component and records missing
 * mappings. In context-check mode it stops there. Otherwise it asks the user whether to go on when
 * mappings are missing, hands the visitor to ComponentToJava to write the files, and refreshes the
 * matching workspace project.
 */
package dallevio;

import costo.graph.Component;
import costo.graph.KmlElement;
import costo.graph.Spec;
import costo.graph.expressions.KmlSignature;
import costo.kml2java.export.ComponentJavaContextCreatorVisitor;
import costo.kml2java.export.ComponentToJava;
import costo.kml2java.export.OperatorReplacement;

import obnonix.ui.interfaces.IComponentActor;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * This component actor exports a component
 * to Java source code inside its project.
 */
public class Kml2JavaComponentActor1 implements IComponentActor {

	/**
	 * When true, doSomethingWithComponent only runs the visitor and fills missingMappings, with no
	 * dialog, export or refresh.
	 */
	private boolean contextCheckMode = false;
	
	/**
	 * Stays null until doSomethingWithComponent has run once.
	 */
	private Map<String,ArrayList<KmlSignature>> missingMappings;
	private String exportPackage = "";
	private String sourceDir = "";
	
	public Kml2JavaComponentActor1() {
		
	}
	
	
	public Kml2JavaComponentActor1(boolean runCheck) {
		contextCheckMode = runCheck;
	}
	
	
	public void doSomethingWithComponent(Component comp,KmlElement currentSelection, String relativePath) {

		ComponentJavaContextCreatorVisitor visitor = new ComponentJavaContextCreatorVisitor();
		
		
		String compPath = comp.getFilePath();
		compPath = compPath.replace("\\", "/");
		relativePath = relativePath.replace("\\", "/");
		// Project root is everything before the relative path, e.g. "/ws/proj/models/a.kml" with
		// "models/a.kml" gives "/ws/proj/"; if the relative path is not found, indexOf gives -1
		// and substring throws.
		String projectroot = compPath.substring(0,compPath.indexOf(relativePath));		
		String srcdir = projectroot+File.separator+"src";
		setSourceDir(projectroot);
		
		// The relative path must contain a dot, since a -1 here makes the substring below throw.
		int lastdot = relativePath.lastIndexOf(".");
		String exportdirRelPath = relativePath.substring(0, lastdot);
		// Slashes are swapped for a placeholder token so that stripping every character that is
		// not alphanumeric, a dot or the token keeps the folder breaks. They then become "/" for
		// the folder and "." for the package, e.g. "models/a" becomes "/ws/proj/src/models/a" and
		// package "models.a".
		String cleanedRelPath = exportdirRelPath.replaceAll("/", "\u00c3\u00b9").replaceAll("[^\\p{Alnum}.\u00c3\u00b9]", "");
		String exportingPath = projectroot+"src"
				+"/"+cleanedRelPath.replaceAll("\u00c3\u00b9", "/");
		
		String startingpackage = cleanedRelPath.replaceAll("\u00c3\u00b9", ".");		
		visitor.setStarting_package(startingpackage);
		setExportPackage(startingpackage);
		visitor.setOpmap(getOpMap(projectroot, compPath));
		comp.accept(visitor);
		missingMappings = visitor.getMissingmappings();
		// Checking callers read the result through getMissingMappings.
		if (contextCheckMode)
			return;
		if (!visitor.getMissingmappings().isEmpty()) {
			String message = "Missing mappings\n"+
			Spec.maplistToString(visitor.getMissingmappings(),"in ","\n","\n in ", "\n Do you want to add them now ? ", "   ", "\n   ", "\n");			
			// Any answer other than Yes, including No, Cancel or closing the dialog, ends the
			// export.
			if (JOptionPane.showConfirmDialog(null, message) != JOptionPane.YES_OPTION)
				return;
		}
				
		ComponentToJava producer = new ComponentToJava(comp);
		producer.setCurrentDir(exportingPath);
		producer.setSrcdir(srcdir);
		try {
			producer.exportComponent(visitor);
		} catch (IOException | TemplateException e) {
			// On failure only an error dialog is shown; the workspace refresh below still runs.
			JOptionPane.showMessageDialog(null, "Java export failed:\n" + e.getMessage(), "Kml2Java", JOptionPane.ERROR_MESSAGE);
		}
		
		// Refresh the project so the written files show up in the workspace.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
	    IWorkspaceRoot workspaceRoot = workspace.getRoot();	  
	    
	    // The project is looked up by the last segment of the root folder, so the refresh is
	    // skipped when no workspace member has that name.
	    IResource project = workspaceRoot.findMember(new Path(projectroot).lastSegment());
	    if (project != null) {
	        try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				e.printStackTrace();
			}
	    }
	}


	// Operator replacements are currently always empty.
	private HashMap<String, OperatorReplacement> getOpMap(String projectroot,
			String compPath) {
		HashMap<String, OperatorReplacement> map = new HashMap<String, OperatorReplacement>();
		return map;
	}


	/**
	 * This actor never reports itself applicable, whatever is selected.
	 */
	public boolean isApplicableFor(KmlElement currentSelection) {
		return false;
	}


	public boolean isContextCheckMode() {
		return contextCheckMode;
	}


	public void setContextCheckMode(boolean contextCheckMode) {
		this.contextCheckMode = contextCheckMode;
	}


	public Map<String,ArrayList<KmlSignature>> getMissingMappings() {
		return missingMappings;
	}

	


	public void setExportPackage(String exportPackage) {
		this.exportPackage = exportPackage;
	}


	public String getExportPackage() {
		return exportPackage;
	}


	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}


	public String getSourceDir() {
		return sourceDir;
	}

}
