/*
 * Base of model elements that remember where they start in the source (line and column, set
 * together) and the line where they end, for messages.
 */
package costo.graph;

public abstract class KmlElement {

	protected int line;
	protected int column;
	protected int lastLine;

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getLastLine() {
		return lastLine;
	}

	public void setLastLine(int lastLine) {
		this.lastLine = lastLine;
	}

	public void setPosition(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public String getPositionAsText() {
		return "line " + line + ", column " + column;
	}
}
