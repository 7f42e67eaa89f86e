/*
 * A named array type with an int borneSup and a CostoType reftype, both fixed at construction.
 */
package costo.graph.types;

public class CostoArray extends CostoType {

	private int borneSup;
	private CostoType reftype;

	public CostoArray(String name, int borneSup, CostoType reftype) {
		super(name);
		this.borneSup = borneSup;
		this.reftype = reftype;
	}

	public int getBorneSup() {
		return borneSup;
	}

	public CostoType getReftype() {
		return reftype;
	}
}
