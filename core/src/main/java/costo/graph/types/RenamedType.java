/*
 * A new name for an existing source type, which it keeps by reference.
 */
package costo.graph.types;

public class RenamedType extends CostoType {

	private CostoType sourcetype;

	public RenamedType(String name, CostoType sourcetype) {
		super(name);
		this.sourcetype = sourcetype;
	}

	public CostoType getSourcetype() {
		return sourcetype;
	}
}
