/*
 * An array access node made of a base expression and an index expression. For example, it renders
 * as a[i + 1] when the index is a KmlBinOP.
 */
package costo.graph.expressions;

public class KmlArrayExpression extends KmlExpression {
	private KmlExpression leftPart;
	private KmlExpression index;

	public KmlArrayExpression(KmlExpression leftPart, KmlExpression index) {
		this.leftPart = leftPart;
		this.index = index;
	}

	public KmlExpression getLeftPart() {
		return leftPart;
	}

	public KmlExpression getIndex() {
		return index;
	}

	public String toString() {
		return leftPart + "[" + index + "]";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
