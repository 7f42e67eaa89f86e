/*
 * An edge from a source state to a target state carrying a label. The edge has an index that
 * distinguishes parallel edges between the same pair of states.
 */
package costo.graph;

/** source -- label --> target */
public class Transition extends KmlElement {

	private State source;
	private Label label;
	private State target;
	/**
	 * Stays 0 until setOptindex is called.
	 */
	private int optindex;

	public Transition(State source, Label label, State target) {
		this.source = source;
		this.label = label;
		this.target = target;
	}

	public State getSource() {
		return source;
	}

	public Label getLabel() {
		return label;
	}

	public State getTarget() {
		return target;
	}

	/** n for the n-th transition from source to target */
	public int getOptindex() {
		return optindex;
	}

	public void setOptindex(int optindex) {
		this.optindex = optindex;
	}

	/**
	 * Names are the rendered edge, e.g. "s0 -- a --> s1", so two parallel edges with equal labels
	 * share a name.
	 */
	public String getName() {
		return toString();
	}

	public String toString() {
		return source + " -- " + label + " --> " + target;
	}
}
