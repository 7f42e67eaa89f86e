/*
 * Single shared primitive type named "String"; the private constructor allows no other instance.
 */
package costo.graph.types;

public class CostoString extends CostoType {

	public static final CostoString instance = new CostoString();

	private CostoString() {
		super("String");
	}

	public boolean isPrimitive() {
		return true;
	}
}
