package costo.kml2java.export;

/**
 * This class represents the replacement patterns that apply when trying to
 * convert operators in KML to Java syntax.
 * 
 * 
 */
public interface OperatorReplacement {
	/**
	 * Operands arrive as Java text. leftop is empty for unary operators.
	 */
	public String generateFromBinOP(String leftop, String rightop);

	public String generateFromFunCall(String[] args);
	
	public void setReceiverType(String receivertype);

}
