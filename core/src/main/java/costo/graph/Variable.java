/*
 * A typed, named variable that keeps both a CostoType and its type name. It can also carry an
 * initial expression, observable and constant flags, and the element that declares it. setCtype
 * keeps the name derived from the type, while setType changes only the name.
 */
package costo.graph;

import costo.graph.expressions.KmlExpression;
import costo.graph.types.CostoType;

public class Variable extends KmlElement {

	protected String name;
	/**
	 * Normally filled from ctype.getName(); setType alone can make it disagree with ctype.
	 */
	protected String type;
	protected CostoType ctype;
	protected KmlExpression expression;
	protected boolean observable;
	protected boolean constant;
	protected KmlElement declarationContext;

	/**
	 * Leaves name, types and context null and both flags false.
	 */
	public Variable() {
	}

	public Variable(String name, CostoType ctype) {
		this.name = name;
		// Going through setCtype fills the type name as well.
		setCtype(ctype);
	}

	/** flag: observable */
	public Variable(String name, CostoType ctype, boolean observable) {
		this(name, ctype);
		this.observable = observable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** the type name */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CostoType getCtype() {
		return ctype;
	}

	/** sets the type and its name */
	public void setCtype(CostoType ctype) {
		this.ctype = ctype;
		// A null type also clears the name.
		this.type = ctype == null ? null : ctype.getName();
	}

	public KmlExpression getExpression() {
		return expression;
	}

	public void setExpression(KmlExpression expression) {
		this.expression = expression;
	}

	public boolean isObservable() {
		return observable;
	}

	public void setObservable(boolean observable) {
		this.observable = observable;
	}

	public boolean isConstant() {
		return constant;
	}

	public void setConstant(boolean constant) {
		this.constant = constant;
	}

	public KmlElement getDeclarationContext() {
		return declarationContext;
	}

	public void setDeclarationContext(KmlElement declarationContext) {
		this.declarationContext = declarationContext;
	}

	/**
	 * PromotedVariable overrides this to false.
	 */
	public boolean isSimple() {
		return true;
	}

	public String toString() {
		// Example: name x with an Int type gives "x : Int", and an untyped variable gives "x :
		// null".
		return name + " : " + type;
	}
}
