/*
 * A named type whose values are the listed literal strings, kept as passed.
 */
package costo.graph.types;

import java.util.ArrayList;

public class CostoEnum extends CostoType {

	private ArrayList<String> enums;

	public CostoEnum(String name, ArrayList<String> enums) {
		super(name);
		this.enums = enums;
	}

	public ArrayList<String> getEnums() {
		return enums;
	}
}
