/*
 * A variable exposed under a new name that keeps the component variable name it came from and the
 * variable it stands for. The origin can be replaced later.
 */
package costo.graph;

import costo.graph.types.CostoType;

/** v : T From compVarName.origin */
public class PromotedVariable extends Variable {

	private String compVarName;
	private Variable origin;

	public PromotedVariable(String name, CostoType ctype, String compVarName, Variable origin) {
		super(name, ctype);
		this.compVarName = compVarName;
		this.origin = origin;
	}

	public String getCompVarName() {
		return compVarName;
	}

	public Variable getOrigin() {
		return origin;
	}

	public void setOrigin(Variable origin) {
		this.origin = origin;
	}

	/**
	 * Plain Variable returns true here, so this marks the promoted kind.
	 */
	public boolean isSimple() {
		return false;
	}
}
