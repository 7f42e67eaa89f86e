/*
 * Models a KML component: flags, types, constants, variables, predicates, initialization, services
 * keyed by name and an optional composition, filled in through setters and mutable getters. A
 * component is composite exactly when a composition is set. dependencies follows required services
 * through the links of the composition's assembly and recurses into their providers, collecting
 * each service at most once. shallowCopy gives a renamed component that shares every collection
 * with this one. toString prints the component through KmlPrinter.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import costo.checks.errorLogger.KmlLogger;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlPredicate;
import costo.graph.types.CostoType;
import costo.graph.visitors.KmlElementAbstractVisitor;

public class Component extends KmlStructuralElement {

	private String name;
	/**
	 * Starts empty; KmlPrinter writes a DESCRIPTION line only for a non-empty comment.
	 */
	private String comment = "";
	private String filePath;
	private ComponentFactory factory;
	private KmlLogger logger;
	private boolean appli;
	private boolean appliTest;
	private boolean intention;
	private ComponentInterface componentInterface;
	private List<CostoLibrary> libraries = new ArrayList<CostoLibrary>();
	/**
	 * Linked maps keep declaration order, and KmlPrinter prints the entries in that order.
	 */
	private Map<String, CostoType> types = new LinkedHashMap<String, CostoType>();
	private Map<String, Variable> constants = new LinkedHashMap<String, Variable>();
	private Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
	private Map<String, KmlPredicate> invariant = new LinkedHashMap<String, KmlPredicate>();
	private Map<String, KmlAssignmentExpression> initialization = new LinkedHashMap<String, KmlAssignmentExpression>();
	private Map<String, KmlPredicate> properties = new LinkedHashMap<String, KmlPredicate>();
	private Map<String, Service> services = new LinkedHashMap<String, Service>();
	private Composition composition;

	public Component(String name) {
		this.name = name;
	}

	public void accept(KmlElementAbstractVisitor v) {
		v.visit(this);
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public ComponentFactory getFactory() {
		return factory;
	}

	public void setFactory(ComponentFactory factory) {
		this.factory = factory;
	}

	public KmlLogger getLogger() {
		return logger;
	}

	public void setLogger(KmlLogger logger) {
		this.logger = logger;
	}

	public boolean isAppli() {
		return appli;
	}

	public void setAppli(boolean appli) {
		this.appli = appli;
	}

	public boolean isAppliTest() {
		return appliTest;
	}

	public void setAppliTest(boolean appliTest) {
		this.appliTest = appliTest;
	}

	public boolean isIntention() {
		return intention;
	}

	public void setIntention(boolean intention) {
		this.intention = intention;
	}

	public boolean isComposite() {
		return composition != null;
	}

	public ComponentInterface getInterface() {
		return componentInterface;
	}

	public void setInterface(ComponentInterface componentInterface) {
		this.componentInterface = componentInterface;
	}

	public List<CostoLibrary> getLibraries() {
		return libraries;
	}

	public Map<String, CostoType> getTypes() {
		return types;
	}

	public Map<String, Variable> getConstants() {
		return constants;
	}

	public void setConstants(Map<String, Variable> constants) {
		this.constants = constants;
	}

	public Map<String, Variable> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Variable> variables) {
		this.variables = variables;
	}

	public Map<String, KmlPredicate> getInvariant() {
		return invariant;
	}

	public Map<String, KmlAssignmentExpression> getInitialization() {
		return initialization;
	}

	public Map<String, KmlPredicate> getProperties() {
		return properties;
	}

	public Composition getComposition() {
		return composition;
	}

	public void setComposition(Composition composition) {
		this.composition = composition;
	}

	/** adds the service and sets its owner */
	public void addService(Service s) {
		s.setOwner(this);
		// A service whose name is already present replaces the earlier entry.
		services.put(s.getName(), s);
	}

	public Collection<Service> getServices() {
		return services.values();
	}

	public Map<String, Service> getServicesMap() {
		return services;
	}

	/** by name or by signature; null when absent */
	public Service getService(String name) {
		// The name is looked up first, and signatures are compared only on a miss, so an exact
		// name match wins over another service's matching signature.
		Service s = services.get(name);
		if (s == null)
			for (Service serv : services.values())
				if (serv.getSignature().equals(name))
					return serv;
		return s;
	}

	public Service getServiceFromLine(int line) {
		// Returns the first service, in insertion order, whose span from line to lastLine contains
		// the line, or null if none does.
		for (Service s : services.values())
			if (s.lineInElement(line))
				return s;
		return null;
	}

	/** 1: provided services, 2: required services, otherwise all services */
	public ArrayList<Service> getServicesMeetingCriterion(int criterion) {
		ArrayList<Service> result = new ArrayList<Service>();
		// Any criterion other than 1 or 2, for example 0, keeps every service.
		for (Service s : services.values())
			if (criterion == 1 ? s.isProvided() : criterion == 2 ? s.isRequired() : true)
				result.add(s);
		return result;
	}

	/** the services, then the composition */
	public List<KmlStructuralElement> getStructuralElements() {
		// A new list on each call, so adding to it does not change the component.
		List<KmlStructuralElement> result = new ArrayList<KmlStructuralElement>(services.values());
		if (composition != null)
			result.add(composition);
		return result;
	}

	/** a new component sharing this one's parts */
	public Component shallowCopy(String newName) {
		// Only the name is new; the collections and composition are shared, so adding a service to
		// the copy also adds it here, with its owner set to the copy.
		Component c = new Component(newName);
		c.comment = comment;
		c.filePath = filePath;
		c.factory = factory;
		c.logger = logger;
		c.appli = appli;
		c.appliTest = appliTest;
		c.intention = intention;
		c.componentInterface = componentInterface;
		c.libraries = libraries;
		c.types = types;
		c.constants = constants;
		c.variables = variables;
		c.invariant = invariant;
		c.initialization = initialization;
		c.properties = properties;
		c.services = services;
		c.composition = composition;
		return c;
	}

	/**
	 * The services s needs: its required services and, in an assembly, the services
	 * linked to them, transitively, each once.
	 */
	public ArrayList<Service> dependencies(Service s) {
		ArrayList<Service> result = new ArrayList<Service>();
		// variableOf yields null when no assembly variable is typed by s's owner; its required
		// services are then recorded without resolving links.
		addDependencies(variableOf(s), s, result);
		return result;
	}

	private ComponentVariable variableOf(Service s) {
		// Owners are compared by identity against the assembly variables, SELF first, so a service
		// of this component maps to SELF when the assembly's owner was set to this component.
		if (composition == null || composition.getAssembly() == null)
			return null;
		for (ComponentVariable cv : composition.getAssembly().getNamedComponents())
			if (cv.getComponentType() == s.getOwner())
				return cv;
		return null;
	}

	private void addDependencies(ComponentVariable cv, Service s, ArrayList<Service> result) {
		// Pairs each required service of s with the variable cv; a promoted service also needs its
		// original service on the component variable it comes from.
		ArrayList<ServiceIdentifier> needed = new ArrayList<ServiceIdentifier>();
		for (Service r : s.getRequired())
			needed.add(new ServiceIdentifier(cv, r));
		if (s.isPromoted() && composition != null && composition.getAssembly() != null) {
			ComponentVariable ocv = composition.getAssembly().getComponentVariable(s.getOrigCompName());
			if (ocv != null && ocv.getComponentType() != null) {
				Service os = ocv.getComponentType().getService(s.getOrigServName());
				if (os != null)
					needed.add(new ServiceIdentifier(ocv, os));
			}
		}
		// A service already in result is skipped, and each recursion follows a service that was
		// just added, so the walk ends even on cycles. For example, if x.B is needed and a link
		// joins x.B to y.C, result gets B, then C, then C's needs on y. Without a new provider,
		// only a service on a different variable than cv (the promoted origin) is followed
		// further.
		for (ServiceIdentifier si : needed) {
			if (result.contains(si.getServ()))
				continue;
			result.add(si.getServ());
			ServiceIdentifier provider = providerOf(si);
			if (provider != null && provider.getServ() != null && !result.contains(provider.getServ())) {
				result.add(provider.getServ());
				addDependencies(provider.getCompVar(), provider.getServ(), result);
			} else if (si.getCompVar() != cv) {
				addDependencies(si.getCompVar(), si.getServ(), result);
			}
		}
	}

	private ServiceIdentifier providerOf(ServiceIdentifier req) {
		// Returns the provided end of the first link whose required end is on the same variable,
		// compared by identity, and names the same service; null otherwise.
		if (req.getCompVar() == null || composition == null || composition.getAssembly() == null)
			return null;
		for (Link l : composition.getAssembly().getLinks().values())
			if (l.getRequired() != null && l.getRequired().getCompVar() == req.getCompVar()
					&& req.getServ().getName().equals(l.getRequired().getServiceName()))
				return l.getProvided();
		return null;
	}

	public String toString() {
		return KmlPrinter.print(this);
	}
}
