/*
 * A call of a named function on operand expressions.
 */
package costo.graph.expressions;

import java.util.ArrayList;

public class KmlFunctionCall extends KmlExpression {
	private String functionName;
	private ArrayList<KmlExpression> operands;

	public KmlFunctionCall(String functionName, ArrayList<KmlExpression> operands) {
		this.functionName = functionName;
		this.operands = operands;
	}

	public String getFunctionName() {
		return functionName;
	}

	public ArrayList<KmlExpression> getOperands() {
		return operands;
	}

	public String toString() {
		// Example: max with operands a and b gives "max(a, b)"; null operands give "max()".
		return functionName + "(" + join(operands, ", ") + ")";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
