/*
 * Rewrites a function call as Java source: a call of the replacement method on args[0], given an
 * anonymous KmlElemIterator whose run method names its parameter args[1] and runs args[3] as its
 * body. Binary operators are not supported and return null.
 */
package costo.kml2java.export;

public class FunctionToIteratorReplacement extends
		SimpleReplacement {

	public FunctionToIteratorReplacement(String newname) {
		super(newname);
	}

	@Override
	public String generateFromBinOP(String left, String right) {
		// NOT APPLICABLE.
		return null;
	}

	@Override
	public String generateFromFunCall(String[] args) {
		// For example, args {"xs","e","_","f(e)"} with new name "each" and receiverType T give
		// xs.each( new KmlElemIterator<T>() { ... public void run(T e) { f(e);} } ). args[2] is
		// skipped, so the array needs at least four elements.
		StringBuilder theargs=new StringBuilder(args[0]);
		theargs.append(".");theargs.append(getNewname());
		theargs.append("( new KmlElemIterator<");theargs.append(receiverType);theargs.append(">() {\n");
		theargs.append(" @Override \n ");
		theargs.append("public void run(");
		theargs.append(receiverType);
		theargs.append(" ");
		theargs.append(args[1]);
		theargs.append(") {\n  ");
		theargs.append(args[3]);
		theargs.append(";}\n");
		theargs.append("}\n");
		theargs.append(")");
		return theargs.toString();
	}

}
