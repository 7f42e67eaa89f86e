/*
 * A named state of a transition system that owns the live list of its outgoing transitions.
 * Equality and hashing use only the name, so same-named states match as map keys even when their
 * transition lists differ.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.List;

public class State extends KmlElement {

	private String name;
	private List<Transition> outGoingTransitions = new ArrayList<Transition>();

	public State(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Transition> getOutGoingTransitions() {
		return outGoingTransitions;
	}

	public boolean equals(Object o) {
		return o instanceof State && name.equals(((State) o).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
