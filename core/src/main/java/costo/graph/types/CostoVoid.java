/*
 * Single shared type named "Void"; it keeps the non-primitive default.
 */
package costo.graph.types;

public class CostoVoid extends CostoType {

	public static final CostoVoid instance = new CostoVoid();

	private CostoVoid() {
		super("Void");
	}
}
