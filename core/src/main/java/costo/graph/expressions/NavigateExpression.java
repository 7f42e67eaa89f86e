package costo.graph.expressions;

public class NavigateExpression extends KmlExpression {

	public NavigateExpression(String rawValue) {
		this.rawValue = rawValue;
	}

	public String toString() {
		return rawValue;
	}

	public KmlExpression deepCopy() {
		return copyInfo(new NavigateExpression(rawValue));
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
