/*
 * Writes operators and function calls as a method call on their first operand: "a op b" becomes
 * a.name(b), and op(a,b,c) becomes a.name(b,c). With reverse2args the first two operands swap, so
 * the second one becomes the receiver.
 */
package costo.kml2java.export;

public class OperatorToMethodCall extends SimpleReplacement {
	
	private boolean reverse2args=false;
	
	public OperatorToMethodCall(String newname,boolean reverse2args) {
		super(newname);
		this.reverse2args=reverse2args;
	}

	public OperatorToMethodCall(String newname) {
		super(newname);
	}

	@Override
	public String generateFromBinOP(String left, String right) {
		// A null left, e.g. from a unary use, becomes "" and gives ".name(x)".
		if(left==null) left="";
		if(reverse2args){
			return generateFromBinOPOrdered(right,left);
		
		}else {
			return generateFromBinOPOrdered(left,right);
		}
	}
	
	private String generateFromBinOPOrdered(String left, String right) {
		StringBuilder temp= new StringBuilder();
		temp.append(left);
		temp.append(".");
		temp.append(getNewname());
		temp.append("(");
		temp.append(right);
		temp.append(")");
		return temp.toString();
	}
	
	@Override
	public String generateFromFunCall(String[] args) {
		if(reverse2args){
			// The swap is done on a clone, so the caller's array is left as it was; one argument
			// is left unswapped.
			if(args.length>1){
				// swap the first two, in a copy of the caller's array
				args=args.clone();
				String temp =args[0];
				args[0]=args[1];
				args[1]=temp;
			}
		}
		return generateFromFunCallSep(args);
	}
	
	private String generateFromFunCallSep(String[] args) {
		// args[0] is the receiver, so at least one element is needed; a single argument gives
		// "a.name()".
		StringBuilder theargs=new StringBuilder(args[0]);
		theargs.append(".");
		theargs.append(getNewname());
		theargs.append("(");
		if(args.length>1){
			for (int i=1;i<args.length;i++) {
				theargs.append(args[i]);
				theargs.append(",");
			}
		 theargs.deleteCharAt(theargs.length() - 1);
		}
		theargs.append(")");
		return theargs.toString();
	}

}
