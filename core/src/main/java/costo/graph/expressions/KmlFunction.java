package costo.graph.expressions;

public class KmlFunction extends KmlExpression {

	public KmlFunction(String rawValue) {
		this.rawValue = rawValue;
	}

	public String toString() {
		return rawValue;
	}

	public KmlExpression deepCopy() {
		return copyInfo(new KmlFunction(rawValue));
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
