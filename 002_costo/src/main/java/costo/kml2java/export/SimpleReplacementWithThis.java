package costo.kml2java.export;

import java.util.Arrays;

/**
 * Replacement for function calls that passes this as an extra last
 * argument to the generated call.
 * 
 * 
 */
public class SimpleReplacementWithThis extends SimpleReplacement {

	public SimpleReplacementWithThis(String newname) {
		super(newname);
	}

	@Override
	public String generateFromFunCall(String[] args) {

		String[] modargs = null;
		if (args != null) {
			// "this" is appended as the last argument: f(a) becomes f(a,this). Null args stays
			// null and gives f().
			modargs = Arrays.copyOf(args, args.length + 1);
			modargs[args.length] = "this";
		}
		return super.generateFromFunCall(modargs);

	}

}
