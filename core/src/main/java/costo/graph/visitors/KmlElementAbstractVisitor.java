/*
 * Base visitor whose every method only returns true, so a subclass overrides just the element
 * kinds it handles. The overloaded visit methods are chosen by the argument's static type, so a
 * call whose argument has static type CostoType reaches visit(CostoType) even when it holds a
 * CostoSet. Constants and variables, and invariants and properties, share a parameter type, which
 * is why they get separately named methods instead of overloads.
 */
package costo.graph.visitors;

import costo.graph.Component;
import costo.graph.ComponentInterface;
import costo.graph.CostoLibrary;
import costo.graph.LTS;
import costo.graph.Service;
import costo.graph.Variable;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlPredicate;
import costo.graph.expressions.KmlSignature;
import costo.graph.types.CostoType;

/** Visitor of the model: a subclass overrides what it handles and drives its own descent. */
public abstract class KmlElementAbstractVisitor {

	public boolean visit(Component c) {
		return true;
	}

	public boolean visit(ComponentInterface ci) {
		return true;
	}

	public boolean visit(CostoType t) {
		return true;
	}

	public boolean visit(CostoLibrary lib) {
		return true;
	}

	public boolean visit(Service s) {
		return true;
	}

	public boolean visit(LTS lts) {
		return true;
	}

	public boolean visitConstant(Variable v) {
		return true;
	}

	public boolean visitFunction(KmlSignature sig) {
		return true;
	}

	public boolean visitInitialization(KmlAssignmentExpression k) {
		return true;
	}

	public boolean visitInvariant(KmlPredicate k) {
		return true;
	}

	public boolean visitProperty(KmlPredicate k) {
		return true;
	}

	public boolean visitVariable(Variable v) {
		return true;
	}
}
