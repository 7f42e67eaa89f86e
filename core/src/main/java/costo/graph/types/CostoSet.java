/*
 * Set over an element type; when unnamed, it becomes "SETOF " plus that type, e.g. "SETOF
 * Integer".
 */
package costo.graph.types;

public class CostoSet extends CostoType {

	private CostoType reftype;

	public CostoSet(String name, CostoType reftype) {
		super(name);
		this.reftype = reftype;
	}

	public CostoSet(CostoType reftype) {
		this("SETOF " + reftype, reftype);
	}

	public CostoType getReftype() {
		return reftype;
	}
}
