/*
 * An immutable error record holding the message, error type, position and file name, all set once
 * by the constructor.
 */
package costo.checks.errorLogger;

public class KmlError {

	private String message;
	private String errortype;
	private int line;
	private int column;
	private String filename;

	public KmlError(String message, String errortype, int line, int column, String filename) {
		this.message = message;
		this.errortype = errortype;
		this.line = line;
		this.column = column;
		this.filename = filename;
	}

	public String getMessage() {
		return message;
	}

	public String getErrortype() {
		return errortype;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public String getFilename() {
		return filename;
	}

	public String toString() {
		return filename + ":" + line + ":" + column + ": " + errortype + ": " + message;
	}
}
