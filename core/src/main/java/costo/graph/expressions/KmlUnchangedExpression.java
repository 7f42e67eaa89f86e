/*
 * Lists the expressions a step leaves unchanged.
 */
package costo.graph.expressions;

import java.util.ArrayList;

public class KmlUnchangedExpression extends KmlExpression {
	private ArrayList<KmlExpression> variables;

	public KmlUnchangedExpression(ArrayList<KmlExpression> variables) {
		this.variables = variables;
	}

	public ArrayList<KmlExpression> getVariables() {
		return variables;
	}

	public String toString() {
		// Example: x and y give "Unchanged(x, y)".
		return "Unchanged(" + join(variables, ", ") + ")";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
