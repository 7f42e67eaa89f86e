/*
 * A prefix operator applied to one operand.
 */
package costo.graph.expressions;

public class KmlUnaryOp extends KmlExpression {
	private String opname;
	private KmlExpression operand;

	public KmlUnaryOp(String opname, KmlExpression operand) {
		this.opname = opname;
		this.operand = operand;
	}

	public String getOpname() {
		return opname;
	}

	public KmlExpression getOperand() {
		return operand;
	}

	public String toString() {
		String o = String.valueOf(operand);
		// A space is added for word operators ("not x") and before an operand starting with "-",
		// so "-" on "-1" gives "- -1" and not "--1".
		return opname + (Character.isLetter(opname.charAt(0)) || o.startsWith("-") ? " " : "") + o;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
