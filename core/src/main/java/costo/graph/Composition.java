/*
 * Wraps a component's assembly together with a comment and an owner; getComponent resolves a
 * variable name, SELF included, to its component type.
 */
package costo.graph;

import java.util.ArrayList;

public class Composition extends KmlStructuralElement {

	private Assembly assembly;
	private String comment;
	private Component owner;

	public Assembly getAssembly() {
		return assembly;
	}

	public void setAssembly(Assembly assembly) {
		this.assembly = assembly;
	}

	public ArrayList<ComponentVariable> getAssemblyNamedComponents() {
		// Both this method and getComponent dereference assembly, so setAssembly must run first.
		return assembly.getNamedComponents();
	}

	/** the type of the component variable varName */
	public Component getComponent(String varName) {
		ComponentVariable cv = assembly.getComponentVariable(varName);
		return cv == null ? null : cv.getComponentType();
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setOwner(Component owner) {
		this.owner = owner;
	}
}
