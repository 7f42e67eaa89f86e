/*
 * Named primitive type bounded by min and max; both come from the constructor and never change
 * afterwards.
 */
package costo.graph.types;

public class CostoRange extends CostoType {

	private int min;
	private int max;

	public CostoRange(String name, int min, int max) {
		super(name);
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public boolean isPrimitive() {
		return true;
	}
}
