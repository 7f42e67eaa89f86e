package costo.graph.expressions;

public class KmlTypedStuff extends KmlExpression {

	public KmlTypedStuff(String rawValue) {
		this.rawValue = rawValue;
	}

	public String toString() {
		return rawValue;
	}

	public KmlExpression deepCopy() {
		return copyInfo(new KmlTypedStuff(rawValue));
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
