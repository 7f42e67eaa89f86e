/*
 * Walks a costo model as a visitor and turns components, services, types, libraries and service
 * behaviours into FreeMarker data models (SimpleHash/SimpleSequence) for Java code generation,
 * collecting each kind in its own list that callers read through the getters. KML expressions
 * become Java text through a JavaExpressionEvaluatorVisitor that is replaced at the start of each
 * component and service visit, so every acceptEval call translates in the context of whichever
 * visit last set it. The type-name cache costoToJavaTypes and the operator map opmap are handed by
 * reference to each evaluator, so names and mappings added later are seen by it too.
 * visit(Component) visits libraries before it translates fields, invariants and services, so the
 * mapping files those libraries load are already in opmap when service expressions are translated.
 * Library functions with no mapping are recorded both in uglylog and in missingmappings.
 */
package costo.kml2java.export;

import costo.graph.CalculatedVariable;
import costo.graph.Component;
import costo.graph.ComponentInterface;
import costo.graph.ComponentVariable;
import costo.graph.CostoLibrary;
import costo.graph.LTS;
import costo.graph.Label;
import costo.graph.Link;
import costo.graph.PromotedVariable;
import costo.graph.Service;
import costo.graph.Spec;
import costo.graph.State;
import costo.graph.Transition;
import costo.graph.Variable;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlCompInitExpression;
import costo.graph.expressions.KmlCondition;
import costo.graph.expressions.KmlExpression;
import costo.graph.expressions.KmlPredicate;
import costo.graph.expressions.KmlSignature;
import costo.graph.types.AnyType;
import costo.graph.types.CostoArray;
import costo.graph.types.CostoEnum;
import costo.graph.types.CostoInteger;
import costo.graph.types.CostoRange;
import costo.graph.types.CostoSet;
import costo.graph.types.CostoString;
import costo.graph.types.CostoType;
import costo.graph.types.CostoVoid;
import costo.graph.types.RenamedType;
import costo.graph.types.StructuredType;
import costo.graph.visitors.KmlElementAbstractVisitor;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ComponentJavaContextCreatorVisitor extends
		KmlElementAbstractVisitor {

	/**
	 * One human-readable line per library function that had no Java mapping, giving its raw
	 * signature and declaration site.
	 */
	private ArrayList<String> uglylog=new ArrayList<String>();
	
	/**
	 * Functions without a Java mapping, grouped by declaration site; filled by addMissingMappings.
	 */
	private Map<String, ArrayList<KmlSignature>> missingmappings=new HashMap<String, ArrayList<KmlSignature>>();
	/**
	 * Cache from costo type to Java type name, filled by generateJavaNameForCostoType and shared
	 * with every evaluator created here so both produce the same names.
	 */
	private Map<CostoType, String> costoToJavaTypes = new HashMap<CostoType, String>();

	/**
	 * Written into every model and into the static import prefixes, so it must be set before any
	 * visit starts.
	 */
	private String starting_package = "dummy_package_name";
	
	SimpleHash currentType = null;

	/**
	 * Starts with no component, service or operator map; visit(Component) and visit(Service) each
	 * replace it with one bound to their own context.
	 */
	JavaExpressionEvaluatorVisitor currentExpressionEvaluator = new JavaExpressionEvaluatorVisitor(
			null, null, costoToJavaTypes,null);

	/**
	 * One model per distinct library other than DEFAULT; existsLib scans this list by name to keep
	 * duplicates out.
	 */
	ArrayList<SimpleHash> libClassRoots=new ArrayList<SimpleHash>();
	
	
	/**
	 * Receives the models of both renamed types and structured types.
	 */
	ArrayList<SimpleHash> structClassRoots = new ArrayList<SimpleHash>();

	ArrayList<SimpleHash> renamedClassRoots = new ArrayList<SimpleHash>();

	/**
	 * Subcomponent types are visited recursively before a composite adds its own model, so they
	 * appear earlier in this list.
	 */
	ArrayList<SimpleHash> componentClassRoots = new ArrayList<SimpleHash>();
	ArrayList<SimpleHash> servicesClassRoots = new ArrayList<SimpleHash>();
	/**
	 * Promoted services are kept here instead of in servicesClassRoots.
	 */
	ArrayList<SimpleHash> promotedServicesClassRoots = new ArrayList<SimpleHash>();
	ArrayList<SimpleHash> enumClassRoots = new ArrayList<SimpleHash>();

	/**
	 * One model per service behaviour, added by visit(LTS) when visit(Service) reaches it.
	 */
	ArrayList<SimpleHash> ltsClassRoots = new ArrayList<SimpleHash>();

	/**
	 * Function name to replacement, loaded from each library's .javamapping file; a later file
	 * with the same key overwrites the earlier entry.
	 */
	private HashMap<String, OperatorReplacement> opmap = new HashMap<String, OperatorReplacement>();

	/**
	 * Builds one component model and also visits its subcomponent types, libraries, types and
	 * services from here instead of relying on the base visitor.
	 */
	public boolean visit(Component comp) {
		SimpleHash modelRoot = new SimpleHash();

		// The new evaluator shares the type cache and opmap, so library mappings loaded below are
		// visible to it.
		currentExpressionEvaluator = new JavaExpressionEvaluatorVisitor(comp,
				null, costoToJavaTypes,opmap);
		 SimpleSequence methods = new SimpleSequence();
		SimpleSequence promotedGetters = new SimpleSequence();
		SimpleSequence subcomponents = new SimpleSequence();
		SimpleSequence bindings = new SimpleSequence();
		modelRoot.put("appli", comp.isAppli());
		modelRoot.put("appliTest", comp.isAppliTest());
		// Only the first autorun name is used; a null or empty list gives the empty string.
		ArrayList<String> autoruns = comp.getInterface().getAutorun();
		if (autoruns != null && autoruns.size() > 0)
			modelRoot.put("autorun", autoruns.get(0));
		else
			modelRoot.put("autorun", "");		
		modelRoot.put("composite", false);
		// if the component is composite !
		if (comp.isComposite()) {
			modelRoot.put("composite", true);
			// creates the bindings between subcomponents
			for (Link link : comp.getComposition().getAssembly().getLinks()
					.values()) {
				SimpleHash binding = new SimpleHash();
				binding.put("bname", link.getRequired().getCompVarName()
						+ link.getRequired().getServiceName());
				binding.put("cclientname", link.getRequired().getCompVarName());
				binding
						.put("cservername", link.getProvided().getCompVarName());
				binding.put("sclientname", link.getRequired().getServiceName());
				binding.put("sservername", link.getProvided().getServiceName());
				bindings.add(binding);
			}
			// initialisation of the subcomponents themselves
			// is inserted in the initialization code of the composite
			SimpleSequence  subcompconfig=new  SimpleSequence();
			// Subcomponent init expressions are translated with this component's evaluator and
			// rendered into the composite's initialization code.
			for (KmlCompInitExpression compinit : comp.getComposition().getAssembly().getCompInits()) {
				 
				subcompconfig.add(compinit.acceptEval(currentExpressionEvaluator));				 
			}
			modelRoot.put("subcompconfig", subcompconfig);
			modelRoot.put("bindings", bindings);
			// A set, so each distinct subcomponent type is visited only once, however many
			// variables use it.
			Set<Component> types = new HashSet<Component>();

			modelRoot.put("promotedgetters", promotedGetters);
			for (ComponentVariable cvar : comp.getComposition()
					.getAssemblyNamedComponents()) {
				// A subcomponent of the component's own type is skipped here, so the component
				// does not visit itself.
				if (cvar.getComponentType() != comp) {
					types.add(cvar.getComponentType());
					SimpleHash hcvar = new SimpleHash();
					hcvar.put("name", cvar.getVarName());
					hcvar.put("gettername", generateGetterName(cvar.getVarName()));
					hcvar.put("type", cvar.getComponentType().getName());
					subcomponents.add(hcvar);
				}
			}
			// Each recursive visit replaces currentExpressionEvaluator, which is why the context
			// is rebound right after this loop.
			for (Component component : types) {
				// TODO handle recursion OK!
				// what is the correct behavior in that case??????
				visit(component);
			}
		}

		// After subcomponent visits the evaluator may belong to another component or service;
		// these calls point it back at this component with no service context.
		currentExpressionEvaluator.setComponentcontext(comp);
		currentExpressionEvaluator.setServicecontext(null);
		modelRoot.put("subcomponents", subcomponents);
		modelRoot.put("name", comp.getName());
		modelRoot.put("package", starting_package);
		SimpleSequence importList = new SimpleSequence();
		modelRoot.put("generatesimplevue", false);

		// Visiting the library loads its operator mappings into opmap; the DEFAULT library gets no
		// static import and its visit returns at once.
		for (CostoLibrary lib : comp.getLibraries()) {
			lib.accept(this);
			if (!lib.getName().equals("DEFAULT")) {
				importList.add("static " + starting_package + "."
						+ lib.getName() + ".*");
			}
		}

		modelRoot.put("imports", importList);

		// the component itself s types are visited
		if (comp.getTypes() != null) {
			// Component types go through visit(CostoType), which adds them to the struct or enum
			// lists.
			for (CostoType ct : comp.getTypes().values()) {
				visit(ct);
			}
		}

		// the component s fields : both variables and calculated variables
		// are created
		if (comp.getVariables() != null) {
			// The same variable collection is split by isSimple: simple variables become fields,
			// the rest become delegates or calculated variables.
			modelRoot.put("fields", createVarDefs(comp.getVariables().values(),
					""));
			modelRoot.put("delegatesandcalculatedvar", createCalculatedVarDefs(
					comp.getVariables().values(), ""));
		}

		if (comp.getConstants() != null) {
			modelRoot.put("constants", createVarDefs(comp.getConstants()
					.values(), "public static final"));
		}

		// initialization block
		SimpleSequence initFields = new SimpleSequence();
		if (comp.getInitialization() != null) {
			for (KmlAssignmentExpression init : comp.getInitialization()
					.values()) {
				// Each initialization assignment is translated to Java text in the order the map's
				// values are returned.
				initFields.add(init.acceptEval(currentExpressionEvaluator));
			}
		}
		modelRoot.put("initfields", initFields);

		// the component s invariant: one assertion method per predicate,
		// split into observable and non observable ones
		ArrayList<String> obslist = new ArrayList<String>();
		ArrayList<String> nonobslist = new ArrayList<String>();

		if (comp.getInvariant() != null) {
			// Each predicate becomes an assertion method named predicate + "Inv()", and its name
			// goes to the observable or non-observable list.
			for (KmlPredicate pred : comp.getInvariant().values()) {
				String name = pred.getName() + "Inv()";
				if (pred.isObservable())
					obslist.add(name);
				else
					nonobslist.add(name);
				SimpleHash assertion = createAssertionMethod(pred, name);
				methods.add(assertion);

			}
			// Two aggregate methods AND the listed assertions; with predicates p (observable) and
			// q (not), the first calls only pInv() and the second only qInv().
			methods.add(newPredicateMethod("isObsInvariantSatisfied()", obslist));
			methods.add(newPredicateMethod("isNonObsInvariantSatisfied()",
					nonobslist));
		}
		modelRoot.put("methods", methods);
		SimpleSequence promotedbindings = new SimpleSequence();

		SimpleSequence services = new SimpleSequence();

		// Each service gets a summary entry here, then serv.accept builds its full class model,
		// which replaces currentExpressionEvaluator.
		for (Service serv : comp.getServices()) {
			SimpleHash servH = new SimpleHash();
			servH.put("servicename", serv.getName());
			servH.put("name", comp.getName() + "_" + serv.getName());
			servH.put("type", serv.isProvided() ? "provided" : "required");
			servH.put("ispromoted", serv.isPromoted());
			if (serv.isPromoted()) {
				servH.put("origcompname", serv.getOrigCompName());
				servH.put("origservname", serv.getOrigServName());
				// A promoted required service is bound from the original subcomponent's service to
				// this component's own service, named by "SELF".
				if (serv.isRequired()) {
					SimpleHash binding = new SimpleHash();
					// comp.service
					binding.put("bname", serv.getOrigCompName() + "."
							+ serv.getOrigServName());
					// client is composite
					binding.put("cclientname", serv.getOrigCompName());
					// server is the component itself
					binding.put("cservername", "SELF");
					binding.put("sclientname", serv.getOrigServName());
					binding.put("sservername", serv.getName());
					promotedbindings.add(binding);
				}

			}
			services.add(servH);
			serv.accept(this);

		}
		modelRoot.put("promotionbindings", promotedbindings);
		modelRoot.put("services", services);

		componentClassRoots.add(modelRoot);

		return false;

	}

	/**
	 * Only simple variables become field entries; a null collection gives an empty sequence.
	 */
	private SimpleSequence createVarDefs(Collection<Variable> vlist,
			String modifiers) {
		SimpleSequence fieldsList = new SimpleSequence();

		if (vlist != null) {
			for (Variable v : vlist) {
				if (v.isSimple()) {
					SimpleHash f = createFieldMapForVariable(v, modifiers);
					fieldsList.add(f);
				}
			}
		} else {
			return fieldsList;
		}

		return fieldsList;
	}

	// for delegates and calculated var
	private SimpleSequence createCalculatedVarDefs(Collection<Variable> vlist,
			String modifiers) {
		// Promoted variables read through the subcomponent's getter, e.g. compVar "c" and origin
		// "speed" give "c.getSpeed()"; calculated variables get their translated expression and an
		// origin getter such as "getCalcX" for "x". Other non-simple variables get no value.
		SimpleSequence fieldsList = new SimpleSequence();

		if (vlist != null) {
			for (Variable v : vlist) {
				if (!v.isSimple()) {
					SimpleHash field = new SimpleHash();
					field.put("name", v.getName());
					field.put("gettername", generateGetterName(v.getName()));
					String javaname = generateJavaNameForCostoType(v.getCtype());
					field.put("type", javaname);
					if (v instanceof PromotedVariable) {
						PromotedVariable p = (PromotedVariable) v;
						field.put("value", p.getCompVarName() + "."
								+ generateGetterName(p.getOrigin().getName())
								+ "()");
						field.put("origingettername", generateGetterName(p
								.getOrigin().getName()));
					} else if (v instanceof CalculatedVariable) {
						field.put("value", v.getExpression().acceptEval(
								currentExpressionEvaluator));
						field.put("origingettername", generateGetterName("calc"+v.getName()));
					}
					fieldsList.add(field);
				}
			}
		} else {
			return fieldsList;
		}

		return fieldsList;
	}

	private String generateGetterName(String name) {
		if (name == null) {
			return null;
		}
		// Capitalizes only the first character, e.g. "speed" gives "getSpeed"; the name must not
		// be empty, because substring(0, 1) would throw.
		return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	private String generateSetterName(String name) {
		String sname=generateGetterName(name);
		if (sname == null) {
			return null;
		}
		// Swaps the leading "g" of the getter for "s", e.g. "getSpeed" gives "setSpeed".
		return "s"+sname.substring(1);
	}
	private SimpleHash createFieldMapForVariable(Variable v, String modifiers) {

		// The value is the translated initial expression, or null when there is none, which leaves
		// the field non-const in generateField.
		return generateField(v.getName(), v.getCtype(), modifiers, v
				.getExpression() != null ? v.getExpression().acceptEval(
				currentExpressionEvaluator) : null, true);
	}

	public boolean visit(ComponentInterface cint) {

		return super.visit(cint);
	}

	/**
	 * The name is computed before a range is replaced by the integer singleton, so a range type's
	 * model is named "Integer".
	 */
	public boolean visit(CostoType costotype) {
		String name = null;
		// create a basic map
		SimpleHash ctypeRoot = new SimpleHash();

		// name lookup for types
		// this may be factorized with
		// generateJavaNameForCostoType
		// TODO : generateFields...
		name = generateJavaNameForCostoType(costotype);

		SimpleSequence fields = new SimpleSequence();
		ctypeRoot.put("name", name);
		ctypeRoot.put("package", starting_package);
		if (costotype instanceof CostoRange)
			costotype = CostoInteger.instance;

		// A renamed primitive becomes a wrapper class with a public "value" field; a renamed
		// non-primitive type instead extends its source type's Java name.
		if (costotype instanceof RenamedType) {
			RenamedType type = (RenamedType) costotype;

			if (type.getSourcetype().isPrimitive()) {
				fields.add(generateField("value", type.getSourcetype(),
						"public", null, true));
			} else {
				ctypeRoot.put("extends", "extends " + generateJavaNameForCostoType(type.getSourcetype()));
			}
			ctypeRoot.put("fields", fields);
			structClassRoots.add(ctypeRoot);
		}

		// Enum models carry the enum values; a type matching none of these branches adds no model.
		if (costotype instanceof CostoEnum) {
			CostoEnum type = (CostoEnum) costotype;
			SimpleSequence values = new SimpleSequence(type.getEnums());
			ctypeRoot.put("values", values);
			ctypeRoot.put("fields", fields);
			enumClassRoots.add(ctypeRoot);
		}

		// Structured types extend KmlStruct and get one public field with a setter per declared
		// field.
		if (costotype instanceof StructuredType) {
			StructuredType struct = (StructuredType) costotype;
			ctypeRoot.put("extends", "extends KmlStruct");
			for (Map.Entry<String, CostoType> field : struct.getFields()
					.entrySet()) {
				fields.add(generateField(field.getKey(), field.getValue(),
						"public", null, true));
			}
			ctypeRoot.put("fields", fields);
			structClassRoots.add(ctypeRoot);
		}

		return super.visit(costotype);
	}

	private boolean needsConstruction(CostoType costotype) {
		// Non-primitive types need construction, except ranges and enums; strings always need it,
		// whatever isPrimitive returns.
		boolean hasconstructor = !costotype.isPrimitive();
		if (costotype instanceof CostoRange)
			hasconstructor = false;
		if (costotype instanceof CostoString)
			hasconstructor = true;
		if (costotype instanceof CostoEnum)
			hasconstructor = false;
		return hasconstructor;
	}

	// TODO take account of the type of the variable
	private SimpleHash generateField(String name, CostoType type,
			String modifiers, String value, boolean hasSetter) {
		// Builds the map for one field; hassetter controls whether settername is set.
		SimpleHash field = new SimpleHash();

		field.put("name", name);
		field.put("gettername", generateGetterName(name));
		field.put("hassetter", hasSetter);
		if (hasSetter)
			field.put("settername", generateSetterName(name));
		String javaname = generateJavaNameForCostoType(type);
		field.put("type", javaname);
		field.put("isconst", false);
		field.put("modifiers", modifiers);
		// if the type is an array type we have a different layout
		// of the rendering
		// it consists in creating a new constant
		// the var declaration changes also : int[] = new int[5];
		// var always receives a value

		if (type instanceof CostoArray) {
			// The array case returns early with a value such as "Integer[5]" for bound 5, so the
			// passed value and needsconstruction are ignored for arrays.
			int bound = ((CostoArray) type).getBorneSup();
			CostoType reftype = ((CostoArray) type).getReftype();
			field.put("array", true);
			// is constant
			// value is a new operation
			field.put("value", generateJavaNameForCostoType(reftype) + "[" + bound+ "]");
			return field;
		}

		// TODO supprimer l' ambiguité en mettant un boolean spécial
		// qu'on utilise
		// pour générer le constructeur
	
		if(needsConstruction(type))
			field.put("needsconstruction", true);	

		// isconst is true whenever an initial value is given.
		if (value != null) {
			field.put("isconst", true);
			field.put("value", value);
		}
		return field;
	}

	/**
	 * Results are cached by type, relying on CostoType's equals and hashCode. Ranges map to
	 * "Integer", arrays to "T[]", sets to "KmlSet<T>", AnyType to "Object", and anything else to
	 * its own costo name; e.g. a set of arrays of a range gives "KmlSet<Integer[]>".
	 */
	private String generateJavaNameForCostoType(CostoType costotype) {
		String name = costoToJavaTypes.get(costotype);
		if (name != null)
			return name;
		// if it is a range is integer
		if (costotype instanceof CostoRange) {
			// must be numberical, not integer !
			costoToJavaTypes.put(costotype, "Integer");
			return "Integer";
		}
		name = costotype.getName();
		// Void returns before the cache is written, so it is never stored.
		if (costotype.equals(CostoVoid.instance)) {
			return "void";
		}

		// if it is an array
		if (costotype instanceof CostoArray) {
			CostoArray array = (CostoArray) costotype;
			name = generateJavaNameForCostoType(array.getReftype()) + "[]";
		}
		// if it is an set
		if (costotype instanceof CostoSet) {
			String paramname = generateJavaNameForCostoType(((CostoSet) costotype)
					.getReftype());
			name = "KmlSet<" + paramname + ">";
		}
		// if it is an any type
		if (costotype instanceof AnyType) {
			name = "Object";
		}
		costoToJavaTypes.put(costotype, name);
		return name;
	}

	// TODO put the assertion methods, the transition methods
	// the triggers methods
	// 3 for the moment
	public boolean visit(Service serv) {

		// Builds one service class model with a new evaluator bound to the service alone. It
		// imports the owner component's static members and those of each of its libraries except
		// DEFAULT.
		SimpleHash servRoot = new SimpleHash();
		servRoot.put("owner", serv.getOwner().getName());
		servRoot.put("name", serv.getOwner().getName() + "_" + serv.getName());
		servRoot.put("servicename", serv.getName());
		servRoot.put("provided", serv.isProvided());
		servRoot.put("package", starting_package);

		currentExpressionEvaluator = new JavaExpressionEvaluatorVisitor(null,
				serv, costoToJavaTypes,opmap);

		SimpleSequence importList = new SimpleSequence();
		importList.add("static " + starting_package + "."
				+ serv.getOwner().getName() + ".*");
		for (CostoLibrary lib : serv.getOwner().getLibraries()) {
			if (!lib.getName().equals("DEFAULT")) {
				importList.add("static " + starting_package + "."
						+ lib.getName() + ".*");
			}
		}

		servRoot.put("imports", importList);

		if (serv.getParameters() != null)
			servRoot.put("parameters", createVarDefs(serv.getParameters(), ""));

		// generate the channels
		SimpleSequence reqList = new SimpleSequence();
		if (serv.getInterface() != null) {
            Collection<String> reqs=serv.getInterface().getAllRequired();
            // The "__CALLER" name is removed so that it does not become a channel.
            if( reqs!=null){
                reqs.remove("__CALLER");
                reqList = new SimpleSequence(reqs);
            }
        }
		servRoot.put("channels", reqList);
		// fields contains
		// the return parameter
		SimpleSequence fields = new SimpleSequence();

		// we create the return variable
		// if and only if the type
		// is not void!
		if (!serv.getReturnCostoType().equals(CostoVoid.instance)) {
			// A "Result" field is created only for non-void services and follows the same field
			// rules as the service's own variables.
			Variable result = new Variable("Result", serv.getReturnCostoType());
			fields.add(createFieldMapForVariable(result, "protected"));
			servRoot.put("return", true);
			servRoot.put("returntype",
					generateJavaNameForCostoType(serv.getReturnCostoType()));
		} else {
			servRoot.put("return", false);
		}
		if (serv.getVariables() != null)
			for (Variable v : serv.getVariables().values()) {
				fields.add(createFieldMapForVariable(v, "protected"));
			}
		servRoot.put("fields", fields);

		// constants
		if (serv.getConstants() != null)
			servRoot.put("constants", createVarDefs(serv.getConstants()
					.values(), "public static final"));

		// initialization block
		SimpleSequence initFields = new SimpleSequence();

		if (serv.getInitializations() != null) {
			for (KmlAssignmentExpression init : serv.getInitializations()
					.values()) {
				initFields.add(init.acceptEval(currentExpressionEvaluator));
			}
		}
		servRoot.put("initfields", initFields);

		// guard and assertion methods
		// if none is defined, it is ok
		SimpleSequence methods = new SimpleSequence();
		
		// for a transition , the guard and the statement are
		// translated into a method
		SimpleSequence transitionsmethods = new SimpleSequence();

		// Promoted services and services with no behaviour get no LTS. Otherwise each transition
		// yields guard_<name>() in methods and <name>() in transitionsmethods, and the behaviour
		// is then turned into its own LTS model.
		if (serv.isPromoted() || serv.getBehavior() == null) {
			servRoot.put("haslts", false);
		} else {
			servRoot.put("haslts", true);
			for (Transition t : serv.getBehavior().getTransitions()) {
				// the body of the transition methods
				// is not nop but the label label expression
				Label l = t.getLabel();
				SimpleHash guard = createMethodFromGuard(l.getGuard(),
						"guard_" + tName(t) + "()");
				methods.add(guard);
				transitionsmethods.add(createMethodFromStatement(l
						.getExpression(), tName(t) + "()"));
			}
			visit(serv.getBehavior());
		}

		// pre-condition maps
		// we use the same descriptor

		ArrayList<String> obslist = new ArrayList<String>();
		ArrayList<String> nonobslist = new ArrayList<String>();

		// Pre-conditions follow the invariant pattern, with suffix "Pre()" and two aggregate
		// methods.
		if (serv.getPreMap() != null) {
			for (KmlPredicate pred : serv.getPreMap().values()) {
				String name = pred.getName() + "Pre()";
				if (pred.isObservable())
					obslist.add(name);
				else
					nonobslist.add(name);
				SimpleHash assertion = createAssertionMethod(pred, name);
				methods.add(assertion);

			}
			methods.add(newPredicateMethod("isObsPreConditionSatisfied()",
					obslist));
			methods.add(newPredicateMethod(
					"isNonObsPreConditionSatisfied()", nonobslist));

		}
		// Fresh lists, so the post-condition aggregates do not also call the pre-condition
		// assertions.
		obslist = new ArrayList<String>();
		nonobslist = new ArrayList<String>();

		if (serv.getPostMap() != null) {
			for (KmlPredicate pred : serv.getPostMap().values()) {
				String name = pred.getName() + "Post()";
				if (pred.isObservable())
					obslist.add(name);
				else
					nonobslist.add(name);
				SimpleHash assertion = createAssertionMethod(pred, name);
				methods.add(assertion);

			}
			methods.add(newPredicateMethod("isObsPostConditionSatisfied()",
					obslist));
			methods.add(newPredicateMethod(
					"isNonObsPostConditionSatisfied()", nonobslist));
		}
		ArrayList<String> invlist = new ArrayList<String>();

		// virtual invariant
		if (serv.getInvMap() != null) {
			// Virtual invariants ignore observability: every predicate goes into the single list
			// behind isVirtualInvSatisfied().
			for (KmlPredicate pred : serv.getInvMap().values()) {
				String name = pred.getName() + "Inv()";

				invlist.add(name);
				SimpleHash assertion = createAssertionMethod(pred, name);
				methods.add(assertion);

			}
			methods.add(newPredicateMethod("isVirtualInvSatisfied()", invlist));
		}
		servRoot.put("methods", methods);
		servRoot.put("transitionsmethods", transitionsmethods);
		if (serv.isPromoted()) {
			promotedServicesClassRoots.add(servRoot);
		} else {
			servicesClassRoots.add(servRoot);
		}

		return false;
	}

	/**
	 * The body starts at true and ANDs each listed call. For [aPre(), bPre()] it reads "Boolean
	 * resultA=true;" then "resultA &=aPre();" and "resultA &=bPre();". An empty or null list
	 * leaves it returning true.
	 */
	private SimpleHash newPredicateMethod(String signature,
			ArrayList<String> list) {
		SimpleHash meth = new SimpleHash();
		meth.put("returntype", "Boolean");
		meth.put("modifiers", "public ");

		meth.put("signature", signature);
		StringBuilder body = new StringBuilder("Boolean resultA=true;\n");
		if (list != null) {
			for (String assertionMethod : list) {
				body.append("resultA &=");
				body.append(assertionMethod);
				body.append(";\n");
			}
		}
		body.append("return resultA");
		meth.put("body", body.toString());

		return meth;
	}

	/**
	 * The body assigns the translated predicate, then reports its name and result through
	 * assertStatus. When the translation starts with "true", "NA" is reported instead and the raw
	 * predicate is added as a comment line.
	 */
	private SimpleHash createAssertionMethod(KmlPredicate pred, String name) {
		SimpleHash meth = new SimpleHash();
		meth.put("returntype", "Boolean");
		meth.put("modifiers", "");

		meth.put("signature", name);
		StringBuilder body = new StringBuilder("Boolean resultA;\n");
		String assertS = pred.acceptEval(currentExpressionEvaluator);
		body.append("resultA=");
		body.append(assertS);
		body.append(";\n");
		String assertRes = "resultA.toString()";
		if (assertS.startsWith("true") ){
			assertRes = "\"NA\"";
			body.append("//");	
			body.append(pred.getRawValue());
			body.append("\n");
		}
				
		body.append("this.assertStatus(\""+name+  "\"" + "," + assertRes
				+ ");\n");
		body.append("return resultA");
		meth.put("body", body.toString());
		return meth;
	}

	private String tName(Transition t) {
		// Source, target and option index joined by "___", e.g. states s0 and s1 with index 2 give
		// "s0___s1___2"; visit(LTS) uses the same names so they match the generated methods.
		return t.getSource().getName() + "___" + t.getTarget().getName()
				+ "___" + t.getOptindex();
	}

	private SimpleHash createMethodFromStatement(KmlExpression expression,
			String signature) {
		SimpleHash meth = new SimpleHash();
		// debug keeps the raw KML text next to the translated body.
		meth.put("debug", expression.getRawValue());
		meth.put("returntype", "void");
		meth.put("modifiers", "");

		meth.put("signature", signature);
		meth.put("body", expression.acceptEval(currentExpressionEvaluator));
		return meth;
	}

	private SimpleHash createMethodFromGuard(KmlCondition guard, String signature) {
		SimpleHash meth = new SimpleHash();

		if (guard != null)
			meth.put("debug", guard.getRawValue());

		meth.put("returntype", "Boolean");
		meth.put("modifiers", "");

		meth.put("signature", signature);
		// A transition with no guard gets a body of "return true".
		meth.put("body", "return "
				+ ((guard != null) ? guard
						.acceptEval(currentExpressionEvaluator) : "true"));
		return meth;
	}

	/**
	 * These overrides only defer to the base visitor.
	 */
	public boolean visitConstant(Variable v) {
		return super.visitConstant(v);
	}

	public boolean visitFunction(KmlSignature sig) {
		return super.visitFunction(sig);
	}

	public boolean visitInitialization(KmlAssignmentExpression k) {
		return super.visitInitialization(k);
	}

	public boolean visitInvariant(KmlPredicate k) {
		return super.visitInvariant(k);
	}

	public boolean visitProperty(KmlPredicate k) {
		return super.visitProperty(k);
	}

	public boolean visitVariable(Variable v) {
		return super.visitVariable(v);
	}

	@Override
	public boolean visit(CostoLibrary lib) {
		// The DEFAULT library and any library already recorded by name are skipped, so each
		// library class is built at most once.
		if(lib.getName().equals("DEFAULT"))
			return false;
			
		if (existsLib(lib))
			return false;
		SimpleHash libroot = new SimpleHash();
		libroot.put("name", lib.getName());
		libroot.put("package", starting_package);
		// for a library no initialization is required
		// the library may have a state to hold and a state to initialize
		// TODO debug
		if (lib.getTypes() != null) {
			for (CostoType ct : lib.getTypes().values()) {
				visit(ct);
			}
		}
		if (lib.getConstants() != null) {
			libroot.put("constants", createVarDefs(lib.getConstants()
					.values(), "public static final"));
		}
		// load the map file
		// if exists
		loadOpmap(lib.getFilePath()+".javamapping");
		// generate the static methods
		if (lib.getAllFunctions() != null) {
			// The null check is on getAllFunctions, but the methods are built from getFunctions.
			libroot.put("methods", createMethodsFromFunctions(lib.getFunctions(), "public static"));
		}
		libClassRoots.add(libroot);
		return super.visit(lib);
	}

	/**
	 * Reads a properties file of function-to-Java mappings. Any exception is caught and printed,
	 * and entries already added stay in opmap.
	 */
	private void loadOpmap(String path) {
		System.out.println("loading "+path);
		// create the map of associations
		// from the outside
		Properties mappings = new Properties();

		try (FileReader reader = new FileReader(path)) {
			mappings.load(reader);

			for (Map.Entry<Object, Object> entry : mappings.entrySet()) {
				String val=(String)entry.getValue();
				OperatorReplacement rep=null;
				// "@WithSelf" is 9 characters long, so the replacement keeps only the text after
				// that prefix.
				if( val.startsWith("@WithSelf")){
					rep= new SimpleReplacementWithThis(val.substring(9));
				}	
				else
					rep = new SimpleReplacement(entry.getValue().toString());
				
				opmap.put(entry.getKey().toString(), rep);
			}

		} catch (Exception e) {
			System.err.println("NO mapping found  "+path);			
		}
	}

	private boolean existsLib(CostoLibrary lib) {
		try {
			// A linear scan by name; a TemplateModelException is printed and treated as not found.
			for(SimpleHash libhash:libClassRoots){
				if(libhash.get("name").toString().equals(lib.getName()))
					return true;
			}
		} catch (TemplateModelException e) {
			e.printStackTrace();
		}
		return false;
	}

	private SimpleSequence createMethodsFromFunctions(ArrayList<KmlSignature> functions,String modifiers) {
		SimpleSequence methods = new SimpleSequence();
		// A null function list gives an empty sequence.
		if (functions == null)
			return methods;

		for (KmlSignature sig : functions) {
			methods.add(createMethodFromFunction(sig,modifiers));
		}
		return methods;
	}

	/**
	 * Builds name(Type theXn,...) for a library function: each parameter name is " the" + the type
	 * name's first letter + Spec.getIndex(), e.g. "Integer theI7". Void parameters are skipped,
	 * leaving null slots at the end of params.
	 */
	private SimpleHash createMethodFromFunction(KmlSignature sig, String modifiers) {
		SimpleHash method = new SimpleHash();
		OperatorReplacement mapping = opmap.get(sig.getName());
		StringBuffer signature = new StringBuffer();
		String[] params=null;

		signature.append(sig.getName());
		signature.append("(");
		if (sig.getParameters() != null) {
			boolean param=false;
			params= new String[sig.getParameters().size()];
			int i=0;
			for (CostoType ct : sig.getParameters()) {
				// case of a parameterless function
				// means a NOT NULL parameters
				if( ct.equals(CostoVoid.instance))
					continue;
				String name = generateJavaNameForCostoType(ct);
				signature.append(name);
				int ind=Spec.getIndex();
				signature.append(" the"+name.charAt(0)+ind);
				params[i]=" the"+name.charAt(0)+ind;
				signature.append(",");
				i++;
				param=true;
			}
			// Removes the trailing comma only when at least one parameter was written.
			if (param)
				signature.deleteCharAt(signature.length() - 1);
		}
		// A @WithSelf mapping adds an IProvidedService parameter, preceded by a comma only if
		// another parameter exists.
		if(mapping instanceof SimpleReplacementWithThis){
			if (signature.charAt(signature.length() - 1) != '(')
				signature.append(", ");
			signature.append("IProvidedService thisparam");
		}
		signature.append(")");
		StringBuffer bodyb = new StringBuffer();
		// With no mapping, the body only has a comment and, for non-void functions, returns a
		// RandomProvider object cast to the return type.
		if (mapping == null) {
			System.err
					.println("no concrete java mapping found for " + sig);
			addMissingMappings(sig);
			uglylog.add("no concrete java mapping found for " + sig.getRawValue() +" in "+sig.getDeclarSite());
			bodyb.append("// no java mapping found\n");
			// return random via factory
			if (!sig.getReturnType().equals(CostoVoid.instance)) {
				bodyb.append("return (");
				bodyb.append(generateJavaNameForCostoType(sig
						.getReturnType()));
				bodyb.append(") ");
				bodyb.append("new RandomProvider().giveObject(");
				// TODO test it !
				bodyb.append(generateJavaNameForCostoType(sig
						.getReturnType())+".class)");
				
				
			}
		} else {
			if (!sig.getReturnType().equals(CostoVoid.instance)) {
				bodyb.append("return ");
			}
			String returnparams = mapping.generateFromFunCall(params);
			// replace the this for the paramter
			// with a ThisParam
			returnparams=returnparams.replace("this", "thisparam");
			bodyb.append(returnparams);
		}
		method.put("returntype", generateJavaNameForCostoType(sig
				.getReturnType()));
		method.put("signature", signature.toString());
		method.put("modifiers", modifiers);
		method.put("body", bodyb.toString());
		return method;
	}

	private void addMissingMappings(KmlSignature sig) {
		// Appends to the list for the signature's declaration site, creating it on the first miss.
		ArrayList<KmlSignature> sigs=missingmappings.get(sig.getDeclarSite());
		if(sigs==null)
			sigs=new ArrayList<KmlSignature>();
		sigs.add(sig);
		missingmappings.put(sig.getDeclarSite(), sigs);
	}

	public String getStarting_package() {
		return starting_package;
	}

	public void setStarting_package(String startingPackage) {
		starting_package = startingPackage;
	}

	public Map<CostoType, String> getCostoToJavaTypes() {
		return costoToJavaTypes;
	}

	public ArrayList<SimpleHash> getLibClassRoots() {
		return libClassRoots;
	}

	public ArrayList<SimpleHash> getStructClassRoots() {
		return structClassRoots;
	}

	public ArrayList<SimpleHash> getRenamedClassRoots() {
		return renamedClassRoots;
	}

	public ArrayList<SimpleHash> getComponentClassRoots() {
		return componentClassRoots;
	}

	public ArrayList<SimpleHash> getServicesClassRoots() {
		return servicesClassRoots;
	}

	public SimpleHash getCurrentType() {
		return currentType;
	}

	public ArrayList<SimpleHash> getEnumClassRoots() {
		return enumClassRoots;
	}

	/**
	 * Builds the LTS model for a service; its owner is the service and the service's owner is the
	 * component, giving names such as "Comp_serv" and "Comp_servLTS".
	 */
	public boolean visit(LTS lts) {
		// generate the java appli lts
		SimpleHash modelRoot = new SimpleHash();
		String servicename = lts.getOwner().getOwner().getName() + "_"
				+ lts.getOwner().getName();

		modelRoot.put("name", servicename + "LTS");
		modelRoot.put("servicename", servicename);
		modelRoot.put("package", starting_package);

		SimpleSequence importList = new SimpleSequence();
		importList.add("costo.kml2java.framework.*");
		importList.add("costo.kml2java.framework.kmllibs.*");

		modelRoot.put("imports", importList);

		modelRoot.put("initialstate", lts.getInitialState().getName());

		SimpleSequence states = new SimpleSequence();
		for (State state : lts.getStatesMap().values()) {
			SimpleHash astate = new SimpleHash();

			astate.put("name", state.getName());
			// A state is terminal only when a terminal set exists and contains it; outgoing
			// transitions are listed by the names tName gives.
			astate.put("isfinal", lts.getFinalStates().contains(state));
			
			boolean term=false;
			if(lts.getTerminalStates()!=null){
				term=lts.getTerminalStates().contains(state);				
			}
			astate.put("isterminal", term);

			SimpleSequence out = new SimpleSequence();
			if (state.getOutGoingTransitions() != null)
				for (Transition trans : state.getOutGoingTransitions()) {
					out.add(tName(trans));
				}
			astate.put("outgoing", out);

			states.add(astate);
		}
		modelRoot.put("states", states);

		SimpleSequence transitions = new SimpleSequence();
		for (Transition trans : lts.getTransitions()) {
			SimpleHash htrans = new SimpleHash();
			htrans.put("name", tName(trans));
			// escape the raw labels
			htrans.put("label",escapeQuotes(trans.getLabel().getRawLabel()));
			// Channel, message and action type are set only when the label has a channel; iscomm
			// tells the template which case applies.
			if (trans.getLabel().getChannel() != null) {
				htrans.put("channel", trans.getLabel().getChannel());
				htrans.put("message", trans.getLabel().getMessage());
				htrans.put("commtype", trans.getLabel().getActionType());
				htrans.put("iscomm", true);

			} else{
				htrans.put("iscomm", false);
			}
			transitions.add(htrans);
		}
		modelRoot.put("transitions", transitions);

		ltsClassRoots.add(modelRoot);

		return false;
	}

	private String escapeQuotes(String rawLabel) {
	   // Backslashes are escaped first so the backslashes added later are not doubled; then
	   // quotes, CR and LF, e.g. a"b becomes a\"b.
	   return(rawLabel.replace("\\", "\\\\").replaceAll("\"", "\\\\\"").replace("\r", "\\r").replace("\n", "\\n"));
	}

	public ArrayList<SimpleHash> getLtsClassRoots() {
		return ltsClassRoots;
	}

	public HashMap<String, OperatorReplacement> getOpmap() {
		return opmap;
	}

	/**
	 * Only evaluators created after this call use the new map; existing ones keep the previous
	 * reference.
	 */
	public void setOpmap(HashMap<String, OperatorReplacement> opmap) {
		this.opmap = opmap;
	}

	public ArrayList<SimpleHash> getPromotedServicesClassRoots() {
		return promotedServicesClassRoots;
	}

	public ArrayList<String> getUglylog() {
		return uglylog;
	}

	public Map<String, ArrayList<KmlSignature>> getMissingmappings() {
		return missingmappings;
	}
}
