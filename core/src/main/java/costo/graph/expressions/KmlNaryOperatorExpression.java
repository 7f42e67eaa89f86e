package costo.graph.expressions;

public class KmlNaryOperatorExpression extends KmlExpression {

	public KmlNaryOperatorExpression(String rawValue) {
		this.rawValue = rawValue;
	}

	public String toString() {
		return rawValue;
	}

	public KmlExpression deepCopy() {
		return copyInfo(new KmlNaryOperatorExpression(rawValue));
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
