/*
 * Holds the assembly of a composite component: its component variables, the links between them
 * keyed by link name, and configuration expressions. The owner is represented by the variable
 * SELF, which setOwner creates. getNamedComponents puts SELF first, and getComponentVariable
 * checks for SELF before searching the declared variables.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import costo.graph.expressions.KmlCompInitExpression;

public class Assembly extends KmlStructuralElement {

	/**
	 * Reserved variable name for the owning component; getComponentVariable matches it before any
	 * declared variable, so a declared variable named SELF is never found.
	 */
	public static final String SELF = "SELF";

	private String name;
	private ComponentFactory context;
	private String filePath;
	private ComponentVariable self;
	private ArrayList<ComponentVariable> namedComponents = new ArrayList<ComponentVariable>();
	private Map<String, Link> links = new LinkedHashMap<String, Link>();
	private ArrayList<KmlCompInitExpression> compInits = new ArrayList<KmlCompInitExpression>();

	public void setName(String name) {
		this.name = name;
	}

	public void setContext(ComponentFactory context) {
		this.context = context;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** also sets SELF, the variable typed by the owner */
	public void setOwner(Component owner) {
		self = new ComponentVariable(SELF, owner);
	}

	/** SELF, then the declared component variables (a new list) */
	public ArrayList<ComponentVariable> getNamedComponents() {
		// Until setOwner has run, self is null and the list starts with null.
		ArrayList<ComponentVariable> result = new ArrayList<ComponentVariable>();
		result.add(self);
		result.addAll(namedComponents);
		return result;
	}

	/** the declared component variables (live list) */
	public List<ComponentVariable> getNamedComponentsWithoutSelf() {
		return namedComponents;
	}

	public void setNamedComponents(ArrayList<ComponentVariable> namedComponents) {
		this.namedComponents = namedComponents;
	}

	public ComponentVariable getComponentVariable(String varName) {
		if (SELF.equals(varName))
			return self;
		for (ComponentVariable cv : namedComponents)
			if (cv.getVarName().equals(varName))
				return cv;
		return null;
	}

	/** keyed by link name */
	public Map<String, Link> getLinks() {
		return links;
	}

	public ArrayList<KmlCompInitExpression> getCompInits() {
		return compInits;
	}
}
