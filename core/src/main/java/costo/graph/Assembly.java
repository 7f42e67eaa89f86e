package costo.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import costo.graph.expressions.KmlCompInitExpression;

public class Assembly extends KmlStructuralElement {

	public static final String SELF = "SELF";

	private String name;
	private ComponentFactory context;
	private String filePath;
	private Component owner;
	private ComponentVariable self;
	private ArrayList<ComponentVariable> namedComponents = new ArrayList<ComponentVariable>();
	private Map<String, Link> links = new LinkedHashMap<String, Link>();
	private ArrayList<KmlCompInitExpression> compInits = new ArrayList<KmlCompInitExpression>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ComponentFactory getContext() {
		return context;
	}

	public void setContext(ComponentFactory context) {
		this.context = context;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Component getOwner() {
		return owner;
	}

	public void setOwner(Component owner) {
		this.owner = owner;
	}

	/** the SELF variable, typed by the owner */
	public ComponentVariable getSelf() {
		if (self == null || self.getComponentType() != owner)
			self = new ComponentVariable(SELF, owner);
		return self;
	}

	/** SELF, then the declared component variables (a new list) */
	public ArrayList<ComponentVariable> getNamedComponents() {
		ArrayList<ComponentVariable> result = new ArrayList<ComponentVariable>();
		result.add(getSelf());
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
			return getSelf();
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
