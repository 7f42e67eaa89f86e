/*
 * Adds a test of whether a line lies between line and lastLine, inclusive.
 */
package costo.graph;

public abstract class KmlStructuralElement extends KmlElement {

	public boolean lineInElement(int line) {
		return this.line <= line && line <= lastLine;
	}
}
