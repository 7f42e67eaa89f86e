/*
 * Default replacement: a binary operator becomes "left newname right" with spaces, and a function
 * call becomes newname(args) with commas. Subclasses get the name through getNewname, and
 * receiverType keeps whatever setReceiverType last stored.
 */
package costo.kml2java.export;

public class SimpleReplacement implements OperatorReplacement {
	
	public SimpleReplacement(String newname) {
		super();
		this.newname = newname;
	}

	private String newname;
	
	protected String receiverType;
	

	@Override
	public String generateFromBinOP(String left, String right) {
		return left + " " + newname + " " + right;
	}

	@Override
	public String generateFromFunCall(String[] args) {
		StringBuilder theargs = new StringBuilder(newname);
		theargs.append("(");
		if(args!=null && args.length>0){
			for (String arg: args)  {
				// A null argument leaves an empty slot: {a,null} gives "name(a,)".
				if (arg !=null )
					theargs.append(arg);
				theargs.append(",");
			}
		 // Removes the trailing comma; null or empty args give "name()".
		 theargs.deleteCharAt(theargs.length() - 1);
		}
		theargs.append(")");
		return theargs.toString();
	}

	public String getNewname() {
		return newname;
	}

	@Override
	public void setReceiverType(String receiverType) {
		this.receiverType=receiverType;
		
	}

}
