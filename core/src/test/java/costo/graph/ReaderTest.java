/*
 * Tests that the reader turns kml text into a component model: declarations, services, behaviours
 * as labelled transition systems, libraries, test intentions and error recovery. The static
 * helpers are shared with CompositionTest. dir finds the resource folder from Vending.kcp on the
 * class path, factory builds a ComponentFactory over that folder, load reads one file, and names
 * flattens model objects into comparable strings. Each test builds its own factory, so errors
 * logged in one test never show up in another. The factory's logger collects errors while reading
 * goes on past them.
 */
package costo.graph;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import costo.checks.errorLogger.KmlError;
import costo.graph.expressions.KmlAssignmentExpression;
import costo.graph.expressions.KmlBinOP;
import costo.graph.expressions.KmlCommunication;
import costo.graph.expressions.KmlCompositeExpression;
import costo.graph.expressions.KmlFunctionCall;
import costo.graph.expressions.KmlIdentifier;
import costo.graph.expressions.KmlUnchangedExpression;
import costo.graph.expressions.NavigateExpression;
import costo.graph.types.CostoBoolean;
import costo.graph.types.CostoEnum;
import costo.graph.types.CostoInteger;
import costo.graph.types.CostoRange;
import costo.graph.types.RenamedType;
import costo.graph.types.StructuredType;

public class ReaderTest {

	/**
	 * A fresh temporary folder per test holds the generated library and component files, and it is
	 * removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String dir() {
		// The folder is found through the class path resource and its parent, so the tests run
		// wherever the build places resources.
		return new File(ReaderTest.class.getResource("/kml/Vending.kcp").getFile()).getParent();
	}

	static ComponentFactory factory() {
		// getComponent later resolves bare file names against the folder given here.
		return new ComponentFactory(null, dir());
	}

	static Component load(String file) {
		return factory().getComponent(file);
	}

	static List<String> names(Iterable<? extends Object> items) {
		ArrayList<String> l = new ArrayList<String>();
		for (Object o : items)
			l.add(o instanceof CostoLibrary ? ((CostoLibrary) o).getName() : o instanceof Service ? ((Service) o).getName() : String.valueOf(o));
		return l;
	}

	@Test
	public void readsComponentDeclarations() {
		Component c = load("Vending.kcp");
		assertEquals("Vending", c.getName());
		assertEquals("sells items", c.getComment());
		assertFalse(c.isAppli());
		assertEquals(Arrays.asList("vend", "refill", "conf"), c.getInterface().getProvided());
		assertEquals(Arrays.asList("getPrice"), c.getInterface().getRequired());
		assertEquals(Arrays.asList("conf"), c.getInterface().getConfig());
		assertEquals(Arrays.asList("DEFAULT", "MYLIB"), names(c.getLibraries()));
		assertEquals(Arrays.asList("c10", "c20", "c50"), ((CostoEnum) c.getTypes().get("Coin")).getEnums());
		CostoRange stock = (CostoRange) c.getTypes().get("Stock");
		assertEquals(100, stock.getMax());
		// Constants are kept in a map of their own, apart from variables.
		assertTrue(c.getConstants().get("maxStock").isConstant());
		Variable credit = c.getVariables().get("credit");
		assertTrue(credit.isObservable());
		assertEquals("0", credit.getExpression().toString());
		assertSame(stock, c.getVariables().get("stock").getCtype());
		assertFalse(c.getInvariant().get("positive").isObservable());
		assertTrue(c.getInvariant().get("bounded").isObservable());
		assertEquals("stock <= maxStock", c.getInvariant().get("bounded").toString());
		// The second initialisation assigns c10. Its resolved variable shows that an enum literal
		// becomes a constant typed by its enum and is not added to the variables map.
		KmlAssignmentExpression init = c.getInitialization().values().toArray(new KmlAssignmentExpression[0])[1];
		Variable c10 = ((KmlIdentifier) init.getRightOperand()).getVar();
		assertTrue(c10.isConstant());
		assertSame(c.getTypes().get("Coin"), c10.getCtype());
		assertFalse(c.getVariables().containsKey("c10"));
	}

	@Test
	public void readsServices() {
		Component c = load("Vending.kcp");
		assertEquals(Arrays.asList("vend", "refill", "conf", "getPrice"), names(c.getServices()));
		// Looking a service up by full signature or by bare name returns the same object.
		Service vend = c.getService("vend(coin : Integer) : Integer");
		assertSame(c.getService("vend"), vend);
		assertEquals("refill(n : Integer)", c.getService("refill").getSignature());
		assertTrue(c.getService("getPrice").isRequired());
		// getExtrequired lists required service names, while getRequired resolves them to the
		// component's Service objects.
		assertEquals(Arrays.asList("getPrice"), vend.getInterface().getExtrequired());
		assertEquals(Arrays.asList(c.getService("getPrice")), vend.getRequired());
		assertEquals(CostoInteger.instance, vend.getResultVar().getCtype());
		KmlBinOP paid = (KmlBinOP) ((CalculatedVariable) vend.getVariables().get("paid")).getExpression();
		// The identifier inside paid is already bound to vend's first parameter, so binding
		// happens at read time.
		assertSame(vend.getParameters().get(0), ((KmlIdentifier) paid.getLeftOperand()).getVar());
		assertEquals("stock > 0", vend.getPreMap().get("inStock").toString());
		assertEquals("n > 0", c.getService("refill").getPreMap().get("pre1").toString());
		KmlBinOP post = (KmlBinOP) vend.getPostMap().get("post1").getExpression();
		assertEquals("stock = Old(stock) - 1", post.toString());
		// Old(stock) is read as a function call on the left of the subtraction.
		assertTrue(((KmlBinOP) post.getRightOperand()).getLeftOperand() instanceof KmlFunctionCall);
		// An unchanged clause is read as its own kind of expression.
		assertTrue(c.getService("refill").getPostMap().get("post1").getExpression() instanceof KmlUnchangedExpression);
	}

	@Test
	public void readsBehaviour() {
		Component c = load("Vending.kcp");
		Service vend = c.getService("vend");
		LTS lts = vend.getBehavior();
		assertEquals("i", lts.getInitialState().getName());
		assertEquals(Arrays.asList("f"), names(lts.getFinalStates()));
		assertEquals(4, lts.getStatesMap().size());
		List<Transition> ts = lts.getTransitions();
		// Calling a required service uses the channel _ plus the service name, with the service as
		// the message. The result can be assigned in the same label.
		assertEquals("i -- price := _getPrice!!getPrice() --> e1", ts.get(0).toString());
		assertEquals("_getPrice", ts.get(0).getLabel().getChannel());
		assertEquals("getPrice", ts.get(0).getLabel().getMessage());
		assertEquals(KmlCommunication.CALL_SERVICE, ts.get(0).getLabel().getActionType());
		Label l1 = ts.get(1).getLabel();
		assertEquals("coin >= price", l1.getGuard().toString());
		assertEquals(CostoBoolean.instance, l1.getGuard().getExpression().getType());
		// An internal step has a guard and a body but no channel, and its action type is 0.
		assertNull(l1.getChannel());
		assertEquals(0, l1.getActionType());
		KmlCompositeExpression body = (KmlCompositeExpression) l1.getExpression();
		assertEquals("credit := credit + coin - price; stock := stock - 1", body.toString());
		// Subexpressions get inferred types. credit + coin - price groups as (credit + coin) -
		// price, and the whole is Integer.
		KmlBinOP rhs = (KmlBinOP) ((KmlAssignmentExpression) body.getExpressions().get(0)).getRightOperand();
		assertEquals(CostoInteger.instance, rhs.getType());
		KmlBinOP sum = (KmlBinOP) rhs.getLeftOperand();
		assertSame(c.getVariables().get("credit"), ((KmlIdentifier) sum.getLeftOperand()).getVar());
		assertSame(vend.getParameters().get(0), ((KmlIdentifier) sum.getRightOperand()).getVar());
		assertSame(vend.getVariables().get("price"), ((KmlIdentifier) rhs.getRightOperand()).getVar());
		Label l3 = ts.get(3).getLabel();
		assertEquals(KmlCommunication.RETURN_SERVICE, l3.getActionType());
		// A return goes out on __CALLER, and its arguments are the returned values, here a library
		// call typed Integer.
		assertEquals("__CALLER", l3.getChannel());
		KmlFunctionCall discount = (KmlFunctionCall) ((KmlCommunication) l3.getExpression()).getParameters().get(0);
		assertEquals(CostoInteger.instance, discount.getType());
		assertEquals("e2 -- __CALLER!!vend(discount(credit, 10)) --> f", ts.get(3).getName());
	}

	@Test
	public void readsLibrary() {
		CostoLibrary lib = load("Vending.kcp").getLibraries().get(1);
		assertEquals(Arrays.asList("discount(Integer, Integer) : Integer", "distance(Point, Point) : Integer"), names(lib.getFunctions()));
		// Each library function records the library that declared it.
		assertEquals("MYLIB", lib.getFunctions().get(0).getDeclarSite());
		assertEquals("500", lib.getConstants().get("maxPrice").getExpression().toString());
		KmlBinOP twice = (KmlBinOP) lib.getConstants().get("maxTotal").getExpression();
		// Within the library, maxTotal refers to maxPrice, which resolves to the same constant
		// object.
		assertSame(lib.getConstants().get("maxPrice"), ((KmlIdentifier) twice.getLeftOperand()).getVar());
		assertEquals(CostoInteger.instance, ((RenamedType) lib.getTypes().get("Money")).getSourcetype());
		assertEquals(Arrays.asList("x", "y"), new ArrayList<String>(((StructuredType) lib.getTypes().get("Point")).getFields().keySet()));
		// The library's file path has no extension, so the mapping file is found by appending
		// .javamapping.
		assertTrue(new File(lib.getFilePath() + ".javamapping").getPath().endsWith("MYLIB.javamapping"));
	}

	@Test
	public void readsFieldsOfPostfixesAndTheNameOfTheHeader() throws Exception {
		ComponentFactory f = factory();
		// its first comment names an APPLICATION and a COMPONENT
		Component g = f.loadComponent(new FileReader(new File(dir(), "Grid.kcp")));
		// Even when reading through a FileReader, the component reports the file's absolute path.
		// The leading comment is not taken as the component comment, which stays empty.
		assertEquals(new File(dir(), "Grid.kcp").getAbsolutePath(), g.getFilePath());
		assertEquals("", g.getComment());
		KmlBinOP inv = (KmlBinOP) g.getInvariant().get("inv1").getExpression();
		// pts[k].x reads a field of an indexed element, so it becomes a NavigateExpression typed
		// by that field, Integer.
		assertEquals("pts[k].x", inv.getLeftOperand().toString());
		assertTrue(inv.getLeftOperand() instanceof NavigateExpression);
		assertEquals(CostoInteger.instance, inv.getLeftOperand().getType());
		assertTrue(f.getLogger().getErrors().isEmpty());
	}

	@Test
	public void readsTheDefaultLibraryOfTheLibraryDirectory() throws Exception {
		File dir = tmp.newFolder("DEFAULT");
		Files.writeString(new File(dir, "functions.klf").toPath(), "twice(Integer) : Integer");
		ComponentFactory f = factory();
		// The folder is named DEFAULT and holds functions.klf. Only its parent is passed in, so
		// the default library is looked up as the DEFAULT subfolder.
		f.loadDefaultLibrary(dir.getParent());
		// The function declared in that file makes the call twice(2) an Integer.
		assertEquals(CostoInteger.instance, f.loadExpression("twice(2)").getType());
		assertTrue(f.getLogger().getErrors().isEmpty());
	}

	@Test
	public void readsALibraryOfTheClassPathAndClosesItsFiles() throws Exception {
		// Probe sits in a temporary folder with no library beside it, so PLATOONLIB has to come
		// from the class path.
		Files.writeString(tmp.newFile("Probe.kcp").toPath(), "COMPONENT Probe\nUSES {PLATOONLIB}\n");
		Component c = new ComponentFactory(null, tmp.getRoot().getPath()).getComponent("Probe.kcp");
		assertTrue(names(c.getLibraries()).contains("PLATOONLIB"));
		// Reading /proc/self/fd only works on Linux. Each open descriptor's target is checked, so
		// that no file under a kmllibs path stays open after loading.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().contains("kmllibs"));
	}

	@Test
	public void readsTestIntention() {
		Component t = load("VendTest.kti");
		assertTrue(t.isIntention());
		// The maps keep declaration order, as the list comparison requires.
		assertEquals(Arrays.asList("coin", "price"), new ArrayList<String>(t.getVariables().keySet()));
		assertEquals(Arrays.asList("change"), new ArrayList<String>(t.getConstants().keySet()));
		assertEquals("change = coin - price and change >= 0", t.getProperties().get("o1").toString());
	}

	@Test
	public void logsErrorsAndReadsOn() {
		ComponentFactory f = factory();
		Component c = f.getComponent("Broken.kcp");
		List<String> errors = new ArrayList<String>();
		// Each message is reduced to a keyword it contains, so the check does not depend on exact
		// wording. The list is then sorted, so logging order does not matter.
		for (KmlError e : f.getLogger().getErrors()) {
			assertTrue(e.getFilename().endsWith("Broken.kcp"));
			errors.add(e.getErrortype() + " " + e.getLine() + " " + (e.getMessage().contains("Colour") ? "Colour"
					: e.getMessage().contains("unknownVar") ? "unknownVar" : e.getMessage().contains("missing") ? "missing" : e.getMessage()));
		}
		Collections.sort(errors);
		assertEquals(Arrays.asList("INTERFACE ERROR 3 missing", "TYPE ERROR 14 unknownVar", "TYPE ERROR 7 Colour"), errors);
		// Reading went on after the errors: run keeps both transitions and count is defined. A
		// file that does not exist gives null instead of throwing.
		assertEquals(2, c.getService("run").getBehavior().getTransitions().size());
		assertNotNull(c.getVariables().get("count"));
		assertNull(f.getComponent("Absent.kcp"));
	}

	@Test
	public void logsSyntaxAndCompositionErrorsAndReadsOn() {
		ComponentFactory f = factory();
		// The initial value of x is empty, p has an unknown type, and the link names an unknown
		// service of b and an unknown variable q. The expected list pins both the wording and the
		// order of logging.
		Component c = f.loadComponent(new StringReader("COMPONENT Bad\nINTERFACE\n provides : {a}\n requires : {}\n"
				+ "VARIABLES\n x : Integer := ;\n y : Integer\nSERVICES\n provided a()\n End\nEND_SERVICES\n"
				+ "COMPOSITION\n Assembly\n Components\n p : Nowhere;\n b : Bank\n Links\n @l : p-r b.nothing, q.t\n End\nEND_COMPOSITION\n"));
		List<String> errors = new ArrayList<String>();
		for (KmlError e : f.getLogger().getErrors())
			errors.add(e.getErrortype() + " " + e.getLine() + " " + e.getMessage());
		assertEquals(Arrays.asList("SYNTAX ERROR 6 expected an expression but found ';'", "COMPOSITION ERROR 15 unknown component type Nowhere",
				"COMPOSITION ERROR 18 unknown service nothing of b", "COMPOSITION ERROR 18 unknown component variable q"), errors);
		// y, which comes after the syntax error, and b, which comes after the bad component line,
		// are both still read.
		assertNotNull(c.getVariables().get("y"));
		assertEquals("Bank", c.getComposition().getAssembly().getComponentVariable("b").getComponentType().getName());
	}
}
