package costo.graph.expressions;

import costo.graph.Variable;

public class KmlIdentifier extends KmlExpression {

	private String name;
	private Variable var;

	/** name as written, e.g. x or p.x (then var is p) */
	public KmlIdentifier(String name) {
		this.name = name;
	}

	public Variable getVar() {
		return var;
	}

	public void setVar(Variable var) {
		this.var = var;
	}

	public String toString() {
		return name;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
