/*
 * Adds toolbar actions to the XMLEditor alongside the standard text-editor ones. Every extension
 * registered under the component-actor extension point becomes a button whose run hands the
 * editor's current Component, the element under the cursor and the file's project-relative path to
 * that actor. setActiveEditor also passes the newly active editor's component to the Activator.
 */
package obnonix.ui.editorstest;

import costo.graph.Component;
import costo.graph.Composition;
import costo.graph.KmlElement;
import costo.graph.KmlStructuralElement;
import costo.graph.Link;

import obnonix.ui.Activator;
import obnonix.ui.interfaces.IComponentActor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

public class CostoEditorContributor extends BasicTextEditorActionContributor {

	/**
	 * Extension point whose configuration elements each give a button label ("button_name") and an
	 * IComponentActor implementation ("class").
	 */
	private static final String ACTORS_EXTENSION_ID = "obnonix.ui.componentActor";

	private class ExporterAction extends Action {
		private IComponentActor actor = null;
		private String projectPath = null,relativePath;
		
		public ExporterAction(String text, IComponentActor actor) {
			super(text);
			this.actor = actor;
		}
		
		@Override
		public void run() {
			Component comp = getComponent();
			if(comp == null) {
				System.err.println("comp is null");
			} else {
				if(actor!=null) {
					// Must run before the actor call: getSelectedElement is what fills
					// relativePath.
					KmlElement selectedElement = getSelectedElement(comp);
					actor.doSomethingWithComponent(comp,selectedElement,relativePath);
				}
			}
			// With no component, only a message is printed and the actor is not called.
			super.run();
		}

		/**
		 * Maps the caret to a 1-based line and, among the component's structural elements
		 * containing it, keeps the last one. Inside a Composition, a link declared on that line is
		 * returned instead. It also records the project root and relative path as a side effect.
		 */
		private KmlElement getSelectedElement(Component comp) {
			XMLEditor editor = (XMLEditor) getActiveEditorPart();
			IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			projectPath = editor.getProjectRoot();
			relativePath = editor.getRelativePathToProjectRoot();
			if(comp==null) return null;			
			TextSelection selection = (TextSelection) editor.getSelectionProvider().getSelection();
			int cursoroffset = selection.getOffset();
			KmlStructuralElement selectedelem = null;
			// If the caret offset cannot be mapped, line stays 0.
			int line = 0;
			try {
				line = doc.getLineOfOffset(cursoroffset)+1;
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			if (comp.getStructuralElements() !=null) {			
				for (KmlStructuralElement elem : comp.getStructuralElements()) {
					if (elem.lineInElement(line)) selectedelem = elem;   // keeps the last matching element
				}
			}
			if(selectedelem!=null && selectedelem instanceof Composition) {
				// check if we are on a "connector"
				Composition composition = (Composition)selectedelem;
				for(Link link : (composition.getAssembly().getLinks().values())) {
					if(link.getLine()==line) {
						return link;
					}
				}				
			}
			return selectedelem;
		}
		/**
		 * Any failure, such as the active part not being an XMLEditor, is printed and gives null.
		 */
		private Component getComponent() {
			Component comp = null;
			try {
				XMLEditor editor = (XMLEditor) getActiveEditorPart();
				comp = editor.getCurrentComponent();
			} catch(Exception e) {
				e.printStackTrace();
			}
			return comp;
		}
		
	}
	
	private class TemplateAction extends Action {
		private SimpleTemplate templ;

		public TemplateAction(SimpleTemplate templ) {
			// The button label is the template's prefix.
			super(templ.getTemplatePrefix());
			this.templ = templ;
		}
	
		@Override
		public void run() {
			insertIntoEditor(templ.getTemplateValue());
			super.run();
		}

		private void insertIntoEditor(String templateValue) {
			XMLEditor editor = (XMLEditor) getActiveEditorPart();			
			editor.getEditorInput();			
		}
		private KmlElement getSelectedElement(Component comp) {
			return null;
		}

	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		// the external actions
		addExternalActions(toolBarManager);
	}

	private void addTemplateActions(IToolBarManager toolBarManager) {
		for(SimpleTemplate templ : Activator.getDefault().getTemplates()) {
			toolBarManager.add(new TemplateAction(templ));
		}
	}

	/**
	 * Each registered contributor is instantiated and added as a button. A CoreException skips
	 * only that contributor.
	 */
	private void addExternalActions(IToolBarManager toolBarManager) {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(ACTORS_EXTENSION_ID);
		for (IConfigurationElement contributor: elements) {
			try {
				String name = contributor.getAttribute("button_name");
				IComponentActor actor = (IComponentActor) contributor.createExecutableExtension("class");
				toolBarManager.add(new ExporterAction(name,actor));
				
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// The cast assumes every editor this contributor serves is an XMLEditor.
		Activator.getDefault().setCurrentComponent(((XMLEditor)part).getCurrentComponent());
	}

}
