package costo.graph.expressions;

/** a field of what is not a name: a[i].x, f(a).x */
public class NavigateExpression extends KmlExpression {
	private KmlExpression leftPart;
	private String field;

	public NavigateExpression(KmlExpression leftPart, String field) {
		this.leftPart = leftPart;
		this.field = field;
	}

	public KmlExpression getLeftPart() {
		return leftPart;
	}

	public String toString() {
		return leftPart + "." + field;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
