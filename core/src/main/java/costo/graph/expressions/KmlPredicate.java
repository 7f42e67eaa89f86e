/*
 * A named boolean expression that can carry universally and existentially bound variables and an
 * observable flag. Rendering puts the bound variables in front of the expression.
 */
package costo.graph.expressions;

import java.util.ArrayList;
import java.util.HashMap;

import costo.graph.Variable;

public class KmlPredicate extends KmlExpression {

	private String name;
	private KmlExpression expression;
	private boolean observable;
	private HashMap<String, Variable> universals;
	private HashMap<String, Variable> existentials;

	public KmlPredicate(String name, KmlExpression expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public KmlExpression getExpression() {
		return expression;
	}

	public boolean isObservable() {
		return observable;
	}

	public void setObservable(boolean observable) {
		this.observable = observable;
	}

	/** null when the predicate has no forall */
	public HashMap<String, Variable> getUniversals() {
		return universals;
	}

	public void setUniversals(HashMap<String, Variable> universals) {
		this.universals = universals;
	}

	/** null when the predicate has no exists */
	public HashMap<String, Variable> getExistentials() {
		return existentials;
	}

	public void setExistentials(HashMap<String, Variable> existentials) {
		this.existentials = existentials;
	}

	public String toString() {
		String q = "";
		if (universals != null)
			q = "forall " + join(new ArrayList<Variable>(universals.values()), ", ") + " | ";
		if (existentials != null)
			q = q + "exists " + join(new ArrayList<Variable>(existentials.values()), ", ") + " | ";
		return q + expression;
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
