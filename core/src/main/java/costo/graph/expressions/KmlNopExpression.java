/*
 * An empty action that renders as an empty string.
 */
package costo.graph.expressions;

public class KmlNopExpression extends KmlExpression {

	public String toString() {
		return "";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
