/*
 * Base model type carrying a name; it is non-primitive unless a subclass overrides isPrimitive.
 */
package costo.graph.types;

public class CostoType {

	protected String name;

	public CostoType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isPrimitive() {
		return false;
	}

	public String toString() {
		return name;
	}

	/**
	 * Compares names only, even across subclasses; a null name is read as "null".
	 */
	public boolean equals(Object o) {
		return o instanceof CostoType && String.valueOf(name).equals(String.valueOf(((CostoType) o).name));
	}

	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
