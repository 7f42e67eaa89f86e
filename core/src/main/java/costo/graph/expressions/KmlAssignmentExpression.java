/*
 * An assignment node that renders as left := right.
 */
package costo.graph.expressions;

public class KmlAssignmentExpression extends KmlExpression {
	private KmlExpression leftOperand;
	private KmlExpression rightOperand;

	public KmlAssignmentExpression(KmlExpression leftOperand, KmlExpression rightOperand) {
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public KmlExpression getLeftOperand() {
		return leftOperand;
	}

	public KmlExpression getRightOperand() {
		return rightOperand;
	}

	public Object getCommunicationAction() {
		// Delegates to the right side, so x := s!!get() reports that communication and an ordinary
		// right side reports null.
		return rightOperand.getCommunicationAction();
	}

	public String toString() {
		return leftOperand + " := " + rightOperand;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
