/*
 * Writes a binary operator as a call of the named function, so "a implies b" becomes implies(a,b);
 * function calls use the inherited format.
 */
package costo.kml2java.export;

public class OperatorToFunctionCall extends SimpleReplacement {
	public OperatorToFunctionCall(String newname) {
		super(newname);
	}

	@Override
	public String generateFromBinOP(String left, String right) {
		StringBuilder temp= new StringBuilder(getNewname());
		temp.append("(");
		temp.append(left);
		temp.append(",");
		temp.append(right);
		temp.append(")");
		return temp.toString();
	}

}
