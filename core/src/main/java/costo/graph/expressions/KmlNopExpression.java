package costo.graph.expressions;

public class KmlNopExpression extends KmlExpression {

	public KmlNopExpression() {
	}

	public String toString() {
		return "";
	}

	public KmlExpression deepCopy() {
		return copyInfo(new KmlNopExpression());
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
