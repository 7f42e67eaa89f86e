/*
 * Checks how ExporterComponentActor derives the project root and the export path from a
 * component's absolute file path, its project-relative path and an output folder.
 */
package obnonix.ui.interfaces;

import static org.junit.Assert.assertEquals;

import costo.graph.Component;
import costo.graph.KmlElement;

import org.junit.Test;

public class ExporterComponentActorTest {

	@Test
	public void exportPathUnderProjectRoot() {
		Component comp = new Component("Vend");
		comp.setFilePath("/ws/proj/spec/my shop/Vend-1.v2.kcp");
		ExporterComponentActor actor = new ExporterComponentActor() {
			public void doSomethingWithComponent(Component c, KmlElement e, String hint) {}
		};
		actor.computeExportPath(comp, "spec/my shop/Vend-1.v2.kcp", "gen");
		assertEquals("/ws/proj/", actor.getProjectroot());
		// The relative path "spec/my shop/Vend-1.v2.kcp" goes under gen with its spaces and dashes
		// dropped and ".kcp" removed.
		assertEquals("/ws/proj/gen/spec/myshop/Vend1.v2", actor.getExportPath());
	}
}
