/*
 * A binary operator node that holds the operator text and two operands.
 */
package costo.graph.expressions;

public class KmlBinOP extends KmlExpression {
	private String operator;
	private KmlExpression leftOperand;
	private KmlExpression rightOperand;

	public KmlBinOP(String operator, KmlExpression leftOperand, KmlExpression rightOperand) {
		this.operator = operator;
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public String getOperator() {
		return operator;
	}

	public KmlExpression getLeftOperand() {
		return leftOperand;
	}

	public KmlExpression getRightOperand() {
		return rightOperand;
	}

	public String toString() {
		// No parentheses are added, so (a + b) * c needs a KmlParOp around a + b or it prints as a
		// + b * c.
		return leftOperand + " " + operator + " " + rightOperand;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
