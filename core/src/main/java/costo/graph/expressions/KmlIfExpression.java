/*
 * A conditional node with an if, a then and an optional else expression.
 */
package costo.graph.expressions;

public class KmlIfExpression extends KmlExpression {
	private KmlExpression ifexp;
	private KmlExpression thenexp;
	private KmlExpression elseexp;

	public KmlIfExpression(KmlExpression ifexp, KmlExpression thenexp, KmlExpression elseexp) {
		this.ifexp = ifexp;
		this.thenexp = thenexp;
		this.elseexp = elseexp;
	}

	public KmlExpression getIfexp() {
		return ifexp;
	}

	public KmlExpression getThenexp() {
		return thenexp;
	}

	public KmlExpression getElseexp() {
		return elseexp;
	}

	/**
	 * A composite is always braced. A nested if is braced only before an else, so "if c then { if
	 * d then x } else y" keeps the else on the outer if.
	 */
	private static String block(KmlExpression e, boolean beforeElse) {
		if (e instanceof KmlCompositeExpression || (beforeElse && e instanceof KmlIfExpression))
			return "{ " + e + " }";
		return String.valueOf(e);
	}

	public String toString() {
		// A null else omits the else part entirely.
		return "if " + ifexp + " then " + block(thenexp, elseexp != null) + (elseexp == null ? "" : " else " + block(elseexp, false));
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
