/*
 * Edits component source files, keeping a parsed Component alongside the text and showing folds
 * computed from it. The component is reparsed from the full document whenever the input is set and
 * after each save, and it is also published to the plug-in activator. The source viewer is a
 * ProjectionViewer; createPartControl switches projection on and keeps its annotation model, which
 * updateFoldingStructure later rewrites with the positions the reconciling strategy derives.
 * getOffsetFrom turns that strategy's line numbers into document offsets.
 */
package obnonix.ui.editorstest;

import costo.graph.Component;
import costo.graph.ComponentFactory;
import costo.graph.KmlStructuralElement;

import obnonix.ui.Activator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class XMLEditor extends TextEditor {
	private ProjectionSupport projectionSupport;
	
	private ColorManager colorManager = new ColorManager();
	private IContentOutlinePage contentOutlinePage;
	private Component currentComponent;
	private Annotation[] oldAnnotations;
	private ProjectionAnnotationModel annotationModel;
	private String relativePathToProjectRoot, projectRoot;
	
	public Component getCurrentComponent() {
		return currentComponent;
	}

	public void setCurrentComponent(Component currentComponent) {
		this.currentComponent = currentComponent;
	}	
	
	public void doSave(IProgressMonitor progressMonitor) {
		// Saving first and reparsing afterwards keeps the component in step with the text just
		// written.
		super.doSave(progressMonitor);
		reloadComponent();
	}
	
	/**
	 * Returns the first structural element of the current component that
	 * contains the given line, or null if there is none.
	 * */
	public KmlStructuralElement getSelectedStructuralElement(int line) {
		// Elements are checked in the component's own order, so where elements nest or overlap,
		// the earliest listed one wins.
		Component editorComp = currentComponent;
		if (editorComp == null) {
			return null;
		}
		for (KmlStructuralElement elem : editorComp.getStructuralElements()) {
			if (elem.lineInElement(line)) {
				return elem;
			}
		}
		return null;
	}

	protected void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
		reloadComponent();
	}
	
	private void reloadComponent() {
		StringReader sr = new StringReader(getDocumentProvider().getDocument(
				getEditorInput()).get());
		try {
			String abspath = "";
			{	// setting absolute path
			IEditorInput input = getEditorInput();
			// Only file inputs set the directory and the project paths. A failure while reading
			// the project paths is ignored and leaves their previous values.
			if (input instanceof FileEditorInput) {
				abspath = ((FileEditorInput) input).getFile()
						.getRawLocation().removeLastSegments(1).toString();
				try {
				relativePathToProjectRoot = ((FileEditorInput) input).getFile().getProjectRelativePath().toString();
				projectRoot = ((FileEditorInput) input).getFile().getProject().getLocation().toString();}
				catch(Exception e) {}
			}
			}
			// The factory is chosen by the file's directory, and the component's file path is that
			// directory joined with the component name and the .kcp extension.
			ComponentFactory cf = Activator.getDefault()
					.getComponentFactory(abspath);
			currentComponent = cf.loadComponent(sr);
			if (currentComponent != null)
				currentComponent.setFilePath(abspath + "/"
						+ currentComponent.getName() + ".kcp");
			Activator.getDefault().setCurrentComponent(currentComponent);
		} catch (Throwable e) {
			System.err.println(e.getClass());
			e.printStackTrace();
		}
	}

	
	public XMLEditor() {
		super();
		// The configuration is set in the constructor, so it is in place before the viewer is
		// created.
		setSourceViewerConfiguration(new XMLConfiguration(colorManager, this));
	}
	public void dispose() {
		colorManager.dispose();
		super.dispose();
	}
	
	protected void createActions() {
		super.createActions();
		IAction action =
			new ContentAssistAction(Activator.getDefault().getResourceBundle(), "Editor.ContentAssist.", this);
	
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssist", action);
		}
	
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();

		projectionSupport = new ProjectionSupport(viewer,
			getAnnotationAccess(), getSharedColors());
		// Error and warning annotations inside a collapsed region are summarised on the folded
		// line.
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		projectionSupport.install();

		viewer.doOperation(ProjectionViewer.TOGGLE);

		// The model is taken only after projection is installed and switched on.
		// updateFoldingStructure depends on it, so no folds can be applied before this method has
		// run.
		annotationModel = viewer.getProjectionAnnotationModel();

		getSite().setSelectionProvider(viewer);
	}
	
	/**
	 * Creates a ProjectionViewer so that foldable regions can be added.
	 */
	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {
		ISourceViewer viewer = new ProjectionViewer(parent, ruler,
				getOverviewRuler(), isOverviewRulerVisible(), styles);
 
		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);
 
		return viewer;
	}
	
		public void updateFoldingStructure(ArrayList<Position> positions) {
			Annotation[] annotations = new Annotation[positions.size()];
			// this will hold the new annotations along
			// with their corresponding positions
			HashMap<ProjectionAnnotation, Position> newAnnotations = new HashMap<ProjectionAnnotation, Position>();
 
			for (int i = 0; i < positions.size(); i++) {
				ProjectionAnnotation annotation = new ProjectionAnnotation();
				newAnnotations.put(annotation, positions.get(i));
				annotations[i] = annotation;
			}
			// Replaces the previous batch of folds with the new one in a single call; on the first
			// call oldAnnotations is null, so nothing is removed. For three positions, three new
			// annotations are added and remembered for the next replacement.
			annotationModel.modifyAnnotations(oldAnnotations, newAnnotations,
					null);
			oldAnnotations = annotations;
		}
		
	public int getOffsetFrom(int line, int column) {
		// The line is 0-based. An out-of-range line returns offset 0 instead of an exception, and
		// callers must tolerate that.
		try {
			return getDocumentProvider().getDocument(getEditorInput())
					.getLineOffset(line)
					+ column;
		} catch (BadLocationException e) {
		}
		return 0;
	}

	public String getRelativePathToProjectRoot() {
		return relativePathToProjectRoot;
	}

	public String getProjectRoot() {
		return projectRoot;
	}
	
	
}
