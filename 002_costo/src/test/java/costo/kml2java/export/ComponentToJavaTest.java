/*
 * Exports component specs read from test resources to Java sources with the templates on the class
 * path, then checks the files written. Each export visits the component to build its context, then
 * writes into src/ex under a temporary folder. javac then compiles the result, and only unresolved
 * runtime-framework symbols may remain as errors. Other tests cover the GUI-monitor preference,
 * the report of missing library mappings and the answer to the mapping dialog. They also cover an
 * unwritable output, open file descriptors and argument swapping in OperatorToMethodCall.
 */
package costo.kml2java.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import costo.graph.Component;
import costo.graph.ComponentFactory;

import dallevio.Activator;
import dallevio.Kml2JavaComponentActor1;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;

import com.sun.management.UnixOperatingSystemMXBean;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentToJavaTest {

	// outside OSGi: the templates come from the class path, the preferences from memory
	static class TestActivator extends Activator {
		/**
		 * The preferences live in memory, so a test can switch generateGUIMonitor without a
		 * workspace.
		 */
		PreferenceStore store = new PreferenceStore();

		public TemplateLoader getTemplateLoader() {
			// The path is taken relative to the class path root that holds Activator.class.
			return new ClassTemplateLoader(Activator.class, "/templates");
		}

		public IPreferenceStore getPreferenceStore() {
			return store;
		}
	}

	/**
	 * Building this object runs the Activator constructor, which stores it as the shared instance
	 * returned by Activator.getDefault().
	 */
	private TestActivator activator = new TestActivator();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Component load(String name) throws Exception {
		ComponentFactory cf = new ComponentFactory();
		cf.init();
		cf.loadObnonix();
		// The spec folder is the class-path folder holding the named resource, and getComponent
		// then looks the name up there.
		cf.setAbsSpecDir(new File(getClass().getResource("/" + name).toURI()).getParent());
		return cf.getComponent(name);
	}

	private File export(Component comp) throws Exception {
		ComponentJavaContextCreatorVisitor visitor = new ComponentJavaContextCreatorVisitor();
		// The package "ex" decides the folder src/ex that the producer writes into.
		visitor.setStarting_package("ex");
		comp.accept(visitor);
		// Every export in one test writes into the same src folder, so a second export overwrites
		// the first one's files.
		File src = new File(tmp.getRoot(), "src");
		ComponentToJava producer = new ComponentToJava(comp);
		producer.setCurrentDir(new File(src, "ex").getPath());
		producer.setSrcdir(src.getPath());
		producer.exportComponent(visitor);
		return src;
	}

	// javac may only miss the runtime framework costo.kml2java.framework.*: its classes and inherited methods
	private void assertOnlyMissingSymbols(File src) throws Exception {
		List<File> files = new ArrayList<File>();
		// Files are collected one level below src, that is, from each package folder such as ex or
		// mylib.
		for (File dir : src.listFiles())
			for (File f : dir.listFiles())
				files.add(f);
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<JavaFileObject>();
		StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null);
		// -proc:none turns off annotation processing, and -d sends class files to a fresh
		// temporary folder.
		List<String> options = List.of("-proc:none", "-d", tmp.newFolder().getPath());
		javac.getTask(null, fm, diags, options, null, fm.getJavaFileObjectsFromFiles(files)).call();
		for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics()) {
			// Each error must be an unresolved symbol that is not a variable, or a missing
			// package. Warnings are ignored. (?s) lets the dot match line breaks in multi-line
			// messages.
			if (d.getKind() == Diagnostic.Kind.ERROR)
				assertTrue(d.toString(), d.getCode().startsWith("compiler.err.cant.resolve")
						&& !d.getMessage(null).matches("(?s).*symbol:\\s+variable.*")
						|| d.getCode().equals("compiler.err.doesnt.exist"));
		}
	}

	@Test
	public void exportsVendingClasses() throws Exception {
		File src = export(load("Vending.kcp"));
		for (String name : new String[] { "Vending", "Vending_vend", "Vending_vendLTS", "Vending_getPrice",
				"Coin", "MYLIB", "Money", "Point" })
			assertTrue(name, new File(src, "ex/" + name + ".java").isFile());
		// Vending gets no APPLICATION_ class, while Shop does.
		assertFalse(new File(src, "ex/APPLICATION_Vending.java").exists());
		// an enum value is written qualified; a label over two lines stays one string literal
		String vending = Files.readString(new File(src, "ex/Vending.java").toPath());
		assertTrue(vending.contains("last = (Coin)Coin.c10;"));
		// a range is cast to the Java type of its field
		assertTrue(vending.contains("stock = (Integer)10;"));
		assertOnlyMissingSymbols(src);
	}

	@Test
	public void writesGuiMonitorOnlyWithPreference() throws Exception {
		Component shop = load("Shop.kcp");
		File src = export(shop);
		assertTrue(new File(src, "ex/APPLICATION_Shop.java").isFile());
		assertFalse(new File(src, "ex/MONITORED_APPLICATION_Shop.java").exists());
		// The preference and the test-application flag are both set before the second export into
		// the same src.
		activator.store.setValue("generateGUIMonitor", true);
		shop.setAppliTest(true);
		export(shop);
		assertTrue(new File(src, "ex/MONITORED_APPLICATION_Shop.java").isFile());
		assertTrue(new File(src, "ex/LauncherShop.java").isFile());
		assertTrue(new File(src, "mylib/PlatoonlibMap.java").isFile());
		assertOnlyMissingSymbols(src);
	}

	// calls without arguments, a function of each library (one mapped with this), a computed left side of =,
	// <> and mod, two receives in one transition
	@Test
	public void exportsCallsOperatorsAndReceives() throws Exception {
		Component counter = load("Counter.kcp");
		File src = export(counter);
		String comp = Files.readString(new File(src, "ex/Counter.java").toPath());
		assertTrue(comp.contains("resultA=!getTotal().equals(getStep());"));
		assertOnlyMissingSymbols(src);
		// the export closes the files that it reads and writes
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		export(counter);
		assertEquals(open, os.getOpenFileDescriptorCount());
	}

	@Test
	public void reportsFunctionsWithoutMapping() throws Exception {
		Kml2JavaComponentActor1 actor = new Kml2JavaComponentActor1(true);
		actor.doSomethingWithComponent(load("Vending.kcp"), null, "Vending.kcp");
		// Exactly one library has unmapped functions, and its first one is distance.
		assertEquals(1, actor.getMissingMappings().size());
		assertEquals("distance", actor.getMissingMappings().get("MYLIB").get(0).getName());
	}

	// No to "add them now ?" stops the export
	@Test
	public void exportsNothingWhenMissingMappingsAnsweredNo() throws Exception {
		// A real dialog is shown, so the test is skipped without a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Component vending = load("Vending.kcp");
		vending.setFilePath(new File(tmp.getRoot(), "Vending.kcp").getPath());
		// Every 50 ms, any showing dialog is answered No through the JOptionPane taken as the
		// first child of its content pane.
		Timer answerNo = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.NO_OPTION);
		});
		answerNo.start();
		try {
			new Kml2JavaComponentActor1().doSomethingWithComponent(vending, null, "Vending.kcp");
		} finally {
			// The timer is stopped even when the export throws, so it cannot answer dialogs of
			// later tests.
			answerNo.stop();
		}
		// The spec path set above places the would-be output at src/Vending under the temporary
		// root.
		assertFalse(new File(tmp.getRoot(), "src/Vending/Vending.java").exists());
	}

	// a class file that cannot be written fails the export
	@Test(expected = IOException.class)
	public void exportFailsWhenOutputCannotBeWritten() throws Exception {
		// A plain file named ex takes the place of the package folder, so writing the class file
		// fails.
		new File(tmp.newFolder("src"), "ex").createNewFile();
		export(load("Vending.kcp"));
	}

	// a replacement that swaps its first two arguments leaves the caller's array as it was
	@Test
	public void reversedCallKeepsCallersArguments() {
		String[] args = { "x", "s" };
		// With reversal on, {"x", "s"} becomes "s.inK(x)": the second argument is the receiver and
		// the first is the argument.
		assertEquals("s.inK(x)", new OperatorToMethodCall("inK", true).generateFromFunCall(args));
		assertArrayEquals(new String[] { "x", "s" }, args);
	}
}
