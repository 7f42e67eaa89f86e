/*
 * Single shared primitive type named "Integer"; the private constructor allows no other instance.
 */
package costo.graph.types;

public class CostoInteger extends CostoType {

	public static final CostoInteger instance = new CostoInteger();

	private CostoInteger() {
		super("Integer");
	}

	public boolean isPrimitive() {
		return true;
	}
}
