/*
 * Validates component files (.kcp, .kti) and library folders (folders holding types.klt,
 * functions.klf or constants.klc), turning the errors logged while loading them into problem
 * markers. A full build visits every project resource. An incremental build visits only added or
 * changed deltas. Two maps record which component files use a library and which compose another
 * component. Re-checking a library or component then re-checks those dependents with recheck=true,
 * which leaves their recorded dependencies unchanged. Each loaded component is stored in the
 * Activator cache under its file path.
 */
package obnonix.ui.builder;

import costo.checks.errorLogger.KmlError;
import costo.checks.errorLogger.KmlLogger;
import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.ComponentVariable;
import costo.graph.CostoLibrary;

import obnonix.ui.Activator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class SampleBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "DALBEVO.KMLBuilder";

	private static final String MARKER_TYPE = "DALBEVO.KMLProblem";
	
	/**
	 * Maps a library name to the component resources that use it. Entries are only ever added.
	 */
	private HashMap<String, Vector<IResource>> libDependencies= new HashMap<String, Vector<IResource>>();
	/**
	 * Maps a component file path, as returned by getFilePath, to the resources whose composition
	 * names that component.
	 */
	private HashMap<String, Vector<IResource>> assemblyDependencies= new HashMap<String, Vector<IResource>>();
	
	class SampleDeltaVisitor implements IResourceDeltaVisitor {
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				checkKML(resource);
				break;
			case IResourceDelta.REMOVED:
				// Removed resources are not checked, and their markers and dependency entries are
				// left as they are.
				break;
			case IResourceDelta.CHANGED:
				checkKML(resource);
				break;
			}
			//return true to continue visiting children.
			return true;
		}
	}

	class SampleResourceVisitor implements IResourceVisitor {
		public boolean visit(IResource resource) {
			checkKML(resource);
			//return true to continue visiting children.
			return true;
		}
	}

	private void addMarker(IFile file, KmlError error) {
		try {
			int severity;
			if(error.getErrortype().contains("WARNING")) 
				severity= IMarker.SEVERITY_WARNING;
			else
				severity= IMarker.SEVERITY_ERROR;
			
			IMarker marker = file.createMarker(MARKER_TYPE);
			marker.setAttribute(IMarker.MESSAGE, error.getMessage());
			marker.setAttribute(IMarker.SEVERITY, severity);
			int lineNumber= error.getLine();
			if(lineNumber==-1)
				lineNumber=1;
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
			marker.setAttribute("column", error.getColumn());
			marker.setAttribute("ERROR_TYPE", error.getErrortype());
		} catch (CoreException e) {
		}
	}

	/**
	 * Returning null requests no deltas for other projects. A CoreException is rethrown after
	 * printing, while any other exception is printed and swallowed. A null delta skips the build.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {
		try {
			if (kind == FULL_BUILD) {
				fullBuild(monitor);
			} else {
				IResourceDelta delta = getDelta(getProject());
				if (delta != null) {
					incrementalBuild(delta, monitor);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
			throw e;
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	void checkKML(IResource resource) {
		if (resource instanceof IFile && (resource.getName().endsWith(".kcp")||resource.getName().endsWith(".kti"))) {
			checkComponentFile(resource, false);
		}
		if ((resource instanceof IFolder) && isALibrary((IFolder)resource)) {
			checkLibrary((IFolder)resource);
		}
	}
	
	public void checkLibrary(IFolder resource) {
		// The factory is rooted at the folder's parent directory and the library is named after
		// the folder. Constructing CostoLibrary logs its errors into that factory's logger.
		String abspath = resource.getRawLocation().removeLastSegments(1).toString();
		String libname = resource.getRawLocation().lastSegment().toString();
		ComponentFactory cf;
		try {
			cf = Activator.getDefault().getComponentFactory(abspath);
			new CostoLibrary(libname, cf);
			checkLibDependencies(libname);
			manageLibErrors(cf.getLogger(), resource);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void checkLibDependencies(String libname) {
		Vector<IResource> res= libDependencies.get(libname);
		if(res==null)
			return;
		for(int i=0; i<res.size(); i++) 
			checkComponentFile(res.get(i), true);
	}

	private void checkAssemblyDependencies(String compPath) {
		Vector<IResource> res= assemblyDependencies.get(compPath);
		if(res==null)
			return;
		for(int i=0; i<res.size(); i++) 
			checkComponentFile(res.get(i), true);
	}
	
	/**
	 * Markers on the three library files are cleared first. Each error then goes to the folder
	 * member named by the last segment of the error's filename. Errors whose file is absent from
	 * the folder are dropped.
	 */
	private void manageLibErrors(KmlLogger logger, IFolder resource) {
		deleteMarkers(resource);
		Collection<ArrayList<KmlError>> errorscoll= logger.getErrorsByType().values();
		for(ArrayList<KmlError> errors: errorscoll) {
			for(KmlError error: errors) {
				IPath path = new Path(error.getFilename());
				IFile other=(IFile)resource.findMember(path.lastSegment());
				if(other!=null) 
					addMarker(other, error);
			}
		}
	}
	
	private void deleteMarkers(IFolder resource) {
		deleteMarkers((IFile)resource.findMember("types.klt"));
		deleteMarkers((IFile)resource.findMember("functions.klf"));
		deleteMarkers((IFile)resource.findMember("constants.klc"));
	}
	
	private boolean isALibrary(IFolder resource) {
		IResource r=resource.findMember("types.klt");
		if(r!=null)
			return true;
		else {
			r=resource.findMember("functions.klf");
			if(r!=null)
				return true;
			else 
				if((r=resource.findMember("constants.klc")) !=null)
					return true;
				else
					return false;
		}
	}
	
	/**
	 * Markers are cleared before loading, and a fresh factory means the logger holds only errors
	 * from this load. Checking dependents recurses through checkAssemblyDependencies, so a change
	 * propagates along chains of compositions.
	 */
	private void checkComponentFile(IResource resource, boolean recheck) {
		IFile file= (IFile) resource;
		deleteMarkers(file);
		try {
			String abspath= file.getRawLocation().removeLastSegments(1).toString();
			String compname= file.getRawLocation().lastSegment().toString();
			ComponentFactory cf= Activator.getDefault().getComponentFactory(abspath);
			Component comp= cf.getComponent(compname);
			if(comp!=null) {
				Activator.getDefault().put(comp.getFilePath(), comp);
				checkAssemblyDependencies(comp.getFilePath());
				if(!recheck)
					computeDependencies(resource, comp);
			}
			manageKmlErrors(cf.getLogger(), file);
		} catch (Throwable e1) {
			System.err.println("Caught exception in the builder for "+ file.getRawLocation().toString());
			e1.printStackTrace();
		}
	}

	private void computeDependencies(IResource resource, Component comp) {
		for(CostoLibrary lib: comp.getLibraries()) {
			// DEFAULT comes from the plug-in bundle rather than a workspace folder, so no folder
			// check could trigger dependents of it.
			if(!lib.getName().equals("DEFAULT"))
				addLibDependency(lib.getName(), resource);
		}
		if(comp.isComposite()) {
			for(ComponentVariable compvar: comp.getComposition().getAssemblyNamedComponents()) {
				// A component naming itself is skipped. If depends finds the reverse link, a
				// circular-dependency error is logged and the edge is not recorded.
				if((compvar.getComponentType()!=null) && (compvar.getComponentType()!=comp)) {
					if(depends(resource.getFullPath().toString(), compvar.getComponentType().getFilePath()))
						comp.getLogger().log("circular dependency in composition", comp, "COMPOSITION ERROR", compvar.getLine(), compvar.getColumn(), comp.getFilePath());
					else
						addAssemblyDependency(compvar.getComponentType().getFilePath(), resource);
				}
			}	
		}
	}
	
	/**
	 * Matching uses substring containment, not equality. For example, main "/p/a.kcp" matches a
	 * key "/ws/p/a.kcp". The result is true if any dependent's full path is contained in sub.
	 */
	private boolean depends(String main, String sub) {
		for(Entry<String, Vector<IResource>> entry: assemblyDependencies.entrySet()) {
			if(entry.getKey().contains(main)) {
				if(entry.getValue()==null)
					return false;
				for(IResource r: entry.getValue())
					if(sub.contains(r.getFullPath().toString()))
						return true;
			}
		}
		return false;
	}

	private void addAssemblyDependency(String filePath, IResource resource) {
		Vector<IResource> res= assemblyDependencies.get(filePath);
		if(res==null)
			res= new Vector<IResource>();
		if(!res.contains(resource))
			res.add(resource);
		// The vector is put back so that a newly created one is stored. The same resource is
		// recorded at most once per key.
		assemblyDependencies.put(filePath, res);
	}
	
	private void addLibDependency(String name, IResource resource) {
		Vector<IResource> res= libDependencies.get(name);
		if(res==null)
			res= new Vector<IResource>();
		if(!res.contains(resource))
			res.add(resource);
		libDependencies.put(name, res);
	}
	
	
	/**
	 * Errors whose filename equals this file's OS path mark the file itself. Errors in sibling
	 * files with the listed extensions mark the same-named file in the same folder. Other errors
	 * are dropped. A sibling's old markers are cleared only on its first new error, so a sibling
	 * with no new errors keeps its previous markers.
	 */
	private void manageKmlErrors(KmlLogger logger, IFile file) {
		Vector<IFile> others= new Vector<IFile>();
		Collection<ArrayList<KmlError>> errorscoll= logger.getErrorsByType().values();
		for(ArrayList<KmlError> errors: errorscoll) {
			for(KmlError error: errors) {
				if(error.getFilename().equals(file.getRawLocation().toOSString()))
					addMarker(file, error);
				else
					if(error.getFilename().endsWith("srv")||error.getFilename().endsWith("txt")||error.getFilename().endsWith("ksv")||
					   error.getFilename().endsWith("klt")||error.getFilename().endsWith("klc")||error.getFilename().endsWith("klf")) {
						IPath path = new Path(error.getFilename());
						IFile other=(IFile)file.getParent().findMember(path.lastSegment());
						if(other!=null) {
							if(!others.contains(other)) {
								deleteMarkers(other);
								others.add(other);
							}
							addMarker(other, error);
						}
						
					}
			}
		}
	}

	private void deleteMarkers(IFile file) {
		if(file==null)
			return;
		try {
			// Only markers of exactly this builder's type on this one file are removed, excluding
			// subtypes and children.
			file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException ce) {
		}
	}

	/**
	 * Visitor failures are swallowed. A full build does not reset either dependency map, so
	 * earlier entries persist.
	 */
	protected void fullBuild(final IProgressMonitor monitor)
	throws CoreException {
		try {
			getProject().accept(new SampleResourceVisitor());
		} catch (CoreException e) {
		}
	}

	protected void incrementalBuild(IResourceDelta delta,
			IProgressMonitor monitor) throws CoreException {
		delta.accept(new SampleDeltaVisitor());
	}
}
