/*
 * Checks that generateTestApplicationFile writes a component file for a shallow copy of Sys. A
 * fresh ComponentFactory must read it back with no logged errors, with the copy's name, as both an
 * application and a composite.
 */
package drasaro.popup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import costo.graph.Component;
import costo.graph.ComponentFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateTestActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new factory is built for each read, so the read-back works from the files present at that
	 * moment.
	 */
	private ComponentFactory factory(File dir) {
		ComponentFactory cf = new ComponentFactory();
		cf.loadObnonix();
		cf.setAbsSpecDir(dir.getAbsolutePath());
		return cf;
	}

	@Test
	public void theTestApplicationFileReadsBack() throws Exception {
		File dir = tmp.getRoot();
		for (String name : new String[] { "Sys.kcp", "Counter.kcp", "Stepper.kcp" })
			Files.copy(new File("src/test/resources/kml", name).toPath(), new File(dir, name).toPath());
		Component cut = factory(dir).getComponent("Sys.kcp");
		Component cwt = cut.shallowCopy("Sys_TestApplication");
		// The file path puts the generated file in the temporary folder next to the copied specs
		// it refers to.
		cwt.setFilePath(new File(dir, "Sys_TestApplication.kcp").getPath());

		new CreateTestAction().generateTestApplicationFile(cwt);

		ComponentFactory cf = factory(dir);
		Component back = cf.getComponent("Sys_TestApplication.kcp");
		assertEquals(cf.getLogger().getErrors().toString(), 0, cf.getLogger().getErrors().size());
		assertEquals("Sys_TestApplication", back.getName());
		assertTrue(back.isAppli() && back.isComposite());
	}
}
