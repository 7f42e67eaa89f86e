/*
 * A sequence of expressions kept in order.
 */
package costo.graph.expressions;

import java.util.ArrayList;

public class KmlCompositeExpression extends KmlExpression {
	private ArrayList<KmlExpression> expressions;

	public KmlCompositeExpression(ArrayList<KmlExpression> expressions) {
		this.expressions = expressions;
	}

	public ArrayList<KmlExpression> getExpressions() {
		return expressions;
	}

	public String toString() {
		// Example: "x := 1; y := 2". A null list renders as an empty string.
		return join(expressions, "; ");
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
