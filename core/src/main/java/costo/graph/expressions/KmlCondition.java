/*
 * Wraps one expression as a condition.
 */
package costo.graph.expressions;

public class KmlCondition extends KmlExpression {
	private KmlExpression expression;

	public KmlCondition(KmlExpression expression) {
		this.expression = expression;
	}

	public KmlExpression getExpression() {
		return expression;
	}

	public String toString() {
		// String.valueOf renders a missing expression as "null".
		return String.valueOf(expression);
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
