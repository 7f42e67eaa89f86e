/*
 * Renders a component as KML text. It writes the header keyword, the interface lists, libraries
 * and types, then either the test-intention sections or the component sections, services and
 * composition. print sets the order. section and list turn collections into keyword blocks through
 * Spec.listToString, and variables, predicates and typeDecl turn model objects into declaration
 * lines. Empty sections are left out, except the provides and requires lines.
 */
package costo.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import costo.graph.expressions.KmlPredicate;
import costo.graph.types.CostoArray;
import costo.graph.types.CostoEnum;
import costo.graph.types.CostoRange;
import costo.graph.types.CostoSet;
import costo.graph.types.CostoType;
import costo.graph.types.RenamedType;
import costo.graph.types.StructuredType;

/** Prints a component as KML text that reads back into an equal component. */
public class KmlPrinter {

	public static String print(Component c) {
		// Test intention is checked before application, so a component flagged as both prints as
		// TEST_INTENTION.
		StringBuilder sb = new StringBuilder(c.isIntention() ? "TEST_INTENTION " : c.isAppli() ? "APPLICATION " : "COMPONENT ");
		sb.append(c.getName()).append("\n");
		if (c.getComment() != null && !c.getComment().isEmpty())
			sb.append("DESCRIPTION \"").append(c.getComment().replace('\n', ' ')).append("\"\n");
		// With no interface set, an empty one still produces the provides and requires lines.
		ComponentInterface ci = c.getInterface() == null ? new ComponentInterface() : c.getInterface();
		if (!c.isIntention()) {
			sb.append("INTERFACE\n");
			list(sb, "  provides", ci.getProvided(), true);
			list(sb, "  requires", ci.getRequired(), true);
			list(sb, "  config", ci.getConfig(), false);
			list(sb, "  autorun", ci.getAutorun(), false);
		}
		ArrayList<String> libs = new ArrayList<String>();
		// The library named DEFAULT is left out of USES.
		for (CostoLibrary lib : c.getLibraries())
			if (!lib.getName().equals("DEFAULT"))
				libs.add(lib.getName());
		if (!libs.isEmpty())
			sb.append(Spec.listToString(libs, "USES {", ", ", "}\n"));
		ArrayList<String> types = new ArrayList<String>();
		for (CostoType t : c.getTypes().values())
			types.add(typeDecl(t));
		section(sb, "TYPES", types, "  ");
		if (c.isIntention()) {
			// For a test intention, variables print as INPUT and constants as OUTPUT; invariant,
			// initialization, services and composition are not printed.
			section(sb, "INPUT", variables(c.getVariables()), "  ");
			section(sb, "OUTPUT", variables(c.getConstants()), "  ");
			section(sb, "ORACLE", predicates(c.getProperties()), "  ");
			return sb.toString();
		}
		section(sb, "CONSTANTS", variables(c.getConstants()), "  ");
		section(sb, "VARIABLES", variables(c.getVariables()), "  ");
		section(sb, "INVARIANT", predicates(c.getInvariant()), "  ");
		section(sb, "INITIALIZATION", c.getInitialization().values(), "  ");
		section(sb, "PROPERTIES", predicates(c.getProperties()), "  ");
		if (!c.getServices().isEmpty()) {
			sb.append("SERVICES");
			// Each service is preceded by a newline, and each ends with End and a newline, so
			// consecutive services are separated by a blank line.
			for (Service s : c.getServices())
				service(sb.append("\n"), s);
			sb.append("END_SERVICES\n");
		}
		if (c.getComposition() != null && c.getComposition().getAssembly() != null) {
			Assembly a = c.getComposition().getAssembly();
			sb.append("COMPOSITION\n  Assembly\n");
			// SELF is not listed, only the declared component variables.
			section(sb, "    Components", a.getNamedComponentsWithoutSelf(), "      ");
			section(sb, "    Links", a.getLinks().values(), "      ");
			section(sb, "    Configuration", a.getCompInits(), "      ");
			sb.append("  End\nEND_COMPOSITION\n");
		}
		return sb.toString();
	}

	private static void service(StringBuilder sb, Service s) {
		// Any service that is not provided prints as required.
		sb.append(s.isProvided() ? "  provided " : "  required ").append(s.getSignature()).append("\n");
		if (s.isPromoted())
			sb.append("  From ").append(s.getOrigCompName()).append(".").append(s.getOrigServName()).append("\n");
		ComponentInterface si = s.getInterface();
		// The Interface block appears only when subprovides or some required list is non-empty.
		if (si != null && !(si.getSubprovided().isEmpty() && si.getAllRequired().isEmpty())) {
			sb.append("  Interface\n");
			list(sb, "    subprovides", si.getSubprovided(), false);
			list(sb, "    calrequires", si.getCalrequired(), false);
			list(sb, "    extrequires", si.getExtrequired(), false);
			list(sb, "    intrequires", si.getIntrequired(), false);
		}
		section(sb, "  Pre", predicates(s.getPreMap()), "    ");
		section(sb, "  Constants", variables(s.getConstants()), "    ");
		section(sb, "  Variables", variables(s.getVariables()), "    ");
		section(sb, "  Initialization", s.getInitializations().values(), "    ");
		LTS lts = s.getBehavior();
		if (lts != null) {
			sb.append("  Behavior\n    Init ").append(lts.getInitialState()).append("\n");
			if (!lts.getFinalStates().isEmpty())
				sb.append(Spec.listToString(lts.getFinalStates(), "    Final ", ", ", "\n"));
			if (!lts.getTerminalStates().isEmpty())
				sb.append(Spec.listToString(lts.getTerminalStates(), "    Terminal ", ", ", "\n"));
			// Transitions print one per line inside braces, separated by commas.
			sb.append(Spec.listToString(lts.getTransitions(), "    {\n      ", ",\n      ", "\n    }\n"));
		}
		section(sb, "  Post", predicates(s.getPostMap()), "    ");
		section(sb, "  Virtual", predicates(s.getInvMap()), "    ");
		sb.append("  End\n");
	}

	private static void list(StringBuilder sb, String key, Collection<String> items, boolean always) {
		// always forces the line even for an empty collection.
		if (always || !items.isEmpty())
			sb.append(Spec.listToString(items, key + " : {", ", ", "}\n"));
	}

	private static void section(StringBuilder sb, String keyword, Collection<?> items, String indent) {
		// An empty collection prints nothing, so no keyword line stands alone.
		if (!items.isEmpty())
			sb.append(Spec.listToString(items, keyword + "\n" + indent, ";\n" + indent, "\n"));
	}

	private static ArrayList<String> variables(Map<String, Variable> vars) {
		ArrayList<String> result = new ArrayList<String>();
		for (Variable v : vars.values()) {
			// obs marks observable variables. A promoted variable shows its component variable and
			// origin. Otherwise a calculated variable shows Def and its expression, and any other
			// variable with an expression shows :=.
			String s = (v.isObservable() ? "obs " : "") + v.getName() + " : " + v.getType();
			if (v instanceof PromotedVariable)
				s += " From " + ((PromotedVariable) v).getCompVarName() + "." + ((PromotedVariable) v).getOrigin().getName();
			else if (v.getExpression() != null)
				s += (v instanceof CalculatedVariable ? " Def " : " := ") + v.getExpression();
			result.add(s);
		}
		return result;
	}

	private static ArrayList<String> predicates(Map<String, KmlPredicate> preds) {
		ArrayList<String> result = new ArrayList<String>();
		for (KmlPredicate p : preds.values())
			result.add((p.isObservable() ? "obs " : "") + "@" + p.getName() + " : " + p);
		return result;
	}

	private static String typeDecl(CostoType t) {
		// Each declaration starts with Name :: and is checked from enum to set; any other type is
		// treated as a RenamedType, so a range named R from 0 to 9 prints R :: RANGE 0..9.
		String s = t.getName() + " :: ";
		if (t instanceof CostoEnum)
			return Spec.listToString(((CostoEnum) t).getEnums(), s + "ENUM {", ", ", "}");
		if (t instanceof StructuredType) {
			ArrayList<String> fields = new ArrayList<String>();
			for (Map.Entry<String, CostoType> f : ((StructuredType) t).getFields().entrySet())
				fields.add(f.getKey() + " : " + f.getValue().getName());
			return Spec.listToString(fields, s + "STRUCT {", "; ", "}");
		}
		if (t instanceof CostoRange)
			return s + "RANGE " + ((CostoRange) t).getMin() + ".." + ((CostoRange) t).getMax();
		if (t instanceof CostoArray)
			return s + "ARRAY [" + ((CostoArray) t).getBorneSup() + "] of " + ((CostoArray) t).getReftype().getName();
		if (t instanceof CostoSet)
			return s + "SETOF " + ((CostoSet) t).getReftype().getName();
		return s + ((RenamedType) t).getSourcetype().getName();
	}
}
