/*
 * Explicit parentheses around one operand. getStart and getEnd give the two delimiters separately.
 */
package costo.graph.expressions;

public class KmlParOp extends KmlExpression {
	private KmlExpression operand;

	public KmlParOp(KmlExpression operand) {
		this.operand = operand;
	}

	public KmlExpression getOperand() {
		return operand;
	}

	public String getStart() {
		return "(";
	}

	public String getEnd() {
		return ")";
	}

	public String toString() {
		return "(" + operand + ")";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
