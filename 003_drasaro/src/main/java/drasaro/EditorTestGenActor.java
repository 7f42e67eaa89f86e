/*
 * Component actor that accepts every selection and, when invoked, builds a
 * HarnessModelMappingCreatorAction for the given component and runs it at once; the selection and
 * relative path go unused.
 */
package drasaro;

import costo.graph.Component;
import costo.graph.KmlElement;

import obnonix.ui.interfaces.IComponentActor;

import drasaro.popup.actions.HarnessModelMappingCreatorAction;

public class EditorTestGenActor implements IComponentActor
{

	public boolean isApplicableFor(final KmlElement currentSelection)
	{
		 return true;
	}

	public void doSomethingWithComponent(final Component comp,
			final KmlElement currentSelection, final String relativePath)
	{
		HarnessModelMappingCreatorAction compute = new HarnessModelMappingCreatorAction(comp);
		compute.executeAction();
	}
}
