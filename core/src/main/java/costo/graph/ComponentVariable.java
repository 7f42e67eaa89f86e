/*
 * A named variable of an assembly, typed by a component. It is created either with a loaded
 * component or with only a type name and a source position; isLoaded tells which applies. toString
 * gives name : type, for example c : Counter.
 */
package costo.graph;

import java.util.ArrayList;

public class ComponentVariable extends KmlElement {

	private String varName;
	private String typeName;
	private Component componentType;
	private ArrayList<Link> links = new ArrayList<Link>();

	public ComponentVariable(String varName, Component componentType) {
		this.varName = varName;
		this.componentType = componentType;
		// typeName follows the component's name, or is null for a null component; a later
		// setComponentType leaves typeName unchanged.
		this.typeName = componentType == null ? null : componentType.getName();
	}

	public ComponentVariable(String varName, String typeName, int line, int column) {
		this.varName = varName;
		this.typeName = typeName;
		setPosition(line, column);
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getTypeName() {
		return typeName;
	}

	/** null when the type cannot be loaded */
	public Component getComponentType() {
		return componentType;
	}

	public void setComponentType(Component componentType) {
		this.componentType = componentType;
	}

	public boolean isLoaded() {
		return componentType != null;
	}

	public String toString() {
		return varName + " : " + typeName;
	}

	/** the links that have an end on this variable */
	ArrayList<Link> getLinks() {
		return links;
	}
}
