/*
 * Tests that a composite component is read into an assembly of component variables, links and
 * initialisations, and that a printed component reads back to the same model. The tests reuse the
 * loading helpers of ReaderTest through a static import, and each test gets a fresh factory over
 * the test resource folder. The model helper renders a component through its getters alone.
 * Comparing that rendering before and after a round trip therefore catches differences that the
 * printer would hide.
 */
package costo.graph;

import static costo.graph.ReaderTest.*;
import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

import costo.checks.errorLogger.KmlError;
import costo.graph.expressions.KmlPredicate;
import costo.graph.types.CostoType;

public class CompositionTest {

	@Test
	public void readsAssembly() {
		Component shop = load("Shop.kcp");
		assertTrue(shop.isAppli());
		assertEquals(Arrays.asList("buy"), shop.getInterface().getAutorun());
		Assembly a = shop.getComposition().getAssembly();
		assertEquals(Arrays.asList("SELF : Shop", "v : Vending", "b : Bank"), names(a.getNamedComponents()));
		// The assembly lists the composite itself as SELF at index 0, and that entry resolves back
		// to the very same Shop object.
		assertSame(shop, a.getNamedComponents().get(0).getComponentType());
		Component vending = a.getComponentVariable("v").getComponentType();
		// Links are keyed by their label. lprice joins the getPrice that v requires with the one b
		// provides, and getOther on one end returns the other end.
		Link l = a.getLinks().get("lprice");
		assertEquals(19, l.getLine());
		assertEquals("b.getPrice", l.getProvided().toString());
		assertTrue(l.getProvided().getServ().isProvided());
		assertSame(vending.getService("getPrice"), l.getRequired().getServ());
		assertSame(l.getRequired(), l.getOther(l.getProvided()));
		// A component initialisation prints as a call on the component variable with its
		// arguments.
		assertEquals("v.conf(20)", a.getCompInits().get(0).toString());
		Service buy = shop.getService("buy");
		// A promoted service keeps the component variable and the service it came from, here vend
		// of v, and carries that service's signature.
		assertTrue(buy.isPromoted());
		assertEquals("v.vend", buy.getOrigCompName() + "." + buy.getOrigServName());
		assertEquals("buy(coin : Integer) : Integer", buy.getSignature());
		// A promoted variable points at the inner variable it exposes, here v's credit published
		// under the name sold.
		PromotedVariable sold = (PromotedVariable) shop.getVariables().get("sold");
		assertTrue(sold.isObservable());
		assertSame(vending.getVariables().get("credit"), sold.getOrigin());
		assertEquals("v", sold.getCompVarName());
		CalculatedVariable total = (CalculatedVariable) shop.getVariables().get("total");
		// A calculated variable keeps its defining expression over inner variables.
		assertEquals("v.credit + 1", total.getExpression().toString());
	}

	@Test
	public void logsIncompatibleLink() {
		ComponentFactory f = factory();
		// BadShop still yields its link although the two ends are incompatible. The problem is
		// logged under its error type instead of stopping the load.
		Link l = f.getComponent("BadShop.kcp").getComposition().getAssembly().getLinks().get("lbad");
		assertEquals("u.getPrice", l.getRequired().toString());
		assertEquals("b.getPrice", l.getProvided().toString());
		KmlError e = f.getLogger().getErrorsByType().get("LINK COMPATIBILITY ERROR").get(0);
		assertEquals(11, e.getLine());
	}

	@Test
	public void dependenciesFollowLinks() {
		Component shop = load("Shop.kcp");
		Component vending = shop.getComposition().getComponent("v");
		Component bank = shop.getComposition().getComponent("b");
		// The dependencies of vend follow vend's required getPrice across the link to Bank's
		// provided getPrice, and the result lists both in that order.
		assertEquals(Arrays.asList(vending.getService("getPrice"), bank.getService("getPrice")), shop.dependencies(vending.getService("vend")));
	}

	@Test
	public void compositeNamesTypesOfItsComponents() {
		ComponentFactory f = factory();
		Component th = f.loadComponent(new StringReader("APPLICATION TH\nINTERFACE\n provides : {}\n requires : {}\n"
				+ "VARIABLES\n s : Stock\nCOMPOSITION\n Assembly\n  Components\n   v : Vending\n End\nEND_COMPOSITION\n"));
		// TH declares s as Stock without defining that type itself. Stock is taken from its
		// component Vending, the same type object is shared, and no error is logged.
		assertSame(th.getComposition().getComponent("v").getTypes().get("Stock"), th.getVariables().get("s").getCtype());
		assertTrue(f.getLogger().getErrors().isEmpty());
	}

	@Test
	public void printsCanonicalKml() {
		// The expected text pins the canonical form: two spaces of indentation per level, and a
		// return to the caller written as __CALLER!!service(args).
		assertEquals("COMPONENT Bank\nINTERFACE\n  provides : {getPrice}\n  requires : {}\nVARIABLES\n  rate : Integer := 5\nSERVICES\n"
				+ "  provided getPrice() : Integer\n  Behavior\n    Init i\n    Final f\n    {\n      i -- __CALLER!!getPrice(rate * 2) --> f\n    }\n"
				+ "  Post\n    @post1 : Result = rate * 2\n  End\nEND_SERVICES\n", load("Bank.kcp").toString());
	}

	@Test
	public void printedTextReadsBackEqual() throws Exception {
		// Each resource must print to text that reads back to identical text and an identical
		// getter model. The one factory must log no error across both loads.
		for (String file : new String[] { "Vending.kcp", "Bank.kcp", "Shop.kcp", "Counter.kcp", "VendTest.kti", "Grid.kcp" }) {
			ComponentFactory f = factory();
			String text = f.getComponent(file).toString();
			String model = model(f.getComponent(file));
			Component back = f.loadComponent(new StringReader(text));
			assertEquals(file, text, back.toString());
			assertEquals(model, model(back));
			assertTrue(file, f.getLogger().getErrors().isEmpty());
		}
	}

	/** the model as its getters give it, without the printer */
	private static String model(Component c) {
		// Concatenating without separators is enough here, because both strings being compared
		// come from this same function.
		StringBuilder sb = new StringBuilder(c.getName() + c.isAppli() + c.isIntention() + c.getComment() + names(c.getLibraries()));
		for (CostoType t : c.getTypes().values())
			sb.append(t.getClass().getSimpleName()).append(t);
		ComponentInterface ci = c.getInterface();
		if (ci != null)
			sb.append(ci.getProvided()).append(ci.getRequired()).append(ci.getConfig()).append(ci.getAutorun());
		for (Variable v : c.getConstants().values())
			sb.append(v).append(v.getExpression());
		// Promoted variables also contribute their component variable name and origin.
		for (Variable v : c.getVariables().values())
			sb.append(v).append(v.isObservable()).append(v.getExpression()).append(v.getClass().getSimpleName())
					.append(v instanceof PromotedVariable ? ((PromotedVariable) v).getCompVarName() + ((PromotedVariable) v).getOrigin() : "");
		for (KmlPredicate p : c.getInvariant().values())
			sb.append(p.isObservable());
		sb.append(c.getInvariant()).append(c.getInitialization()).append(c.getProperties());
		for (Service s : c.getServices()) {
			sb.append(s.getSignature()).append(s.isProvided()).append(s.getOrigCompName()).append(s.getOrigServName());
			// A service may have no interface or no behaviour, so each is checked before it is
			// used.
			if (s.getInterface() != null)
				sb.append(s.getInterface().getSubprovided()).append(s.getInterface().getAllRequired());
			sb.append(s.getPreMap()).append(s.getPostMap()).append(s.getInvMap()).append(s.getConstants()).append(s.getVariables())
					.append(s.getInitializations());
			LTS l = s.getBehavior();
			if (l != null)
				sb.append(l.getInitialState()).append(l.getFinalStates()).append(l.getTerminalStates()).append(l.getTransitions());
		}
		// Only a composite has an assembly to add.
		if (c.getComposition() != null) {
			Assembly a = c.getComposition().getAssembly();
			sb.append(a.getNamedComponents()).append(a.getLinks()).append(a.getCompInits());
		}
		return sb.toString();
	}
}
