/*
 * Calls a named initialization service on a component variable with argument expressions.
 */
package costo.graph.expressions;

import java.util.ArrayList;

public class KmlCompInitExpression extends KmlExpression {
	private String compvarname;
	private String initservicename;
	private ArrayList<KmlExpression> args;

	public KmlCompInitExpression(String compvarname, String initservicename, ArrayList<KmlExpression> args) {
		this.compvarname = compvarname;
		this.initservicename = initservicename;
		this.args = args;
	}

	public String getCompvarname() {
		return compvarname;
	}

	public String getInitservicename() {
		return initservicename;
	}

	public ArrayList<KmlExpression> getArgs() {
		return args;
	}

	public String toString() {
		// Example: c, init with a and b gives "c.init(a, b)". A null argument list gives
		// "c.init()" because join accepts null.
		return compvarname + "." + initservicename + "(" + join(args, ", ") + ")";
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
