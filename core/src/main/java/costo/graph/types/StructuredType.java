/*
 * Record-like type mapping each field name to its type; the map is kept as passed.
 */
package costo.graph.types;

import java.util.Map;

public class StructuredType extends CostoType {

	private Map<String, CostoType> fields;

	public StructuredType(String name, Map<String, CostoType> fields) {
		super(name);
		this.fields = fields;
	}

	public Map<String, CostoType> getFields() {
		return fields;
	}
}
