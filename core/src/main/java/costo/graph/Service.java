/*
 * Models one provided or required service of a component. It holds parameters, a return type with
 * a lazily made Result variable, the interface naming what the service requires, and named
 * constants, variables, initializations and predicates. It also holds an LTS behavior, promotion
 * data and free-form properties. Owner and interface are set after construction, and getFullName
 * and getRequired depend on them. setReturnCostoType and getResultVar keep the Result variable's
 * type equal to the return type in either call order.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlPredicate;
import costo.graph.expressions.KmlSignature;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;
import costo.graph.visitors.KmlElementAbstractVisitor;

public class Service extends KmlStructuralElement {

	private String name;
	private boolean provided;
	private Component owner;
	/**
	 * May also hold the Result variable; getParametersMap, and through it getSignature, skip
	 * resultVar by identity.
	 */
	private ArrayList<Variable> parameters = new ArrayList<Variable>();
	private CostoType returnCostoType;
	private Variable resultVar;
	private ComponentInterface serviceInterface;
	/**
	 * Insertion-ordered maps keep declaration order, and getPostClause joins postMap in that
	 * order.
	 */
	private Map<String, Variable> constants = new LinkedHashMap<String, Variable>();
	private Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
	private Map<String, KmlAssignmentExpression> initializations = new LinkedHashMap<String, KmlAssignmentExpression>();
	private Map<String, KmlPredicate> preMap = new LinkedHashMap<String, KmlPredicate>();
	private Map<String, KmlPredicate> postMap = new LinkedHashMap<String, KmlPredicate>();
	private Map<String, KmlPredicate> invMap = new LinkedHashMap<String, KmlPredicate>();
	private LTS behavior;
	private KmlSignature kmlSignature;
	private boolean promoted;
	private String origCompName;
	private String origServName;
	private ComponentVariable origin;
	/**
	 * Arbitrary key/value annotations; getProperty returns null for an absent key.
	 */
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	public Service(String name, boolean provided) {
		this.name = name;
		this.provided = provided;
	}

	public void accept(KmlElementAbstractVisitor v) {
		v.visit(this);
	}

	public String getName() {
		return name;
	}

	public boolean isProvided() {
		return provided;
	}

	public boolean isRequired() {
		return !provided;
	}

	public Component getOwner() {
		return owner;
	}

	public void setOwner(Component owner) {
		this.owner = owner;
	}

	public String getFullName() {
		// Example: service get owned by Server gives "Server.get"; an unowned service gives "get".
		return owner == null ? name : owner.getName() + "." + name;
	}

	/** the live list */
	public ArrayList<Variable> getParameters() {
		return parameters;
	}

	public Map<String, Variable> getParametersMap() {
		Map<String, Variable> map = new LinkedHashMap<String, Variable>();
		// A later parameter with the same name replaces the value but keeps the first one's
		// position.
		for (Variable p : parameters)
			if (p != resultVar)
				map.put(p.getName(), p);
		return map;
	}

	public CostoType getReturnCostoType() {
		return returnCostoType;
	}

	public void setReturnCostoType(CostoType returnCostoType) {
		this.returnCostoType = returnCostoType;
		// Keeps an already created Result variable in step with the new return type.
		if (resultVar != null)
			resultVar.setCtype(returnCostoType);
	}

	/** the one Result variable, typed by the return type */
	public Variable getResultVar() {
		// Created once, typed by the return type current at that moment, and tied to this service
		// as its declaration context.
		if (resultVar == null) {
			resultVar = new Variable("Result", returnCostoType);
			resultVar.setDeclarationContext(this);
		}
		return resultVar;
	}

	public String getSignature() {
		StringBuilder sb = new StringBuilder(name).append("(");
		String sep = "";
		// Each parameter prints as "name : type", e.g. get(k : Key, n : Int) : Int.
		for (Variable p : getParametersMap().values()) {
			sb.append(sep).append(p);
			sep = ", ";
		}
		sb.append(")");
		// A null or void return type adds no " : type" suffix.
		if (returnCostoType != null && !returnCostoType.equals(CostoVoid.instance))
			sb.append(" : ").append(returnCostoType);
		return sb.toString();
	}

	public ComponentInterface getInterface() {
		return serviceInterface;
	}

	public void setInterface(ComponentInterface serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	/** the owner's services named in calrequires, extrequires and intrequires */
	public ArrayList<Service> getRequired() {
		ArrayList<Service> result = new ArrayList<Service>();
		// Without an interface or an owner there is nothing to resolve, so the list is empty.
		if (serviceInterface == null || owner == null)
			return result;
		// Names the owner cannot resolve are dropped, and contains keeps each service once.
		for (String s : serviceInterface.getAllRequired()) {
			Service serv = owner.getService(s);
			if (serv != null && !result.contains(serv))
				result.add(serv);
		}
		return result;
	}

	public Map<String, Variable> getConstants() {
		return constants;
	}

	public Map<String, Variable> getVariables() {
		return variables;
	}

	public Map<String, KmlAssignmentExpression> getInitializations() {
		return initializations;
	}

	public Map<String, KmlPredicate> getPreMap() {
		return preMap;
	}

	public Map<String, KmlPredicate> getPostMap() {
		return postMap;
	}

	/** the Virtual predicates */
	public Map<String, KmlPredicate> getInvMap() {
		return invMap;
	}

	/** the Post predicates joined by and, null when there is none */
	public Object getPostClause() {
		if (postMap.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		for (KmlPredicate p : postMap.values())
			sb.append(sb.length() == 0 ? "" : " and ").append(p);
		return sb.toString();
	}

	public LTS getBehavior() {
		return behavior;
	}

	public void setBehavior(LTS behavior) {
		this.behavior = behavior;
	}

	public KmlSignature getKmlSignature() {
		return kmlSignature;
	}

	public void setKmlSignature(KmlSignature kmlSignature) {
		this.kmlSignature = kmlSignature;
	}

	public boolean isPromoted() {
		return promoted;
	}

	public void setPromoted(boolean promoted) {
		this.promoted = promoted;
	}

	public String getOrigCompName() {
		return origCompName;
	}

	public void setOrigCompName(String origCompName) {
		this.origCompName = origCompName;
	}

	public String getOrigServName() {
		return origServName;
	}

	public void setOrigServName(String origServName) {
		this.origServName = origServName;
	}

	public void setOrigin(ComponentVariable origin) {
		this.origin = origin;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public String toString() {
		return getSignature();
	}
}
