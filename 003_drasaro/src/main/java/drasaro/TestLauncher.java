/*
 * Component actor that accepts every selection and, when invoked, creates a THarness for the given
 * component, packs it, then makes it visible; the selection and relative path go unused.
 */
package drasaro;

import costo.graph.Component;
import costo.graph.KmlElement;

import obnonix.ui.interfaces.IComponentActor;

import drasaro.chaine.THarness;

/**
 * Application launcher.
 */
public class TestLauncher implements IComponentActor
{
	public TestLauncher()
	{
	}

	public boolean isApplicableFor(final KmlElement currentSelection)
	{
		return true;
	}

	public void doSomethingWithComponent(final Component comp,
			final KmlElement currentSelection, final String relativePath)
	{
		THarness test = new THarness(comp);
		test.pack();
		test.setVisible(true);
	}
}
