/*
 * The single "Char" type, marked primitive; instance is the only object.
 */
package costo.graph.types;

public class CostoChar extends CostoType {

	public static final CostoChar instance = new CostoChar();

	private CostoChar() {
		super("Char");
	}

	public boolean isPrimitive() {
		return true;
	}
}
