/*
 * Computes folding regions from the structural elements of the component the editor last parsed,
 * not from the raw text. Every reconcile request, whatever its region, runs a full pass: the range
 * is reset to the whole document, the position list is rebuilt from the editor's current
 * component, and a copy goes to the editor's updateFoldingStructure on the SWT display thread.
 * setEditor and setDocument must both be called before the first reconcile, because the pass reads
 * the editor and the document length.
 */
package obnonix.ui.editorstest;

import costo.graph.Component;
import costo.graph.KmlStructuralElement;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.swt.widgets.Display;

public class KmlReconcilingStrategy implements IReconcilingStrategy,
		IReconcilingStrategyExtension {

	private XMLEditor editor;

	public XMLEditor getEditor() {
		return editor;
	}

	public void setEditor(XMLEditor editor) {
		this.editor = editor;
	}

	/** The editor's document */
	private IDocument fDocument;

	protected final ArrayList<Position> fPositions = new ArrayList<Position>();
	protected int fOffset;
	protected int fRangeEnd;

	/*
	 * @see
	 * org.eclipse.jface.text.reconciler.IReconcilingStrategy#setDocument(org
	 * .eclipse.jface.text.IDocument)
	 */
	public void setDocument(IDocument document) {
		fDocument = document;
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org
	 * .eclipse.jface.text.reconciler.DirtyRegion,
	 * org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		initialReconcile();
	}

	/*
	 * @see
	 * org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.
	 * eclipse.jface.text.IRegion)
	 */
	public void reconcile(IRegion partition) {
		initialReconcile();
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#
	 * setProgressMonitor(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void setProgressMonitor(IProgressMonitor monitor) {
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#
	 * initialReconcile()
	 */

	public void initialReconcile() {
		fOffset = 0;
		fRangeEnd = fDocument.getLength();
		calculatePositions();
	}

	protected void calculatePositions() {
		fPositions.clear();
		Component currentComponent = this.editor.getCurrentComponent();
		analysePositionsFromComponent(currentComponent);
		// The copy keeps the queued runnable's list fixed even if a later pass clears and refills
		// fPositions before the update runs on the display thread.
		final ArrayList<Position> positions = new ArrayList<Position>(fPositions);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// create the new annotations and positions
				editor.updateFoldingStructure(positions);
			}
		});
	}

	private void analysePositionsFromComponent(Component currentComponent) {
		if (currentComponent == null)
			return;
		for (KmlStructuralElement elem : currentComponent
				.getStructuralElements()) {
			// An element with a zero first or last line has no usable position and gets no fold.
			if ((elem.getLine() == 0) || (elem.getLastLine() == 0))
				continue;
			emitLineColPosition(elem);
		}
	}

	// Creates a position object which contains the
	// beginning and end offsets of the node
	// which defined position will then be used to fold the node
	protected void emitLineColPosition(KmlStructuralElement elem) {
		if (elem.getLine() > 0 && elem.getLastLine() != elem.getLine()) {
			int startOffset = editor
					.getOffsetFrom(elem.getLine() - 1, 0);
			int length = editor.getOffsetFrom(
					elem.getLastLine(), 0)
					- startOffset;
			// getOffsetFrom returns 0 for a line outside the document, which can make the length
			// zero or negative, so it is raised to 1.
			if (length < 1) {
				length = 1;
			}
			fPositions.add(new Position(startOffset, length));
		}
	}
}
