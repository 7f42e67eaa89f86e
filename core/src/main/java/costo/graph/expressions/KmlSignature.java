package costo.graph.expressions;

import java.util.ArrayList;

import costo.graph.types.CostoType;

/**
 * A service signature made of a name, a list of parameter types and an optional return type. It
 * also has a settable declaration-site string.
 */
public class KmlSignature extends KmlExpression {

	private String name;
	private ArrayList<CostoType> parameters;
	private CostoType returnType;
	private String declarSite;

	public KmlSignature(String name, ArrayList<CostoType> parameters, CostoType returnType) {
		this.name = name;
		this.parameters = parameters;
		this.returnType = returnType;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CostoType> getParameters() {
		return parameters;
	}

	public CostoType getReturnType() {
		return returnType;
	}

	public String getDeclarSite() {
		return declarSite;
	}

	public void setDeclarSite(String declarSite) {
		this.declarSite = declarSite;
	}

	/**
	 * Compares parameter lists and return types by their text, ignoring name and declaration site.
	 * f(Int) : Bool matches g(Int) : Bool. A null other gives false, and two null lists both read
	 * "null" and match.
	 */
	public boolean equalsIgnoreName(KmlSignature other) {
		return other != null && String.valueOf(parameters).equals(String.valueOf(other.parameters))
				&& String.valueOf(returnType).equals(String.valueOf(other.returnType));
	}

	public String toString() {
		// A null return type drops the " : type" suffix.
		return name + "(" + join(parameters, ", ") + ")" + (returnType == null ? "" : " : " + returnType);
	}

	public <T> T acceptEval(ExpressionEvaluatorVisitor<T> v) {
		return v.visit(this);
	}
}
