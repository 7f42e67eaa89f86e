/*
 * Holds the name lists of a component interface or a service interface, each of which a setter can
 * replace. Every getter except getProvided returns the live list. getProvided and getAllRequired
 * build new lists, so adding to those leaves this interface unchanged.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.Collection;

/** Interface of a component (provided, required, config, autorun) or of a service (sub/cal/ext/int). */
public class ComponentInterface extends KmlElement {

	private ArrayList<String> provided = new ArrayList<String>();
	private ArrayList<String> required = new ArrayList<String>();
	private ArrayList<String> config = new ArrayList<String>();
	private ArrayList<String> autorun = new ArrayList<String>();
	private ArrayList<String> subprovided = new ArrayList<String>();
	private ArrayList<String> calrequired = new ArrayList<String>();
	private ArrayList<String> extrequired = new ArrayList<String>();
	private ArrayList<String> intrequired = new ArrayList<String>();

	/** a copy: callers add to it */
	public ArrayList<String> getProvided() {
		// Adding to the result does not change provided; only setProvided replaces it.
		return new ArrayList<String>(provided);
	}

	/**
	 * The given list is kept by reference, so later changes by the caller appear in the copies
	 * getProvided returns.
	 */
	public void setProvided(ArrayList<String> provided) {
		this.provided = provided;
	}

	public ArrayList<String> getRequired() {
		return required;
	}

	public void setRequired(ArrayList<String> required) {
		this.required = required;
	}

	public ArrayList<String> getConfig() {
		return config;
	}

	public void setConfig(ArrayList<String> config) {
		this.config = config;
	}

	public ArrayList<String> getAutorun() {
		return autorun;
	}

	public void setAutorun(ArrayList<String> autorun) {
		this.autorun = autorun;
	}

	public ArrayList<String> getSubprovided() {
		return subprovided;
	}

	public void setSubprovided(ArrayList<String> subprovided) {
		this.subprovided = subprovided;
	}

	public ArrayList<String> getCalrequired() {
		return calrequired;
	}

	public void setCalrequired(ArrayList<String> calrequired) {
		this.calrequired = calrequired;
	}

	public ArrayList<String> getExtrequired() {
		return extrequired;
	}

	public void setExtrequired(ArrayList<String> extrequired) {
		this.extrequired = extrequired;
	}

	public ArrayList<String> getIntrequired() {
		return intrequired;
	}

	public void setIntrequired(ArrayList<String> intrequired) {
		this.intrequired = intrequired;
	}

	/** a new collection: calrequires, extrequires, intrequires */
	public Collection<String> getAllRequired() {
		// The order is calrequired, then extrequired, then intrequired, and duplicates across
		// lists are kept; for example, a, a and nothing give a, a.
		ArrayList<String> all = new ArrayList<String>(calrequired);
		all.addAll(extrequired);
		all.addAll(intrequired);
		return all;
	}
}
