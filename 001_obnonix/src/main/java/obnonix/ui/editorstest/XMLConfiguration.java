/*
 * Supplies an XMLEditor's source viewer with its services. These are syntax colouring through an
 * XMLTagScanner, default text and annotation hovers, content assist through a CompletionProcessor
 * bound to the editor, and a reconciler whose KmlReconcilingStrategy rebuilds folds from the
 * editor's current component. The editor passed to the constructor is shared by content assist,
 * quick assist and reconciling, so all of them read the same parsed component.
 */
package obnonix.ui.editorstest;

import costo.graph.Link;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class XMLConfiguration extends SourceViewerConfiguration {
	private XMLDoubleClickStrategy doubleClickStrategy;
	private XMLTagScanner tagScanner;
	private XMLScanner scanner;
	private ColorManager colorManager;
	private XMLEditor editor;

	public XMLConfiguration(ColorManager colorManager, XMLEditor editor) {
		this.colorManager = colorManager;
		this.editor = editor;
	}

	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		PresentationReconciler pr = new PresentationReconciler();
		// A single damager-repairer over the default content type colours the whole document with
		// the tag scanner; no other partition type is registered.
		DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(new XMLTagScanner(
				colorManager));
		pr.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		pr.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		return pr;
	}

	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		return new DefaultTextHover(sourceViewer);
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new DefaultAnnotationHover();
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant ca = new ContentAssistant();
		IContentAssistProcessor cap = new CompletionProcessor(editor);
		ca.setContentAssistProcessor(cap, IDocument.DEFAULT_CONTENT_TYPE);

		// Uses the configuration's information control creator, so a proposal's additional
		// information can be shown in a popup.
		ca.setInformationControlCreator(getInformationControlCreator(sourceViewer));

		return ca;
	}

	@Override
	public IQuickAssistAssistant getQuickAssistAssistant(
			ISourceViewer sourceViewer) {
		IQuickAssistAssistant assistant = new QuickAssistAssistant();
		assistant.setQuickAssistProcessor(new IQuickAssistProcessor() {
			@Override
			public String getErrorMessage() {
				return "error";
			}

			@Override
			public ICompletionProposal[] computeQuickAssistProposals(
					IQuickAssistInvocationContext invocationContext) {
				return null;
			}

			@Override
			public boolean canFix(Annotation annotation) {
				// A marker annotation is accepted when its ERROR_TYPE attribute equals the link
				// compatibility text. Links in the current component's assembly that sit on the
				// marker's line are printed to standard error, and true is returned. A
				// CoreException is printed, while a null attribute, a null composition or any
				// other exception is swallowed; both cases end in false.
				if (annotation instanceof MarkerAnnotation) {
					MarkerAnnotation markannot = (MarkerAnnotation) annotation;
					try {
						if (markannot.getMarker().getAttribute("ERROR_TYPE")
								.equals("LINK COMPATIBILITY ERROR")) {
							for (Link ln : editor.getCurrentComponent()
									.getComposition().getAssembly().getLinks()
									.values())
								if (ln.getLine() == (Integer) markannot
										.getMarker().getAttribute(IMarker.LINE_NUMBER))
									System.err.println(ln);
							return true;
						}
					} catch (CoreException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
				}
				return false;
			}

			@Override
			public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
				return true;
			}

		});
		return null;
	}

	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		KmlReconcilingStrategy strategy = new KmlReconcilingStrategy();
		strategy.setEditor(editor);
		// The false flag makes the reconciler non-incremental, so the strategy only gets
		// whole-document passes. Each call builds a new strategy tied to this editor.
		MonoReconciler reconciler = new MonoReconciler(strategy, false);

		return reconciler;
	}

}
