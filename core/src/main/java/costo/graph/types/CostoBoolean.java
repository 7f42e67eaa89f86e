/*
 * The single "Boolean" type, marked primitive; the private constructor keeps instance unique.
 */
package costo.graph.types;

public class CostoBoolean extends CostoType {

	public static final CostoBoolean instance = new CostoBoolean();

	private CostoBoolean() {
		super("Boolean");
	}

	public boolean isPrimitive() {
		return true;
	}
}
