/*
 * Holds a service's behaviour as a labelled transition system: states by name, transitions in
 * insertion order, an initial state, and lists of final and terminal states. addState returns one
 * State per name. addTransition also records each transition on its source state and numbers
 * parallel transitions.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** the Behavior of a service */
public class LTS extends KmlElement {

	private Service owner;
	private Map<String, State> statesMap = new LinkedHashMap<String, State>();
	private ArrayList<Transition> transitions = new ArrayList<Transition>();
	private State initialState;
	private ArrayList<State> finalStates = new ArrayList<State>();
	private ArrayList<State> terminalStates = new ArrayList<State>();

	public Service getOwner() {
		return owner;
	}

	public void setOwner(Service owner) {
		this.owner = owner;
	}

	/** the state of that name, created on first use */
	public State addState(String name) {
		State s = statesMap.get(name);
		if (s == null) {
			s = new State(name);
			statesMap.put(name, s);
		}
		return s;
	}

	/** adds t to the transitions and to its source's outgoing ones, and sets its optindex */
	public void addTransition(Transition t) {
		// optindex numbers the transitions between the same source and target from 1, in insertion
		// order; for example, a third transition from s1 to s2 gets 3.
		int n = 1;
		for (Transition other : transitions)
			if (other.getSource().equals(t.getSource()) && other.getTarget().equals(t.getTarget()))
				n++;
		t.setOptindex(n);
		transitions.add(t);
		t.getSource().getOutGoingTransitions().add(t);
	}

	public Map<String, State> getStatesMap() {
		return statesMap;
	}

	public ArrayList<Transition> getTransitions() {
		return transitions;
	}

	public LTS getFlatVersion() {
		return this;
	}

	public State getInitialState() {
		return initialState;
	}

	public void setInitialState(State initialState) {
		this.initialState = initialState;
	}

	public Collection<State> getFinalStates() {
		return finalStates;
	}

	public Collection<State> getTerminalStates() {
		return terminalStates;
	}
}
