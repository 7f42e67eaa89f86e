/*
 * A transition label holding an optional guard, an optional expression and the raw label text.
 * Channel, message and action type are read from the expression when it is a communication, or an
 * assignment whose right operand is one; otherwise they are null or 0.
 */
package costo.graph;

import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlCommunication;
import costo.graph.expressions.KmlCondition;
import costo.graph.expressions.KmlExpression;

/** [guard] statements */
public class Label extends KmlElement {

	private KmlCondition guard;
	private KmlExpression expression;
	private String rawLabel;

	public Label(KmlCondition guard, KmlExpression expression, String rawLabel) {
		this.guard = guard;
		this.expression = expression;
		this.rawLabel = rawLabel;
	}

	public KmlCondition getGuard() {
		return guard;
	}

	public KmlExpression getExpression() {
		return expression;
	}

	public String getRawLabel() {
		return rawLabel;
	}

	/** the communication of a label made of one communication (possibly assigned), else null */
	private KmlCommunication getCommunication() {
		KmlExpression e = expression;
		if (e instanceof KmlAssignmentExpression)
			e = ((KmlAssignmentExpression) e).getRightOperand();
		return e instanceof KmlCommunication ? (KmlCommunication) e : null;
	}

	public String getChannel() {
		KmlCommunication c = getCommunication();
		return c == null ? null : c.getChannel();
	}

	public String getMessage() {
		KmlCommunication c = getCommunication();
		return c == null ? null : c.getCommunicationName();
	}

	public int getActionType() {
		KmlCommunication c = getCommunication();
		// 0 is what a label without a communication reports.
		return c == null ? 0 : c.getActionType();
	}

	public String toString() {
		String e = expression == null ? "" : expression.toString();
		if (guard == null)
			return e;
		// With a guard the text is the bracketed guard, followed by a space and the expression
		// unless the expression is missing or prints empty.
		return "[" + guard + "]" + (e.isEmpty() ? "" : " " + e);
	}
}
