/*
 * The single type named "Any"; the private constructor keeps instance as the only object.
 */
package costo.graph.types;

public class AnyType extends CostoType {

	public static final AnyType instance = new AnyType();

	private AnyType() {
		super("Any");
	}
}
