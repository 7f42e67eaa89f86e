/*
 * Holds literal text and renders it unchanged.
 */
package costo.graph.expressions;

public class KmlLitteralValue extends KmlExpression {
	private String value;

	public KmlLitteralValue(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
