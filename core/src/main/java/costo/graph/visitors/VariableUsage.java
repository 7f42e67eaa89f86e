package costo.graph.visitors;

import java.util.HashSet;

import costo.graph.Variable;

/** The component state variables a service reads and modifies. */
public class VariableUsage {

	private HashSet<Variable> readVarlist = new HashSet<Variable>();
	private HashSet<Variable> modifiedVarlist = new HashSet<Variable>();

	public HashSet<Variable> getReadVarlist() {
		return readVarlist;
	}

	public HashSet<Variable> getModifiedVarlist() {
		return modifiedVarlist;
	}
}
