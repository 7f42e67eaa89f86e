/*
 * A variable whose value comes from a defining expression, stored in the inherited expression
 * field; isSimple always reports false, and KmlPrinter prints it with Def.
 */
package costo.graph;

import costo.graph.expressions.KmlExpression;
import costo.graph.types.CostoType;

/** v : T Def expression */
public class CalculatedVariable extends Variable {

	public CalculatedVariable(String name, CostoType ctype, KmlExpression definition) {
		super(name, ctype);
		this.expression = definition;
	}

	public boolean isSimple() {
		return false;
	}
}
